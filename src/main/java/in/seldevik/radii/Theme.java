/*
 * Holds the colour set for the watch face: one int for each of twelve drawn elements, plus the
 * index of the preset they came from. setPreset fills all twelve colours from a fixed palette for
 * indexes 0 to 7 and then notifies the single ThemeListener. Each per-colour setter changes one
 * value and marks the theme as custom by setting the index to -1, without notifying anyone;
 * notifyChanged sends that notice on demand. Setters return this so calls can be chained, and a
 * new Theme starts on preset 0.
 */
package in.seldevik.radii;

import android.graphics.Color;

public class Theme {

    /**
     * Either a preset number or -1. It becomes -1 after any single-colour setter, meaning the
     * colours no longer follow a preset, and getName then returns null.
     */
    private int presetIndex;
    private int faceColor;
    private int hourHandColor;
    private int tickColor;
    private int secondHandColor;
    private int hourTextColor;
    private int minuteTextColor;
    private int handColor;
    private int dayCircleColor;
    private int dateNumberColor;
    private int weekdayTextColor;
    private int weekHandColor;
    private int arcColor;
    /**
     * Only one listener is kept; setting another replaces it. null is allowed because both notify
     * paths check for it first.
     */
    private ThemeListener listener;

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    /**
     * The index is stored before the switch even when no case matches. In that case no colour
     * changes, the listener still fires, and getName returns null.
     */
    public Theme setPreset(int index) {

        presetIndex = index;
        // Cases 2 to 7 assign identical values apart from faceColor. Cases 0 and 1 are black/white
        // inverses of each other and leave secondHandColor and arcColor to the check after the
        // switch.
        switch (index) {
            case 0:
                faceColor = Color.BLACK;
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.WHITE;
                break;

            case 1:
                faceColor = Color.WHITE;
                dayCircleColor = Color.BLACK;
                weekdayTextColor = Color.WHITE;
                dateNumberColor = Color.BLACK;
                hourHandColor = Color.BLACK;
                tickColor =Color.BLACK;
                minuteTextColor = Color.WHITE;
                hourTextColor = Color.BLACK;
                handColor = Color.BLACK;
                weekHandColor = Color.BLACK;
                break;

            case 2:
                faceColor = Color.parseColor("#ff5534");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;

            case 3:
                faceColor = Color.parseColor("#186ded");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;

            case 4:
                faceColor = Color.parseColor("#48dc6c");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;

            case 5:
                faceColor = Color.parseColor("#00d8ae");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;

            case 6:
                faceColor = Color.parseColor("#ff2d55");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;

            case 7:
                faceColor = Color.parseColor("#c1272d");
                dayCircleColor = Color.WHITE;
                weekdayTextColor = Color.BLACK;
                dateNumberColor = Color.WHITE;
                hourHandColor = Color.WHITE;
                tickColor =Color.WHITE;
                minuteTextColor = Color.BLACK;
                hourTextColor = Color.WHITE;
                handColor = Color.WHITE;
                weekHandColor = Color.BLACK;

                secondHandColor= Color.BLACK;
                arcColor = Color.WHITE;
                break;
        }

        // The two monochrome presets share one accent colour for the second hand and the battery
        // arc. It is set once here instead of inside each case.
        if(index == 0 || index == 1){
            secondHandColor= Color.parseColor("#FF1D25");
            arcColor = Color.parseColor("#FF1D25");
        }

        // This runs on every setPreset call, including the one from the constructor. At that point
        // no listener can be set yet, so nothing is notified.
        if (listener != null) {
            listener.onThemeChanged(this);
        }

        return this;
    }

    /**
     * Like every single-colour setter, this only assigns the value and clears the preset index.
     * Observers hear nothing until notifyChanged is called.
     */
    public Theme setTickColor(int color) {
        this.tickColor = color;
        presetIndex = -1;
        return this;
    }

    /**
     * Several setter calls can be made first and observers told once at the end. The listener
     * receives this same instance.
     */
    public void notifyChanged() {
        if (listener != null) {
            listener.onThemeChanged(this);
        }
    }

    public int getFaceColor() {
        return faceColor;
    }

    public int getArcColor() {
        return arcColor;
    }

    public int getWeekHandColor() {
        return weekHandColor;
    }

    public int getHandColor() {
        return handColor;
    }

    public int getHourHandColor() {
        return hourHandColor;
    }

    public int getDateNumberColor() {
        return dateNumberColor;
    }

    public int getDayCircleColor() {
        return dayCircleColor;
    }

    public int getWeekdayTextColor() {
        return weekdayTextColor;
    }

    public int getSecondHandColor() {
        return secondHandColor;
    }

    public int getHourTextColor() {
        return hourTextColor;
    }

    public int getMinuteTextColor() {
        return minuteTextColor;
    }

    /**
     * Returns 0 to 7 after setPreset with a matching index, -1 after any single-colour setter, or
     * whatever other value was last passed to setPreset.
     */
    public int getPreset() {
        return presetIndex;
    }

    /**
     * The names follow the case order of setPreset. An index of -1, or any other index outside 0
     * to 7, returns null.
     */
    public String getName() {
        switch (presetIndex) {
            case 0:
                return "Black";
            case 1:
                return "White";
            case 2:
                return "Orange";
            case 3:
                return "Blue";
            case 4:
                return "LightGreen";
            case 5:
                return "Green";
            case 6:
                return "Pink";
            case 7:
                return "Red";
            default:
                return null;
        }
    }

    public int getTickColor() {
        return tickColor;
    }

    /**
     * Setting a colour that happens to equal the preset's value still drops the index to -1. The
     * index is never recomputed from the colours.
     */
    public Theme setFaceColor(int color) {
        this.faceColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setArcColor(int color) {
        this.arcColor = color;
        presetIndex = -1;
        return this;
    }


    public Theme setWeekHandColor(int color) {
        this.weekHandColor = color;
        presetIndex = -1;
        return this;
    }
    public Theme setHandColor(int color) {
        this.handColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setHourHandColor(int color) {
        this.hourHandColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setDateNumberColor(int color) {
        this.dateNumberColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setDayCircleColor(int color) {
        this.dayCircleColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setWeekdayTextColor(int color) {
        this.weekdayTextColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setSecondHandColor(int color) {
        this.secondHandColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setHourTextColor(int color) {
        this.hourTextColor = color;
        presetIndex = -1;
        return this;
    }

    public Theme setMinuteTextColor(int color) {
        this.minuteTextColor = color;
        presetIndex = -1;
        return this;
    }


    /**
     * Calling setPreset(0) ensures a fresh theme has all twelve colours assigned before any getter
     * is used.
     */
    public Theme() {
        setPreset(0);
    }

    /**
     * Implementers get the changed Theme itself and read the new colours through its getters.
     */
    public interface ThemeListener {
        void onThemeChanged(Theme theme);
    }
}
