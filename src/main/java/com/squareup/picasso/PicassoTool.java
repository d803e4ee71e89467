package com.squareup.picasso;

/**
 * In Picasso's package, to reach its package-private memory cache.
 */
public class PicassoTool {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
