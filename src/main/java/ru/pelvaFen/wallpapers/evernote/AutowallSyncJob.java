package ru.pelvaFen.wallpapers.evernote;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sync.ImageLoaderService;

/**
 * While the auto change is on, brings the full image of every favourite that the favourite
 * folder lacks, so the favourites source has its files.
 */
public class AutowallSyncJob extends Job {
    public static final String TAG = "autowall_sync";

    public static void scheduleJob() {
        new JobRequest.Builder(TAG).setPeriodic(TimeUnit.HOURS.toMillis(6))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setUpdateCurrent(true).build().schedule();
        // and once now, so the favourites have their files for the first change
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    public static void cancelJob() {
        JobManager.instance().cancelAllForTag(TAG);
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        IFile folder = PathHelper.getFavoriteFolder();
        for (ImgObj favorite : LikeHelper.getFavoriteImages()) {
            if (!folder.getFile(favorite.getSid() + ".jpg").exists()) {
                ImageLoaderService.download(1, favorite.getSid());
            }
        }
        return Result.SUCCESS;
    }
}
