/*
 * Tints a compound button's drawable with one colour for all of its states, through the compat
 * helper.
 */
package ru.pelvaFen.utils;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

public class DrawableHelper {

    /** Colours the button's box or knob. */
    public static void setTint(CompoundButton button, int color) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
    }
}
