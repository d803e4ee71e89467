/*
 * Slideshow callbacks: one before the image at a position loads, one after, with the time taken in
 * milliseconds.
 */
package ru.pelvaFen.ui.interfaces;

public interface ISlideShowListener {
    void startLoadNextImage(int position);

    void imageLoaded(int position, long elapsedMillis);
}
