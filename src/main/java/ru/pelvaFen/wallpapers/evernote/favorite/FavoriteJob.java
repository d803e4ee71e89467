/*
 * Runs two phases inside one try block. First it pushes each liked row whose like_sync_status is 2
 * to the server as "add", and marks the row 1 with its user only when the server answers "add".
 * Then it fetches the account's favourites and marks each one as liked, with status 1 and the
 * current user, inserting rows it doesn't know. Finally it reloads LikeHelper's cache. Any
 * exception ends in RESCHEDULE, and rows already updated keep their new values.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;

/**
 * After login: the device's pending likes go to the account, and the account's favourites become
 * this user's likes.
 */
public class FavoriteJob extends Job {
    public static final String TAG = "favorite_sync";

    public static void start() {
        // A one-off request that runs as soon as possible; it is not periodic.
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        try {
            List<ImgObj> pending = new Select().from(ImgObj.class)
                    .where("is_liked = 1").and("like_sync_status = ?", 2).execute();
            for (ImgObj imgObj : pending) {
                ImagesRes result = HttpHelper.getInstance().getHttpService()
                        .favorite(RequestHelper.getFavoritData("add", imgObj.getSid(), 0));
                // A null reply, or one other than "add", leaves the row at status 2, so the next
                // run sends it again.
                if (result != null && "add".equals(result.getMass())) {
                    imgObj.setUser();
                    imgObj.updateDb("like_sync_status = ?, user = ?", 1, imgObj.getUser());
                }
            }

            ImagesRes favorites = HttpHelper.getInstance().getHttpService().favorites(RequestHelper.getFavoritesData());
            String user = FonApplication.getInstance().getCurrentUser().getEmail();
            if (favorites != null && favorites.getId() != null) {
                for (ImgObj favorite : favorites.getId()) {
                    // Looked up by sid, so a favourite already stored is updated in place and
                    // never inserted twice.
                    ImgObj row = new Select().from(ImgObj.class).where("sid = ?", favorite.getSid()).executeSingle();
                    if (row == null) {
                        favorite.setIs_liked(true);
                        favorite.setLike_sync_status(1);
                        favorite.setUser();
                        favorite.save();
                    } else {
                        row.updateDb("is_liked = ?, like_sync_status = ?, user = ?", 1, 1, user);
                    }
                }
            }
            // Reloaded after the database writes so that LikeHelper.isLiked reports the new rows.
            LikeHelper.load(getContext());
            return Result.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            // Asks the job library to run the job again later.
            return Result.RESCHEDULE;
        }
    }
}
