/*
 * Callback that reports a failure to the implementer as a text message.
 */
package ru.pelvaFen.ui.interfaces;

public interface IErrorListener {
    void onError(String error);
}
