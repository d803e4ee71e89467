/*
 * Maps one wallpaper row to the ActiveAndroid table "ImgObj" and also makes it Parcelable, so the
 * same object can move between Android components. The Parcel constructor and writeToParcel must
 * keep the same field order. updateDb and deleteFromDb find rows by sid rather than by the model's
 * own id, and they change only the database, not this object's fields. canDelete and
 * canDeleteFromFav decide from the two flags whether a row or a favourite's image may go. setUser
 * ties the row to the current account or device through the FonApplication singleton.
 */
package ru.pelvaFen.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

import ru.pelvaFen.FonApplication;

/**
 * A wallpaper: an item of the server's listing and the app's row of it. Sync statuses: 2 = changed
 * here and not yet confirmed by the server, 1 = confirmed.
 */
@Table(name = "ImgObj")
public class ImgObj extends Model implements Parcelable {

    /**
     * The key that updateDb and deleteFromDb match on; every row sharing this sid is affected by
     * them.
     */
    @Column(name = "sid")
    private String sid;
    @Column(name = "is_downloaded")
    private boolean is_downloaded;
    @Column(name = "down_sync_status")
    public int down_sync_status;
    @Column(name = "is_liked")
    private boolean is_liked;
    @Column(name = "like_sync_status")
    public int like_sync_status;
    /**
     * Holds either an email or the device UUID, whichever setUser found.
     */
    @Column(name = "user")
    private String user;
    @Column(name = "crop")
    public int crop;
    @Column(name = "full_size")
    private boolean full_size;

    public ImgObj() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (string, byte, int, byte,
     * int, string, int, byte); changing one order without the other shifts every later field.
     */
    protected ImgObj(Parcel in) {
        sid = in.readString();
        // Any byte other than 0 is true; writeToParcel only writes 1 or 0.
        is_downloaded = in.readByte() != 0;
        down_sync_status = in.readInt();
        is_liked = in.readByte() != 0;
        like_sync_status = in.readInt();
        user = in.readString();
        crop = in.readInt();
        full_size = in.readByte() != 0;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean is_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public void setDown_sync_status(int down_sync_status) {
        this.down_sync_status = down_sync_status;
    }

    public boolean isLiked() {
        return is_liked;
    }

    /**
     * Returns the same field as isLiked.
     */
    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void setLike_sync_status(int like_sync_status) {
        this.like_sync_status = like_sync_status;
    }

    /**
     * The row belongs to the logged-in user's email, or else to this device.
     */
    public void setUser() {
        FonApplication app = FonApplication.getInstance();
        // With nobody logged in, the row is keyed to getIdentificator's UUID, which is created and
        // saved on its first call.
        user = app.getCurrentUser() != null ? app.getCurrentUser().getEmail() : app.getIdentificator();
    }

    public String getUser() {
        return user;
    }

    public int getCrop() {
        return crop;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }

    public boolean isFullSize() {
        return full_size;
    }

    public void setFullSize(boolean fullSize) {
        this.full_size = fullSize;
    }

    /**
     * Updates this wallpaper's row: set clause and its arguments.
     */
    public void updateDb(String set, Object... args) {
        // Only the database changes; for example updateDb("crop = ?", 2) sets crop to 2 in every
        // row with this sid, while this object's crop field keeps its old value until setCrop is
        // called.
        new Update(ImgObj.class).set(set, args).where("sid = ?", sid).execute();
    }

    public void deleteFromDb() {
        // Deletes through the SQLite database directly with the same sid match, not through
        // Model.delete; the object itself stays usable in memory.
        Cache.openDatabase().delete(Cache.getTableName(ImgObj.class), "sid = ?", new String[]{sid});
    }

    /**
     * A row that is neither liked nor downloaded any more is not needed.
     */
    public boolean canDelete() {
        // Example: liked false and downloaded true gives false, so the row is kept for the
        // download.
        return !is_liked && !is_downloaded;
    }

    /**
     * A wallpaper that is still downloaded keeps its full image.
     */
    public boolean canDeleteFromFav() {
        // Ignores is_liked; only the download flag decides.
        return !is_downloaded;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeByte((byte) (is_downloaded ? 1 : 0));
        dest.writeInt(down_sync_status);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeInt(like_sync_status);
        dest.writeString(user);
        dest.writeInt(crop);
        dest.writeByte((byte) (full_size ? 1 : 0));
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects and arrays from a Parcel.
     */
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
