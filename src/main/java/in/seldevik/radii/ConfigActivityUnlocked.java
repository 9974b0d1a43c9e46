/*
 * Shows a scrolling list of watch-face settings: three rows open child screens for a preset theme,
 * custom colors and the first day of the week, and two rows carry toggles for 24-hour time and
 * colored ambient mode. Toggle changes are written straight into the "PREFS" shared preferences by
 * one shared listener, which tells the rows apart by comparing each toggle's tag with the label
 * strings loaded in onCreate. Child screens are started for a result, and onActivityResult closes
 * this screen when a child sends back a "finish" extra.
 */
package in.seldevik.radii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import viewholder.ItemViewHolder;

public class ConfigActivityUnlocked extends Activity {

    /**
     * These labels double as identity keys: rows, toggle tags and click dispatch all compare
     * against these strings, so two resources with the same text could not be told apart.
     */
    String chooseColorLabel, customColorLabel, complicationDataLabel, hour24Label, ambientColorLabel,firstDayLabel;

    List<SettingItem> items = new ArrayList<>();
    WearableRecyclerView recyclerView;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Shared by every toggle row; the tag set in onBindViewHolder says which preference to write,
     * and a tag matching neither label still reaches commit with nothing new queued.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getTag().equals(hour24Label)) {
                prefsEditor.putBoolean("HOUR_24", isChecked);
            } else if (buttonView.getTag().equals(ambientColorLabel)) {
                prefsEditor.putBoolean("AMBIENT_COLOR", isChecked);
            }
            // commit writes synchronously on the UI thread, so the value is stored before the
            // callback returns.
            prefsEditor.commit();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child screens ask the settings screen to close as well
        try {
            // FirstDayOfWeekActivity and ThemePickerActivity return an intent with a "finish"
            // extra after saving, which closes this screen too; CustomColorActivity sets no
            // result, so backing out of it (request 102, null data) leaves this screen open.
            if ((data != null) && (data.hasExtra("finish"))) finish();
            else if (requestCode == 100) finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_new);

        Resources resources = getResources();
        chooseColorLabel = resources.getString(R.string.choose_color);
        customColorLabel = resources.getString(R.string.custom_color);
        complicationDataLabel = resources.getString(R.string.complication_data);
        hour24Label = resources.getString(R.string.hour_24_mode);
        ambientColorLabel = resources.getString(R.string.colored_ambient_mode);
        firstDayLabel = resources.getString(R.string.first_day_of_week);

        Log.d("Android_version", Build.VERSION.SDK_INT+"");

        // Insertion order is display order: the first three rows open child screens, the last two
        // carry toggles.
        items.add(new SettingItem(chooseColorLabel, R.drawable.ic_color_pallette));
        items.add(new SettingItem(customColorLabel, R.drawable.ic_format_color_fill));
        items.add(new SettingItem(firstDayLabel, R.drawable.ic_date_range));
        // The boolean constructor sets no icon, so iconRes stays 0 for toggle rows.
        items.add(new SettingItem(hour24Label, true));
        items.add(new SettingItem(ambientColorLabel, true));

        recyclerView = findViewById(R.id.recycler_view_config);
        SettingsAdapter settingsAdapter = new SettingsAdapter();
        recyclerView.setAdapter(settingsAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);

        AlphaScrollCallback scrollCallback = new AlphaScrollCallback();
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this, scrollCallback));

        // The adapter binds rows during a later layout pass, so assigning prefs after setAdapter
        // still comes before the first prefs read in onBindViewHolder.
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    // Fades list items out as they move away from the vertical center
    public class AlphaScrollCallback extends WearableLinearLayoutManager.LayoutCallback {
        private float distance;

        @Override
        public void onLayoutFinished(View viewItem, RecyclerView parent) {
            // Example with parent height 400 and item height 100: middle is 0.125; at y=150 the
            // item center is 150/400+0.125=0.5, distance 0, alpha 1; at y=0 the center is 0.125,
            // distance 0.375, alpha 0.625.
            float middle = (viewItem.getHeight() / 2.0f / parent.getHeight());
            float progressToCenter = Math.abs(0.5f - (viewItem.getY() / parent.getHeight() + middle));
            // Capping at 1 keeps alpha from going negative for items far off center.
            distance = Math.min(progressToCenter, 1f);
            viewItem.setAlpha(1f - distance);
        }
    }

    /**
     * Row model: the icon constructor makes a navigation row, the boolean one a toggle row.
     */
    private class SettingItem {
        String label;
        int iconRes;
        boolean hasSwitch;

        public SettingItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
            this.hasSwitch = false;
        }

        /**
         * The argument is ignored; this constructor always produces a toggle row.
         */
        public SettingItem(String label, boolean hasSwitch) {
            this.label = label;
            this.hasSwitch = true;
        }
    }

    class SettingsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            holder.title.setText(items.get(position).label);

            // Views are recycled, so each branch sets visibility for both the toggle and the icon
            // and chevron instead of relying on layout defaults.
            if (items.get(position).hasSwitch) {
                holder.toggle.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.chevron.setVisibility(View.GONE);
                // The tag and listener are set before setChecked below, so a callback fired by
                // restoring the state is attributed to this row's label.
                holder.toggle.setTag(items.get(position).label);
                holder.toggle.setOnCheckedChangeListener(checkedListener);
            } else {
                holder.icon.setImageResource(items.get(position).iconRes);
                holder.icon.setColorFilter(Color.parseColor("#E7E7E7"));
                holder.toggle.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.chevron.setVisibility(View.VISIBLE);
            }

            holder.itemView.setTag(position);

            // Restores the saved toggle state, defaulting to off when the key is missing.
            if (items.get(position).label.equals(hour24Label)) {
                holder.toggle.setChecked(prefs.getBoolean("HOUR_24", false));
            } else if (items.get(position).label.equals(ambientColorLabel)) {
                holder.toggle.setChecked(prefs.getBoolean("AMBIENT_COLOR", false));
            }

            // The listener captures the bound position; the items list is fixed after onCreate, so
            // positions stay valid.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(position).hasSwitch) {
                        // Tapping anywhere on a toggle row flips the switch, which saves through
                        // checkedListener; toggle labels match none of the branches below, so no
                        // screen opens.
                        holder.toggle.setChecked(!holder.toggle.isChecked());
                    }
                    String label = items.get(position).label;
                    Intent intent;
                    if (label.equals(chooseColorLabel)) {
                        intent = new Intent(ConfigActivityUnlocked.this, ThemePickerActivity.class);
                        // Each child gets its own request code; onActivityResult decides on
                        // closing from the "finish" extra rather than these codes.
                        startActivityForResult(intent, 101);
                    } else if (label.equals(customColorLabel)) {
                        intent = new Intent(ConfigActivityUnlocked.this, CustomColorActivity.class);
                        startActivityForResult(intent, 102);
                    } else if (label.equals(firstDayLabel)) {
                        intent = new Intent(ConfigActivityUnlocked.this, FirstDayOfWeekActivity.class);
                        startActivityForResult(intent, 103);
                    }
                }
            });

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout, since getItemViewType is not overridden and viewType is
            // always the default.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
            Log.d("Create", viewType + "");
            return new ItemViewHolder(view);
        }
    }

}
