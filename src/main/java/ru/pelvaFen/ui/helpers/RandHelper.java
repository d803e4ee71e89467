package ru.pelvaFen.ui.helpers;

import java.util.ArrayList;

/**
 * The random selection of section 3: the positions shown so far and their count.
 */
public class RandHelper {
    public static ArrayList<Integer> mItems = new ArrayList<>();
    public static int max;
}
