/*
 * Collects a colour for each part of the watch face in memory, either one at a time through
 * chained setters or all at once from a Theme preset through applyTheme, and then writes part of
 * them to a SharedPreferences editor with save. Every setter resets presetIndex to -1, so
 * applyTheme has to store the index after its setter chain. Reversing that order would always save
 * THEME as -1. Call save last, once the colours are set.
 */
package in.seldevik.radii;

import android.content.SharedPreferences;

/**
 * Colors of the watch face's parts, set one by one or from a preset, and saved to the shared
 * preferences under the keys that ConfigFragment.saveTheme uses. Like Theme, every setter marks
 * the colors as custom.
 */
public class PrefWriter {

    /**
     * The preset saved as THEME; -1 means at least one color was set by hand after the last
     * preset.
     */
    private int presetIndex = -1;
    /**
     * Each colour field holds the colour int that it was set to and stays 0 until set, so save
     * writes 0 for a saved part that was never set.
     */
    private int backgroundColor;
    private int hourTextColor;
    private int minuteTextColor;
    private int hourBubbleColor;
    private int minuteBubbleColor;
    private int secondBubbleColor;
    private int dateBubbleColor;
    private int dayBubbleColor;
    private int batteryBubbleColor;
    private int complicationColor;
    private int dotColor;
    private int accentColor;

    /**
     * Takes the face, hour hand and second hand colors of Theme's preset and fans them out to the
     * parts: the face colors the background and both texts, the hour hand every bubble and the
     * complication, and the second hand the dot and the accent.
     */
    public PrefWriter applyTheme(int index) {
        // A new Theme on each call takes the colours from the preset alone, with nothing left over
        // from an earlier Theme.
        Theme theme = new Theme().setPreset(index);
        int face = theme.getFaceColor();
        int hand = theme.getHourHandColor();
        int needle = theme.getSecondHandColor();
        // For example, applyTheme(2) runs all twelve setters, which leave presetIndex at -1, and
        // then the next step sets it to 2, so a save right after writes THEME 2 with the preset's
        // colours.
        setBackgroundColor(face).setHourTextColor(face).setMinuteTextColor(face)
                .setHourBubbleColor(hand).setMinuteBubbleColor(hand).setSecondBubbleColor(hand).setDateBubbleColor(hand)
                .setDayBubbleColor(hand).setBatteryBubbleColor(hand).setComplicationColor(hand)
                .setDotColor(needle).setAccentColor(needle);
        // Set last, since the setters above mark the colors custom.
        presetIndex = index;
        return this;
    }

    /**
     * Writes the colors that have a key on the phone side, and commits at once. The minute,
     * second and battery bubbles, the complication and the accent have no such key, so they are
     * not written.
     */
    public void save(SharedPreferences.Editor editor) {
        editor.putInt("BACKGROUND_COLOR", backgroundColor);
        editor.putInt("HOUR_COLOR", hourTextColor);
        editor.putInt("MINUTE_COLOR", minuteTextColor);
        editor.putInt("BUBBLE_COLOR", hourBubbleColor);
        editor.putInt("DAY_CIRCLE_COLOR", dayBubbleColor);
        editor.putInt("DATE_COLOR", dateBubbleColor);
        editor.putInt("DOT_COLOR", dotColor);
        // THEME is -1 unless applyTheme was the last call to change a colour, because any setter
        // afterwards resets it.
        editor.putInt("THEME", presetIndex);
        // commit writes before it returns, unlike apply, so a read right after save sees the new
        // values.
        editor.commit();
    }

    /**
     * All twelve setters follow one pattern: store the colour, reset presetIndex to -1 and return
     * this so that calls can be chained.
     */
    public PrefWriter setBackgroundColor(int color) {
        this.backgroundColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setHourTextColor(int color) {
        this.hourTextColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setMinuteTextColor(int color) {
        this.minuteTextColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setHourBubbleColor(int color) {
        this.hourBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setMinuteBubbleColor(int color) {
        this.minuteBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setSecondBubbleColor(int color) {
        this.secondBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setDateBubbleColor(int color) {
        this.dateBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setDayBubbleColor(int color) {
        this.dayBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setBatteryBubbleColor(int color) {
        this.batteryBubbleColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setComplicationColor(int color) {
        this.complicationColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setDotColor(int color) {
        this.dotColor = color;
        presetIndex = -1;
        return this;
    }

    public PrefWriter setAccentColor(int color) {
        this.accentColor = color;
        presetIndex = -1;
        return this;
    }
}
