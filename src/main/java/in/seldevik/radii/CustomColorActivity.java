/*
 * Lets the user choose three colors, background, foreground and accent, each in an external color
 * picker, and saves them as a full color scheme. onCreate reads the current colors from "PREFS"
 * into fields and into a three-entry ColorItem array shown as swatches. Tapping row 0, 1 or 2
 * launches the picker with request code 201, 202 or 203, seeded with the current color.
 * onActivityResult copies the picked color into both the field and the matching array entry, saves
 * all three through applyColors and rebinds the list so the swatch updates.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import org.jraf.android.androidwearcolorpicker.ColorPickActivity;

import viewholder.ItemViewHolder;

public class CustomColorActivity extends AppCompatActivity {

    WearableRecyclerView recyclerView;
    PrefWriter prefWriter;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Working copies of the three colors; they seed the picker and are what applyColors saves, so
     * every save rewrites all three, not only the one just picked.
     */
    int backgroundColor, dotColor, bubbleColor;

    ColorItem[] colorItems;

    ColorAdapter adapter;

    /**
     * Spreads three colors across every element: the background color also colors the hour and
     * minute text, the bubble color fills all bubbles and complications, and the dot color doubles
     * as the accent.
     */
    private void applyColors(int backgroundColor, int dotColor, int bubbleColor) {
        prefWriter.setBackgroundColor(backgroundColor).setHourTextColor(backgroundColor).setMinuteTextColor(backgroundColor)
                .setHourBubbleColor(bubbleColor).setMinuteBubbleColor(bubbleColor).setSecondBubbleColor(bubbleColor).setDateBubbleColor(bubbleColor)
                .setDayBubbleColor(bubbleColor).setBatteryBubbleColor(bubbleColor).setComplicationColor(bubbleColor)
                .setDotColor(dotColor).setAccentColor(dotColor).save(prefsEditor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the fields, swatches and stored prefs unchanged.
        if ((data != null) && (resultCode != Activity.RESULT_CANCELED)) {
            switch (requestCode) {
                case 201:
                    backgroundColor = ColorPickActivity.getPickedColor(data);
                    colorItems[0].color = backgroundColor;
                    break;
                case 202:
                    bubbleColor = ColorPickActivity.getPickedColor(data);
                    colorItems[1].color = bubbleColor;
                    break;
                case 203:
                    dotColor = ColorPickActivity.getPickedColor(data);
                    colorItems[2].color = dotColor;
                    break;
                // An unknown request code with data still falls through to a save of the current
                // values.
                default:
                    break;
            }
            applyColors(backgroundColor, dotColor, bubbleColor);
            // Rebinds all three rows; the adapter holds this same array, so the changed ColorItem
            // shows on the next bind.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_new);

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        prefWriter = new PrefWriter();

        // Missing keys fall back to black background, white bubbles and the accent
        // ThemePickerActivity lists as Red.
        backgroundColor = prefs.getInt("BACKGROUND_COLOR", Color.BLACK);
        bubbleColor = prefs.getInt("BUBBLE_COLOR", Color.WHITE);
        dotColor = prefs.getInt("DOT_COLOR", Color.parseColor("#c1272d"));

        Resources res = getResources();
        // Array order fixes the mapping used elsewhere: index 0 is background with request 201, 1
        // is bubble with 202, 2 is dot with 203.
        colorItems = new ColorItem[]{
                new ColorItem(res.getString(R.string.background), backgroundColor),
                new ColorItem(res.getString(R.string.foreground), bubbleColor),
                new ColorItem(res.getString(R.string.accent), dotColor)
        };

        recyclerView = findViewById(R.id.recycler_view_config);
        adapter = new ColorAdapter(this, colorItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));

    }

    private class ColorItem {
        String name;
        int color;

        ColorItem(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        ColorItem[] items;

        public ColorAdapter(Context context, ColorItem[] themeItems) {
            // Keeps a reference to the activity's array rather than a copy, so edits made in
            // onActivityResult appear on rebind.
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
            // Tints the swatch drawable with the stored color so each row previews its value.
            holder.icon.setColorFilter(items[position].color);
            holder.icon.setScaleX(1.4f);
            holder.icon.setScaleY(1.4f);
            holder.chevron.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Position selects both the field passed as the picker's old color and the
                    // request code that onActivityResult uses to route the result back.
                    switch (position) {
                        case 0:
                            intent = new ColorPickActivity.IntentBuilder().oldColor(backgroundColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 201);
                            break;
                        case 1:
                            intent = new ColorPickActivity.IntentBuilder().oldColor(bubbleColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 202);
                            break;
                        case 2:
                            intent = new ColorPickActivity.IntentBuilder().oldColor(dotColor).build(CustomColorActivity.this);
                            startActivityForResult(intent, 203);
                            break;
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.length;
        }

    }

}
