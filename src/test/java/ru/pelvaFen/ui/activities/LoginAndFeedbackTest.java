/*
 * Tests of registration, login, password recovery, the favourite sync after login, and feedback,
 * all run against the local server. openFromMain builds a main activity, clicks a menu item,
 * checks which activity the click started and builds that activity from the same intent. Text is
 * entered with type, and field errors are read from their TextInputLayout. Jobs the app schedules
 * are run with runJob through the job library's own execution path, instead of waiting for the
 * system scheduler.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.utils.Logger;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

@RunWith(RobolectricTestRunner.class)
public class LoginAndFeedbackTest extends ServerTest {

    final Context context = RuntimeEnvironment.getApplication();

    <T extends Activity> T openFromMain(int menuItem, Class<T> type) {
        // A fresh main activity is built on each call, and its menu click is checked to start
        // exactly the expected class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so any extras the main screen set are carried over.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * setText fires the field's text watchers, which is why the email error appears below without
     * pressing login.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Null when the layout shows no error.
     */
    static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    /** Runs the periodic jobs of the tag, or those scheduled for now, as the job library would. */
    public static void runJob(String tag, boolean periodic) {
        // periodic=false selects one-off requests such as the one FavoriteJob.start schedules;
        // periodic=true selects the repeating ones.
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            if (request.isPeriodic() != periodic) continue;
            // Each matching request runs through JobProxy.Common with the test application, the
            // same path the library takes when a job is due.
            new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), request.getJobId())
                    .executeJobRequest(request, null);
        }
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = openFromMain(R.id.action_login, LoginActivity.class);
        // Click handlers are called directly, with null passed for the view.
        login.onRegister(null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.et_name, "Ann");
        type(register, R.id.et_email, "ann@mail.example");
        type(register, R.id.et_pass, "secret");
        register.onRegisterAccount(null);
        // Registration goes through the server in the background, so the test waits until the
        // activity finishes.
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("Ann", FonApplication.getInstance().getCurrentUser().getName());
        // Registration's result is passed back to the login screen, which finishes when it
        // receives it.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());

        // logged out, then in again
        context.getSharedPreferences("main", Context.MODE_PRIVATE).edit().remove("user_email").commit();
        // With the stored email removed, a new login screen starts as if logged out.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, "ann@mail.example");
        type(login, R.id.et_pass, "secret");
        login.onLogin(null);
        // Login is asynchronous; finishing marks that the server's answer has been handled.
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.toast_logged), ShadowToast.getTextOfLatestToast());
        // Each account is stored as an array of name, password and key, as the puts below show, so
        // index 2 is the key.
        String key = server.accounts.get("ann@mail.example")[2];
        assertEquals(key, FonApplication.getInstance().getCurrentUser().getAuch());
        // A successful login schedules the favourite sync job.
        assertFalse(JobManager.instance().getAllJobRequestsForTag(FavoriteJob.TAG).isEmpty());

        // the next request carries the account
        LikeHelper.like(context, ru.pelvaFen.db.FavoritesAndDownloadsTest.img("1040"));
        drainTasks();
        // The like request is the last one the server recorded, and it must carry the account key
        // as "auch".
        Map<String, String> last = server.requests.get(server.requests.size() - 1);
        assertEquals(key, last.get("auch"));
        // After login, favourites are stored under the account rather than the device id.
        assertTrue(server.favorites.get("ann@mail.example").contains("1040"));
    }

    @Test
    public void refusedLoginShowsTheServersErrorsAndAnInvalidEmailSendsNothing() throws Exception {
        // An account whose password is "right", so the login below with "wrong" is refused.
        server.accounts.put("bob@mail.example", new String[]{"Bob", "right", "k1"});
        LoginActivity login = openFromMain(R.id.action_login, LoginActivity.class);
        type(login, R.id.et_email, "bob@mail.example");
        type(login, R.id.et_pass, "wrong");
        login.onLogin(null);
        // The toast shows the server's general message and the password field shows its specific
        // error.
        waitFor(() -> "Wrong email or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Wrong password", error(login, R.id.et_pass_input_layout).toString());
        assertNull(FonApplication.getInstance().getCurrentUser());

        // The request count is saved so the test can prove that the invalid email sends nothing.
        int requests = server.requests.size();
        type(login, R.id.et_email, "bob-at-mail");
        // checked as it is typed
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.et_email_input_layout).toString());
        login.onLogin(null);
        drainTasks();
        // An unchanged count shows that login was stopped before any request was made.
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void recoveryShowsTheServersMessage() throws Exception {
        server.accounts.put("bob@mail.example", new String[]{"Bob", "right", "k1"});
        LoginActivity login = openFromMain(R.id.action_login, LoginActivity.class);
        login.onForgotPassword(null);
        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.et_email, "bob@mail.example");
        forgot.onRecover(null);
        // The server's recovery message is shown as the toast text.
        waitFor(() -> "The password was sent to bob@mail.example".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void afterLoginTheAccountsFavoritesAreLikedHere() throws Exception {
        server.accounts.put("bob@mail.example", new String[]{"Bob", "right", "k1"});
        // Favourites the account already has on the server before this device logs in.
        server.favorites.put("bob@mail.example", new ConcurrentSkipListSet<>(Arrays.asList("1050", "1060")));
        // a like made on this device before login
        LikeHelper.like(context, ru.pelvaFen.db.FavoritesAndDownloadsTest.img("1070"));
        drainTasks();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, "bob@mail.example");
        type(login, R.id.et_pass, "right");
        login.onLogin(null);
        waitFor(login::isFinishing);
        // Runs the one-off sync that login scheduled, instead of waiting for the scheduler.
        runJob(FavoriteJob.TAG, false);
        drainTasks();

        // The like made before login was pushed to the account.
        assertTrue(server.favorites.get("bob@mail.example").contains("1070"));
        for (String sid : new String[]{"1050", "1060", "1070"}) {
            ImgObj row = ru.pelvaFen.db.FavoritesAndDownloadsTest.row(sid);
            assertTrue(sid, row.is_liked());
            // Status 1 means the server has confirmed the like, whether the row was pushed from
            // here or pulled from the account.
            assertEquals(1, row.like_sync_status);
            assertEquals("bob@mail.example", row.getUser());
            // Checks LikeHelper's cache as well as the database rows.
            assertTrue(LikeHelper.isLiked(sid));
        }
    }

    @Test
    public void feedbackWithAndWithoutTheLogAndAnEmptyMessage() throws Exception {
        FeedbackActivity feedback = openFromMain(R.id.action_feedback, FeedbackActivity.class);
        // The log option stays hidden until logging is turned on.
        assertEquals(View.GONE, feedback.findViewById(R.id.box_send_log).getVisibility());
        feedback.findViewById(R.id.btn_send).performClick();
        // An empty message only shows a toast; no feedback reaches the server.
        assertEquals(feedback.getString(R.string.error_input_message), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_msg, "Nice app");
        feedback.findViewById(R.id.btn_send).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("Nice app", server.feedback.get(0).get("text"));
        // The app's version name is sent under "vers".
        assertEquals("5.7.7", server.feedback.get(0).get("vers"));
        // Without the option ticked, no "log" field is sent.
        assertFalse(server.feedback.get(0).containsKey("log"));

        // the switch turns the log on; what is written then can go along
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // This click turns logging on; a new activity is built after the write so that it shows
        // the log box when created.
        feedback.findViewById(R.id.ch_is_track_log).performClick();
        Logger.write("test", "something happened");
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.box_send_log).getVisibility());
        feedback.<CheckBox>findViewById(R.id.ch_is_send_log).setChecked(true);
        type(feedback, R.id.et_msg, "See the log");
        feedback.findViewById(R.id.btn_send).performClick();
        waitFor(feedback::isFinishing);
        assertTrue(server.feedback.get(1).get("log").contains("something happened"));
        // The log file is removed once it has been sent.
        assertFalse(Logger.getFile(context).exists());
    }
}
