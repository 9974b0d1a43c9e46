/*
 * Shows eight preset themes as named color swatches and, on tap, applies a preset through
 * PrefWriter.applyTheme and saves it into "PREFS". It then finishes with a "finish" extra so
 * ConfigActivityUnlocked closes too. The color in each ThemeItem only tints its swatch; the colors
 * actually saved come from the preset index that the click switch maps from list position.
 */
package in.seldevik.radii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import viewholder.ItemViewHolder;

public class ThemePickerActivity extends Activity {
    WearableRecyclerView recyclerView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    PrefWriter prefWriter;
    /**
     * Array order is display order; with the swap below, Light Green applies preset 4 and Blue
     * applies preset 3.
     */
    ThemeItem[] themes = {
            new ThemeItem("Black", Color.BLACK),
            new ThemeItem("White", Color.WHITE),
            new ThemeItem("Orange", Color.parseColor("#ff5534")),
            new ThemeItem("Light Green", Color.parseColor("#48dc6c")),
            new ThemeItem("Blue", Color.parseColor("#186ded")),
            new ThemeItem("Green", Color.parseColor("#00d8ae")),
            new ThemeItem("Pink", Color.parseColor("#ff2d55")),
            new ThemeItem("Red", Color.parseColor("#c1272d")),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_new);

        recyclerView = findViewById(R.id.recycler_view_config);
        ThemeAdapter themeAdapter = new ThemeAdapter(this, themes);
        recyclerView.setAdapter(themeAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

        prefWriter = new PrefWriter();
        // prefs is assigned after setAdapter, but clicks can only arrive after onCreate returns,
        // so the editor is ready for the first save.
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private class ThemeItem {
        String name;
        int color;

        public ThemeItem(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        ThemeItem[] items;

        public ThemeAdapter(Context context, ThemeItem[] themeItems) {
            this.items = themeItems;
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
            holder.icon.setImageResource(R.drawable.color_icon);
            // Tints the swatch with the theme's display color; this value is not what gets saved.
            holder.icon.setColorFilter(items[position].color);
            holder.icon.setScaleX(1.4f);
            holder.icon.setScaleY(1.4f);
            holder.chevron.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List positions 3 and 4 map to themes 4 and 3
                    switch (position) {
                        case 0:
                            // applyTheme returns the writer, so save chains onto it and commits
                            // through the shared editor.
                            prefWriter.applyTheme(0).save(prefsEditor);
                            break;
                        case 1:
                            prefWriter.applyTheme(1).save(prefsEditor);
                            break;
                        case 2:
                            prefWriter.applyTheme(2).save(prefsEditor);
                            break;
                        case 3:
                            prefWriter.applyTheme(4).save(prefsEditor);
                            break;
                        case 4:
                            prefWriter.applyTheme(3).save(prefsEditor);
                            break;
                        case 5:
                            prefWriter.applyTheme(5).save(prefsEditor);
                            break;
                        case 6:
                            prefWriter.applyTheme(6).save(prefsEditor);
                            break;
                        case 7:
                            prefWriter.applyTheme(7).save(prefsEditor);
                            break;
                    }
                    // The result and finish run after every tap, including a position the switch
                    // does not handle.
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    // The result code is 101, but the parent closes on the "finish" extra, not on
                    // this code.
                    setResult(101, intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Eight themes, so positions run 0 to 7 and each one has a case in the click switch.
            return items.length;
        }

    }
}
