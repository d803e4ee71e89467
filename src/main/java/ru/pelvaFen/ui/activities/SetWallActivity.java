package ru.pelvaFen.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * Sets a wallpaper on a phone: the part of the image that fills the screen, from the crop offset.
 */
public class SetWallActivity extends BaseActivity {
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_IS_NEW = "is_new";

    Bitmap mBitmap;

    /**
     * crop: the left edge of the part to set, in image pixels; isNew: the file was downloaded just
     * for this, so it goes once set unless files are kept.
     */
    public static void open(Activity activity, Uri image, int crop, boolean isNew) {
        activity.startActivity(new Intent(activity, SetWallActivity.class).putExtra(EXTRA_URI, image)
                .putExtra(EXTRA_CROP, crop).putExtra(EXTRA_IS_NEW, isNew));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wall);
        final Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        final Point screen = DisplayUtils.getRealDisplaySize(this);
        // whole, so the crop offset stays in the image's own pixels
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            mBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBitmap == null) {
            Toast.makeText(this, R.string.general_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mBitmap);
        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WallpaperHelper.setBitmap(SetWallActivity.this, crop(mBitmap, getIntent().getIntExtra(EXTRA_CROP, 0), screen), 0);
                    if (getIntent().getBooleanExtra(EXTRA_IS_NEW, false) && !SettingsHelper.isSaveFile(SetWallActivity.this)
                            && "file".equals(uri.getScheme())) {
                        new File(uri.getPath()).delete();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SetWallActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The full-height part with the screen's proportions, from x = crop. */
    static Bitmap crop(Bitmap bitmap, int crop, Point screen) {
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * screen.x / screen.y);
        int x = Math.max(0, Math.min(crop, bitmap.getWidth() - width));
        return Bitmap.createBitmap(bitmap, x, 0, width, bitmap.getHeight());
    }
}
