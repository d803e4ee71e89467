package ru.pelvaFen.ui.events;

/**
 * A setting that changes how the main grid looks was changed.
 */
public class SimplifiedEvent {
}
