/*
 * Pairs a count with a unit index and prints them as text: new Interval(5, 1) gives "5 hours".
 */
package ru.pelvaFen.wallpapers.auto.entities;

/**
 * A time span: count units of value (0 minutes, 1 hours, 2 days, 3 seconds).
 */
public class Interval {
    public int count;
    public int value;

    public Interval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        String[] units = {"minutes", "hours", "days", "seconds"};
        // An index outside 0 to 3, such as -1 or 4, prints "?" instead of throwing.
        return count + " " + (value >= 0 && value < units.length ? units[value] : "?");
    }
}
