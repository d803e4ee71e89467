package ru.pelvaFen.net.entities;

/**
 * The mirror list of the download script.
 */
public class Reserv {
    private String[] down;

    public String[] getDown() {
        return down;
    }
}
