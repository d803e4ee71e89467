/*
 * Carries a listing query between screens as a Parcelable; the order of the writes in
 * writeToParcel must match the order of the reads in the Parcel constructor: tip, top, sch, rzr,
 * color, spn, nrzr. spn has a setter for moving to the offset of another page.
 */
package ru.pelvaFen.net.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The query of a wallpaper listing; spn is the offset of its page.
 */
public class ReqImages implements Parcelable {
    public String tip;
    public String top;
    public String sch;
    public String rzr;
    public String color;
    public int spn;
    /**
     * Read through getNrzr and set in this class only by the Parcel constructor.
     */
    private String nrzr;

    public ReqImages() {
    }

    protected ReqImages(Parcel in) {
        tip = in.readString();
        top = in.readString();
        sch = in.readString();
        rzr = in.readString();
        color = in.readString();
        spn = in.readInt();
        nrzr = in.readString();
    }

    public void setSpn(int spn) {
        this.spn = spn;
    }

    public String getNrzr() {
        return nrzr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tip);
        dest.writeString(top);
        dest.writeString(sch);
        dest.writeString(rzr);
        dest.writeString(color);
        dest.writeInt(spn);
        dest.writeString(nrzr);
    }

    public static final Creator<ReqImages> CREATOR = new Creator<ReqImages>() {
        @Override
        public ReqImages createFromParcel(Parcel in) {
            return new ReqImages(in);
        }

        @Override
        public ReqImages[] newArray(int size) {
            return new ReqImages[size];
        }
    };
}
