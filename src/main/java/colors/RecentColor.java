/*
 * Stores one colour chosen in the colour dialog as a Room row, keyed by an auto-incremented id.
 */
package colors;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A colour picked in the colour dialog. Ids grow with each insert, so a larger id is newer.
 */
@Entity
public class RecentColor {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int color;
}
