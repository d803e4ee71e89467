/*
 * Shows wallpapers full screen in a ViewPager, one PreviewImageFragment per position, with mCount
 * pages and each page's wallpaper taken from the static mItems map. For a single wallpaper that
 * map is replaced here. The buttons act on the current page's fragment, found through current(),
 * and updateButtons reads the like and download state back so the labels follow what is stored.
 * For downloads (type 2) each selected page is pointed at the file on the device. The slideshow
 * runs through mNextSlide on the main-thread handler: it advances a page, and imageLoaded sets the
 * timer again once that page's image arrives; a touch, onPause or the last page stops it.
 */
package ru.pelvaFen.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.utils.Constants;

/**
 * The big previews, a page per wallpaper, with the info panel and the slideshow.
 */
public class PreviewImageActivity extends BaseActivity implements PreviewImageFragment.IImageLoading,
        IInfoPanelTouchListener, ISlideShowListener {

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_REQUEST = "request_params";
    private static final String EXTRA_IMG = "img_obj";

    /**
     * Static, so it outlives one screen; onCreate sets it back to false for each new one.
     */
    public static boolean isSlideShowRunning;
    /** page → absolute position → wallpaper; a page holds WeakRecyclerAdapter.size wallpapers */
    public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();

    ViewPager mPager;
    FragmentStatePagerAdapter mAdapter;
    View mInfoPanel;
    TextView mWarningBox;
    TextView mLoadingView;
    Button mBtnLike;
    Button mBtnDownload;
    int mType;
    int mCount;
    ReqImages mReqImages;
    /**
     * On the main looper, so mNextSlide runs on the UI thread where the pager and views may be
     * changed.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /** type: 0 the server's listing, 1 favourites, 2 downloads; count: wallpapers to page through */
    public static void open(Activity activity, int position, int type, int count, ReqImages reqImages) {
        activity.startActivity(new Intent(activity, PreviewImageActivity.class).putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_COUNT, count).putExtra(EXTRA_REQUEST, reqImages));
    }

    /** The preview of one wallpaper alone. */
    public static Intent intent(Context context, ImgObj imgObj) {
        return new Intent(context, PreviewImageActivity.class).putExtra(EXTRA_COUNT, 1).putExtra(EXTRA_IMG, imgObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setupToolbar(findViewById(R.id.toolbar));
        isSlideShowRunning = false;
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // The count defaults to 0, which gives a pager with no pages when the extra is absent.
        mCount = getIntent().getIntExtra(EXTRA_COUNT, 0);
        mReqImages = getIntent().getParcelableExtra(EXTRA_REQUEST);
        // An intent from intent() carries the wallpaper itself; it replaces the shared map with
        // one page holding it at page 0, position 0, so model(0) finds it.
        ImgObj single = getIntent().getParcelableExtra(EXTRA_IMG);
        if (single != null) {
            mItems = new HashMap<>();
            mItems.put(0, new HashMap<Integer, ImgObj>());
            mItems.get(0).put(0, single);
        }

        mInfoPanel = findViewById(R.id.info_panel);
        mWarningBox = findViewById(R.id.warning_box);
        mLoadingView = findViewById(R.id.txt_loading);
        mBtnLike = findViewById(R.id.btn_like);
        mBtnDownload = findViewById(R.id.btn_download);
        mBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLike();
            }
        });
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownload();
            }
        });
        findViewById(R.id.btn_set_wall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current().setWallpaperWithCrop(Constants.IMAGE_DOWN_URL);
            }
        });

        mPager = findViewById(R.id.pager);
        mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                ImgObj model = model(position);
                // The crop offset comes from the model; a page whose wallpaper is not loaded yet
                // gets 0.
                return PreviewImageFragment.getInstance(position, model, mReqImages, mType,
                        model != null ? model.getCrop() : 0);
            }

            @Override
            public int getCount() {
                return mCount;
            }
        };
        mPager.setAdapter(mAdapter);
        // The start page is set before the listener is added, so it does not fire onPageSelected;
        // the post below does the local-file step for it instead.
        mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                closePanel();
                // Posted rather than run at once, so the pager has created the selected page's
                // fragment first; showLocalFile itself returns while that fragment has no view.
                mPager.post(mShowLocalFile);
            }
        });
        mPager.post(mShowLocalFile);
        updateWarningBox(MainActivity.mWarning);
    }

    /** The wallpaper at the position when its page is loaded, else null. */
    static ImgObj model(int position) {
        // Keys inside a page are absolute positions, so with size 100 position 250 is looked up in
        // page 2 under key 250, not 50.
        HashMap<Integer, ImgObj> page = mItems.get(position / WeakRecyclerAdapter.size);
        return page == null ? null : page.get(position);
    }

    PreviewImageFragment current() {
        // For a position the adapter already holds a fragment for, instantiateItem returns that
        // fragment rather than a new one.
        return (PreviewImageFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
    }

    final Runnable mShowLocalFile = new Runnable() {
        @Override
        public void run() {
            showLocalFile();
        }
    };

    /** A downloaded wallpaper's page shows the file on the device. */
    void showLocalFile() {
        PreviewImageFragment fragment = current();
        // Only downloads are shown from the device; other types, and a page without a view or
        // without its wallpaper, are left alone.
        if (mType != 2 || fragment.getView() == null || fragment.mImgObj == null) return;
        // The file is looked up by the wallpaper's sid plus ".jpg" in the downloads folder; when
        // it is missing, nothing is started.
        DocumentFile file = PathHelper.getDownloadedFolder().getFile(fragment.mImgObj.getSid() + ".jpg");
        if (file != null && file.exists()) {
            // The uri goes to the fragment's loader under the key "uri"; restartLoader with id 0
            // drops any earlier loader of that id, so this uri is read again.
            Bundle args = new Bundle();
            args.putParcelable("uri", file.getUri());
            // the fragment's loader does not start itself
            LoaderManager.getInstance(fragment).restartLoader(0, args, fragment).forceLoad();
        }
    }

    void onLike() {
        PreviewImageFragment fragment = current();
        if (fragment.mImgObj == null) return;
        // Toggles on the stored state, not on the button's label; updateButtons then reads that
        // state back.
        if (LikeHelper.isLiked(fragment.mImgObj.getSid())) {
            fragment.unlike();
        } else {
            fragment.like();
        }
        updateButtons();
    }

    void onDownload() {
        PreviewImageFragment fragment = current();
        ImgObj obj = fragment.mImgObj;
        if (obj == null) return;
        // A downloaded wallpaper is removed instead: the file through deleteDownload and its
        // record through deleteImage. The buttons are refreshed at once and again when the
        // deletion reports done.
        if (LoadedImgHelper.isDownloaded(obj)) {
            LoadedImgHelper.deleteDownload(this, obj, new LoadedImgHelper.IActionListener() {
                @Override
                public void done() {
                    updateButtons();
                }
            });
            LoadedImgHelper.deleteImage(obj.getSid());
            updateButtons();
            return;
        }
        // Only a finished download refreshes the labels; a failed or cancelled one leaves them as
        // they were.
        fragment.download(Constants.IMAGE_DOWN_URL, new PreviewImageFragment.IDownloadingListener() {
            @Override
            public void done(DocumentFile filePath) {
                updateButtons();
            }

            @Override
            public void fail(DocumentFile filePath) {
            }

            @Override
            public void cancel(DocumentFile filePath, boolean silent) {
            }
        });
    }

    void updateButtons() {
        ImgObj obj = current().mImgObj;
        // While the current page's wallpaper is not loaded, the labels keep their previous text.
        if (obj == null) return;
        mBtnLike.setText(LikeHelper.isLiked(obj.getSid()) ? R.string.unlike : R.string.like);
        mBtnDownload.setText(LoadedImgHelper.isDownloaded(obj) ? R.string.delete : R.string.label_action_download);
    }

    /** Shown only for a text that is not empty. */
    public void updateWarningBox(String warning) {
        mWarningBox.setText(warning);
        // TextUtils.isEmpty covers null too, so a null warning hides the box.
        mWarningBox.setVisibility(TextUtils.isEmpty(warning) ? View.GONE : View.VISIBLE);
    }

    /** The sizes a download gets on this screen. */
    public ArrayList<String> getResolutions() {
        // One entry, the real display size in pixels with the width first, such as "1080x2340".
        Point point = DisplayUtils.getRealDisplaySize(this);
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add(point.x + "x" + point.y);
        return resolutions;
    }

    @Override
    public void openPanel() {
        // The labels are refreshed on each opening because the page may have changed since the
        // last one.
        updateButtons();
        mInfoPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void closePanel() {
        mInfoPanel.setVisibility(View.GONE);
    }

    public void closeMenu() {
        closePanel();
    }

    public void startSlideShow() {
        isSlideShowRunning = true;
        // The timer setting is in seconds: 5 gives 5000 ms, and the long literal keeps the product
        // in long arithmetic.
        mHandler.postDelayed(mNextSlide, SettingsHelper.getSlideShowTimer(this) * 1000L);
    }

    void stopSlideShow() {
        isSlideShowRunning = false;
        // Removing the queued step stops the show even when a step is already pending; the percent
        // view is hidden as well.
        mHandler.removeCallbacks(mNextSlide);
        mLoadingView.setVisibility(View.GONE);
    }

    final Runnable mNextSlide = new Runnable() {
        @Override
        public void run() {
            int next = mPager.getCurrentItem() + 1;
            // The last page ends the show: with mCount 10 and page 9 showing, next is 10 and the
            // show stops.
            if (!isSlideShowRunning || next >= mCount) {
                stopSlideShow();
                return;
            }
            mPager.setCurrentItem(next);
            // The next step is not queued here; imageLoaded queues it once this page's image is
            // in, so each slide stays for the full time after it appears.
            current().showImage();
        }
    };

    @Override
    public void startLoadNextImage(int position) {
        // A starting load puts 0% on screen only during a show and only for the shown page.
        if (isSlideShowRunning && position == mPager.getCurrentItem()) {
            loading(0, position);
        }
    }

    @Override
    public void loading(int perc, int position) {
        // Neighbouring pages load too; their progress is ignored so the percent belongs to the
        // shown page.
        if (position != mPager.getCurrentItem()) return;
        mLoadingView.setText(perc + "%");
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void imageLoaded(int position, long elapsedMillis) {
        if (!isSlideShowRunning || position != mPager.getCurrentItem()) return;
        mLoadingView.setVisibility(View.GONE);
        // The pending step is dropped before a new one is queued, so a step queued earlier does
        // not fire early and the timer counts from this load.
        mHandler.removeCallbacks(mNextSlide);
        mHandler.postDelayed(mNextSlide, SettingsHelper.getSlideShowTimer(this) * 1000L);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a touch stops the slideshow
        if (isSlideShowRunning && ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopSlideShow();
        }
        // The event still goes on to the views, so the touch that stops the show also reaches the
        // pager and the panel.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps the show from turning pages while the screen is hidden; it does
        // not restart on return.
        stopSlideShow();
    }
}
