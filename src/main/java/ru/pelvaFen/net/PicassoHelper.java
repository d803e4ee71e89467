/*
 * Holds one Picasso for the whole app, built on the application context at the first getPicasso()
 * and dropped by shutdown() so that the next call builds a new one; both methods lock the helper,
 * so a build and a shutdown cannot interleave.
 */
package ru.pelvaFen.net;

import com.squareup.picasso.Picasso;

import ru.pelvaFen.FonApplication;

public class PicassoHelper {

    private static PicassoHelper sInstance;
    private Picasso mPicasso;

    public static synchronized PicassoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoHelper();
        }
        return sInstance;
    }

    public synchronized Picasso getPicasso() {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(FonApplication.getInstance()).build();
        }
        return mPicasso;
    }

    /** Stops the instance; the next getPicasso() builds a new one. */
    public synchronized void shutdown() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }
}
