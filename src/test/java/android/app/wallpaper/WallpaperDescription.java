package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18's WallpaperManager shadow names this API 36 type, which
 * the SDK 35 android-all jar lacks; without it WallpaperManager can't load under SDK 35.
 */
public final class WallpaperDescription {
}
