/*
 * Draws a soft dark drop shadow for a round or square watch shape, centred on the canvas. setShape
 * picks the shape (0 for round, any other value for square). The shape size is fixed at 75 dp
 * rather than taken from setSize.
 */
package in.seldevik.radii;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class ShadowView extends View  {

    private int size;
    private int shape;

    Paint shadowPaint;

    float shadowRadius;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initial paint object for drawing
        shadowPaint = new Paint();

        // shadow params
        shadowPaint.setStyle(Paint.Style.FILL);
        // Blur radius 80 px, shifted 16.67 dp down, black at alpha 180 of 255. The software layer
        // set next makes the shadow layer render on shapes whether or not hardware acceleration
        // supports it.
        shadowPaint.setShadowLayer(80, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.67f, this.getResources().getDisplayMetrics()), Color.argb(180, 0, 0, 0));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // At a density of 2.0 this is 150 px, used as the circle's radius or half the square's
        // side.
        shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, getResources().getDisplayMetrics());

        Log.d("PX", shadowRadius + "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The centre uses the width for both axes, so the shape is centred vertically only on a
        // square canvas. The width also overwrites any value passed to setSize.
        size = canvas.getWidth();
        int center = size / 2;
        // shape 0 is round, as in WatchView
        if (shape == 0) {
            canvas.drawCircle(center, center, shadowRadius, shadowPaint);
        } else {
            canvas.drawRect(center - shadowRadius, center - shadowRadius, center + shadowRadius, center + shadowRadius, shadowPaint);
        }
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }
}
