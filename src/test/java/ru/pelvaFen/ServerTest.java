package ru.pelvaFen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.stub.ApiServer;
import ru.pelvaFen.utils.Constants;

/**
 * Starts the API stand-in on 127.0.0.1 and points the app's URL fields at it.
 */
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, 250);
        pointAt(server.url());
        // each test has an application of its own: a Picasso of an earlier one is left behind
        Field picasso = PicassoHelper.class.getDeclaredField("mPicasso");
        picasso.setAccessible(true);
        picasso.set(PicassoHelper.getInstance(), null);
        // the app's start queues its cache loads and a check of the download folder
        drainTasks();
        drainTasks();
    }

    /** Waits until the background tasks queued so far have finished. */
    public static void drainTasks() throws InterruptedException {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void pointAt(String url) {
        HttpHelper.BASE_URL = url;
        Constants.IMAGE_DOWN_URL = url + "/app/api.php";
        Constants.PREVIEW_BIG_VERTICAL_URL = url + "/800/%s.jpg";
        Constants.PREVIEW_BIG_VERTICAL_URL_1400 = url + "/1400/%s.jpg";
        Constants.PREVIEW_BIG_VERTICAL_URL_1500 = url + "/1500/%s.jpg";
        Constants.PREVIEW_BIG_VERTICAL_URL_1800 = url + "/1800/%s.jpg";
        Constants.PREVIEW_BIG_HORIZONTAL_URL = url + "/thumb/%s.jpg";
        Constants.PREVIEW_BIG_TABLET_URL = url + "/1000/%s.jpg";
        Constants.PREVIEW_450_URL = url + "/%d/%s.jpg";
        Constants.PREVIEW_150_URL = url + "/%d/%s.jpg";
        Constants.PREVIEW_300_URL = url + "/%d/%s.jpg";
        Constants.PREVIEW_200_URL = url + "/%d/%s.jpg";
    }

    /** A finger drawn down the layout from its top. */
    public static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        int[] ys = {50, 70, 200, 600, 900};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the spinner's view animation ends only when drawn on a screen: end it as a frame would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((Animation.AnimationListener) listener.get(layout)).onAnimationEnd(null);
    }

    /**
     * Runs the main looper until the condition holds (10 s at most); the clock moves on, so that
     * delayed messages of other threads come due too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
