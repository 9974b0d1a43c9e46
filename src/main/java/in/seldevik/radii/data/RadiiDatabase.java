/*
 * Room database with the single RecentColor table at schema version 1; recentColorDao gives its
 * insert and query access.
 */
package in.seldevik.radii.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import colors.RecentColor;
import colors.RecentColorDao;

@Database(entities = {RecentColor.class}, version = 1, exportSchema = false)
public abstract class RadiiDatabase extends RoomDatabase {
    public abstract RecentColorDao recentColorDao();
}
