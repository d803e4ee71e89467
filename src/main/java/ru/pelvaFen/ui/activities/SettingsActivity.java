/*
 * Runs the settings screen. onCreate binds every view and then calls setup() before setupUI(),
 * because setup() fills the slideshow interval list and the seek bar range that setupUI() reads.
 * Each control is loaded from preferences stored through SettingsPref, SettingsHelper or the
 * "main" PrefHelper, and changes are written back the same way. Several changes finish the screen
 * with a result extra so the caller can react: theme, language, ads or resolution. Storage work
 * runs in AsyncTasks: clearing previews or downloads, moving the download folder between storage
 * places, and copying files into a folder picked in FileManagerActivity, which comes back through
 * onActivityResult. The static mAsyncTask and mProgressPlaceDownload outlive one instance, so a
 * recreated screen can show the move progress again.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.Cache;
import com.activeandroid.query.Update;
import com.squareup.picasso.PicassoTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.MediaScannerWrapper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.events.ResolutionEvent;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.ResPrefHelpers;
import ru.pelvaFen.ui.helpers.SubsHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;
import ru.pelvaFen.util.Purchase;
import ru.pelvaFen.utils.ExternalStorage;
import ru.pelvaFen.utils.FileUtils;
import ru.pelvaFen.utils.Logger;
import ru.pelvaFen.wallpapers.auto.entities.Interval;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

/**
 * getIabHelper, connect, setupToolbar and mProgressDialogHelper are not declared in this class and
 * come from BaseBillingActivity. Many listeners below are attached only after the matching control
 * has been given its saved value, so that loading does not write anything back.
 */
public class SettingsActivity extends BaseBillingActivity {

    /**
     * Filled by initInterval with eight entries whose counts run from 3 to 10, all of type 3
     * (seconds). The interval seek bar position is used as an index into this list.
     */
    List<Interval> mListInterval = new ArrayList<>();
    /**
     * Request code used with FileManagerActivity and checked in onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 1;


    /**
     * Built from the first preview quality list in setup() and replaced with the second list there
     * when the shorter screen side is over 420.
     */
    CSpinnerAdapter mQualityAdapter;
    CSpinnerAdapter mInstallAdapter;

    CSpinnerAdapter mResolutionAdapter;
    CSpinnerAdapter mWallpaperQualityAdapter;

    CSpinnerAdapter mPlaceAdapter;
    /**
     * Holds the clear-cache actions plus a trailing hint item that the adapter hides from its
     * count.
     */
    CacheSpinnerAdapter mClearCacheAdapter;
    CSpinnerAdapter mSyncFavAdapter;
    /**
     * Choices of the resolution spinner, indexed by spinner position: 0 is this screen, 1 is all
     * sizes, and 2 onward are the "WxH" strings from ResPrefHelpers. The listener parses the
     * chosen string back into width and height.
     */
    private String[] dataHeight;
    BestWallpaperHelper mBestWallpaperHelper;
    BestWallpaperWeekHelper mBestWallpaperWeekHelper;


    AppCompatCheckBox mChBxBestWallpaper;
    AppCompatCheckBox mChBxBestWallpaperWeek;
    AppCompatCheckBox mChBxSplashScreen;
    AppCompatCheckBox mChBxScrollbar;
    AppCompatCheckBox mChBxSimplifiedMode;
    AppCompatCheckBox mChAddToGallery;
    AppCompatCheckBox mChAddSaveWall;
    AppCompatCheckBox mChBtnDownloadPosition;
    AppCompatCheckBox mChBxViewRate;
    AppCompatCheckBox mChBxHRate;
    AppCompatCheckBox mChBxSNote;
    AppCompatCheckBox mChBxVNote;

    Spinner mSpLang;
    Spinner mSpinnerQuality;
    Spinner mSpinnerResolution;
    Spinner mSpinnerWallpaperQuality;
    Spinner mSpinnerInstall;
    Spinner mSpinnerPlace;
    Spinner mSpinnerCache;
    Spinner mSpinnerSyncFav;
    Spinner mSpinnerSettingWall;
    Spinner mSpinnerFormatPreview;
    LinearLayout mBoxQualitySpinner;
    LinearLayout llinstall;
    LinearLayout actionAgreement;
    LinearLayout llChBxViewRate;
    LinearLayout llChBxHRate;
    LinearLayout llRAds;
    LinearLayout llWievWallQ;
    LinearLayout llGoneHRate;
    LinearLayout llGoneWallQ;
    LinearLayout llGoneSFav;
    LinearLayout llBestWeek;

    SwitchCompat switchRemoveAds;
    LinearLayout mBoxRemoveAds;
    View mDividerQuality;
    LinearLayout llBestDay;
    LinearLayout llShakeMode;
    LinearLayout mBoxPlace;
    LinearLayout boxSyncFav;
    LinearLayout mBoxFormatPreview;
    LinearLayout llScrollbar;
    LinearLayout mBoxSettingWall;
    TextView mTxtIntervalCount;
    TextView mTxtIntervalValue;
    TextView lbl_interval;
    SwitchCompat mIsTrackLog;
    TextView mDirPath;
    LinearLayout mLLChooseFolder;
    TextView lbl_choose_folder;
    TextView versionTv;
    TextView policeTv;

    AppCompatSeekBar mSeekBarInterval;
    Toolbar mToolbar;
    ImageView mIconFolder;


    CSpinnerAdapter mSettingWallAdapter;
    CSpinnerAdapter mSettingFormatPreview;

    CSpinnerAdapter mAdsAdapter;
    /**
     * Static, so that onStart of a new instance can show the same dialog again while a folder move
     * started by an earlier instance is still running.
     */
    private static final ProgressDialogHelper mProgressPlaceDownload = new ProgressDialogHelper();

    /**
     * Compared with mInitResolution in onBackPressed to report whether the resolution changed
     * while the screen was open.
     */
    int mSelectedResolution;
    int mInitResolution;
    /**
     * Public static flag set by the resolution listener. It is true only while the current pick
     * differs from the value the screen opened with.
     */
    public static boolean mResolutionWasChanged;

    /**
     * Last accepted download place position. The listener moves files only when a new position
     * differs from it, so the callback fired by the initial setSelection does nothing.
     */
    private int mPlaceDownload;
    /**
     * Fallback count used by updateIntervalUI when no interval is given or its count is 0.
     */
    public static final int DEFAULT_COUNT = 3;

    /**
     * Non-null while a download-folder move runs. Being static, it survives recreation of the
     * activity. It is cleared in onPostExecute and in onBackPressed.
     */
    private static AsyncTask<Void, Void, Integer> mAsyncTask;
    /**
     * Evaluated once when the class is loaded, so Cache must already have a context by then. Both
     * values are passed as-is to the "my screen" resolution choice and to the preview-quality size
     * checks.
     */
    private static final int REL_HEIGHT = SettingsPref.getRealScreenHeigth(Cache.getContext());
    private static final int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());
    CSpinnerAdapter mThemeAdapter;
    CSpinnerAdapter mLangAdapter;

    // Counters used to skip the selection callbacks fired while the spinners are initialized
    int checkSpRes = 0;
    int checkSpLang = 0;
    /**
     * Acts only above 1, so the cache spinner ignores the selection callback of its setup and
     * reacts to the user's first pick.
     */
    int cacheSpPlace = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DIRECTORY) {

            if (resultCode == RESULT_OK) {

                // Path or document URI string of the folder chosen in FileManagerActivity.
                String newCustomFolder = data.getStringExtra("selected_dir");

                String oldPathFolder = PathUtils.getDownloadedPath();
                Logger.write("TEST_PICKED_URI", "-----------------");
                Logger.write("TEST_PICKED_URI", "onActivityResult newCustomFolder: " + newCustomFolder);

                // Nothing happens when the current path is null or equals the new one ignoring
                // case. Picking the same folder again therefore shows no dialog.
                if (oldPathFolder != null && !oldPathFolder.equalsIgnoreCase(newCustomFolder)) {

                    FonApplication.sPathFolder = newCustomFolder;
                    // For a URI-based folder the dialog shows the formatted full path instead of
                    // the raw URI string. The cast relies on isUri() being true only for a
                    // DocFIle.
                    IFile parse = FHelper.parse(newCustomFolder);
                    if (parse.isUri()) {
                        String folder = ((DocFIle) parse).getFormattedFullPath();
                        showAlertDialogChangeCustomFolder(oldPathFolder, newCustomFolder, folder);
                    } else {
                        showAlertDialogChangeCustomFolder(oldPathFolder, newCustomFolder, newCustomFolder);
                    }

                }


            }

        }
    }

    /**
     * Confirms the folder change. On yes, the new path is saved, the label is refreshed and the
     * copy from the old folder starts, in that order. Cancel only closes the dialog.
     */
    private void showAlertDialogChangeCustomFolder(final String oldPathFolder, final String newCustomFolder, String frmPath) {
        new AlertDialog.Builder(this, R.style.DialogDarkStyle)
                .setTitle(getString(R.string.lbl_change_folder_of_downloading))
                .setMessage(getString(R.string.lbl_you_want_change_folder_for_downloading) + " " + frmPath)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setCustomPathFolder(newCustomFolder);
                        updateCustomPath(newCustomFolder);
                        changeCustomFolder(oldPathFolder, newCustomFolder);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only sync-fav modes 0 and 1 are kept. Any larger stored value is reset to 0 before the
        // spinners are built.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1)
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);

        Logger.write("TEST_PICKED_URI", "Setting open");
        setContentView(R.layout.activity_settings);

        mSpLang = findViewById(R.id.spinner_lang);
        mToolbar = findViewById(R.id.toolbar);
        mChBxBestWallpaper = findViewById(R.id.ch_notify);

        mChBxBestWallpaperWeek = findViewById(R.id.ch_notify_week);
        mChBxSplashScreen = findViewById(R.id.ch_splash);
        mChBxSimplifiedMode = findViewById(R.id.ch_simplified_mode);
        mChBxViewRate = findViewById(R.id.ch_ViewRate);
        mChBxHRate = findViewById(R.id.ch_HRate);
        mChBxScrollbar = findViewById(R.id.ch_scrollbar);
        mChBxShakeMode = findViewById(R.id.ch_shake_mode);
        mChBxSNote = findViewById(R.id.ch_sound_note);
        mChBxVNote = findViewById(R.id.ch_vibro_note);
        mSpinnerQuality = findViewById(R.id.spinner_quality);
        mSpinnerResolution = findViewById(R.id.spinner_resolution);
        mSpinnerInstall = findViewById(R.id.spinner_install);
        mSpinnerWallpaperQuality = findViewById(R.id.spinner_wallpaper_quality);
        mSpinnerPlace = findViewById(R.id.spinner_place);
        mSpinnerCache = findViewById(R.id.spinner_cache);
        mBoxQualitySpinner = findViewById(R.id.box_quality_settings);
        llBestWeek = findViewById(R.id.llBestWeek);
        llScrollbar = findViewById(R.id.llScrollbar);
        llBestDay = findViewById(R.id.llBestDay);

        llGoneHRate = findViewById(R.id.llGoneHRate);
        llChBxHRate = findViewById(R.id.llChBxHRate);
        llWievWallQ = findViewById(R.id.llWievWallQ);
        llGoneWallQ = findViewById(R.id.llGoneWallQ);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llinstall = findViewById(R.id.llinstall);
        llChBxViewRate = findViewById(R.id.llChBxViewRate);
        llRAds = findViewById(R.id.llRAds);
        switchRemoveAds = findViewById(R.id.switchRemoveAds);
        mBoxRemoveAds = findViewById(R.id.box_remove_ads);

        mDividerQuality = findViewById(R.id.divider_quality);
        mBoxPlace = findViewById(R.id.box_place);

        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);
        lbl_interval = findViewById(R.id.lbl_interval);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mIsTrackLog = findViewById(R.id.ch_is_track_log);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        mDirPath = findViewById(R.id.dirPath);
        versionTv = findViewById(R.id.version);
        policeTv = findViewById(R.id.police);
        actionAgreement = findViewById(R.id.action_agreement);
        boxSyncFav = findViewById(R.id.box_sync_fav);
        mIconFolder = findViewById(R.id.icon);

        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        mSpinnerFormatPreview = findViewById(R.id.spinner_format_preview);
        mBoxFormatPreview = findViewById(R.id.box_format_preview);

        mChAddToGallery = findViewById(R.id.ch_add_to_gallery);
        mChAddSaveWall = findViewById(R.id.ch_save_wall);
        mChBtnDownloadPosition = findViewById(R.id.ch_btn_download_left);

        llShakeMode=findViewById(R.id.llShakeMode);


        // Must run before setup(), which calls getSupportActionBar() to set the title.
        setupToolbar(mToolbar);

        // setup() has to come first. It fills mListInterval and sets the seek bar maximum, which
        // setupUI() then uses to place the interval slider.
        setup();
        setupUI();
    }

    /**
     * Declared here but bound in onCreate together with the other checkboxes.
     */
    AppCompatCheckBox mChBxShakeMode;

    /**
     * Runs after setup(), so hiding the remove-ads box here overrides whatever visibility setup()
     * gave it.
     */
    private void setupUI() {
        if (!ConfigHelper.isShowSubscribe()) {
            mBoxRemoveAds.setVisibility(View.GONE);
        }

        try {
            // Shows the app's versionName. If the package lookup fails, the label keeps its layout
            // text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionTv.setText("ver. " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Both legal rows open a fixed page in the browser through IntentUtils.
        policeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://wallsite.example/Политика_конфиденциальности/";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            }
        });


        actionAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://wallsite.example/Пользовательское_соглашение/";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            }
        });


        // Kept in fields because the notification checkboxes and the sound and vibration listeners
        // call start and cancel on these helpers.
        mBestWallpaperHelper = new BestWallpaperHelper(this);
        boolean enabled = mBestWallpaperHelper.isEnabled(this);
        mChBxBestWallpaper.setChecked(enabled);

        mBestWallpaperWeekHelper = new BestWallpaperWeekHelper(this);
        // Read here but applied further down, before the week checkbox gets its listener, so the
        // initial setChecked does not start or cancel anything.
        boolean enabledWeek = mBestWallpaperWeekHelper.isEnabled(this);

        mChAddToGallery.setChecked(SettingsPref.isAddToGallery(this));
        // Hides or shows the download folder in the gallery. Off creates a ".nomedia" file in the
        // folder; on removes it and scans its old path. In both cases a media scan broadcast
        // follows so the gallery picks up the change.
        mChAddToGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.setAddToGallery(SettingsActivity.this, isChecked);

                String downloadedPath = PathUtils.getDownloadedPath();
                // Built from the raw path even when the folder is a tree URI. Here it only
                // supplies the path given to the media scanner.
                File nomedia = new File(downloadedPath, ".nomedia");
                IFile folder = PathHelper.getDownloadedFolder();
                // Errors while creating or removing the marker are only printed, and the broadcast
                // below is still sent.
                if (!isChecked) {
                    try {
                        if (folder.isUri()) {
                            // a file of no type keeps its name without an added extension
                            DocumentFile.fromTreeUri(SettingsActivity.this, Uri.parse(downloadedPath))
                                    .createFile("application/octet-stream", ".nomedia");
                        } else {
                            nomedia.createNewFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        folder.removeFile(".nomedia");

                        // Scans the path of the removed ".nomedia" file with a wildcard MIME type.
                        new MediaScannerWrapper(SettingsActivity.this, nomedia.getAbsolutePath(), "*/*").scan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // From KitKat on, only the download folder path is scanned as a file URI. Older
                // versions get a mount broadcast for the whole external storage directory.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File file = new File(downloadedPath);
                    Uri uri = Uri.fromFile(file);
                    scanIntent.setData(uri);
                    sendBroadcast(scanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            }
        });

        // Saved immediately. This checkbox does not finish the screen.
        mChBtnDownloadPosition.setChecked(SettingsPref.isBtnDownloadingPosition(this));
        mChBtnDownloadPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.setBtnDownloadingPosition(SettingsActivity.this, isChecked);
            }
        });


        mChBxSplashScreen.setChecked(SettingsPref.isDisabledSplashScreen(this));
        // Show scrollbar

        mChBxScrollbar.setChecked(SettingsHelper.isShowScrollBar(this));
        // Scrollbar, shake mode and simplified mode are set before their listeners are attached,
        // so loading them does not finish the screen.
        mChBxShakeMode.setChecked(SettingsHelper.isShakeMode(this));
        mChBxSimplifiedMode.setChecked(SettingsHelper.isSimplifiedMode(this));


        // Simplified mode hides the scrollbar and view-rate rows. The simplified-mode listener
        // applies the same rule when the box is toggled.
        if (SettingsHelper.isSimplifiedMode(this)) {
            llScrollbar.setVisibility(View.GONE);
            llChBxViewRate.setVisibility(View.GONE);
        } else {
            llScrollbar.setVisibility(View.VISIBLE);
            llChBxViewRate.setVisibility(View.VISIBLE);
        }

        mChBxViewRate.setChecked(SettingsHelper.isViewRate(this));

        // All three counters at 0 means no paid features. The real option rows are then hidden,
        // and the upsell rows are either hidden as well or, when a PRO app is configured, made to
        // open its store page.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0) {

            llChBxHRate.setVisibility(View.GONE);
            llWievWallQ.setVisibility(View.GONE);
            boxSyncFav.setVisibility(View.GONE);

            // When an in-app subscription is offered, the PRO upsell row for removing ads is
            // hidden.
            if (ConfigHelper.isShowSubscribe()) {
                llRAds.setVisibility(View.GONE);
            }
            if (!ConfigHelper.isShowPRO()) {
                llGoneHRate.setVisibility(View.GONE);
                llRAds.setVisibility(View.GONE);
                llGoneWallQ.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);
            } else {
                llGoneHRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false);
                    }
                });
                llRAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false);

                    }
                });
                llGoneWallQ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false);

                    }
                });
                llGoneSFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false);

                    }
                });

            }

        } else {
            // The HRate box gets its saved value only in this branch. In the other branch its row
            // is hidden and it keeps the layout default.
            mChBxHRate.setChecked(SettingsHelper.isHRate(this));
            llChBxHRate.setVisibility(View.VISIBLE);
            llWievWallQ.setVisibility(View.VISIBLE);
            boxSyncFav.setVisibility(View.VISIBLE);
            llGoneHRate.setVisibility(View.GONE);
            llRAds.setVisibility(View.GONE);
            llGoneWallQ.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
        }
        mChBxBestWallpaperWeek.setChecked(enabledWeek);


        // Saves the flag, then starts or cancels the best-of-day job, and records that the user
        // changed it. The week checkbox below follows the same three steps.
        mChBxBestWallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBestWallpaperHelper.enabled(SettingsActivity.this, isChecked);

                if (isChecked) {
                    mBestWallpaperHelper.start();
                } else {
                    mBestWallpaperHelper.cancel();
                }

                mBestWallpaperHelper.setChangedByUser(SettingsActivity.this, true);

            }
        });

        mChBxBestWallpaperWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBestWallpaperWeekHelper.enabled(SettingsActivity.this, isChecked);

                if (isChecked) {
                    mBestWallpaperWeekHelper.start();
                } else {
                    mBestWallpaperWeekHelper.cancel();
                }

                mBestWallpaperWeekHelper.setChangedByUser(SettingsActivity.this, true);

            }
        });


        mChAddSaveWall.setChecked(SettingsHelper.isSaveFile(this));
        mChAddSaveWall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsHelper.saveSaveFile(SettingsActivity.this, b);

            }
        });

        // After saving, both helpers' start() is called whatever the new value is. The vibration
        // checkbox below does the same.
        mChBxSNote.setChecked(SettingsHelper.isSoundNote(this));
        mChBxSNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsHelper.saveSoundNote(SettingsActivity.this, isChecked);

                mBestWallpaperHelper.start();
                mBestWallpaperWeekHelper.start();
            }
        });

        mChBxVNote.setChecked(SettingsHelper.isVibroNote(this));
        mChBxVNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveVibroNote(SettingsActivity.this, isChecked);
                mBestWallpaperHelper.start();
                mBestWallpaperWeekHelper.start();
            }
        });


        // Saved without finishing the screen, unlike the scrollbar, simplified and rate toggles.
        mChBxSplashScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.disabledSplashScreen(SettingsActivity.this, isChecked);
            }
        });

        // The caller gets extra_change_theme so it can rebuild with the new scrollbar setting.
        // finish() closes this screen right after saving.
        mChBxScrollbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.setShowScrollbar(SettingsActivity.this, isChecked);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        mChBxShakeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveShakeMode(SettingsActivity.this, isChecked);
            }
        });

        // Simplified mode forces the scrollbar setting to the opposite value: on hides it, off
        // shows it. Both branches finish with extra_change_theme. finish() only schedules the
        // close, so the SimplifiedEvent after it is still posted.
        mChBxSimplifiedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsHelper.saveSimplifiedMode(SettingsActivity.this, isChecked);

                if (isChecked) {
                    llScrollbar.setVisibility(View.GONE);
                    llChBxViewRate.setVisibility(View.GONE);
                    SettingsHelper.setShowScrollbar(SettingsActivity.this, false);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_change_theme", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    llScrollbar.setVisibility(View.VISIBLE);
                    llChBxViewRate.setVisibility(View.VISIBLE);
                    SettingsHelper.setShowScrollbar(SettingsActivity.this, true);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_change_theme", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();

                }
                EventBus.getDefault().post(new SimplifiedEvent());


            }
        });

        // Saves the flag, finishes with extra_change_theme and then posts SimplifiedEvent. The
        // HRate listener below does the same.
        mChBxViewRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsHelper.saveViewRate(SettingsActivity.this, isChecked);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, returnIntent);
                finish();
                EventBus.getDefault().post(new SimplifiedEvent());

            }
        });

        mChBxHRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsHelper.saveHRate(SettingsActivity.this, isChecked);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, returnIntent);
                finish();
                EventBus.getDefault().post(new SimplifiedEvent());

            }
        });

        // The stored timer is a count. It is shown as a seconds interval (type 3) until the slider
        // callback replaces it.
        int interval = SettingsHelper.getSlideShowTimer(this);
        updateIntervalUI(new Interval(interval, 3));

        // Attached before setProgress below, so that call fires this listener and saves the slot's
        // count again. SeekBar notifies only when the progress value actually changes.
        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's maximum equals the list size, so progress runs 0..8 while valid
                // indexes are 0..7. The size check makes position 8 do nothing.
                if (mListInterval.size() > progress) {
                    Interval interval = mListInterval.get(progress);
                    updateIntervalUI(interval);
                    SettingsHelper.setSlideShowTimer(SettingsActivity.this, interval.getCount());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Example: a saved count of 7 maps to position 4. A count not in the list maps to 0, and
        // since the bar already starts at 0 no callback fires, so the label keeps the count shown
        // by updateIntervalUI above.
        mSeekBarInterval.setProgress(getPositionOfIntervalSlideShow(interval));

        // Shows the current download folder, formatted when it is a document URI.
        String oldPathFolder = PathUtils.getDownloadedPath();
        updateCustomPath(oldPathFolder);

        mIconFolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_folder_white));
    }


    /**
     * Linear search for the first interval whose count equals the saved value. Returns 0, the
     * 3-second slot, when there is no match; for example, 3 gives 0 and 10 gives 7.
     */
    private int getPositionOfIntervalSlideShow(int interval) {
        for (int position = 0; position < mListInterval.size(); position++) {
            Interval obj = mListInterval.get(position);
            if (obj.getCount() == interval)
                return position;
        }

        return 0;
    }

    /**
     * Depth-first search of the view tree for views whose tag equals the string. A nested group's
     * matches are added before the group itself is checked, and the root is never tested.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Sets the count label and the unit label. A null interval falls back to 3 seconds, and a
     * count of 0 falls back to DEFAULT_COUNT. Example: Interval(5, 3) shows "5" and the seconds
     * plural picked for 5. A type outside 0..3 leaves the unit text empty.
     */
    private void updateIntervalUI(Interval interval) {

        int value = 0;
        int count = 0;

        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        } else {
            value = 3;
            count = DEFAULT_COUNT;
        }

        if (count == 0)
            count = DEFAULT_COUNT;

        mTxtIntervalCount.setText(String.valueOf(count));

        // Interval types: 3 - seconds, 0 - minutes, 1 - hours, 2 - days
        String text = "";
        if (value == 3)
            text = getResources().getQuantityString(R.plurals.interval_sec, count);
        else if (value == 0)
            text = getResources().getQuantityString(R.plurals.interval_minute, count);
        else if (value == 1)
            text = getResources().getQuantityString(R.plurals.interval_hour, count);
        else if (value == 2)
            text = getResources().getQuantityString(R.plurals.interval_day, count);

        // getQuantityString picks the plural form from the count, so languages with several plural
        // forms get the right word.
        mTxtIntervalValue.setText(text);
    }


    /*
     *  Setup all views
     */
    private void setup() {

        // Needs mSeekBarInterval, which onCreate binds before calling setup().
        initInterval();
        getSupportActionBar().setTitle(getString(R.string.title_settings));

        // Shown from Lollipop on. Later in this method it may be hidden again by the version,
        // tablet and device check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBoxSettingWall.setVisibility(View.VISIBLE);
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }
        mAdsAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ads_setting));
        mThemeAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.theme_list));
        mLangAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.lang_list));
        mQualityAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.quality_preview_list_1));



        mInstallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.install_wallpaper));

        mSettingWallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.set_wall_list));
        mSettingFormatPreview = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.set_format_preview));


        // Example: a list of ["1080x1920", "720x1280"] gives dataHeight = [my screen, all sizes,
        // "1080x1920", "720x1280"]. A null list leaves only the two fixed entries.
        List<String> listData = ResPrefHelpers.load().getRes();
        dataHeight = new String[listData != null ?
                (listData.size() + 2) :
                2];
        dataHeight[0] = getString(R.string.my_screen);
        dataHeight[1] = getString(R.string.all_sizes);

        if (listData != null) {
            for (int i = 2; i < dataHeight.length; i++) {
                dataHeight[i] = ResPrefHelpers.load().getRes().get(i - 2);
            }
        }
        mResolutionAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                dataHeight

        );

        mWallpaperQualityAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.wallpaper_qualities));
        mInstallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.install_wallpaper));

        // With an external SD card, the list becomes the first two place names plus an SD card
        // entry, so place_list must hold at least two items.
        String[] arrayData = getResources().getStringArray(R.array.place_list);
        if (ExternalStorage.isExternalSDCard()) {
            arrayData = new String[]{arrayData[0], arrayData[1], "External SD-Card"};
        }

        if (!ConfigHelper.isEnableBestDayWallpaper()) {
            llBestDay.setVisibility(View.GONE);
        }

        if (!ConfigHelper.isEnableBestWeekWallpaper()) {
            llBestWeek.setVisibility(View.GONE);
        }

        // The place spinner is backed by arrayData, so its positions match the 0/1/2 place codes
        // handled by the place listener.
        mPlaceAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayData);

        // Cache

        List<String> listCache = new ArrayList<>();
        // The clear actions come first and the hint string goes last. Example: three actions give
        // four items, getCount() returns 3, and setSelection(3) shows the hint.
        String[] clearCacheList = getResources().getStringArray(R.array.clear_cache);
        for (int i = 0; i < clearCacheList.length; i++) {
            listCache.add(clearCacheList[i]);
        }

        listCache.add(getString(R.string.choose_type_clearing));
        mClearCacheAdapter = new CacheSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, listCache);
        mSyncFavAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.place_sync_fav));


        // Setting layout
        mSpLang.setAdapter(mLangAdapter);

        mSpinnerQuality.setAdapter(mQualityAdapter);
        mSpinnerResolution.setAdapter(mResolutionAdapter);

        mSpinnerWallpaperQuality.setAdapter(mWallpaperQualityAdapter);
        mSpinnerInstall.setAdapter(mInstallAdapter);

        mSpinnerPlace.setAdapter(mPlaceAdapter);

        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);
        mSpinnerFormatPreview.setAdapter(mSettingFormatPreview);

        mSpinnerCache.setAdapter(mClearCacheAdapter);
        // Selects the hidden hint index, so the spinner shows the hint instead of an action.
        mSpinnerCache.setSelection(mClearCacheAdapter.getCount());

        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        // langPos is the spinner index stored in the "main" preferences. The language code itself
        // is derived from it only when the user picks a new entry.
        PrefHelper mPrefsMain = new PrefHelper(this, "main");
        int posLang = mPrefsMain.getInt("langPos", 0);

        mSpLang.setSelection(posLang);

        // The counter skips the callback fired by the initial setSelection. Position 0 means the
        // default language (mLangDef, or "en" when that is null), and positions 1 to 11 map to
        // fixed language codes.
        mSpLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                checkSpLang++;
                if (checkSpLang > 1) {
                    String curLang = LangHelper.getLang(SettingsActivity.this, FonApplication.mLangDef);


                    PrefHelper mPrefsMain = new PrefHelper(SettingsActivity.this, "main");
                    mPrefsMain.saveInt("langPos", position);


                    String langCodes = null;
                    if (position == 0) {
                        langCodes = FonApplication.mLangDef != null ? FonApplication.mLangDef : "en";
                    } else if (position == 1) {
                        langCodes = "en";
                    } else if (position == 2) {
                        langCodes = "ru";
                    } else if (position == 3) {
                        langCodes = "uk";
                    } else if (position == 4) {
                        langCodes = "pt";
                    } else if (position == 5) {
                        langCodes = "de";
                    } else if (position == 6) {
                        langCodes = "es";
                    } else if (position == 7) {
                        langCodes = "fr";
                    } else if (position == 8) {
                        langCodes = "it";
                    } else if (position == 9) {
                        langCodes = "zh";
                    } else if (position == 10) {
                        langCodes = "pl";
                    } else if (position == 11) {
                        langCodes = "tr";
                    }

                    // The position is saved even when the language stays the same. Only a
                    // different code switches the app language and finishes with
                    // extra_change_lang.
                    if (!langCodes.equalsIgnoreCase(curLang)) {

                        FonApplication.getInstance().changeLang(langCodes);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("extra_change_lang", true);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The shorter side of the real screen decides the preview choices. At 320 or below the
        // quality box is hidden; above 420 the second, larger list replaces the first.
        int sizeSqure = Math.min(REL_WIDTH, REL_HEIGHT);

        if (sizeSqure > 320) {
            mBoxQualitySpinner.setVisibility(View.VISIBLE);
            mDividerQuality.setVisibility(View.VISIBLE);

            if (sizeSqure > 420) {
                mQualityAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                        getResources().getStringArray(R.array.quality_preview_list_2));
                mSpinnerQuality.setAdapter(mQualityAdapter);
            }

            // The position is stored on every callback, including the initial one, which passes
            // the saved value.
            final int valueQuality = QualityImage.getQualityPreview();
            mSpinnerQuality.setSelection(valueQuality);
            mSpinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    QualityImage.setQualityPreview(position);

                    // Compared with the value captured at setup, not with the last pick. Example:
                    // starting at 0, picking 2 and then 1 clears caches both times; picking back
                    // to 0 clears nothing.
                    if (position > valueQuality) {
                        try {
                            clearCache();
                            PicassoTool.clearCache(PicassoHelper.getInstance().getPicasso());

                            int sizeSqure = Math.min(REL_WIDTH, REL_HEIGHT);
                            QualityImage.getImageQuality(sizeSqure);

                            Toast.makeText(FonApplication.getInstance().getApplicationContext(), R.string.toast_changed, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            mBoxQualitySpinner.setVisibility(View.GONE);
            mDividerQuality.setVisibility(View.GONE);
        }


        // Position 0 clears previews at once. Positions 1 and 2 ask for confirmation first; 2 also
        // deletes previews.
        mSpinnerCache.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cacheSpPlace++;

                if (cacheSpPlace > 1) {
                    if (position == 0) {
                        onClearAllPreviewsClick();
                    } else if (position == 1) {
                        new AlertDialog.Builder(SettingsActivity.this)
                                .setTitle(getString(R.string.warning))
                                .setMessage(getString(R.string.alert_will_delete_all_downloaded_files))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.clear_all_previews_downloading_wallpapers_cache),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onClearAllDownloadingClick();
                                            }
                                        }).create()
                                .show();
                    } else if (position == 2) {
                        new AlertDialog.Builder(SettingsActivity.this)
                                .setTitle(getString(R.string.warning))
                                .setMessage(getString(R.string.alert_will_delete_all_downloaded_files_and_cache))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.clear_all_previews_downloading_wallpapers_cache),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onClearFullClearClick();
                                            }
                                        }).create()
                                .show();


                    }


                    // Returns to the hidden hint, so choosing the same action again is a new
                    // selection. This fires one more callback with the hint index, which matches
                    // no branch.
                    mSpinnerCache.setSelection(mClearCacheAdapter.getCount());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // No skip counter here: the initial callback just writes the saved value again.
        int value = SettingsPref.getSetWallType(this);
        mSpinnerSettingWall.setSelection(value);
        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The preview format choice is offered only on non-tablets. On tablets its box is hidden
        // and no listener is attached.
        boolean isTablet = DisplayUtils.isTablet(this);
        if (!isTablet) {
            mBoxFormatPreview.setVisibility(View.VISIBLE);
            int typeFormat = SettingsPref.getSetFormatPreviewType(this);
            mSpinnerFormatPreview.setSelection(typeFormat);
            mSpinnerFormatPreview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsPref.setSetFormatPreviewType(SettingsActivity.this, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mBoxFormatPreview.setVisibility(View.GONE);

        }

        if (FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0) {
            mBoxRemoveAds.setVisibility(View.GONE);

        }

        // This if/else sets the box in both branches, so it decides the visibility left by
        // setup(). Example: unsubscribed, with the session count above AD_SHOW, shows the box with
        // the switch off; every other case hides it with the switch on. setupUI() may still hide
        // it.
        if (FonApplication.SUBSCRIBED_STATUS == 0 && FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
            mBoxRemoveAds.setVisibility(View.VISIBLE);
            switchRemoveAds.setChecked(false);
        } else {
            mBoxRemoveAds.setVisibility(View.GONE);
            switchRemoveAds.setChecked(true);

        }

        // Only switching on starts the purchase. Switching off, including the reset after a failed
        // purchase, does nothing.
        switchRemoveAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    startRemoveAds();
            }
        });

        PrefHelper mPrefs = new PrefHelper(this, "main");
        // Default wallpaper quality position is 1; install type defaults to 0. Both spinners save
        // every callback, including the initial one.
        int position = mPrefs.getInt("quality_wallpaper", 1);
        mSpinnerWallpaperQuality.setSelection(position);
        mSpinnerWallpaperQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper mPrefs = new PrefHelper(SettingsActivity.this, "main");
                mPrefs.saveInt("quality_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        position = mPrefs.getInt("install_wallpaper", 0);
        mSpinnerInstall.setSelection(position);
        mSpinnerInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper mPrefs = new PrefHelper(SettingsActivity.this, "main");
                mPrefs.saveInt("install_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both fields start at the saved id, so onBackPressed reports no change unless the user
        // picks another entry.
        final int resolutionId = mPrefs.getInt("resolutions", 0);
        mInitResolution = resolutionId;
        mSelectedResolution = resolutionId;

        mSpinnerResolution.setSelection(resolutionId);
        mSpinnerResolution.setOnItemSelectedListener(null);
        mSpinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkSpRes++;

                // The counter skips the callback from setSelection above. Position 0 stores the
                // real screen size, and position 1 stores 0x0 for all sizes.
                if (checkSpRes > 1) {
                    mSelectedResolution = position;

                    // Compared with the value at open, so returning to the original entry resets
                    // the flag to false.
                    if (mInitResolution != mSelectedResolution) {
                        mResolutionWasChanged = true;
                    } else {
                        mResolutionWasChanged = false;
                    }
                    if (position == 0) {
                        SettingsPref.setScreenWidth(SettingsActivity.this, REL_WIDTH);
                        SettingsPref.setScreenHeigth(SettingsActivity.this, REL_HEIGHT);
                    } else if (position == 1) {
                        SettingsPref.setScreenWidth(SettingsActivity.this, 0);
                        SettingsPref.setScreenHeigth(SettingsActivity.this, 0);
                    } else if (position < dataHeight.length) {

                        // Example: "720x1280" splits into width 720 and height 1280. A string that
                        // does not parse leaves the stored size unchanged, and no error is shown.
                        try {
                            String data = dataHeight[position];
                            String[] sp = data.split("x");
                            SettingsPref.setScreenWidth(SettingsActivity.this, Integer.parseInt(sp[0]));
                            SettingsPref.setScreenHeigth(SettingsActivity.this, Integer.parseInt(sp[1]));

                        } catch (Exception ex) {

                        }

                    }
                    // The id is saved only when it differs from the stored one. The HTTP sizes and
                    // ResolutionEvent are still refreshed on every accepted pick.
                    if (mPrefs.getInt("resolutions", 0) != position)
                        saveResolution(position);

                    HttpHelper.mScreenWidth = SettingsPref.getScreenWidth(SettingsActivity.this);
                    HttpHelper.mScreenHeigth = SettingsPref.getScreenHeigth(SettingsActivity.this);


                    EventBus.getDefault().post(new ResolutionEvent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mPlaceDownload = SettingsPref.placeDownload(this);
        mSpinnerPlace.setSelection(mPlaceDownload);

        mSpinnerPlace.setOnItemSelectedListener(null);
        // A different position saves the place, starts the file move and updates
        // FonApplication.sPathFolder. The field is then updated in every case, so the next pick
        // compares against it.
        mSpinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPlaceDownload != position) {
                    SettingsPref.savePlaceDownload(SettingsActivity.this, position);

                    // 0 - external storage, 1 - internal storage, 2 - external SD card
                    if (position == 0) {
                        // The move runs in the background, while sPathFolder is switched right
                        // away on this thread.
                        changeDownloaderFolder(mPlaceDownload, 0);

                        try {
                            FonApplication.sPathFolder = getExternalFilesDir("fon").getAbsolutePath();
                        } catch (Exception ex) {

                        }
                    } else if (position == 1) {
                        changeDownloaderFolder(mPlaceDownload, 1);

                        try {
                            FonApplication.sPathFolder = getFilesDir().getAbsolutePath();
                        } catch (Exception ex) {

                        }
                    } else if (position == 2) {
                        changeDownloaderFolder(mPlaceDownload, 2);

                        try {
                            // Builds the app's own files folder on the SD card by appending a
                            // fixed relative path to the card's root.
                            FonApplication.sPathFolder = ExternalStorage.getExternalSDCard()
                                    .getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                mPlaceDownload = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (ExternalStorage.isExternalSDCard()) {
            mBoxPlace.setVisibility(View.GONE);
        } else {
            mBoxPlace.setVisibility(View.GONE);
        }

        // With auto change disabled, the sync-fav box is hidden and the mode is forced to 0.
        // Otherwise the spinner saves only picks that differ from the mode read at setup.
        if (!ConfigHelper.isShowAutoChange()) {
            boxSyncFav.setVisibility(View.GONE);
            SettingsHelper.saveSyncFavMode(SettingsActivity.this, 0);
        } else {
            boxSyncFav.setVisibility(View.VISIBLE);
            int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (syncFavMode != position) {
                        SettingsHelper.saveSyncFavMode(SettingsActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }

        // The install row and the setting-wall box are hidden below Android N, on non-tablets, and
        // when SettingsPref's device check in isXiaomi returns true.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !DisplayUtils.isTablet(this) || SettingsPref.isXiaomi(this)) {
            llinstall.setVisibility(View.GONE);
            mBoxSettingWall.setVisibility(View.GONE);
        }

        // Set before the listener is attached, so loading does not write the value back.
        mIsTrackLog.setChecked(SettingsPref.isTrackLog(this));
        mIsTrackLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.setTrackLog(SettingsActivity.this, isChecked);
            }
        });

        // Opens the folder picker. Its answer comes back in onActivityResult.
        mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectManualFolder();
            }
        });

    }

    /**
     * Moves downloaded files from place "from" to place "to" (0 external, 1 internal, 2 SD card).
     * It checks SD card mounting first and returns with a toast when it is not mounted. Otherwise
     * it shows the static progress, runs the copy in mAsyncTask, and the progress is hidden when
     * the task finishes.
     */
    private void changeDownloaderFolder(final int from, final int to) {

        if (!StorageHelper.isSDCardMounted()) {
            Toast.makeText(this, "SD card isn't mounted", Toast.LENGTH_SHORT).show();

            return;
        }

        mProgressPlaceDownload.show(SettingsActivity.this, getString(R.string.waiting), false);
        long availableMemory = 0;
        String fromPath = null;
        if (from == 0) {
            fromPath = PathHelper.getFolderDownload(this, 0);
            availableMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (from == 1) {
            fromPath = PathHelper.getFolderDownload(this, 1);
            availableMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (from == 2) {
            fromPath = PathHelper.getFolderDownload(this, 2);
            availableMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        String toPath = null;
        if (to == 0) {
            toPath = PathHelper.getFolderDownload(this, 0);
            availableMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (to == 1) {
            toPath = PathHelper.getFolderDownload(this, 1);
            availableMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (to == 2) {
            toPath = PathHelper.getFolderDownload(this, 2);
            availableMemory = new StatFs(ExternalStorage.getExternalSDCard().getPath()).getAvailableBytes();
        }

        // The free space tested later is the value set by the destination branch above: external
        // free memory when moving to 0, internal when moving to 1, the SD card's when moving to 2.
        final long freeMemory = availableMemory;
        final String finalPathTo = toPath;
        final String finalPathFrom = fromPath;
        // Stored in the static field so onStart can show the progress again if the activity is
        // recreated mid-move.
        mAsyncTask = new AsyncTask<Void, Void, Integer>() {

            final int STATUS_NOT_MEMORY = 0;
            final int STATUS_SUCCESS = 1;
            final int STATUS_ERROR = 2;

            @Override
            protected Integer doInBackground(Void... params) {

                int status = STATUS_ERROR;

                try {
                    File fTo = new File(finalPathTo);
                    if (!fTo.exists()) {
                        // mkdir creates only the last level, so the parent of the target path must
                        // already exist.
                        fTo.mkdir();
                    }

                    long sizeFiles = StorageHelper.dirSize(new File(finalPathFrom));
                    // A 10% margin is required. Example: 500 MB of files needs at least 550 MB
                    // free, otherwise nothing is copied and STATUS_NOT_MEMORY is returned.
                    if (freeMemory < sizeFiles * 1.1) {
                        status = STATUS_NOT_MEMORY;
                    } else {
                        StorageHelper.copyFolder(new File(finalPathFrom), new File(finalPathTo));
                        // The source is deleted only after copyFolder returns without an
                        // IOException. On an exception the status stays STATUS_ERROR.
                        StorageHelper.delete(new File(finalPathFrom));
                        status = STATUS_SUCCESS;
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                // Only the out-of-memory status shows a toast. Success and error only hide the
                // progress.
                if (status == STATUS_NOT_MEMORY) {
                    Toast.makeText(SettingsActivity.this, "No memory", Toast.LENGTH_SHORT).show();
                }

                try {
                    // Wrapped because the dialog may belong to an activity that is already gone.
                    hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAsyncTask = null;
            }
        };

        mAsyncTask.execute();
    }

    /**
     * Dismisses the static progress dialog. It is called on stop and when a move ends.
     */
    private void hideProgress() {
        mProgressPlaceDownload.dismiss();
    }


    /**
     * Updates the app-wide resolution id and the stored "resolutions" value together.
     */
    private void saveResolution(int resolutionId) {
        FonApplication.setResolutionId(resolutionId);
        PrefHelper mPrefs = new PrefHelper(SettingsActivity.this, "main");
        mPrefs.saveInt("resolutions", resolutionId);
    }

    /**
     * Deletes all preview files on a background thread, then shows a toast through the application
     * context, which works even if this screen is closing.
     */
    public void onClearAllPreviewsClick() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                clearAllPreviews();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                Toast.makeText(
                        FonApplication.getInstance().getApplicationContext(),
                        R.string.toast_cache_is_cleared, Toast.LENGTH_SHORT).show();

            }
        }.execute();

    }


    /**
     * Same background preview clearing as onClearAllPreviewsClick, but silent. It is used after
     * raising the preview quality.
     */
    public void clearCache() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                clearAllPreviews();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }
        }.execute();

    }

    /**
     * Clears downloaded wallpapers in the background and shows the cache-cleared toast when done.
     */
    public void onClearAllDownloadingClick() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                clearAllDownloadWallpapers();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                Toast.makeText(
                        FonApplication.getInstance().getApplicationContext(),
                        R.string.toast_cache_is_cleared, Toast.LENGTH_SHORT).show();

            }
        }.execute();
    }

    /**
     * Clears previews first and then downloads, both on the same background thread.
     */
    public void onClearFullClearClick() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                clearAllPreviews();
                clearAllDownloadWallpapers();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Toast.makeText(
                        FonApplication.getInstance().getApplicationContext(),
                        R.string.toast_cache_is_cleared, Toast.LENGTH_SHORT).show();

            }
        }.execute();
    }

    /**
     * Runs on a background thread. It empties the small and big preview folders for downloaded and
     * favorite images, then shuts down the shared Picasso instance through PicassoHelper.
     */
    private void clearAllPreviews() {
        String path = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());
        FileUtils.removeAllFiles(new File(path));

        path = PathHelper.getImagePreviewBigDownloadedDir(FonApplication.getInstance());
        FileUtils.removeAllFiles(new File(path));

        path = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance());
        FileUtils.removeAllFiles(new File(path));

        path = PathHelper.getImagePreviewBigFavoriteDir(FonApplication.getInstance());
        FileUtils.removeAllFiles(new File(path));

        PicassoHelper.getInstance().shutdown();
    }

    /**
     * Empties the download folder, rescans what it still lists, then marks every downloaded row as
     * not downloaded with down_sync_status 2 and every liked row with like_sync_status 2. Any
     * exception stops the remaining steps and is only printed. For example, a failing clear()
     * leaves the database unchanged.
     */
    private void clearAllDownloadWallpapers() {
        try {

            IFile folder = PathHelper.getDownloadedFolder();
            folder.clear();

            rescanFolder(folder.listFiles());

            // The first Update resets downloaded rows and sets their download sync status in one
            // statement.
            new Update(ImgObj.class)
                    .set("is_downloaded = ?, down_sync_status = ?", 0, 2)
                    .where("is_downloaded = ?", 1)
                    .execute();

            new Update(ImgObj.class)
                    .set("like_sync_status = ?", 2)
                    .where("is_liked = ?", 1)
                    .execute();

            // Reloads the in-memory list of loaded images after the database update.
            LoadedImgHelper.load(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes each listed document to the gallery scanner. A null array is ignored.
     */
    private void rescanFolder(DocumentFile[] documents) {
        if (documents == null)
            return;

        for (DocumentFile doc : documents)
            GalleryScan.scan(doc);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAsyncTask != null) {
            mProgressPlaceDownload.show(SettingsActivity.this, getString(R.string.waiting), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Reports whether the resolution differs from the value at open, set before the base
        // handler finishes the screen. mAsyncTask is also cleared, so a later instance will not
        // show the move progress.
        returnIntent.putExtra("extra_resolution_changes", mInitResolution != mSelectedResolution);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        mAsyncTask = null;
        finish();
    }




    /*
     *  Initialize scroll interval for slideshow
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = 3; i <= 10; i++) {
            mListInterval.add(new Interval(i, 3));
        }

        mSeekBarInterval.setMax(mListInterval.size());
    }

    /**
     * Persists the chosen custom download folder through SettingsPref.
     */
    public void setCustomPathFolder(String mPathFolder) {
        SettingsPref.setCustomPathFolder(this, mPathFolder);
    }

    /**
     * A null or empty path shows the literal text "null". A document folder shows its formatted
     * full path, and anything else shows the raw string.
     */
    private void updateCustomPath(String mPathFolder) {

        if (!TextUtils.isEmpty(mPathFolder)) {
            IFile parse = FHelper.parse(mPathFolder);
            if (parse instanceof DocFIle) {
                String path = ((DocFIle) parse).getFormattedFullPath();
                mDirPath.setText(path);
            } else {
                mDirPath.setText(mPathFolder);
            }

        } else {
            mDirPath.setText("null");
        }
    }

    /**
     * The picker is allowed to create folders. Its result uses REQUEST_DIRECTORY.
     */
    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("mIsAbilityCreateFolder", true);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }


    /**
     * Copies the filtered files from the old folder into the new one, then registers each filtered
     * file found in the target with LoadedImgHelper and the gallery scanner. The source files are
     * not deleted here. The progress dialog is shown before and dismissed after the background
     * work, on the UI thread.
     */
    private void changeCustomFolder(final String fromFile, final String toFile) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialogHelper.show(SettingsActivity.this, getString(R.string.waiting), false);
                Logger.write("TEST_TRANSFER_FILES", "FileMove -- START --- fromFile:" + fromFile + " toFile: " + toFile);

            }

            @Override
            protected Void doInBackground(Void... params) {

                IFile fFrom = FHelper.parse(fromFile);

                IFile fTo = FHelper.parse(toFile);

                DocumentFile[] listFIlesFrom;
                // Anything that is not a SimpleFile is cast to DocFIle, so FHelper.parse is
                // expected to return one of these two types.
                if (fFrom instanceof SimpleFile) {
                    listFIlesFrom = ((SimpleFile) fFrom).listFilesWithFilter();
                } else {
                    listFIlesFrom = ((DocFIle) fFrom).listFilesWithFilter();
                }
                // A null source list is only logged. It is still passed to copyFilesToDir, and any
                // exception from that call is caught and logged.
                if (listFIlesFrom == null) {
                    Log.e("TEST_TRANSFER_FILES", "From is null");
                }
                try {
                    StorageHelper.copyFilesToDir(listFIlesFrom, fTo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TEST_TRANSFER_FILES", "FileMove error " + e.getMessage());
                }
                DocumentFile[] files;

                if (fTo instanceof SimpleFile) {
                    files = ((SimpleFile) fTo).listFilesWithFilter();
                } else {
                    files = ((DocFIle) fTo).listFilesWithFilter();
                }


                // Each file is handled on its own, so one failure skips only that file.
                if (files != null && files.length > 0) {

                    for (DocumentFile file : files) {

                        try {
                            LoadedImgHelper.checkAndAddFile(file);
                            GalleryScan.scan(file);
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
                Logger.write("COPYFILES", "FileMove -- END ---");
                mProgressDialogHelper.dismiss();

                // Reloads the loaded-image list on the UI thread after the copy has finished.
                LoadedImgHelper.load(SettingsActivity.this);
            }
        }.execute();

    }

    /**
     * Connects to billing and, only after a successful setup, starts the subscription purchase. A
     * failed or null setup result returns without changing the switch.
     */
    public void startRemoveAds() {
        IabHelper iabHelper = getIabHelper();

        connect(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result == null || !result.isSuccess()) {
                    return;
                }

                iabHelper.launchSubscriptionPurchaseFlow(SettingsActivity.this, "padpiska", 1111, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // On success the PRO subscription flag is set and the screen finishes with
                        // extra_ads_settings. On failure the switch is unchecked, which its
                        // listener ignores.
                        if (result.isSuccess()) {

                            Log.d("Subscribe", "Subscribe onIabPurchaseFinished " + result.getMessage());
                            SubsHelper.setSubscritionPro(1);

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("extra_ads_settings", true);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            switchRemoveAds.setChecked(false);
                        }
                    }
                });

            }
        });

    }

    /**
     * The 14sp text size applies to the closed spinner view. The drop-down list uses the default
     * rows, limited by getCount(), so the trailing hint never appears in the list.
     */
    private static class CacheSpinnerAdapter extends ArrayAdapter<String> {

        public CacheSpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        // The last item is a hint shown as the selection, it is hidden from the list
        @Override
        public int getCount() {
            return super.getCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView t = view.findViewById(android.R.id.text1);
            t.setTextSize(14.f);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }

    /**
     * Plain string adapter that sets the closed spinner's text to 14sp. Drop-down rows use the
     * default layout.
     */
    private static class CSpinnerAdapter extends ArrayAdapter<String> {

        public CSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView t = view.findViewById(android.R.id.text1);
            t.setTextSize(14.f);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }


}
