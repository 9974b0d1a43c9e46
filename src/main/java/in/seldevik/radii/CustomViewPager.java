/*
 * A ViewPager whose page-change animations always take 300 ms on a decelerating curve. During
 * construction it replaces the pager's private mScroller field with a FixedScroller by reflection.
 * If the field cannot be found or set, the stack trace is printed and the stock scroller stays in
 * use.
 */
package in.seldevik.radii;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    private void replaceScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedScroller(getContext()));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public class FixedScroller extends Scroller {

        public FixedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration, so both swipe settles and setCurrentItem(..., true)
            // animate over 300 ms.
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }
}
