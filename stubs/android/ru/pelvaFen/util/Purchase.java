/*
 * Stand-in for Google Play billing: a purchase of a product.
 */
package ru.pelvaFen.util;

public class Purchase {
}
