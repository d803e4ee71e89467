package ru.pelvaFen.ui.utils;

import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Whether the text's length lies between min and max, both included. */
    public static boolean length(String text, int min, int max) {
        return text.length() >= min && text.length() <= max;
    }
}
