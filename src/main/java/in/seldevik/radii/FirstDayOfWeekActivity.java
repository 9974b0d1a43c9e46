/*
 * Lists the seven weekdays from Sunday to Saturday and saves the tapped row's index as
 * "FIRST_DAY_OF_WEEK" in "PREFS", from 0 for Sunday to 6 for Saturday. After saving it returns a
 * result carrying a "finish" extra, which ConfigActivityUnlocked treats as a signal to close as
 * well, so one tap returns the user past the settings list.
 */
package in.seldevik.radii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import viewholder.ItemViewHolder;

public class FirstDayOfWeekActivity extends Activity {

    WearableRecyclerView recyclerView;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    int backgroundColor, dotColor, bubbleColor;

    DayItem[] dayItems;

    DayAdapter adapter;

    PrefWriter prefWriter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_new);

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        prefWriter = new PrefWriter();

        // Same keys and fallback colors as CustomColorActivity reads.
        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        bubbleColor = prefs.getInt("BUBBLE_COLOR", Color.WHITE);
        dotColor = prefs.getInt("DOT_COLOR", Color.parseColor("#c1272d"));

        Resources res = getResources();
        // Array order defines the stored value: tapping Monday, position 1, stores 1.
        dayItems = new DayItem[]{
                new DayItem(res.getString(R.string.sunday)),
                new DayItem(res.getString(R.string.monday)),
                new DayItem(res.getString(R.string.tuesday)),
                new DayItem(res.getString(R.string.wednesday)),
                new DayItem(res.getString(R.string.thursday)),
                new DayItem(res.getString(R.string.friday)),
                new DayItem(res.getString(R.string.saturday))
        };

        recyclerView = findViewById(R.id.recycler_view_config);
        adapter = new DayAdapter(this, dayItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

    }

    private class DayItem {
        String name;

        DayItem(String dayName) {
            this.name = dayName;
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        DayItem[] items;

        public DayAdapter(Context context, DayItem[] dayItems) {
            this.items = dayItems;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.title.setText(items[position].name);
            holder.toggle.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.chevron.setVisibility(View.GONE);
            // Rows are plain text, so every decoration is hidden, including the divider that the
            // other lists keep.
            holder.divider.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is written directly as the day index, so reordering
                    // this array changes what every stored value means.
                    prefsEditor.putInt("FIRST_DAY_OF_WEEK", position);
                    // commit is synchronous, so the value is on disk before this screen finishes
                    // and the parent reacts.
                    prefsEditor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    // The result code is 103 rather than RESULT_OK; the parent checks only the
                    // "finish" extra.
                    setResult(103, intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.length;
        }

    }
}
