package ru.pelvaFen.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A wallpaper: an item of the server's listing and the app's row of it.
 */
@Table(name = "ImgObj")
public class ImgObj extends Model implements Parcelable {

    @Column(name = "sid")
    private String sid;

    public ImgObj() {
    }

    protected ImgObj(Parcel in) {
        sid = in.readString();
    }

    public String getSid() {
        return sid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
    }

    public static final Creator<ImgObj> CREATOR = new Creator<ImgObj>() {
        @Override
        public ImgObj createFromParcel(Parcel in) {
            return new ImgObj(in);
        }

        @Override
        public ImgObj[] newArray(int size) {
            return new ImgObj[size];
        }
    };
}
