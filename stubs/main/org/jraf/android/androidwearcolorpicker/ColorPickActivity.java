// Stand-in for org.jraf.android.androidwearcolorpicker.ColorPickActivity, a colour picker library
// that no registry serves. Written from this app's calls to it only: a builder for the picker's
// intent with the old colour, and a reader for the colour picked.
package org.jraf.android.androidwearcolorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

/**
 * Shows the old colour (marked with a ring) and a small palette; a tap returns RESULT_OK with the
 * tapped colour, and backing out returns RESULT_CANCELED.
 */
public class ColorPickActivity extends Activity {

    private static final String EXTRA_OLD_COLOR = "oldColor";
    private static final String EXTRA_PICKED_COLOR = "pickedColor";
    private static final int[] PALETTE = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    /** Builds the intent that starts the picker. */
    public static class IntentBuilder {
        private int oldColor = Color.BLACK;

        public IntentBuilder oldColor(int color) {
            oldColor = color;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, ColorPickActivity.class).putExtra(EXTRA_OLD_COLOR, oldColor);
        }
    }

    /** The colour in a result of the picker. */
    public static int getPickedColor(Intent data) {
        return data.getIntExtra(EXTRA_PICKED_COLOR, Color.BLACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int oldColor = getIntent().getIntExtra(EXTRA_OLD_COLOR, Color.BLACK);
        float density = getResources().getDisplayMetrics().density;

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        grid.setPadding(0, (int) (24 * density), 0, (int) (24 * density));
        grid.addView(swatch(oldColor, true, density));
        for (int color : PALETTE) {
            if (color != oldColor) grid.addView(swatch(color, false, density));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.DKGRAY);
        scroll.addView(grid, new ScrollView.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT,
                ScrollView.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        setContentView(scroll);
    }

    private final View.OnClickListener pick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICKED_COLOR, (Integer) v.getTag()));
            finish();
        }
    };

    private View swatch(int color, boolean old, float density) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (old) circle.setStroke((int) (4 * density), Color.LTGRAY);
        View view = new View(this);
        view.setBackground(circle);
        view.setSelected(old);
        view.setTag(color);
        int size = (int) (48 * density), margin = (int) (8 * density);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setOnClickListener(pick);
        return view;
    }
}
