package ru.pelvaFen.ui.events;

/**
 * The listing's size filter was changed in the settings.
 */
public class ResolutionEvent {
}
