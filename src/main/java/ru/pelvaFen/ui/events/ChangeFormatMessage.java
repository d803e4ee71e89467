package ru.pelvaFen.ui.events;

/**
 * The preview format (0 vertical, 1 horizontal) was changed on the page at position.
 */
public class ChangeFormatMessage {
    public int type;
    public int position;

    public ChangeFormatMessage(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
