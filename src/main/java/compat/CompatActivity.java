package compat;

import android.app.Activity;

/**
 * Base of the watch-side screens that start the colour picker; it adds nothing to Activity.
 */
public class CompatActivity extends Activity {
}
