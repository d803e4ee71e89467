package ru.pelvaFen.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Undoes the server's encoding of its login answer: Base64 of the UTF-8 text.
 */
public class EncryptHelper {

    public static String decrypt(String text) {
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
