package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.activeandroid.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.dialogs.WarningWallDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.DrawableHelper;
import ru.pelvaFen.utils.Logger;
import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.auto.entities.Interval;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;

/**
 * Activity whose persistent state is the AutoWallpaperDetails object plus keys in the main
 * PrefHelper store, SettingsHelper and SettingsPref; all view fields below are bound once in
 * onCreate.
 */
public class SettingsAutoWallpaperActivity extends BaseActivity {
    /**
     * Request code that links the FileManagerActivity result back to onActivityResult; results
     * under any other code are passed over there.
     */
    private static final int REQUEST_DIRECTORY = 1;

    /**
     * Fallback count used by updateIntervalUI when it gets no Interval or the stored count is 0,
     * so the label never shows 0.
     */
    public static final int DEFAULT_COUNT = 5;
    public static final String TAG = "SettingsAutoWallpaperActivity";

    Toolbar mToolbar;
    AppCompatSeekBar mSeekBarInterval;
    TextView mTxtIntervalCount;
    TextView mTxtIntervalValue;
    LinearLayout mLLChooseFolder;
    TextView mDirPath;
    SwitchCompat mChBxIsEnabledAuto;
    SwitchCompat mChBxIsEnabledDouble;
    AppCompatCheckBox mChBxAutoWallpaperFavorite;
    AppCompatCheckBox mChBxAutoWallpaperDownloaded;
    TextView lbl_favorite_folder;
    TextView lbl_downloaded_folder;
    TextView lbl_choose_folder;

    AppCompatSpinner mSpOrderChangeWallpaper;
    AppCompatSpinner mSpInstall;
    AppCompatSpinner spinner_wallpaper_double;

    TextView lbl_interval;
    TextView lbl_order_change_wallpaper;
    TextView lbl_order_double_wallpaper;
    TextView lbl_ch_double_wallpaper;
    LinearLayout llainstall;
    TextView lbl_install;

    LinearLayout llGoneSFav;
    LinearLayout llGoneDouble;

    LinearLayout llWievDouble;
    LinearLayout llch_doudle_wallpaper;


    View divider1;
    View divider2;
    View divider3;
    View dividerD;
    View dividerT;

    View mBoxWarning;

    TextView ttGoneDouble;
    TextView ttGoneDoublePRO;
    TextView ttGoneSFav;
    TextView ttGoneSFavPRO;

    AppCompatCheckBox mChAlaramService;
    AppCompatCheckBox mChGoogleService;
    TextView lbl_service;
    TextView lbl_optimized;
    TextView lbl_standart;

    AppCompatCheckBox ch_change_wall_unlock;
    TextView lbl_change_wall_unlock;

    AppCompatCheckBox ch_change_lock;
    TextView lbl_change_lock;

    AppCompatSpinner mSpinnerSettingWall;
    LinearLayout mBoxSettingWall;

    TextView lbl_setting_wall;
    TextView lbl_download_fav;


    AppCompatCheckBox mChBxAutoWallpaperCustom;

    TextView mTxtAutoChangeNotWorking;

    LinearLayout boxSyncFav;
    AppCompatSpinner mSpinnerSyncFav;

    /**
     * Table that maps a seek bar position to an interval, built by initInterval; the seek bar
     * progress is used as an index into it, and entries run in ascending duration.
     */
    List<Interval> mListInterval = new ArrayList<>();
    /**
     * Stored auto-wallpaper settings, loaded in setup; the seek bar, the source checkboxes and the
     * folder picker all change and save this one object, and logEnabled reads it.
     */
    AutoWallpaperDetails details;
    AutoWallpaperHelper mHelper;
    /**
     * Set to true whenever the wallpaper source is changed through the source checkboxes.
     */
    boolean isChangeAutoWallpaperSettings;
    /**
     * Counts onItemSelected calls on the order spinner so the first one can be told apart from
     * user choices.
     */
    int countSpOrder = 0;

    /**
     * Adapter for the change-order spinner; like the other four CSpinnerAdapter fields it colours
     * its rows from mTextColor each time they are rebound.
     */
    CSpinnerAdapter adapter;
    CSpinnerAdapter mSettingWallAdapter;
    CSpinnerAdapter mInstallAdapter;
    CSpinnerAdapter mDoubleAdapter;
    CSpinnerAdapter mSyncFavAdapter;

    /**
     * Current text colour for spinner rows and interval labels: white while the controls are
     * active, the disabled colour otherwise. CSpinnerAdapter reads it on every bind, so it must be
     * assigned before notifyDataSetChanged is called.
     */
    int mTextColor = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DIRECTORY) {
            if (resultCode == RESULT_OK) {
                mCustomFolder = data.getStringExtra("selected_dir");
                setSourceDir(mCustomFolder);
                updateCustomPath(mCustomFolder);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored sync-favourites mode above 1 is reset to 0 before setup uses the stored mode as
        // the sync spinner's selection.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1) {
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        }

        setContentView(R.layout.activity_settings_auto_wallpaper);

        mToolbar = findViewById(R.id.toolbar);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        mDirPath = findViewById(R.id.dirPath);
        mChBxIsEnabledAuto = findViewById(R.id.ch_auto_wallpaper);
        mChBxIsEnabledDouble = findViewById(R.id.ch_double_wallpaper);
        mChBxAutoWallpaperFavorite = findViewById(R.id.ch_auto_wallpaper_favorite);
        mChBxAutoWallpaperDownloaded = findViewById(R.id.ch_auto_wallpaper_downloaded);
        mChBxAutoWallpaperCustom = findViewById(R.id.ch_auto_wallpaper_custom);
        lbl_favorite_folder = findViewById(R.id.lbl_favorite_folder);
        lbl_downloaded_folder = findViewById(R.id.lbl_downloaded_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        mSpOrderChangeWallpaper = findViewById(R.id.spinner_order_change_wallpapers);
        mSpInstall = findViewById(R.id.spinner_install);
        spinner_wallpaper_double= findViewById(R.id.spinner_wallpaper_double);
        lbl_interval = findViewById(R.id.lbl_interval);
        lbl_order_change_wallpaper = findViewById(R.id.lbl_order_change_wallpaper);
        lbl_order_double_wallpaper = findViewById(R.id.lbl_order_double_wallpaper);
        lbl_ch_double_wallpaper = findViewById(R.id.lbl_ch_double_wallpaper);
        lbl_install= findViewById(R.id.lbl_install);
        ttGoneDouble= findViewById(R.id.ttGoneDouble);
        ttGoneDoublePRO= findViewById(R.id.ttGoneDoublePRO);
        ttGoneSFav= findViewById(R.id.ttGoneSFav);
        ttGoneSFavPRO= findViewById(R.id.ttGoneSFavPRO);

        llGoneSFav = findViewById(R.id.llGoneSFav);
        llGoneDouble = findViewById(R.id.llGoneDouble);
        llWievDouble = findViewById(R.id.llWievDouble);
        llch_doudle_wallpaper = findViewById(R.id.llch_doudle_wallpaper);
        llainstall = findViewById(R.id.llainstall);

        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        divider3 = findViewById(R.id.divider_3);
        dividerD = findViewById(R.id.divider_d);
        dividerT = findViewById(R.id.divider_t);

        mBoxWarning = findViewById(R.id.box_warning);

        mChAlaramService = findViewById(R.id.ch_alarm_service);
        mChGoogleService = findViewById(R.id.ch_google_service);
        lbl_service = findViewById(R.id.lbl_service);
        lbl_optimized = findViewById(R.id.lbl_optimized);
        lbl_standart = findViewById(R.id.lbl_standart);
        ch_change_wall_unlock = findViewById(R.id.ch_change_wall_unlock);
        lbl_change_wall_unlock = findViewById(R.id.lbl_change_wall_unlock);
        ch_change_lock= findViewById(R.id.ch_change_lock);
        lbl_change_lock= findViewById(R.id.lbl_change_lock);
        mSpinnerSettingWall= findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall= findViewById(R.id.box_setting_wall);
        lbl_setting_wall= findViewById(R.id.lbl_setting_wall);
        lbl_download_fav= findViewById(R.id.lbl_download_fav);
        mTxtAutoChangeNotWorking= findViewById(R.id.txt_autochange_not_working);
        boxSyncFav= findViewById(R.id.box_sync_fav) ;
        mSpinnerSyncFav= findViewById(R.id.spinner_sync_fav);

        // Starting colour only; setup replaces it through enableParameters or disableParameters
        // once the stored enabled state is known.
        mTextColor = ContextCompat.getColor(this, R.color.white);

        setupToolbar(mToolbar);

        initInterval();

        setup();
    }

    /**
     * Folder path from the last successful pick in this activity instance; null until the picker
     * returns RESULT_OK.
     */
    String mCustomFolder;
    /**
     * Root of external storage, shown in the path label when no source folder has been saved.
     */
    File mDefaultCustomFolder;

    /**
     * Opens the folder picker; its answer comes back through onActivityResult under
     * REQUEST_DIRECTORY.
     */
    private void openSelectManualFolder() {
        Intent i = new Intent(this, FileManagerActivity.class);
        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    private void setup() {
        // Loads stored state into the views and wires every listener. updateUI runs before any
        // change listener is attached, so restoring state saves nothing and restarts nothing.
        // Spinners still report their first selection once laid out, which is why the order and
        // sync spinners filter that call.
        getSupportActionBar().setTitle(getString(R.string.title_settings_auto_wallpaper));

        // On API 21 to 23 the install-target row is hidden unless SettingsPref reports a Xiaomi
        // device; below API 21 the whole set-wallpaper box is hidden. Later visibility code in
        // this method can still change the install row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (!SettingsPref.isXiaomi(this)) {
                    llainstall.setVisibility(View.GONE);
                }
            }
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }

        mDefaultCustomFolder = new File(Environment.getExternalStorageDirectory().getPath());

        mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectManualFolder();
            }
        });

        mHelper = new AutoWallpaperHelper();
        // Loaded before updateUI, which reads the source, the folder and the interval from it.
        details = mHelper.getAutoWallpaperDetails();

        updateUI(details);

        mSettingWallAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.set_wall_list));

        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a progress that has an entry in the table is saved. Example: progress 15
                // picks Interval(1, 1), so the label shows 1 hour, and position 15, count 1 and
                // value 1 are saved together.
                if (mListInterval.size() > progress) {
                    Interval item = mListInterval.get(progress);
                    updateIntervalUI(item);
                    details.setPosition(progress);
                    details.setCount(item.count);
                    details.setValue(item.value);
                    details.save();
                }

                // Runs on every step of a drag; restartAutoWallpapers merges these calls into one
                // start after the drag settles.
                restartAutoWallpapers();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mChBxIsEnabledAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the master switch on schedules AutowallSyncJob and sends the autochange
                // broadcast with this package name as an extra; turning it off only cancels the
                // job.
                if (isChecked) {
                    AutowallSyncJob.scheduleJob();
                } else {
                    AutowallSyncJob.cancelJob();
                }

                if (isChecked) {
                    Intent intentAutochange = new Intent("ru.pelvaFen.autochange");
                    intentAutochange.putExtra("extra_package_name", getApplicationContext().getPackageName());
                    sendBroadcast(intentAutochange);
                }

                if (isChecked) {
                    // The warning box and the PRO teaser labels follow the switch: accent colours
                    // when on, the inactive divider colour when off.
                    mBoxWarning.setVisibility(View.VISIBLE);
                    ttGoneDouble.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white_a_selected_false));
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFav.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white_a_selected_false));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                } else {
                    mBoxWarning.setVisibility(View.GONE);
                    ttGoneDouble.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
                    ttGoneSFav.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
                }

                if (!isChecked) {
                    Logger.write("AutoWall", "disabled (switch)");
                } else {
                    logEnabled();
                }

                // The new state is saved before the trigger is chosen below; unlockScreen is read
                // from storage, so it holds the unlock checkbox value as last saved.
                AutoWallpaperHelper.enabled(SettingsAutoWallpaperActivity.this, isChecked);

                boolean unlockScreen = AutoWallpaperHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this);

                // When enabled, only one trigger starts: ScreenService in unlock mode, otherwise
                // the AutoWall timer. When disabled, ScreenService is stopped in both cases, and
                // the timer is stopped only outside unlock mode.
                if (isChecked) {
                    if (unlockScreen) {
                        ScreenService.start(SettingsAutoWallpaperActivity.this);
                    } else {
                        AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
                    }
                } else {
                    if (unlockScreen) {
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                    } else {
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                        AutoWall.stopAutoWall(SettingsAutoWallpaperActivity.this);
                    }
                }

                if (isChecked) {
                    // Enables or disables the dependent controls and recolours them to match the
                    // switch.
                    enableParameters();
                } else {
                    disableParameters();
                }
            }
        });

        // The three source checkboxes share one listener, which makes them act as a single choice.
        mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The main PrefHelper store holds the saved positions of the order, install and
        // double-wallpaper spinners.
        PrefHelper prefHelper = new PrefHelper(this, "main");
        int position = prefHelper.getInt("order_wallpapers", 0);

        // Each adapter uses the platform dropdown item layout for both the closed and the open
        // spinner, with CSpinnerAdapter colouring its rows.
        adapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.order_change_wallpapers_list));

        mSyncFavAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.place_sync_fav));

        mInstallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.install_wallpaper));

        mDoubleAdapter= new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.double_wallpaper));

        mSpOrderChangeWallpaper.setAdapter(adapter);
        mSpInstall.setAdapter(mInstallAdapter);
        spinner_wallpaper_double.setAdapter(mDoubleAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);

        // Rebinds rows so the spinners take the current mTextColor.
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();

        // The stored position is applied before the listener exists, but the spinner still reports
        // it once after layout; countSpOrder exists to skip that report.
        mSpOrderChangeWallpaper.setSelection(position);

        mSpOrderChangeWallpaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Incremented on every callback, including the one for the initial selection.
                countSpOrder++;

                // the first call comes from the initial selection, not from the user
                if (countSpOrder > 1) {
                    new PrefHelper(SettingsAutoWallpaperActivity.this, "main").saveInt("order_wallpapers", position);
                    restartAutoWallpapers();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Stored install target, default 0. The install listener has no first-call filter, so the
        // initial report writes back the value just read, and no restart is scheduled.
        int posInst = prefHelper.getInt("install_auto_wall", 0);

        mSpInstall.setSelection(posInst);

        mSpInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new PrefHelper(SettingsAutoWallpaperActivity.this, "main").saveInt("install_auto_wall", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starting state of the dependent controls, read from storage rather than from the switch.
        boolean isEnable = mHelper.isEnabled(this);

        if (isEnable) {
            enableParameters();
        } else {
            disableParameters();
        }

        boolean isEnableDouble = SettingsHelper.isAutoDouble(this);
        // The stored double-wallpaper flag is applied before the listener is attached. Toggling it
        // shows the double-wallpaper options and hides the install row, or the reverse, then saves
        // the flag and schedules a restart.
        mChBxIsEnabledDouble.setChecked(isEnableDouble);
        mChBxIsEnabledDouble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llWievDouble.setVisibility(View.VISIBLE);
                    llainstall.setVisibility(View.GONE);
                } else {
                    llWievDouble.setVisibility(View.GONE);
                    llainstall.setVisibility(View.VISIBLE);
                }
                SettingsHelper.saveAutoDouble(SettingsAutoWallpaperActivity.this, isChecked);
                restartAutoWallpapers();
            }
        });

        // When all three FonApplication status flags are 0, the sync box, the double-wallpaper
        // view and the double switch row are hidden. The PRO teaser rows then show only if
        // ConfigHelper allows PRO promotion, coloured by the stored enabled state. Otherwise the
        // teasers are hidden, and the stored double flag decides whether the double-wallpaper
        // options or the install row are shown.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0) {
            boxSyncFav.setVisibility(View.GONE);
            llWievDouble.setVisibility(View.GONE);
            llch_doudle_wallpaper.setVisibility(View.GONE);

                if (!ConfigHelper.isShowPRO()) {
                    llGoneDouble.setVisibility(View.GONE);
                    dividerD.setVisibility(View.GONE);
                    llGoneSFav.setVisibility(View.GONE);
                } else {
                    llGoneDouble.setVisibility(View.VISIBLE);
                    llGoneSFav.setVisibility(View.VISIBLE);
                    if (isEnable) {
                        ttGoneDouble.setTextColor(ContextCompat.getColor(this, R.color.white_a_selected_false));
                        ttGoneDoublePRO.setTextColor(ContextCompat.getColor(this, R.color.accentDarkTheme));
                        ttGoneSFav.setTextColor(ContextCompat.getColor(this, R.color.white_a_selected_false));
                        ttGoneSFavPRO.setTextColor(ContextCompat.getColor(this, R.color.accentDarkTheme));
                    } else {
                        ttGoneDouble.setTextColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
                        ttGoneDoublePRO.setTextColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
                        ttGoneSFav.setTextColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
                        ttGoneSFavPRO.setTextColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
                    }

                }
        } else {
            llGoneDouble.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
            if (isEnableDouble) {
                llWievDouble.setVisibility(View.VISIBLE);
                llainstall.setVisibility(View.GONE);
            } else {
                llWievDouble.setVisibility(View.GONE);
                llainstall.setVisibility(View.VISIBLE);
            }

        }


        // Both teaser rows open the store page of the app named by ConfigHelper.getPro.
        llGoneDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });

        llGoneSFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });


        // Stored double-wallpaper choice, default 0. This listener has no first-call filter, so
        // the initial report saves the same value again and schedules a restart.
        int posWall = prefHelper.getInt("double_auto_wallpaper", 0);

        spinner_wallpaper_double.setSelection(posWall);

        spinner_wallpaper_double.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new PrefHelper(SettingsAutoWallpaperActivity.this, "main").saveInt("double_auto_wallpaper", position);
                restartAutoWallpapers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Attached only after updateUI has checked one of the two service boxes, so restoring the
        // stored type does not save it again.
        mChGoogleService.setOnCheckedChangeListener(mChServiceListener);
        mChAlaramService.setOnCheckedChangeListener(mChServiceListener);

        ch_change_wall_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saves the flag, then switches the trigger. Unlock mode starts ScreenService,
                // greys the interval controls and stops the timer; leaving it stops the service,
                // re-enables the interval and starts the timer. This path does not read the master
                // switch, and setEnableControlls disables this checkbox while the switch is off.
                AutoWallpaperHelper.setUnlockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
                if (isChecked) {
                    Logger.write("AutoWall", "UnlockChangeWall TURN ON");
                    startService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    disableInterval();
                    AutoWall.stopAutoWall(SettingsAutoWallpaperActivity.this);
                } else {
                    Logger.write("AutoWall", "UnlockChangeWall TURN OFF");
                    stopService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    enabledInterval();
                    AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
                }
            }
        });

        ch_change_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only saves the lock-screen flag; nothing is restarted.
                AutoWallpaperHelper.setLockChangeWall(SettingsAutoWallpaperActivity.this,isChecked);
            }
        });

        // The stored set-wallpaper type from SettingsPref is used directly as the spinner
        // position.
        int type = SettingsPref.getSetWallType(SettingsAutoWallpaperActivity.this);
        mSpinnerSettingWall.setSelection(type);

        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SettingsPref.setSetWallType(SettingsAutoWallpaperActivity.this, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mTxtAutoChangeNotWorking.setTextColor(ContextCompat.getColor(this, R.color.white));

        // The sync spinner always gets its adapter. Its stored selection and listener are set only
        // when ConfigHelper shows auto-change; otherwise it starts at position 0 and choices are
        // not saved.
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        if (ConfigHelper.isShowAutoChange()) {
            int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);

            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The comparison is against the last saved value. This skips the callback
                    // from the initial setSelection.
                    if (SettingsHelper.getSyncFavMode(SettingsAutoWallpaperActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsAutoWallpaperActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    /**
     * Keeps the two service checkboxes mutually exclusive, with exactly one checked. Both
     * listeners are detached first so the setChecked call on the partner does not re-enter this
     * method, and they are reattached at the end. Unchecking a box checks the other one, so a tap
     * on the checked box moves the choice instead of leaving none: unchecking the alarm box checks
     * the Google box and saves type 0.
     */
    private CompoundButton.OnCheckedChangeListener mChServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            mChAlaramService.setOnCheckedChangeListener(null);
            mChGoogleService.setOnCheckedChangeListener(null);

            // service type: 1 - alarm service, 0 - google service
            if (compoundButton.getId() == mChAlaramService.getId()) {
                if (isChecked) {
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                    mChGoogleService.setChecked(false);
                } else {
                    mChGoogleService.setChecked(true);
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                }
            } else {
                if (isChecked) {
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                    mChAlaramService.setChecked(false);
                } else {
                    mChAlaramService.setChecked(true);
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                }
            }

            mChAlaramService.setOnCheckedChangeListener(mChServiceListener);
            mChGoogleService.setOnCheckedChangeListener(mChServiceListener);
        }
    };

    /**
     * Re-enables the interval seek bar and its labels when unlock mode is turned off.
     */
    private void enabledInterval() {
        // mTextColor is shared with the spinner adapters, so this also changes the colour of
        // spinner text on its next bind.
        mTextColor = ContextCompat.getColor(this, R.color.white);
        mSeekBarInterval.setEnabled(true);
        lbl_interval.setTextColor(mTextColor);
        mTxtIntervalCount.setTextColor(mTextColor);
        mTxtIntervalValue.setTextColor(mTextColor);

    }

    /**
     * Greys out and locks the interval seek bar in unlock mode, where the timer has been stopped.
     */
    private void disableInterval() {
        // This sets the disabled colour in mTextColor too, which spinner rows pick up on their
        // next bind.
        mTextColor = ContextCompat.getColor(this, R.color.disabled_dark);
        mSeekBarInterval.setEnabled(false);
        lbl_interval.setTextColor(mTextColor);
        mTxtIntervalCount.setTextColor(mTextColor);
        mTxtIntervalValue.setTextColor(mTextColor);

    }

    /**
     * Copies stored state into the views. It runs before any change listener is attached, so the
     * setChecked and setProgress calls here save nothing and restart nothing.
     */
    private void updateUI(AutoWallpaperDetails details) {
        boolean isEnable = mHelper.isEnabled(this);

        mChBxIsEnabledAuto.setChecked(isEnable);

        if (isEnable) {
            // The warning box follows the stored enabled state.
            mBoxWarning.setVisibility(View.VISIBLE);

        } else {
            mBoxWarning.setVisibility(View.GONE);
        }

        boolean unlockChangeWallpaper = AutoWallpaperHelper.getUnlockChangeWall(this);
        ch_change_wall_unlock.setChecked(unlockChangeWallpaper);

        boolean lockChangeWallpaper = AutoWallpaperHelper.getLockChangeWall(this);
        ch_change_lock.setChecked(lockChangeWallpaper)  ;

        // source: 0 - favorite, 1 - downloaded, 2 - custom folder
        if (details.getSource() == 1) {
            // A stored source outside 0 to 2 matches none of these branches and leaves the three
            // boxes as the layout defines them.
            mChBxAutoWallpaperDownloaded.setChecked(true);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 0) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(true);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 2) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(true);
        }

        // A saved folder is shown through updateCustomPath; otherwise the label falls back to the
        // external storage root.
        if (!TextUtils.isEmpty(details.getSourceDir())) {
            updateCustomPath(details.getSourceDir());
        } else {
            mDirPath.setText(mDefaultCustomFolder.getAbsolutePath());
        }

        // The label comes from the stored count and unit and the progress from the stored
        // position. The seek bar listener saves all three together.
        updateIntervalUI(new Interval(details.getCount(), details.getValue()));
        // initInterval has already set the maximum, so a stored position inside the table range is
        // kept rather than clamped.
        mSeekBarInterval.setProgress(details.getPosition());

        // Type 0 checks the Google box; any other value checks the alarm box.
        int type = AutoWallpaperHelper.getTypeOfService(this);
        if (type == 0) {
            mChGoogleService.setChecked(true);
            mChAlaramService.setChecked(false);
        } else {
            mChGoogleService.setChecked(false);
            mChAlaramService.setChecked(true);
        }
    }

    /**
     * Turns the three source checkboxes into a single choice. The tapped box's new state is
     * ignored and the tapped box is always left checked: tapping an already checked favourites box
     * unchecks it, this method runs, and it is checked again. Listeners are detached around the
     * setChecked calls so they do not recurse, and the source defaults to 0 (favourites).
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(null);

            int source = 0;

            if (compoundButton.getId() == R.id.ch_auto_wallpaper_favorite) {
                mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(false);
            } else if (compoundButton.getId() == R.id.ch_auto_wallpaper_downloaded) {
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(true);
                mChBxAutoWallpaperCustom.setChecked(false);

                source = 1;
            } else if (compoundButton.getId() == R.id.ch_auto_wallpaper_custom) {
                // Choosing custom opens the picker at once. The folder saved below comes from an
                // earlier pick, if any; the new choice is saved later by onActivityResult through
                // setSourceDir.
                openSelectManualFolder();
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(true);

                source = 2;
            }

            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

            // details is normally loaded in setup; a new instance is created only if it is
            // missing, so the save below has an object to write.
            if (details == null) {
                details = new AutoWallpaperDetails();
            }
            details.setSource(source);

            if (!TextUtils.isEmpty(mCustomFolder)) {
                details.setSourceDir(mCustomFolder);
            }

            details.save();

            isChangeAutoWallpaperSettings = true;

            restartAutoWallpapers();
        }
    };

    /**
     * Runs the deferred restart. It is created with the activity, on the main thread, so its
     * messages are handled there. It starts AutoWall only if the feature is still enabled when the
     * delay ends, so a restart queued just before switching off does nothing.
     */
    Handler mHandlerRestartAutoWallpapers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mHelper.isEnabled(SettingsAutoWallpaperActivity.this)) {
                logEnabled();
                AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
            }
        }
    };

    private void restartAutoWallpapers() {
        // Debounces restarts: any pending message 301 is dropped and a new one is posted five
        // seconds ahead. Example: ten seek bar steps within two seconds leave one message, and
        // AutoWall starts five seconds after the last step.
        mHandlerRestartAutoWallpapers.removeMessages(301);
        mHandlerRestartAutoWallpapers.sendEmptyMessageDelayed(301, 5000L);
    }

    private void logEnabled() {
        // Builds the log line from details: source 1 is logged as downloaded, 2 as custom with its
        // folder, and any other value as favourite, followed by the interval's text.
        Interval interval = new Interval(details.getCount(), details.getValue());
        String msg = "enabled from: ";
        if (1 == details.getSource()) {
            msg += "downloaded";
        } else if (2 == details.getSource()) {
            msg += "custom ( " + details.getSourceDir() + " )";
        } else {
            msg += "favorite";
        }
        msg += " time every: " + interval.toString();
        Logger.write("AutoWall", msg);
    }

    private void updateIntervalUI(Interval item) {
        // value: 0 - minutes, 1 - hours, 2 - days
        int value = 0;
        // A null item falls back to 5 minutes.
        int count = DEFAULT_COUNT;
        if (item != null) {
            value = item.getValue();
            count = item.getCount();
        }

        // A stored count of 0 is also shown as 5. Example: Interval(3, 1) shows 3 and the hour
        // plural form for 3, while a unit outside 0 to 2 leaves the unit text empty.
        if (count == 0) {
            count = DEFAULT_COUNT;
        }
        mTxtIntervalCount.setText(String.valueOf(count));
        String text = "";
        if (value == 0) {
            text = getResources().getQuantityString(R.plurals.interval_minute, count);
        } else if (value == 1) {
            text = getResources().getQuantityString(R.plurals.interval_hour, count);
        } else if (value == 2) {
            text = getResources().getQuantityString(R.plurals.interval_day, count);
        }
        mTxtIntervalValue.setText(text);
    }

    private void initInterval() {
        // Clearing first keeps a repeated call from appending a second copy of the table.
        mListInterval.clear();

        // The table runs in ascending order: indices 0 to 3 are 1 to 4 minutes, 4 to 14 are 5 to
        // 55 minutes in steps of 5, 15 to 37 are 1 to 23 hours, and 38 to 67 are 1 to 30 days, 68
        // entries in all.
        for (int count = 1; count < 5; count++) {
            mListInterval.add(new Interval(count, 0));
        }

        for (int count = 5; count < 60; count+=5) {
            mListInterval.add(new Interval(count, 0));
        }

        for (int count = 1; count < 24; count++) {
            mListInterval.add(new Interval(count, 1));
        }

        for (int count = 1; count <= 30; count++) {
            mListInterval.add(new Interval(count, 2));
        }

        // Must run before updateUI sets the stored progress, so that the progress is checked
        // against this maximum.
        mSeekBarInterval.setMax(mListInterval.size());
    }

    /**
     * For document-tree folders a readable path is shown: when FHelper.parse returns a DocFIle its
     * formatted full path is used, otherwise the raw string. An empty or null path leaves the
     * label unchanged.
     */
    private void updateCustomPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            IFile file = FHelper.parse(path);
            if (file instanceof DocFIle) {
                String sdCard = ((DocFIle) file).getFormattedFullPath();
                mDirPath.setText(sdCard);
            } else {
                mDirPath.setText(path);
            }
        }
    }

    /**
     * Saves the folder immediately; the source number itself is set by the checkbox listener.
     */
    public void setSourceDir(String sourceDir) {
        if (details == null) {
            details = new AutoWallpaperDetails();
        }
        details.setSourceDir(sourceDir);
        details.save();
    }

    /**
     * ArrayAdapter whose rows take mTextColor at bind time, so calling notifyDataSetChanged after
     * changing mTextColor recolours a spinner already on screen. The master switch test applies
     * the same styling in both branches, so only mTextColor decides the colour.
     */
    private class CSpinnerAdapter extends ArrayAdapter<String> {
        public CSpinnerAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView text1 = view.findViewById(android.R.id.text1);

            // mTextColor is read each time a row is bound. Callers change mTextColor first and then
            // call notifyDataSetChanged so the spinner text is recoloured.
            if (mChBxIsEnabledAuto.isChecked()) {
                text1.setTextColor(mTextColor);
                // setTextSize with a plain float uses scaled pixels, so rows render at 14sp.
                text1.setTextSize(14);
            } else {
                text1.setTextColor(mTextColor);
                text1.setTextSize(14);
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown row is cast straight to TextView; every instance here uses the platform
            // dropdown item layout, whose root is a text view.
            View mView = super.getDropDownView(position, convertView, parent);

            if (mChBxIsEnabledAuto.isChecked()) {
                ((TextView) mView).setTextColor(mTextColor);
            } else {
                ((TextView) mView).setTextColor(mTextColor);
            }

            return mView;
        }
    }

    /**
     * Active colour, used by enableParameters and for the interval labels outside unlock mode.
     */
    public int getEnableColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    /**
     * Disabled colour, used by disableParameters and for the interval labels in unlock mode.
     */
    public int getDisableColor() {
        return ContextCompat.getColor(this, R.color.disabled_dark);
    }

    /**
     * Activates the dependent controls: enables them, tints the checkboxes and labels, filters the
     * spinner backgrounds with the active colour, rebinds all five adapters and switches the
     * dividers to the active colour. setEnableControlls still keeps the seek bar off in unlock
     * mode.
     */
    private void enableParameters() {

        // mTextColor must be updated before the adapters are notified below, because they read it
        // while rebinding.
        mTextColor = getEnableColor();

        setEnableControlls(true);
        changeColorForControlls(true,mTextColor);

        // SRC_ATOP paints the colour over the opaque pixels of each spinner's background drawable.
        mSpOrderChangeWallpaper.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);

        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();

        divider1.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_active));
        divider2.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_active));
        divider3.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_active));
        dividerD.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_active));
        dividerT.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_active));

    }

    /**
     * Counterpart of enableParameters using the disabled colour; runs at start when auto-change is
     * off and each time the master switch is turned off.
     */
    private void disableParameters() {

        // The disabled colour in mTextColor is what the adapters read when they rebind.
        mTextColor = getDisableColor();

        changeColorForControlls(false,mTextColor);

        setEnableControlls(false);

        mSpOrderChangeWallpaper.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);

        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();

        divider1.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
        divider2.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
        divider3.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
        dividerD.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));
        dividerT.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_autowall_divider_inactive));

    }

    /**
     * Tints every checkbox and label with the given colour. The interval labels follow their own
     * rule: when enabling in unlock mode they take the disabled colour, because the seek bar stays
     * off; in every other case they end up in the given colour.
     */
    private void changeColorForControlls(boolean isEnable, int color) {

        DrawableHelper.setTint(mChBxAutoWallpaperFavorite, color);
        DrawableHelper.setTint(mChBxAutoWallpaperDownloaded, color);
        DrawableHelper.setTint(mChBxAutoWallpaperCustom, color);
        DrawableHelper.setTint(ch_change_wall_unlock, color);
        DrawableHelper.setTint(ch_change_lock, color);
        DrawableHelper.setTint(mChGoogleService, color);
        DrawableHelper.setTint(mChAlaramService, color);

        lbl_favorite_folder.setTextColor(color);
        lbl_downloaded_folder.setTextColor(color);
        lbl_choose_folder.setTextColor(color);
        mDirPath.setTextColor(color);
        lbl_order_change_wallpaper.setTextColor(color);
        lbl_order_double_wallpaper.setTextColor(color);
        lbl_ch_double_wallpaper.setTextColor(color);
        lbl_install.setTextColor(color);
        lbl_setting_wall.setTextColor(color);
        lbl_download_fav.setTextColor(color);
        lbl_optimized.setTextColor(color);
        lbl_standart.setTextColor(color);
        lbl_service.setTextColor(color);
        lbl_change_wall_unlock.setTextColor(color);
        lbl_change_lock.setTextColor(color);

        // Combined with the next block, the result is the disabled colour when enabling in unlock
        // mode, and color in every other case.
        if (!isEnable || !AutoWallpaperHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this)) {
            lbl_interval.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

        if (isEnable) {
            if (AutoWallpaperHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this)) {
                int colorInterval = getDisableColor();
                lbl_interval.setTextColor(colorInterval);
                mTxtIntervalCount.setTextColor(colorInterval);
                mTxtIntervalValue.setTextColor(colorInterval);
            } else {
                int colorInterval = getEnableColor();
                lbl_interval.setTextColor(colorInterval);
                mTxtIntervalCount.setTextColor(colorInterval);
                mTxtIntervalValue.setTextColor(colorInterval);
            }

        } else {
            lbl_interval.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

    }

    /**
     * Enables or disables all the dependent controls together. The master switch is not touched,
     * so it stays usable, and the seek bar is enabled only when the master switch is on and unlock
     * mode is off.
     */
    private void setEnableControlls(boolean isEnable) {
        mChBxAutoWallpaperFavorite.setEnabled(isEnable);
        mChBxAutoWallpaperDownloaded.setEnabled(isEnable);
        mChBxIsEnabledDouble.setEnabled(isEnable);
        mChBxAutoWallpaperCustom.setEnabled(isEnable);
        mSpOrderChangeWallpaper.setEnabled(isEnable);
        mSpInstall.setEnabled(isEnable);
        spinner_wallpaper_double.setEnabled(isEnable);
        mLLChooseFolder.setEnabled(isEnable);
        mSpinnerSettingWall.setEnabled(isEnable);
        mSpinnerSyncFav.setEnabled(isEnable);
        mChGoogleService.setEnabled(isEnable);
        mChAlaramService.setEnabled(isEnable);

        if (isEnable) {
            if (AutoWallpaperHelper.getUnlockChangeWall(this)) {
                mSeekBarInterval.setEnabled(false);
            } else {
                mSeekBarInterval.setEnabled(true);
            }
        } else {
            mSeekBarInterval.setEnabled(false);
        }

        ch_change_wall_unlock.setEnabled(isEnable);
        ch_change_lock.setEnabled(isEnable);
    }

    /**
     * Shows WarningWallDialogFragment under the tag dialog. A public method that takes a View is
     * the form Android requires for handlers named in a layout's onClick attribute.
     */
    public void onWarningBoxAutoWall(View view) {

        WarningWallDialogFragment dialog = new WarningWallDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

}
