/*
 * Resolves colours from theme attributes and builds a ColorStateList in which the disabled state
 * uses a disabled colour, focused, activated, pressed, checked and selected use
 * colorControlActivated, and every other state uses the requested attribute's colour. The disabled
 * colour comes from colorControlNormal's own disabled state when that is a state list, otherwise
 * from its colour scaled by the theme's disabledAlpha. Attribute lookups share a static
 * one-element array and a per-thread TypedValue.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

class ThemeColors {
    /**
     * A negated attribute means that state must be absent, so this entry matches any view that is
     * not enabled.
     */
    static final int[] stateDisabled = {-android.R.attr.state_enabled};
    static final int[] stateFocused = {android.R.attr.state_focused};
    static final int[] stateActivated = {android.R.attr.state_activated};
    static final int[] statePressed = {android.R.attr.state_pressed};
    static final int[] stateChecked = {android.R.attr.state_checked};
    static final int[] stateSelected = {android.R.attr.state_selected};
    /**
     * An empty state set matches every view, so it has to stay the last entry.
     */
    static final int[] stateEmpty = {};
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * getThemeColor and getThemeColorStateList each write the attribute into this single shared
     * array before reading it.
     */
    private static final int[] valueBuffer = new int[1];

    static int withAlphaFactor(Context context, int attr, float alphaFactor) {
        final int color = getThemeColor(context, attr);
        // For example, an opaque colour (alpha 255) with factor 0.3 gets alpha round(76.5) = 77.
        return android.support.v4.graphics.ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaFactor));
    }

    public static ColorStateList createColorStateList(Context context, int attr) {
        final int normalColor = getThemeColor(context, attr);
        final int activatedColor = getThemeColor(context, android.support.v7.appcompat.R.attr.colorControlActivated);
        return buildColorStateList(context, normalColor, activatedColor);
    }

    private static ColorStateList buildColorStateList(Context context, int normalColor, int activatedColor) {
        // ColorStateList uses the first matching entry, so disabled comes first and a disabled,
        // pressed view gets the disabled colour rather than the activated one.
        int[][] states = new int[7][];
        int[] colors = new int[7];

        states[0] = stateDisabled;
        colors[0] = getDisabledColor(context, android.support.v7.appcompat.R.attr.colorControlNormal);

        states[1] = stateFocused;
        colors[1] = activatedColor;
        states[2] = stateActivated;
        colors[2] = activatedColor;
        states[3] = statePressed;
        colors[3] = activatedColor;
        states[4] = stateChecked;
        colors[4] = activatedColor;
        states[5] = stateSelected;
        colors[5] = activatedColor;
        states[6] = stateEmpty;
        colors[6] = normalColor;

        return new ColorStateList(states, colors);
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueHolder.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueHolder.set(typedValue);
        }

        return typedValue;
    }

    public static int getDisabledColor(Context context, int attr) {
        final ColorStateList colorStateList = getThemeColorStateList(context, attr);
        // A stateful list supplies its own disabled colour, falling back to its default colour
        // when no entry matches.
        if (colorStateList != null && colorStateList.isStateful()) {
            return colorStateList.getColorForState(stateDisabled, colorStateList.getDefaultColor());
        }
        TypedValue typedValue = getTypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);

        // disabledAlpha is read as a float fraction and used as the alpha multiplier for the
        // attribute's plain colour.
        final float alpha = typedValue.getFloat();

        return withAlphaFactor(context, attr, alpha);
    }

    public static int getThemeColor(Context context, int attr) {
        valueBuffer[0] = attr;

        TypedArray a = context.obtainStyledAttributes(null, valueBuffer);
        try {
            // An unset or non-colour attribute yields 0, fully transparent.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int attr) {
        valueBuffer[0] = attr;
        TypedArray a = context.obtainStyledAttributes(null, valueBuffer);
        try {
            // getColorStateList returns null when the attribute is not set, which getDisabledColor
            // checks before use.
            return a.getColorStateList(0);
        }
        finally {
            a.recycle();
        }
    }
}
