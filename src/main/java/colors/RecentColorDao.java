/*
 * Inserts each picked colour as a Room row and reads every row back in descending id order.
 */
package colors;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecentColorDao {
    /** Newest first. */
    @Query("SELECT * FROM RecentColor ORDER BY id DESC")
    List<RecentColor> getAll();

    @Insert
    void insert(RecentColor color);
}
