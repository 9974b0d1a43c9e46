/*
 * Draws an animated watch face in a View: an hour number in the middle, a pin-shaped minute hand
 * carrying the minute digits, a dot orbiting the pin for seconds, and a ring of minute ticks.
 * Outside screensaver mode it also draws a row of weekday dots with today's date, a battery gauge
 * and a bolt icon. All geometry is laid out in a fixed 380-unit design space and scaled to the
 * canvas width. Colours come from a Theme and are copied into Paint objects by applyTheme. Each
 * onDraw queues the next frame, so setters that don't invalidate take effect on the following
 * frame, and setShape chooses between the round and square layouts.
 */
package in.seldevik.radii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

public class WatchView extends View{

    /**
     * Each offset is half the height of a sample glyph measured with its paint. Adding it to a y
     * value moves the baseline down so the text is vertically centred on that y.
     */
    float timeTextOffset = 0;
    float dateTextOffset = 0;
    float dayTextOffset = 0;
    Paint facePaint,handPaint,hourHandPaint,tickPaint,secondHandPaint,hourTextPaint,minuteTextPaint,dayCirclePaint,weekdayTextPaint,dateNumberPaint,batteryArcPaint,weekHandPaint,ringPaint,auxPaint;
    Calendar calendar;
    /**
     * These sizes are in design units and grow with the canvas scale. On a canvas 760 pixels wide
     * the 54-unit hour text is drawn at text size 108 pixels.
     */
    final int bigTextSize = 54,mediumTextSize = 18,smallTextSize = 14,tinyTextSize = 14;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 is shown for Sunday and the array
     * needs seven entries.
     */
    final String[] weekdayShortNames;
    int firstDayOfWeek,shape;
    float scale;
    Typeface mediumTypeface, boldTypeface;
    /**
     * Read as a fraction of the gauge. A value of 1 fills the square bar and gives the full
     * 96-degree arc; 0 leaves both empty.
     */
    float batteryPercent = 0f;
    float batteryArc = 0f;
    final String prefsName= "PREFS";
    final String batteryLevelKey = "BATTERY_LEVEL_TYPE";
    /**
     * Rebuilds the calendar in the zone named by the intent's "time-zone" extra, then requests a
     * redraw.
     */
    final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(intent.getStringExtra("time-zone")));
            invalidate();
        }
    };
    private Theme theme;
    private boolean screensaver;
    /**
     * isRound is derived from shape == 0 in setShape. is24 selects HOUR_OF_DAY instead of HOUR.
     */
    boolean isRound,is24,pendingRefresh = false;
    /**
     * Width of the layout in design units. onDraw scales by canvas width divided by this, so a
     * 760-pixel-wide canvas gives a scale of 2.
     */
    float designSize = 380;

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A default theme exists before applyTheme runs below, so every themed paint gets a
        // colour.
        theme = new Theme();

        Resources resources = getResources();

        weekdayShortNames = resources.getStringArray(R.array.weekday_short_names);

        mediumTypeface = Typeface.createFromAsset(resources.getAssets(), "medium.ttf");
        boldTypeface = Typeface.createFromAsset(resources.getAssets(), "bold.ttf");

        facePaint = new Paint();
        facePaint.setAntiAlias(true);
        handPaint = new Paint();
        handPaint.setAntiAlias(true);
        hourHandPaint = new Paint();
        hourHandPaint.setAntiAlias(true);
        hourTextPaint = new Paint();
        hourTextPaint.setAntiAlias(true);
        hourTextPaint.setTypeface(mediumTypeface);
        hourTextPaint.setTextSize(bigTextSize);
        hourTextPaint.setTextAlign(Paint.Align.CENTER);
        minuteTextPaint = new Paint();
        minuteTextPaint.setAntiAlias(true);
        minuteTextPaint.setTypeface(boldTypeface);
        minuteTextPaint.setTextSize(mediumTextSize);
        minuteTextPaint.setTextAlign(Paint.Align.CENTER);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1.5F);
        secondHandPaint = new Paint();
        secondHandPaint.setAntiAlias(true);
        dayCirclePaint = new Paint();
        dayCirclePaint.setAntiAlias(true);
        weekdayTextPaint = new Paint();
        weekdayTextPaint.setAntiAlias(true);
        weekdayTextPaint.setTypeface(boldTypeface);
        weekdayTextPaint.setTextSize(smallTextSize);
        weekdayTextPaint.setTextAlign(Paint.Align.CENTER);
        dateNumberPaint = new Paint();
        dateNumberPaint.setAntiAlias(true);
        dateNumberPaint.setTypeface(boldTypeface);
        dateNumberPaint.setTextSize(smallTextSize);
        weekHandPaint = new Paint();
        weekHandPaint.setStyle(Paint.Style.STROKE);
        weekHandPaint.setAntiAlias(true);
        weekHandPaint.setStrokeWidth(2F);
        weekHandPaint.setStrokeCap(Paint.Cap.ROUND);
        batteryArcPaint = new Paint();
        batteryArcPaint.setStyle(Paint.Style.STROKE);
        batteryArcPaint.setAntiAlias(true);
        batteryArcPaint.setStrokeWidth(4f);
        batteryArcPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.LTGRAY);

        // applyTheme sets a colour on each themed paint, so it can only run once all of them have
        // been created above.
        applyTheme();

        Rect rect = new Rect();

        // The division is on ints and truncates, so a glyph 39 pixels tall gives an offset of 19.
        hourTextPaint.getTextBounds("1", 0, 1, rect);
        timeTextOffset = ( rect.height() / 2 );

        minuteTextPaint.getTextBounds("1", 0, 1, rect);
        dateTextOffset = ( rect.height() / 2 );

        weekdayTextPaint.getTextBounds("W", 0, 1, rect);
        dayTextOffset =( rect.height() / 2 );

        calendar = Calendar.getInstance();
        // With 0, the week row starts at Calendar value 1, which is Sunday.
        firstDayOfWeek = 0;

        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);

    }

    /**
     * Colours are copied into the paints once. Later edits to the same Theme object don't reach
     * the paints until this runs again, which setTheme does. ringPaint and auxPaint are not
     * themed.
     */
    void applyTheme(){
        facePaint.setColor(theme.getFaceColor());
        hourHandPaint.setColor(theme.getHourHandColor());
        tickPaint.setColor(theme.getTickColor());
        secondHandPaint.setColor(theme.getSecondHandColor());
        hourTextPaint.setColor(theme.getHourTextColor());
        minuteTextPaint.setColor(theme.getMinuteTextColor());
        handPaint.setColor(theme.getHandColor());
        dayCirclePaint.setColor(theme.getDayCircleColor());
        dateNumberPaint.setColor(theme.getDateNumberColor());
        weekdayTextPaint.setColor(theme.getWeekdayTextColor());
        batteryArcPaint.setColor(theme.getArcColor());
        weekHandPaint.setColor(theme.getWeekHandColor());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Only the width sets the scale, and it is used for both axes, so the whole face is fitted
        // to the view's width.
        scale = canvas.getWidth() / designSize;
        canvas.scale(scale, scale);

        calendar = Calendar.getInstance();

        // Leaves a 20-unit margin on every side: size is 340 and center is 170, and the translate
        // below shifts the origin past the margin.
        float size = designSize - 40;
        float sizexy = size;
        float center = size/2;
        // distance from the top at which the minute ticks start
        float tickRadius = size / 1.52F;

        canvas.translate(20,20);

        if(isRound) {
            float centerx = size / 2;
            float centery = sizexy / 2;
            float ringRadius = size / 2 + 2;
            canvas.drawCircle(centerx, centery, ringRadius, facePaint);
            // The grey outline is drawn only when the face colour is exactly white; any other face
            // colour gets no ring.
            if(facePaint.getColor()== Color.WHITE) {
                canvas.drawCircle(center, center, ringRadius, ringPaint);
            }
        }else{
            float centerx = size / 2;
            float centery = sizexy / 2;
            // Shrinks the square face about its centre. This scale sits under the outer save
            // rather than a save of its own, so the 0.87 factor applies to all later drawing until
            // the final restore.
            canvas.scale(0.87f,0.87f,centerx,centery);
            canvas.drawRect(0,0,size,sizexy,facePaint);
        }

        float centery = sizexy / 2;

        // Whole minutes only, so the pin jumps once a minute: minute 15 gives 90 degrees.
        float minuteDegrees = calendar.get(Calendar.MINUTE) * 360f / 60f;
        // Milliseconds are included so the dot moves smoothly: 30.5 seconds gives 183 degrees.
        float secondDegrees = (calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000F) * 6F;

        int hour;

        if (is24) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = calendar.get(Calendar.HOUR);
        }

        // In 12-hour mode, HOUR returns 0 at noon and at midnight, and that is shown as 12.
        if (!is24 && hour == 0) {
            hour = 12;
        }

        // Single digits are padded, so 7 becomes "07"; in 24-hour mode 0 becomes "00".
        String hourText = (hour < 10 ? "0" : "") + hour;

        // With tickRadius about 223.7, long ticks span y 221.7 to 230.7 and short ticks 223.7 to
        // 228.7. That puts them roughly 52 to 61 units below the centre, and rotating around the
        // centre sweeps them into a ring.
        float tickStart = tickRadius - 2;
        float tickEnd = tickRadius + 7;
        canvas.save();
        canvas.drawLine(center,tickStart,center,tickEnd,tickPaint);
        // The loop draws the 59 ticks after the one at the top. i % 5 == 0 selects 11 long ticks,
        // which with the first one gives 12.
        for (int i = 1; i < 60; i++) {
            canvas.rotate(6F, center, centery);
            if (i % 5 == 0) {
                canvas.drawLine(center, tickStart, center, tickEnd, tickPaint);
            } else {
                canvas.drawLine(center, tickRadius, center, tickRadius + 5, tickPaint);
            }
        }
        canvas.restore();

        canvas.drawText(hourText, center, center + timeTextOffset, hourTextPaint);

        // top of the minute pin, relative to the center
        float pinTop = tickRadius + 12 - center;
        // At design size, pinTop is about 65.7. The pin runs from there to its point near 105.5,
        // aiming at the centre, and the minute digits' baseline sits at 89.7 inside the pin head.
        float minuteTextY = 24 + pinTop;
        canvas.save();
        canvas.rotate(minuteDegrees, center, centery);
        canvas.drawPath(createPinPath(center, pinTop), hourHandPaint);

        String minuteText = String.valueOf(calendar.get(Calendar.MINUTE));
        if(calendar.get(Calendar.MINUTE) <= 9 ) minuteText = "0" + minuteText;
        canvas.save();
        // The digits are counter-rotated about a point inside the pin head (y about 83.7) so they
        // stay upright while the pin turns.
        canvas.rotate(-minuteDegrees, center, 18 + pinTop);
        canvas.drawText(minuteText, center, minuteTextY, minuteTextPaint);
        canvas.restore();

        canvas.save();
        // The pivot is at about 84.8 and the dot at size / 3.25 + 2, about 106.6. The 2-unit dot
        // therefore circles the pin head at a radius of about 21.8, making one turn per minute.
        canvas.rotate(secondDegrees, center, pinTop + size / 17.77F);
        canvas.drawCircle(center, size / 3.25F + 2, 2, secondHandPaint);
        canvas.restore();

        canvas.restore();

        // Screensaver mode skips the week row, battery gauge and bolt, and schedules the next
        // frame itself before returning.
        if (screensaver) {
            postInvalidateDelayed(1000 / 60);
            return;
        }else if(isRound) {
            canvas.save();
            // The first day sits 42 degrees counter-clockwise from the top, and each following day
            // is 16 degrees further, so the seventh sits at 138 degrees.
            canvas.rotate(-42,center,centery);
            for(int i = 1;i<=7;i++){
                // Wraps into Calendar's 1 to 7 range: with firstDayOfWeek 2, i = 6 gives 8, which
                // becomes 1. Values of firstDayOfWeek from 0 to 7 keep dayValue within 1 to 7.
                int dayValue = (firstDayOfWeek + i) > 7 ? (firstDayOfWeek + i) - 7 : firstDayOfWeek + i;
                if(calendar.get(Calendar.DAY_OF_WEEK) == dayValue){
                    // Today gets a 12-unit circle with its weekday name and day of month, rotated
                    // 90 degrees about the dot. Every other day gets a 5-unit dot.
                    canvas.drawCircle(center, 20, 12, dayCirclePaint);
                    canvas.save();
                    canvas.rotate(90,center,20);
                    canvas.drawText(weekdayShortNames[dayValue - 1], center, 20 + 5, weekdayTextPaint);
                    canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), center + 15, 20 + 5, dateNumberPaint);
                    canvas.restore();
                }else{
                    canvas.drawCircle(center, 20, 5, dayCirclePaint);
                }
                canvas.rotate(-16,center,centery);
            }
            canvas.restore();

            // The track runs from -48 to +48 degrees, where 0 is three o'clock. The battery arc
            // starts at the lower end, 48, and sweeps back, so 50% gives 48 degrees of sweep
            // ending at 0.
            RectF arcBounds = new RectF(15, 15, size - 15, sizexy - 15);
            canvas.drawArc(arcBounds,-48,96,false, 	weekHandPaint);
            canvas.drawArc(arcBounds,48,-batteryArc ,false, 	batteryArcPaint);
            
        }else{
            // 340 / 8 gives 42.5, so the days sit at y = i * 42.5, from 42.5 down to 297.5.
            float radius = sizexy / 8;
            for(int i = 1;i<=7;i++){
                int dayValue = (firstDayOfWeek + i) > 7 ? (firstDayOfWeek + i) - 7 : firstDayOfWeek + i;
                if(calendar.get(Calendar.DAY_OF_WEEK) == dayValue){
                    canvas.drawCircle(20, (i*radius) - 5, 12, dayCirclePaint);
                    canvas.drawText(weekdayShortNames[dayValue - 1], 20, (i*radius), weekdayTextPaint);
                    canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 35, (i*radius), dateNumberPaint);
                }else{
                    canvas.drawCircle(20, (i*radius) - 5, 5, dayCirclePaint);
                }
            }
            float barHeight = (sizexy - radius*2);
            // The bar fills upward from the bottom. For a fraction of 0.4, barHeight is 255 and
            // barEnd is 42.5 + 153 = 195.5, so the line runs from 297.5 up to 195.5.
            float barEnd = radius + (barHeight - (barHeight*batteryPercent));
            float barX = size - 15;
            float barBottom = sizexy - radius;
            canvas.drawLine(barX,radius,barX,barBottom, 	weekHandPaint);
            canvas.drawLine(barX,barBottom,barX,barEnd, 	batteryArcPaint);
            
        }
        // The bolt sits at x 300 around y 170 in design units. It is drawn in both layouts but
        // never in screensaver mode.
        canvas.drawPath(createBoltPath(size - 40,center),handPaint);
        canvas.restore();

        // 1000 / 60 is integer 16 ms, giving about 60 redraws per second for as long as the view
        // keeps drawing.
        postInvalidateDelayed(1000 / 60);

    }

    /**
     * No redraw is requested here; the next queued frame picks up the change. setScreensaver and
     * setIs24 work the same way.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Replaces the theme and copies its colours into the paints immediately.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        applyTheme();
    }

    public void setScreensaver(boolean screensaver) {
        this.screensaver = screensaver;
    }

    /**
     * A shape of 0 gives the round layout; any other value gives the square one.
     */
    public void setShape(int shape) {
        this.shape = shape;
        isRound = (shape == 0);
        invalidate();
    }
    public void setIs24(boolean is24) {
        this.is24 = is24;
    }

    /**
     * The outline is about 40 units wide and 40 tall. Its rounded head is at the top (y 0.3) and
     * its point at about (20.2, 39.8).
     */
    Path createPinPath(float centerX,float top){
        Path pinPath = new Path();
        pinPath.moveTo(32.7F, 5.5F);
        pinPath.cubicTo(29.2F, 2.0F, 24.6F, 0.3F, 20.0F, 0.3F);
        pinPath.rCubicTo(-4.6F, 0.0F, -9.2F, 1.8F, -12.7F, 5.3F);
        pinPath.rCubicTo(-7.1F, 7.1F, -7.0F, 18.6F, 0.1F, 25.6F);
        pinPath.rCubicTo(2.4F, 2.4F, 5.4F, 4.0F, 8.5F, 4.8F);
        pinPath.rCubicTo(1.8F, 0.5F, 3.3F, 1.8F, 3.9F, 3.5F);
        pinPath.rCubicTo(0.0F, 0.0F, 0.1F, 0.3F, 0.4F, 0.3F);
        pinPath.rCubicTo(0.2F, 0.0F, 0.4F, -0.3F, 0.4F, -0.3F);
        pinPath.rCubicTo(0.6F, -1.7F, 2.1F, -3.1F, 3.9F, -3.5F);
        pinPath.rCubicTo(3.1F, -0.8F, 6.0F, -2.4F, 8.4F, -4.8F);
        pinPath.cubicTo(39.8F, 24.1F, 39.8F, 12.6F, 32.7F, 5.5F);
        pinPath.close();
        // Shifts the shape so its centre lands on centerX and its top edge on top.
        pinPath.offset(centerX - 20F, top);
        return pinPath;
    }

    /**
     * minY lifts the bolt so it sits 8 units above centerY.
     */
    Path createBoltPath(float left,float centerY){

        float minY = 8;

        Path boltPath = new Path();
        // Before the offset the bolt spans x 4.1 to 11.9 and y 0.6 to 15.4. With centerY 170 it
        // moves to y 162.6 to 177.4, centred on 170.
        boltPath.moveTo(10.6F, 0.6F);
        boltPath.lineTo(4.1F, 9.0F);
        boltPath.rLineTo(3.5F, 0.3F);
        boltPath.rLineTo(-2.2F, 6.1F);
        boltPath.lineTo(11.9F, 7.0F);
        boltPath.lineTo(8.4F, 6.7F);
        boltPath.lineTo(10.6F, 0.6F);
        boltPath.close();
        boltPath.offset(left,centerY - minY);
        return boltPath;

    }

    /**
     * Multiplies by 96, the sweep of the round track, so a fraction of 0.25 gives a 24-degree arc.
     */
    public void setBatteryPercent(float batteryPercent){
        this.batteryPercent = batteryPercent;
        this.batteryArc = 96 * batteryPercent;
        invalidate();
    }
}
