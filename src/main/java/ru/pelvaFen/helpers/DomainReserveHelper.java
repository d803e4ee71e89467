package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.FonApplication;

/**
 * Download mirrors: used only once a mirror list (FonApplication.mReserv) is known.
 */
public class DomainReserveHelper {
    private static DomainReserveHelper sInstance;
    private int mIndex = -1;

    public static synchronized DomainReserveHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DomainReserveHelper();
        }
        return sInstance;
    }

    public boolean needSupportDomain() {
        return FonApplication.mReserv != null;
    }

    /** The mirrors in turn. */
    public synchronized int getNextDomainIndex() {
        mIndex = (mIndex + 1) % FonApplication.mReserv.getDown().length;
        return mIndex;
    }
}
