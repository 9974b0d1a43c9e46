/*
 * Entry point that opens the settings screen and finishes itself at once, so Back from settings
 * does not return to it.
 */
package in.seldevik.radii;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ConfigActivity.class));
        finish();
    }
}
