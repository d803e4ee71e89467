/*
 * Tracks downloaded images in a static map keyed by sid, holding only those ImgObj rows with
 * is_downloaded = 1 whose sid.jpg exists in the downloaded folder. downloaded and deleteDownload
 * change the object and map at once and broadcast a badge update, then persist on an AsyncTask.
 * deleteDownload also tells the server and may drop the row. startCheckingDownloaded inserts rows
 * for files in the downloaded folder that the database lacks, sets a preference flag and then
 * calls load. deleteImage consults LikeHelper's map, so a liked image keeps its small preview.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.utils.Logger;

public class LoadedImgHelper {

    private static final String TAG = "LoadedImgHelper";

    /**
     * Maps sid to a downloaded ImgObj and is read by isDownloaded. As a ConcurrentHashMap, it
     * cannot hold a null sid.
     */
    public static ConcurrentHashMap<String, ImgObj> mItems = new ConcurrentHashMap<>();

    public static void load(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Rebuilt from scratch. A row whose file is missing from disk is left out, so the
                // map follows the disk as well as the database.
                mItems.clear();
                // Query errors are swallowed there and give an empty list, leaving the map empty.
                List<ImgObj> mList = getDownloadedImage();
                IFile folder = PathHelper.getDownloadedFolder();
                for (int i = 0; i < mList.size(); i++) {
                    // getFile may return null, which counts the same as a missing file.
                    DocumentFile file = folder.getFile(mList.get(i).getSid() + ".jpg");
                    if (file != null && file.exists()) {
                        mItems.put(mList.get(i).getSid(), mList.get(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Sent after the fill, so receivers reading mItems see the new contents.
                sendNotify(context);
            }
        }.execute();
    }

    /**
     * Runs on the caller's thread. With a logged-in user, rows are filtered by that user's email.
     * Without one, no user filter applies and every downloaded row is returned. On any exception
     * the empty list is returned.
     */
    public static List<ImgObj> getDownloadedImage() {

        String user = FonApplication.getInstance().getIdentificator();
        if (FonApplication.getInstance().getCurrentUser() != null) {
            user = FonApplication.getInstance().getCurrentUser().getEmail();
        }
        List<ImgObj> objList = new ArrayList<>();
        try {
            if(FonApplication.getInstance().getCurrentUser() == null) {
                objList = new Select().from(ImgObj.class)
                        .where("is_downloaded = 1").execute();
            } else {
                objList = new Select().from(ImgObj.class)
                        .where("is_downloaded = 1").where("user = ?", user).execute();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return objList;
    }

    /**
     * Map-only check. imgObj must be non-null.
     */
    public static boolean isDownloaded(ImgObj imgObj) {
        ImgObj obj = mItems.get(imgObj.getSid());
        return obj != null && obj.is_downloaded();
    }

    /**
     * context may be null, because sendNotify tolerates it. The row keeps down_sync_status 2
     * unless the server answers "del".
     */
    public static void deleteDownload(final Context context, final ImgObj imgObj,
                                      final IActionListener listener) {
        imgObj.setIs_downloaded(false);
        imgObj.setDown_sync_status(2);
        mItems.remove(imgObj.getSid());

        sendNotify(context);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                //Сохраняем в БД
                imgObj.updateDb("is_downloaded = ?, down_sync_status = ?",
                        0, 2);
                try {
                    //Удаляем у юзера
                    if (NetworkUtils.isInternetConnection(FonApplication.getInstance()
                            .getApplicationContext())) {
                        Map<String, String> data = RequestHelper.deleteDownloadedData(imgObj.getSid());
                        BaseResponse result = HttpHelper.getInstance().getHttpService().deleteDownloaded(data);
                        if(result != null && result.getMass().equals("del")) {
                            //Если не надо еще и на диске удалять, то обновляем запись, иначе удаляем из бд
                            if(!imgObj.canDelete()) {
                                // canDelete is false, so the row is kept with is_downloaded 0 and
                                // status 1.
                                imgObj.updateDb("down_sync_status = ?, is_downloaded = ?",
                                        1, 0);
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

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // done runs on the main thread after the background work ends, whether or not the
                // server call succeeded. A null listener is skipped.
                if (listener != null) {
                    listener.done();
                }

            }
        }.execute();
    }

    /**
     * imgObj must be non-null. The map and badge change at once. In the background, a missing row
     * is inserted with status 2. Otherwise the row is updated with status 2 and is_downloaded 1,
     * and its crop and full_size come from the passed object.
     */
    public static void downloaded(final Context context, final ImgObj imgObj) {
        imgObj.setIs_downloaded(true);
        imgObj.setUser();
        mItems.put(imgObj.getSid(), imgObj);

        sendNotify(context);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                ImgObj imageObj = new Select().from(ImgObj.class)
                        .where("sid = ?", imgObj.getSid()).executeSingle();
                if (imageObj == null) {
                    //нет записи в БД
                    imgObj.setIs_downloaded(true);
                    imgObj.setDown_sync_status(2);
                    imgObj.setUser();
                    imgObj.setCrop(imgObj.crop);
                    imgObj.save();
                } else {
                    // The user column takes the value that setUser gives the stored row.
                    imageObj.setUser();
                    imgObj.updateDb("down_sync_status = ?, is_downloaded = ?, user = ?, crop = ?, full_size = ?",
                            2, 1, imageObj.getUser(), imgObj.crop, imgObj.isFullSize());
                }


                return null;
            }
        }.execute();
    }

    /**
     * Null-safe, so callers without a context skip the broadcast.
     */
    public static void sendNotify(Context context) {
        if (context != null) {
            Intent intent = new Intent("ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Writes synchronously on the caller's thread, to sid.jpg in the downloaded preview directory.
     */
    public static void saveImage(Bitmap bitmap, String sid) {
        String path = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());
        File file = new File(path, sid + ".jpg");
        IOHelper.save(bitmap, file);
    }

    public static void deleteImage(final String sid) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }

            @Override
            protected Void doInBackground(Void... bitmaps) {

                // A liked image keeps its preview. The check reads LikeHelper's in-memory map, so
                // it only sees likes recorded by its load, like or unlike.
                if(!LikeHelper.isLiked(sid)) {
                    String path = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());
                    File file = new File(path, sid + ".jpg");
                    file.getParentFile().mkdirs();
                    file.setWritable(true);
                    file.delete();

                    path = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());
                    file = new File(path, sid + ".jpg");
                    file.getParentFile().mkdirs();
                    file.setWritable(true);
                    file.delete();
                }

                // The full file is removed from the downloaded folder whether liked or not.
                // Nothing here catches exceptions, so a failure ends the task.
                IFile folder = PathHelper.getDownloadedFolder();
                folder.removeFile(sid + ".jpg");
                GalleryScan.scan( folder.getFile(sid+".jpg"));

                return null;
            }

        }.execute();
    }

    public static void startCheckingDownloaded(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                //Проверяем скопированные файлы
                IFile currentFolder = PathHelper.getDownloadedFolder();
                // A null listing skips the scan, but the flag and reload below still run.
                DocumentFile[] files = currentFolder.listFiles();
                if (files != null) {
                    for (DocumentFile file : files) {
                        // Only names that DocFIle.isValid accepts are checked. Each file has its
                        // own try, so one failure does not stop the rest.
                        if (DocFIle.isValid(file.getName()))

                            try {
                                checkAndAddFile(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The flag is stored in the "main" preferences after every scan, even one that
                // added nothing. load then rebuilds the map so it can include rows inserted here.
                new PrefHelper(context, "main").saveBoolean("wasCheckDownloadFile", true);
                load(context);
            }
        }.execute();
    }

    /**
     * The sid is the name up to the first dot, for example "abc.jpg" becomes "abc" and "a.b.jpg"
     * becomes "a". Directories are ignored. An existing row with that sid is left untouched, even
     * if is_downloaded is 0. A new row gets only the sid and is_downloaded set.
     */
    public static void checkAndAddFile(DocumentFile file) {
        Logger.write("COPYFILES", "checkAndAddFile " + file.getUri());
        if(file.isDirectory()){
            return;
        }
        ImgObj img = new Select().from(ImgObj.class)
                .where("sid = ?", file.getName().split("\\.")[0]).executeSingle();
        Logger.write("LoadedCheck", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0]
                + " isExist in DB " + img);
        if(img == null){
            ImgObj saveImg = new ImgObj();
            saveImg.setIs_downloaded(true);
            saveImg.setSid(file.getName().split("\\.")[0]);
            long res = saveImg.save();
            Logger.write("LoadedCheck", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0]
                    + " isExist in DB " + saveImg
                    + " SAVE res " + res);
        }
    }

    /**
     * Callback for deleteDownload. done is called on the main thread once the background work has
     * finished.
     */
    public interface IActionListener {
        public void done();
    }
}
