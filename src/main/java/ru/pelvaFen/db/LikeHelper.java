/*
 * Keeps a shared in-memory set of liked images keyed by sid, mirrors each like or unlike into the
 * ImgObj table and then to the server's favorite endpoint, and manages small favorite preview
 * JPEGs on disk. load rebuilds the map from rows with is_liked = 1. like and unlike change the
 * object and the map on the caller's thread and broadcast a badge update at once, then write the
 * database and call the server on an AsyncTask. isLiked reads only the map, while
 * getFavoriteImages queries the database directly.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sync.ImageLoaderService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.NetworkUtils;

public class LikeHelper {
    public static final String TAG = LoadedImgHelper.class.getSimpleName();

    /**
     * Maps sid to the liked ImgObj. Written by load on a background thread and by like/unlike on
     * the caller's thread, and read by LoadedImgHelper.deleteImage. ConcurrentHashMap rejects null
     * keys, so every sid put here must be non-null.
     */
    public static ConcurrentHashMap<String, ImgObj> mItems = new ConcurrentHashMap<>();

    public static void load(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The map is rebuilt from scratch, so sids whose rows no longer have is_liked = 1
                // drop out. If the query throws, the map is left empty.
                mItems.clear();
                try {
                    List<ImgObj> imgObjList = new Select().from(ImgObj.class)
                            .where("is_liked = 1").execute();
                    for (ImgObj imgObj : imgObjList) {
                        // A row with a null sid makes put throw. The catch below then ends the
                        // fill, and later rows are skipped.
                        if (imgObj != null)
                            mItems.put(imgObj.getSid(), imgObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The broadcast is sent only after the background fill ends, so receivers that
                // read mItems see the new contents. It is sent even when the query failed.
                sendNotify(context);
            }
        }.execute();
    }


    /**
     * Runs on the caller's thread against the database, not the map. Rows are filtered by the
     * logged-in user's email, or else by the identificator. Only when both are null are all liked
     * rows returned.
     */
    public static List<ImgObj> getFavoriteImages() {
        String user = FonApplication.getInstance().getIdentificator();
        if (FonApplication.getInstance().getCurrentUser() != null) {
            user = FonApplication.getInstance().getCurrentUser().getEmail();
        }
        List<ImgObj> objList;
        if(user == null){
            objList = new Select().from(ImgObj.class)
                    .where("is_liked = 1").execute();
        } else {
            objList = new Select().from(ImgObj.class)
                    .where("is_liked = 1").and("user = ?", user).execute();
        }
        return objList;
    }

    /**
     * Returns false for an unknown sid and for a stored object whose flag is false.
     */
    public static boolean isLiked(String id) {
        return mItems.get(id) != null && mItems.get(id).isLiked();
    }

    /**
     * A null context or image does nothing. The background row keeps like_sync_status 2 when
     * offline or when the server does not confirm, and becomes 1, or is deleted, only after a
     * "del" answer.
     */
    public static  void unLike(final Context context, final ImgObj imgObj) {
        if (context == null || imgObj == null) {
            return;
        }

        imgObj.setIs_liked(false);
        imgObj.setLike_sync_status(2);
        mItems.remove(imgObj.getSid());
        sendNotify(context);

        // The full image is removed only when canDeleteFromFav allows it. This runs in its own
        // task, independent of the database task below.
        if (imgObj.canDeleteFromFav()){
            deleteFullImage(imgObj.getSid());
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                //Сохраняем в БД
                imgObj.updateDb("like_sync_status = ?, is_liked = ?", 2, 0);

                try {
                    //Удаляем у юзера
                    if (NetworkUtils.isInternetConnection(FonApplication.getInstance()
                            .getApplicationContext())) {
                        Map<String, String> data = RequestHelper.getFavoritData("del", imgObj.getSid(), 0);
                        ImagesRes result = HttpHelper.getInstance().getHttpService().favorite(data);
                        // A null mass makes equals throw. That is caught below and treated the
                        // same as no confirmation.
                        if(result != null && result.getMass().equals("del")){
                            //Если не надо еще и на диске удалять, то обновляем запись, иначе удаляем из бд
                            if(!imgObj.canDelete()) {
                                // canDelete is false here, so the row is kept with is_liked 0 and
                                // status 1.
                                imgObj.updateDb("like_sync_status = ?, is_liked = ?", 1, 0);
                                Log.d(TAG, "unlike update db sid = " + imgObj.getSid()
                                        + " down=" + imgObj.is_downloaded() + " sync="  + imgObj.down_sync_status
                                        + " like=" + imgObj.is_liked() +  " sync="  + imgObj.like_sync_status);
                            } else {
                                // The row is removed entirely.
                                imgObj.deleteFromDb();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /**
     * A null context or image does nothing. Memory and the badge update first, then the background
     * task inserts or updates the row and asks the server to add the favorite.
     */
    public static void like(final Context context, final ImgObj imgObj) {
        if (context == null || imgObj == null) {
            return;
        }

        RateAppHelper.logEvent(1);

        imgObj.setIs_liked(true);
        imgObj.setLike_sync_status(2);
        imgObj.setUser();
        mItems.put(imgObj.getSid(), imgObj);
        sendNotify(context);

        // Any positive favorite sync mode also marks the image as downloaded and queues its
        // download. Mode 0 skips both.
        if (SettingsHelper.getSyncFavMode(context) > 0) {
            LoadedImgHelper.downloaded(context, imgObj);
            ImageLoaderService.download(0, imgObj.getSid());
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ImgObj imageObj = new Select().from(ImgObj.class)
                        .where("sid = ?", imgObj.getSid()).executeSingle();
                // executeSingle returns null when no row has this sid, so the passed object itself
                // is saved as a new row.
                if (imageObj == null) {
                    //нет записи в БД
                    imgObj.setIs_liked(true);
                    imgObj.setLike_sync_status(2);
                    imgObj.setUser();
                    imgObj.save();
                } else {
                    //Сохраняем обрезку из БД, если она не задана — берём у переданного объекта
                    int mCrop = imageObj.getCrop();
                    // A stored crop of 0 counts as unset. For example, stored 3 and passed 5 keeps
                    // 3, while stored 0 and passed 5 writes 5.
                    if(mCrop == 0){
                        mCrop = imgObj.getCrop();
                    }

                    imgObj.updateDb("like_sync_status = ?, is_liked = ?, crop = ?",
                                    2, 1, mCrop);
                }

                // The connectivity check sits outside the try, which covers only the request.
                // Request failures leave the row at status 2.
                if (NetworkUtils.isInternetConnection(FonApplication.getInstance()
                        .getApplicationContext())) {
                    Map<String, String> data = RequestHelper.getFavoritData("add", imgObj.getSid(), 0);
                    try {
                        ImagesRes result = HttpHelper.getInstance().getHttpService().favorite(data);
                        if(result != null && result.getMass().equals("add")){
                            //У юзера в избранном
                            if(FonApplication.getInstance().getCurrentUser() == null) {
                                imgObj.updateDb("like_sync_status = ?, is_liked = ?",
                                        2, 1);
                            } else {
                                imgObj.updateDb("like_sync_status = ?, is_liked = ?",
                                        1, 1);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * No null check here, so the context must be non-null. like and unlike ensure this by
     * returning early.
     */
    private static void sendNotify(Context context) {
        Intent intent = new Intent("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE");
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing unless ConfigHelper.isShowAutoChange is true. Only a BitmapDrawable yields a
     * bitmap; otherwise null is passed and the task returns without writing.
     */
    public static void saveImage(ImageView imageView, final String sid, Context context) {

        if (!ConfigHelper.isShowAutoChange()) {
            return;
        }

        Bitmap bitmap = null;
        if (imageView.getDrawable() instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        new AsyncTask<Bitmap, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }

            @Override
            protected Void doInBackground(Bitmap... bitmaps) {
                Bitmap bitmap = bitmaps[0];

                if (bitmap == null)
                    return null;
                try {
                    String path = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.
                            getInstance());
                    // The file name is the sid plus ".jpg", for example "abc" becomes "abc.jpg".
                    // An existing file is overwritten.
                    File file = new File(path, sid + ".jpg");
                    // Creates the preview directory on first use. Its result is ignored, so a
                    // failure surfaces as an exception from the stream, which is caught below.
                    file.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // JPEG at quality 90.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

        }.execute(bitmap);
    }

    /**
     * Deletes the favorite preview sid.jpg on a background thread, then passes the path to
     * GalleryScan.
     */
    public static void deleteImage(final String sid) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }

            @Override
            protected Void doInBackground(Void... bitmaps) {
                String path = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance());
                File file = new File(path, sid + ".jpg");
                file.getParentFile().mkdirs();
                file.setWritable(true);
                // delete returns false when the file is absent, and that result is ignored.
                file.delete();

                GalleryScan.scan(DocumentFile.fromFile(file));
                return null;
            }

        }.execute();
    }

    /**
     * Removes sid.jpg from the favorite folder and passes the folder's entry for that name to
     * GalleryScan. Any exception is only logged.
     */
    public static void deleteFullImage(final String sid) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                IFile folder = PathHelper.getFavoriteFolder();
                try {
                    folder.removeFile(sid + ".jpg");
                    GalleryScan.scan( folder.getFile(sid+".jpg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }.execute();
    }
}
