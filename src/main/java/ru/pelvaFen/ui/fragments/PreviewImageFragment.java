/*
 * Shows one position of a paged image list full screen and runs the actions for that image: share,
 * format toggle, like, download and setting it as wallpaper. displayImage picks a preview URL from
 * device type, screen size, quality and the saved format. It loads the image through Picasso, or
 * during a slide show first through FileLoader into a local file. When the fragment has no model,
 * loadImages fetches the page that holds its position into the static PreviewImageActivity.mItems
 * map, and showImage then reads it back from there. A format change is saved in SettingsPref and
 * posted on EventBus so the other instances redisplay. Downloads go from download to downloadFile,
 * which drives InstallImageHelper behind a progress dialog and reports to an IDownloadingListener.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.FileLoader;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.dialogs.ProgressDialogFragment;
import ru.pelvaFen.ui.events.ChangeFormatMessage;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.RandHelper;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.widgets.ProgressBarCircularIndeterminate;
import ru.pelvaFen.ui.widgets.TouchImageView;
import ru.pelvaFen.utils.Constants;
import ru.pelvaFen.utils.SDUtils;

/**
 * The LoaderCallbacks methods decode a URI given under the "uri" argument into a Bitmap sized to
 * the image view and put it on screen.
 */
public class PreviewImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Bitmap> {

    public static final String TAG = "PreviewImageFragment";

    /**
     * Created in onCreateView; downloadFile sets new progress and result listeners on it before
     * each download.
     */
    InstallImageHelper helper;

    /**
     * Сообщение для отображения кружка
     */
    public static final int MESSAGE_SHOW_PROGRESS_ID = 1;

    /** Через это время показываем кружок */
    private static final long TIME_BEFORE_PROGRESS = 2000;

    /**
     * Set through setCrop and written into the model before a download is recorded or the crop
     * screen is opened. The "crop" argument read in download and like is a separate value.
     */
    int mCrop = 0;

    /** Раздел */
    public int mType;

    public static final String ARG_POSITION = "position";
    public static final String ARG_IMG_OBJ = "img_obj";
    public static final String ARG_TYPE = "type";

    private ISlideShowListener mISlideShowListener;
    private IImageLoading mIImageLoading;
    private IInfoPanelTouchListener mIInfoPanelTouchListener;

    /**
     * When the arguments carry no model it stays null and the image is found through loadImages
     * and showImage.
     */
    public ImgObj mImgObj;
    public int mPosition;
    /**
     * Search parameters for the page request; loadImages also updates its spn after a page
     * arrives.
     */
    public ReqImages mReqImages;
    TouchImageView mImageView;
    ProgressBarCircularIndeterminate mProgressBar;
    TextView mPercView;
    RelativeLayout mRoot;

    ProgressDialogFragment mProgressDialogFragment;

    TextView mTestView;

    boolean isCropLoad;

    /**
     * The "crop" and "request_params" keys are written as literals here and must match the reads
     * in onCreate, download and like.
     */
    public static Fragment getInstance(int position, ImgObj model, ReqImages reqImages, int type, int crop){
        Fragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putParcelable(ARG_IMG_OBJ, model);
        bundle.putInt(ARG_TYPE, type);
        bundle.putInt("crop", crop);
        bundle.putParcelable("request_params", reqImages);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Each cast is tried on its own, so a host that implements only some interfaces still sets
     * those; the other fields stay null, and every use of them checks for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mIImageLoading = (IImageLoading) context;
        } catch (ClassCastException e){
            e.printStackTrace();
        }

        try {
            mIInfoPanelTouchListener = (IInfoPanelTouchListener) context;
        } catch (ClassCastException e){
            e.printStackTrace();
        }

        try {
            mISlideShowListener = (ISlideShowListener) context;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the model, position and any running download state across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION, 0);
            mImgObj = getArguments().getParcelable(ARG_IMG_OBJ);
            mReqImages = getArguments().getParcelable("request_params");
            mType = getArguments().getInt(ARG_TYPE);
        }

        // Only a fresh create, with no saved state, clears RandHelper for section 3, so a restore
        // keeps the random selection.
        if (savedInstanceState == null){
            //Для раздела 3 сбрасываем случайную выборку
            if (mType == 3){
                RandHelper.mItems.clear();
                RandHelper.max = 0;
            }
        }

        // Registered here and unregistered in onDestroy; onMessageEvent receives the format
        // changes posted by other instances.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);

        mImageView = view.findViewById(R.id.image);
        mProgressBar = view.findViewById(R.id.progress);
        mRoot = view.findViewById(R.id.root);

        mTestView = view.findViewById(R.id.test);
        mPercView = view.findViewById(R.id.perc);

        // The smaller screen side goes to QualityImage before displayImage reads
        // QualityImage.getQualityPreview. For example, 1080 by 2340 passes 1080.
        int maxSize = Math.min(DisplayUtils.getDensity(getActivity()).heightPixels,
                DisplayUtils.getDensity(getActivity()).widthPixels);
        QualityImage.getImageQuality(maxSize);

        // A model passed in is shown at once; otherwise the page for this position is requested
        // and shown once it arrives.
        if (mImgObj != null){
            displayImage(mImgObj.getSid());
        } else {
            loadImages();
        }

        helper = new InstallImageHelper();

        // Detects a short vertical swipe to open or close the info panel. The down point is kept
        // in the listener's fields between events.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            float downXValue;
            float downYValue;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downYValue = event.getY();
                        downXValue = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:

                        float currentY = event.getY();
                        float currentX = event.getX();

                        // Worked example: down at (200, 500), then move to (205, 420). The
                        // horizontal drift is 5, under 10, and the vertical change is -80, below
                        // -60, so the panel opens and the event is consumed. A drift of 10 or more
                        // counts as a horizontal gesture and is left alone.
                        if (Math.abs(downXValue - currentX) < 10) {
                            if (currentY - downYValue < -60) {
                                if (mIInfoPanelTouchListener != null) {
                                    mIInfoPanelTouchListener.openPanel();
                                    return true;
                                }
                            } else if (currentY - downYValue > 60) {
                                if (mIInfoPanelTouchListener != null) {
                                    mIInfoPanelTouchListener.closePanel();
                                    return true;
                                }
                            }
                        }
                }

                // Events that are not a panel swipe, or that arrive with no panel listener, are
                // not consumed here.
                return false;
            }
        });

        return view;
    }

    /**
     * Picks the preview URL template, starts the delayed spinner check, hides the view until a
     * load succeeds, tells the slide show listener that loading started, then loads the image by
     * one of two paths.
     */
    private void displayImage(String sid){
        if (getActivity() == null) return;
        mImageView.resetZoom();

        Point point = DisplayUtils.getRealDisplaySize(getActivity());
        int type = QualityImage.getQualityPreview();
        String previewUrl = "";

        //Если планшет
        if (DisplayUtils.isTablet(getActivity())){
            if (type == 1){
                previewUrl = Constants.PREVIEW_BIG_HORIZONTAL_URL;
            } else if (type == 3){
                previewUrl = Constants.PREVIEW_BIG_TABLET_URL;
            } else if (Math.max(point.x, point.y) >= 1024){
                previewUrl = Constants.PREVIEW_BIG_TABLET_URL;
            } else {
                previewUrl = Constants.PREVIEW_BIG_HORIZONTAL_URL;
            }

            mImageView.setDisableDoubleTap(false);
        } else {
            // Phone in format 1: type 1 always uses the horizontal preview, other types except 3
            // use it when the width is under 1000, and the rest use the tablet preview. For
            // example, 720 wide with type 2 gives horizontal, and 1080 wide gives tablet.
            if (SettingsPref.getSetFormatPreviewType(getContext()) == 1){
                if (type == 1){
                    previewUrl = Constants.PREVIEW_BIG_HORIZONTAL_URL;
                } else if (type != 3 && point.x < 1000){
                    previewUrl = Constants.PREVIEW_BIG_HORIZONTAL_URL;
                } else {
                    previewUrl = Constants.PREVIEW_BIG_TABLET_URL;
                }

                mImageView.setDisableDoubleTap(false);
            } else {
                // Phone in format 0: the ratio point.y / point.x is integer division. For 1080 by
                // 2340 it is 2; with 2340 at least 1920 that selects the 1800 variant. For 1080 by
                // 1920 it is 1, so 1920 at least 1400 selects the 1400 variant. Type 3 uses the
                // lower height limits of 1500 and 1400.
                if (type == 1){
                    previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL;
                } else if (type == 3){
                    if (point.y/point.x >= 2 && point.y >= 1500) {
                        previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1800;
                    } else if (point.y/point.x >= 2 && point.y >= 1400){
                        previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1500;
                    } else if (point.y >= 1200){
                        previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1400;
                    } else {
                        previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL;
                    }
                } else if (point.y/point.x >= 2 && point.y >= 1920){
                    previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1800;
                } else if (point.y/point.x >= 2 && point.y >= 1500){
                    previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1500;
                } else if (point.y >= 1400){
                    previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL_1400;
                } else {
                    previewUrl = Constants.PREVIEW_BIG_VERTICAL_URL;
                }

                // Double tap is turned off only for the vertical phone format, and on in the other
                // two branches.
                mImageView.setDisableDoubleTap(true);
            }
        }

        //Утанавливаем Handler для отображения кружка
        Message msg = mHandlerProgressBar.obtainMessage();
        msg.what = MESSAGE_SHOW_PROGRESS_ID;
        mHandlerProgressBar.removeMessages(MESSAGE_SHOW_PROGRESS_ID);
        mHandlerProgressBar.sendMessageDelayed(msg, TIME_BEFORE_PROGRESS);

        // Stays hidden until a load's onSuccess makes it visible again.
        mImageView.setVisibility(View.GONE);

        if (mISlideShowListener != null){
            mISlideShowListener.startLoadNextImage(mPosition);
        }

        // Used to report how long the load took, in milliseconds, to the slide show listener.
        final long startTime = System.currentTimeMillis();

        if (PreviewImageActivity.isSlideShowRunning){
            // The slide show path downloads into the fixed file "tempd.png" in the app files
            // directory, so each load overwrites the previous one.
            File fileCache = new File(getActivity().getFilesDir(), "tempd.png");

            String url = String.format(previewUrl, sid);
            FileLoader.load(fileCache, url, new FileLoader.IProcessListener() {
                @Override
                public void read(long total, long current) {
                    // Multiplying before dividing keeps precision. For example, total 2,000,000
                    // and current 500,000 gives 25.
                    int percent = (int) ((current*100) / total);

                    if (mIImageLoading != null){
                        mIImageLoading.loading(percent, mPosition);
                    }
                }

                @Override
                public void fileLoaded(File cacheFile) {
                    // With no file the spinner stays on and imageLoaded is not called, so the
                    // slide show gets no completion for this position.
                    if (cacheFile == null) return;

                    // A saved "heightPreview" in the "main" preferences takes priority; a failed
                    // read leaves 0, which falls through to the screen based height.
                    int heightImage = 0;
                    try {
                        PrefHelper prefs = new PrefHelper(getActivity(), "main");
                        heightImage = prefs.getInt("heightPreview", 0);
                    } catch (Exception e){

                    }

                    if (heightImage == 0){
                        //Высота по размеру экрана
                        try {
                            heightImage = DisplayUtils.getDisplaySize(getActivity()).y;
                            int h = DisplayUtils.getRealDisplaySize(getActivity()).y;
                            int s = DisplayUtils.getStatusBarHeight(getActivity());
                            int a = DisplayUtils.getSizeActionBar(getActivity());
                            // When the real height differs from the usable height, the status bar
                            // height is added if known, or else the action bar height is taken
                            // from the real height. For example, usable 2200, real 2340 and status
                            // bar 80 give 2280. With no status bar height and an action bar of
                            // 150, the result is 2190.
                            if (h != heightImage){
                                if (s > 0){
                                    heightImage += s;
                                } else if (a > 0){
                                    heightImage = h - a;
                                }
                            }
                        } catch (Exception e){
                            heightImage = 0;
                        }
                    }

                    int widthImage = 0;
                    try {
                        widthImage = DisplayUtils.getDisplaySize(getActivity()).x;
                    } catch (Exception e){

                    }

                    // The same file path is reused for every slide, so its cached entry is dropped
                    // to make Picasso decode the new contents.
                    PicassoHelper.getInstance().getPicasso().invalidate(cacheFile);
                    // With both sides known the image is center cropped to exactly fill the
                    // screen. If either is 0 it loads at its natural size.
                    if (widthImage != 0 && heightImage != 0) {
                        PicassoHelper.getInstance()
                                .getPicasso()
                                .load(cacheFile)
                                .memoryPolicy(MemoryPolicy.NO_STORE)
                                .centerCrop()
                                .resize(widthImage, heightImage)
                                .into(mImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        //Если успешно загружено - убираем ProgressBar
                                        mProgressBar.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mImageView.invalidate();

                                        if (mISlideShowListener != null) {
                                            mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } else {
                        PicassoHelper.getInstance()
                                .getPicasso()
                                .load(cacheFile)
                                .memoryPolicy(MemoryPolicy.NO_STORE)
                                .into(mImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        //Если успешно загружено - убираем ProgressBar
                                        mProgressBar.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mImageView.invalidate();

                                        if (mISlideShowListener != null) {
                                            mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                }
            });
        } else {
            // The normal path loads the formatted URL directly. Only the vertical format, setting
            // 0, gets the same screen sized center crop and NO_STORE policy; format 1 loads at
            // natural size with the default memory policy.
            RequestCreator requestCreator = PicassoHelper.getInstance()
                    .getPicasso()
                    .load(String.format(previewUrl, sid));

            if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0) {
                int heightImage = 0;
                try {
                    PrefHelper prefs = new PrefHelper(getActivity(), "main");
                    heightImage = prefs.getInt("heightPreview", 0);
                } catch (Exception e){

                }

                if (heightImage == 0){
                    //Высота по размеру экрана
                    try {
                        heightImage = DisplayUtils.getDisplaySize(getActivity()).y;
                        int h = DisplayUtils.getRealDisplaySize(getActivity()).y;
                        int s = DisplayUtils.getStatusBarHeight(getActivity());
                        int a = DisplayUtils.getSizeActionBar(getActivity());
                        if (h != heightImage){
                            if (s > 0){
                                heightImage += s;
                            } else if (a > 0){
                                heightImage = h - a;
                            }
                        }
                    } catch (Exception e){
                        heightImage = 0;
                    }
                }

                int widthImage = 0;
                try {
                    widthImage = DisplayUtils.getDisplaySize(getActivity()).x;
                } catch (Exception e){

                }

                if (widthImage != 0 && heightImage != 0) {
                    requestCreator
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .centerCrop()
                            .resize(widthImage, heightImage);
                } else {
                    requestCreator.memoryPolicy(MemoryPolicy.NO_STORE);
                }
            }

            requestCreator.into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    //Если успешно загружено - убираем ProgressBar
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.invalidate();

                    if (mISlideShowListener != null){
                        mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }



    /**
     * Runs TIME_BEFORE_PROGRESS after displayImage. It shows the spinner only if the view still
     * has no drawable, which keeps it hidden for loads that finish quickly.
     */
    Handler mHandlerProgressBar = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //Если отображается заглушка, то отображаем кружок
            if (mImageView.getDrawable() == null){
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces any items already in the menu with the preview menu, so they are
        // not duplicated.
        menu.clear();
        inflater.inflate(R.menu.preview, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Sections 1 and 2 have no slide show, so the item is hidden for them.
        if (mType == 1 || mType == 2){
            MenuItem slideShow = menu.findItem(R.id.action_slideshow);
            slideShow.setVisible(false);
        }

        final MenuItem item = menu.findItem(R.id.action_format_vertical);

        // The format toggle is hidden on tablets. On phones, format 0 gets the to horizontal icon
        // and format 1 the to vertical icon, matching what onOptionsItemSelected sets after a
        // switch.
        if (getResources().getBoolean(R.bool.isTablet)){
            if (item != null) item.setVisible(false);
        } else {
            if (item != null){
                if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0){
                    item.setIcon(R.drawable.ic_action_to_horizontal);
                } else {
                    item.setIcon(R.drawable.ic_action_to_vertical);
                }

                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Share writes the displayed bitmap to the cache through getLocalBitmapUri and grants
            // read access on the content URI. Nothing is shared when there is no bitmap or no
            // model.
            if (item.getItemId() == R.id.action_share) {
                Uri bmpUri = getLocalBitmapUri(mImageView);
                if (bmpUri != null && mImgObj != null) {
                    startActivity(IntentUtils.createShareIntent(bmpUri,
                            getString(R.string.label_action_download) + " http://wallpapers.example/Wall/" + mImgObj.getSid())
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }
            } else if (item.getItemId() == R.id.action_slideshow) {
               if (getActivity() != null && getActivity() instanceof PreviewImageActivity){
                   ((PreviewImageActivity)getActivity()).startSlideShow();
               }
            } else if (item.getItemId() == R.id.action_format_vertical){
                if (getResources().getBoolean(R.bool.isTablet)) {
                    item.setVisible(true);
                } else {
                    item.setVisible(true);
                    // Flips the saved format between 0 and 1 and posts the new value with this
                    // position. Other instances redisplay in onMessageEvent, and this one
                    // redisplays through showImage.
                    if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0) {
                        SettingsPref.setSetFormatPreviewType(getActivity(), 1);
                        item.setIcon(R.drawable.ic_action_to_vertical);
                        EventBus.getDefault().post(new ChangeFormatMessage(1, mPosition));
                    } else {
                        SettingsPref.setSetFormatPreviewType(getActivity(), 0);
                        item.setIcon(R.drawable.ic_action_to_horizontal);
                        EventBus.getDefault().post(new ChangeFormatMessage(0, mPosition));
                    }

                    showImage();
                }
            }

            return super.onOptionsItemSelected(item);
        } catch (Exception e){
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Delivered on the main thread. The sender skips itself by comparing positions; any type other
     * than 0 is treated as format 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeFormatMessage event){
        if (event.position != mPosition){
            if (event.type == 0){
                SettingsPref.setSetFormatPreviewType(getActivity(), 0);
                showImage();
            } else {
                SettingsPref.setSetFormatPreviewType(getActivity(), 1);
                showImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showImage(){
        // The outer map is keyed by page index (position / size) and the inner map by absolute
        // position. With a page size of 100, position 145 is looked up in page 1 under key 145.
        // If the page is not loaded yet, nothing is shown.
        HashMap<Integer, ImgObj> mapItem = PreviewImageActivity.mItems.get(mPosition / WeakRecyclerAdapter.size);
        ImgObj model = null;
        if (mapItem != null) {
            model =  mapItem.get(mPosition);
        }

        if (model != null) {
            displayImage(model.getSid());
        }
    }

    private void loadImages() {
        // spn is the offset of the page that holds the position, as the results are keyed below.
        // With a page size of 100, position 145 gives 100.
        int spn = (mPosition / WeakRecyclerAdapter.size) * WeakRecyclerAdapter.size;

        // Normalised to an empty string before the request parameters are built.
        if (mReqImages.tip == null){
            mReqImages.tip = "";
        }

        Map<String, String> params = RequestHelper.getSearchData("",
                mReqImages.top, mReqImages.sch, spn, mReqImages.rzr, mReqImages.color, mReqImages.getNrzr(), "0", "0", "0");

        // A null response or a null image array ends the call with nothing stored. A failure is
        // ignored as well, so the page stays missing and showImage shows nothing for it.
        HttpHelper.getInstance().getHttpService().getImages(params, new retrofit.Callback<ImagesRes>() {
                            @Override
                            public void success(ImagesRes imagesRes, Response response) {

                                if (imagesRes == null) return;

                                if (imagesRes.getId() == null) {
                                    return;
                                }

                                HashMap<Integer, ImgObj> items = new HashMap<>();
                                //Устанавливаем значение следующего spn
                                mReqImages.setSpn((mPosition / WeakImagesAdapter.size) * WeakImagesAdapter.size);

                                // The shared page map is created on first use; it is static on
                                // PreviewImageActivity, so every fragment sees the same pages.
                                if (PreviewImageActivity.mItems == null){
                                    PreviewImageActivity.mItems = new HashMap<Integer, HashMap<Integer, ImgObj>>();
                                }

                                int i = 0;
                                ImgObj[] models = imagesRes.getId();
                                for (ImgObj model : models) {
                                    items.put(mReqImages.spn + i, model);
                                    i++;
                                }

                                int keyType = mPosition / WeakImagesAdapter.size;
                                // Putting a page replaces any page already stored under the same
                                // index.
                                PreviewImageActivity.mItems.put(keyType, items);

                                // The response warning is kept in MainActivity.mWarning and shown
                                // only when the host is a PreviewImageActivity.
                                if (getActivity() != null && getActivity() instanceof PreviewImageActivity){
                                    MainActivity.mWarning = imagesRes.warning;
                                    ((PreviewImageActivity)getActivity()).updateWarningBox(MainActivity.mWarning);
                                }

                                showImage();
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
    }

    public void download(final String url, IDownloadingListener downloadingListener){
        // The short form takes the crop from the "crop" argument, or 0 when there are no
        // arguments, and never asks for full size.
        download(url, false, getArguments() != null ? getArguments().getInt("crop", 0) : 0, downloadingListener);
    }

    public void download(final String url, boolean isFullSize, int crop, final IDownloadingListener downloadingListener){
        if (getActivity() == null) return;

        if (mImgObj == null) return;
        String sid = mImgObj.getSid();

        if (TextUtils.isEmpty(sid)) return;

        // Set before any branch because downloadFile passes mImgObj.isFullSize() on to the helper.
        mImgObj.setCrop(crop);
        mImgObj.setFullSize(isFullSize);

        IFile downloadedFileDir = PathHelper.getFavoriteFolder();
        DocumentFile fileCacheFavorite = downloadedFileDir.getFile(mImgObj.getSid() + ".jpg");

        IFile downloadedFolder = PathHelper.getDownloadedFolder();
        final DocumentFile fileCacheDownload = downloadedFolder.getFile(mImgObj.getSid() + ".jpg");


        // A non-full-size request reuses a file already present in downloads or favourites. If
        // only the favourite exists, a copy into downloads is started first, and the listener
        // gets the file when the copy is done.
        if (!isFullSize && fileCacheDownload != null && (fileCacheFavorite.exists() || fileCacheDownload.exists())){
            boolean isCopying = !fileCacheDownload.exists();
            if (isCopying) {
                IOHelper.copyAsync(fileCacheFavorite, fileCacheDownload, downloadingListener);
            }

            // In the reuse branch the crop given to this method is replaced by mCrop before the
            // download is recorded.
            mImgObj.setCrop(mCrop);
            LoadedImgHelper.downloaded(getActivity(), mImgObj);
            Point point = DisplayUtils.getRealDisplaySize(getActivity());

            // The reuse still sends the "down" statistic with the real screen size, as a network
            // download does.
            new InstallImageHelper().sendDownloadingImageStatistic(mImgObj.getSid(), "down", point.x, point.y);
            if (!isCopying) {
                downloadingListener.done(fileCacheDownload);
            }
        } else {
            // A full size request deletes any existing download file so it is fetched again
            // instead of reused.
            if (isFullSize){
                if (fileCacheDownload != null && fileCacheDownload.exists()){
                    fileCacheDownload.delete();
                }
            }

            downloadFile(url, downloadingListener, true);
        }

        // After either branch the quality image for this sid is also fetched, bypassing the memory
        // cache, and stored through LoadedImgHelper.saveImage.
        PicassoHelper.getInstance().getPicasso()
                .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, mImgObj.getSid()))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        LoadedImgHelper.saveImage(bitmap, mImgObj.getSid());

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * Records the like with the crop taken from the arguments, saves the image currently in the
     * view under the sid, and broadcasts the update. Returns the sid, or null when there is no
     * model.
     */
    public String like(){
        if (mImgObj == null) return null;

        int crop = getArguments() != null ? getArguments().getInt("crop", 0) : 0;
        mImgObj.setCrop(crop);

        LikeHelper.like(getActivity(), mImgObj);
        LikeHelper.saveImage(mImageView, mImgObj.getSid(), getContext());
        sendNotify();

        return mImgObj.getSid();
    }

    /**
     * Reverses like by removing the record and the saved image, then broadcasts the same update.
     * Returns the sid, or null when there is no model.
     */
    public String unlike(){
        if (mImgObj == null) return null;

        LikeHelper.unLike(getActivity(), mImgObj);
        LikeHelper.deleteImage(mImgObj.getSid());
        sendNotify();

        return mImgObj.getSid();
    }

    private void sendNotify(){
        // Receivers get this position in the extra so they can refresh that one item.
        Intent intent = new Intent("ru.pelvaFen.ACTION.UPDATED_ITEM");
        intent.putExtra("ru.pelvaFen.EXTRA.position", mPosition);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sets the wallpaper straight from the file without the crop screen; any failure is printed
     * and shown as an error toast.
     */
    private void requestSetWallpaper(DocumentFile imagePath) {
        if (getActivity() == null) return;

        Uri imageUri = imagePath.getUri();

        try {
            WallpaperHelper.setWallpaperWithoutCrop(getContext(), imageUri, 0, SettingsHelper.isSaveFile(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public interface IImageLoading {
        void loading(int perc, int position);
    }

    /**
     * cancel receives the flag given by the progress dialog's cancel listener.
     */
    public interface IDownloadingListener {
        void done(DocumentFile filePath);
        void fail(DocumentFile filePath);
        void cancel(DocumentFile filePath, boolean silent);
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // The args must hold a Parcelable "uri". The decode target is the view's current size,
        // which is 0 before layout.
        return new ImageLoader(getContext(), args.getParcelable("uri"), mImageView.getWidth(), mImageView.getHeight());
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        if (data == null) return;

        mImageView.setImageBitmap(data);
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * Decodes the URI off the main thread with WallpaperHelper at the given size. Read errors are
     * printed and give null, which onLoadFinished ignores.
     */
    private static class ImageLoader extends AsyncTaskLoader<Bitmap> {
        private final Uri file;
        private final int width;
        private final int height;

        public ImageLoader(Context context, Uri file, int width, int height) {
            super(context);
            this.file = file;
            this.width = width;
            this.height = height;
        }

        @Override
        public Bitmap loadInBackground() {
            Bitmap bitmap = null;
            try {
                bitmap = WallpaperHelper.decodeSampledBitmapFromResource(file, getContext(), width, height, 1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Downloads the image behind a progress dialog. Three checks come first: an activity must be
     * present, there must be a connection, and external storage must have more than 2 MB free. If
     * the free space check throws IllegalArgumentException, that is shown as no write access.
     */
    private void downloadFile(final String url, final IDownloadingListener downloadingListener, boolean isLoad){
        if (getActivity() == null) return;

        if (!NetworkUtils.isInternetConnection(getActivity())){
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            float availableMegaBytes = SDUtils.megabytesAvailable(Environment.getExternalStorageDirectory());
            if (availableMegaBytes <= 2) {
                Toast.makeText(getActivity(), R.string.not_available_memory, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (IllegalArgumentException e){
            Toast.makeText(getActivity(), R.string.create_folder_error_no_write_access, Toast.LENGTH_SHORT).show();
            return;
        }

        Point point = DisplayUtils.getRealDisplaySize(getActivity());
        String fileName;
        boolean isNeedKeepFile;
        // The file is kept as sid.jpg when the save setting is on or isLoad is true. Otherwise it
        // goes to ".tempWall.jpg" and is not recorded as downloaded.
        if (SettingsHelper.isSaveFile(getContext()) || isLoad){
            fileName = mImgObj.getSid() + ".jpg";
            isNeedKeepFile = true;
        } else {
            fileName = ".tempWall.jpg";
            isNeedKeepFile = false;
        }

        final IFile downloadedFolder = PathHelper.getDownloadedFolder();
        final DocumentFile fileCacheDownload = downloadedFolder.getFile(fileName);

        // Any existing file with that name is deleted first, so the helper writes a fresh file.
        if (fileCacheDownload != null && fileCacheDownload.exists()) {
            try {
                //Вторая попытка удаления, если первая не удалась
                if (!fileCacheDownload.delete()){
                    fileCacheDownload.delete();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.setCancelable(true);
        // The cast requires the host to be a PreviewImageActivity.
        mProgressDialogFragment.setCalculatedResolution(((PreviewImageActivity)getActivity()).getResolutions());

        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        if (getActivity() != null) getActivity().getSupportFragmentManager().beginTransaction().add(mProgressDialogFragment, "")
                .commitAllowingStateLoss();

        // Both listeners are set before downloadImage starts, so the first progress and size
        // reports reach the dialog.
        helper.setProcessListener(new InstallImageHelper.IProcessListener() {
            @Override
            public void read(long total, long current) {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.update(total, current);
                }
            }

            @Override
            public void setImageSize(String size) {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.setResolution(size);
                }
            }
        });

        helper.setListener(new InstallImageHelper.DownloadedImageListener() {

            @Override
            public void success() {
                // Without an activity the success is dropped entirely, and the caller's done is
                // not called.
                if (getActivity() == null) return;

                mImgObj.setCrop(mCrop);
                if (isNeedKeepFile){
                    LoadedImgHelper.downloaded(getActivity(), mImgObj);
                }

                downloadingListener.done(fileCacheDownload);

                // The dialog is dismissed only while resumed; otherwise it stays until its own
                // lifecycle ends it.
                if (mProgressDialogFragment != null && mProgressDialogFragment.isResumed()){
                    try {
                        mProgressDialogFragment.dismiss();
                    } catch (IllegalArgumentException e){

                    }
                }

                // Each successful network download raises the saved download counter by one.
                SettingsPref.setCountDown(getActivity(), SettingsPref.getCountDown(getActivity()) + 1);
            }

            @Override
            public void fail(boolean isCanseled) {
                // A partial file is deleted before the activity check, so it is removed even when
                // the fragment is detached.
                if (fileCacheDownload != null && fileCacheDownload.exists()){
                    try {
                        fileCacheDownload.delete();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if (getActivity() == null) return;

                // A cancelled download is reported through the dialog's cancel listener instead,
                // so here it gets neither fail nor a toast.
                if (!isCanseled) {
                    downloadingListener.fail(fileCacheDownload);
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }

                if (mProgressDialogFragment != null && mProgressDialogFragment.isResumed()){
                    try {
                        mProgressDialogFragment.dismiss();
                    } catch (IllegalArgumentException e){

                    }
                }
            }
        });

        String currentUrl = url;
        try {
            // When the reserve helper asks for it, the URL is replaced by the reserve download
            // address at the next domain index. Any exception falls back to the given URL.
            if (DomainReserveHelper.getInstance(getContext()).needSupportDomain()){
                int index = DomainReserveHelper.getInstance(getContext()).getNextDomainIndex();
                currentUrl = FonApplication.mReserv.getDown()[index];
            }
        } catch (Exception e){
            currentUrl = url;
        }

        helper.downloadImage(getActivity(), mImgObj.isFullSize(),
                currentUrl, mImgObj.getSid(),
                downloadedFolder, fileName,
                "down", point.x, point.y, true);


        // Cancelling from the dialog stops the helper, deletes the partial file and passes the
        // dialog's flag on to the caller.
        mProgressDialogFragment.setICancelListener(new ProgressDialogFragment.ICancelListener() {
            @Override
            public void cancel(boolean isCanseled) {
              helper.cancel();

                try {
                    if (fileCacheDownload != null){
                        fileCacheDownload.delete();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

               if (downloadingListener != null){
                   downloadingListener.cancel(fileCacheDownload, isCanseled);
               }
            }});
    }

    // Returns the URI path to the Bitmap displayed in specified ImageView
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Uri bmpUri = null;
        // Only a BitmapDrawable can be shared. It is written as JPEG at quality 100 to
        // cache/share/wall.png, replacing the previous file, and exposed through the provider
        // whose authority is the app string plus ".fileprovider". Returns null when there is no
        // bitmap or the write fails.
        if (imageView.getDrawable() instanceof BitmapDrawable){
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = drawable.getBitmap();
            // Store image to the app cache directory
            try {
                File file = new File(getContext().getCacheDir(), "share");
                File wallFile =  new File(file, "wall.png");
                try {
                    if (wallFile.exists()) {
                        wallFile.delete();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                wallFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(wallFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                bmpUri = FileProvider.getUriForFile(getContext(), getString(R.string.app) + ".fileprovider", wallFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmpUri;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed fragment gets no more format
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dialog's dismiss message means tearing down the
        // view does not report a dismissal to the progress dialog fragment.
        if (mProgressDialogFragment != null && getRetainInstance() && mProgressDialogFragment.getDialog() != null) mProgressDialogFragment.getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public void setCrop(int crop){
        mCrop = crop;
    }

    public void setCropLoad(boolean isCropLoad) {
        this.isCropLoad = isCropLoad;
    }

    /**
     * A file already downloaded as sid.jpg is used at once. On a tablet it is set directly; on a
     * phone it opens the crop screen with mCrop and false. Either way the host menu closes
     * afterwards.
     */
    public void setWallpaperWithCrop(String url){
        if (getActivity() == null || mImgObj == null) return;

        IFile downloadedFileDir = PathHelper.getDownloadedFolder();
        DocumentFile fileCacheDownloaded = downloadedFileDir.getFile(mImgObj.getSid() + ".jpg");

        if (fileCacheDownloaded == null) return;

        if (fileCacheDownloaded.exists()) {
            if (DisplayUtils.isTablet(FonApplication.getInstance())){
                requestSetWallpaper(fileCacheDownloaded);
            } else {
                SetWallActivity.open(getActivity(), fileCacheDownloaded.getUri(), mCrop, false);
            }

            if (getActivity() != null && getActivity() instanceof PreviewImageActivity){
                ((PreviewImageActivity)getActivity()).closeMenu();
            }
        } else {
            // Otherwise the file is downloaded first. Passing the save setting as isLoad makes
            // downloadFile choose the same name that the listener computes, sid.jpg or
            // ".tempWall.jpg", so fileImage points at the downloaded file.
            downloadFile(url, new IDownloadingListener() {
                final IFile dir = PathHelper.getDownloadedFolder();
                final DocumentFile fileImage = dir.getFile(SettingsHelper.isSaveFile(getContext()) ? mImgObj.getSid() + ".jpg" : ".tempWall.jpg");

                @Override
                public void done(DocumentFile filePath) {
                    if (DisplayUtils.isTablet(FonApplication.getInstance())){
                        requestSetWallpaper(fileImage);
                    } else {
                        // Here true is passed to the crop screen, where the existing file case
                        // passes false.
                        SetWallActivity.open(getActivity(), fileImage.getUri(), mCrop, true);
                    }

                    if (getActivity() != null && getActivity() instanceof PreviewImageActivity){
                        ((PreviewImageActivity)getActivity()).closeMenu();
                    }
                }

                @Override
                public void fail(DocumentFile filePath) {
                    // On failure or cancel the file is deleted before the activity check, and a
                    // toast is shown only while attached.
                    try {
                        if (fileImage.exists()){
                            fileImage.delete();
                        }
                    } catch (Exception e){

                    }

                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void cancel(DocumentFile filePath, boolean isCanseled) {
                    try {
                        if (fileImage.exists()){
                            fileImage.delete();
                        }
                    } catch (Exception e){

                    }

                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                }
            }, SettingsHelper.isSaveFile(getContext()));
        }
    }
}
