/*
 * Base class for the Robolectric tests, which run the app's screens against a RestApiServer
 * started fresh for each test. Before each test, startServer starts the server, writes its url to
 * the default shared preferences under "LocalApiUrl" and seeds one organisation. It also clears
 * AppController's static header and logged-on flag, so every test starts signed out. stopServer
 * shuts the server after the test. The static helpers start screens, run the main looper until a
 * condition holds, read the next started activity or the latest dialog, and act on views by id;
 * signIn combines account, prefs and these helpers to log in through LoginActivity.
 */
package velsalio.icrea.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import restapi.RestApiServer;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientWebModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs the app in Robolectric against the REST API stand-in, which the "LocalApiUrl" setting
 * points at, as SettingsActivity saves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Shared by the organisation seeding, the account that account() creates and the sign-in;
     * signIn stores ORG_CODE as "OrganisationCode", so the login targets the organisation seeded
     * in startServer.
     */
    static final String ORG_CODE = "CLINIC1";
    static final String EMAIL = "ann@clinic.test";
    static final String PASSWORD = "secret1";

    /**
     * Reassigned by tests that restart the server through serve(), so that stopServer shuts the
     * one that is running.
     */
    RestApiServer server;

    @Before
    public void startServer() throws Exception {
        server = serve();
        server.addOrganisation(ORG_CODE, "Riverside Clinic", 5);
        // These AppController fields are static, so they are reset here to give each test an empty
        // header and a signed-out state.
        AppController.header = "";
        AppController.isUserLoggedOn = false;
    }

    /** A new stand-in, set as the app's "LocalApiUrl". */
    static RestApiServer serve() throws java.io.IOException {
        RestApiServer fresh = new RestApiServer();
        // commit() writes synchronously, so the url is in place before any screen or request reads
        // "LocalApiUrl".
        prefs().putString("LocalApiUrl", fresh.url()).commit();
        return fresh;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call returns a new editor, and nothing is stored until the caller commits it.
     */
    static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static String pref(String key) {
        // Returns null when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lets the main looper and the app's background calls run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds with a 20 ms sleep in each, which is about ten seconds plus idle
        // time before the timeout. Each round first idles the main looper, so results that
        // background threads posted to it are handled before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeps on the test thread so that the app's background threads, which the looper
            // idle does not drive, can make progress.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward by the given seconds and runs delayed tasks
        // that fall due in that span; idleFor(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen the app started, checked to be the expected one. */
    static Intent next(Class<?> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call uses up
        // one start and the next call sees the following one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent waitForNext(final Class<?> expected) throws Exception {
        // A list is used because the anonymous Callable cannot assign a local variable; it keeps
        // the first intent taken off the queue.
        final List<Intent> started = new ArrayList<Intent>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null) {
                    started.add(intent);
                }
                return !started.isEmpty();
            }
        });
        // Only the first start seen is checked; starts queued after it stay for later next()
        // calls.
        assertEquals(expected.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    static AlertDialog dialog() {
        // Null if the app has not built any AlertDialog yet.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses the latest dialog's OK button. */
    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so that work the button's handler posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Waits for a shown dialog whose message holds the text. */
    static AlertDialog waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = dialog();
                // Requires isShowing, so an earlier dismissed dialog with the same text does not
                // count; the null check covers dialogs that have no message.
                return d != null && d.isShowing() && shadowOf(d).getMessage() != null
                        && shadowOf(d).getMessage().toString().contains(text);
            }
        });
        return dialog();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int view) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the view is wired.
        assertTrue(screen.findViewById(view).performClick());
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static CharSequence error(Activity screen, int field) {
        // Returns the text set through setError, or null when the field has no error.
        return ((TextView) screen.findViewById(field)).getError();
    }

    static boolean shown(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** An account on the server, made the way RegistrationActivity makes one. */
    static ClientWebModel account(String email, String password) {
        // The field names, including "organaizationId", are the keys this request sends to the
        // AccountUser endpoint.
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("FirstName", "Ann"));
        args.add(new BasicNameValuePair("LastName", "Lee"));
        args.add(new BasicNameValuePair("Password", password));
        args.add(new BasicNameValuePair("Email", email));
        args.add(new BasicNameValuePair("PhoneNumber", "5550100"));
        args.add(new BasicNameValuePair("organaizationId", ORG_CODE));
        // Posts to the url that AppController.getRestApiUrl builds from "LocalApiUrl" and parses
        // the reply into ClientWebModel, whose ProviderId later tests read.
        return new JSONHttpClient().PostParams(AppController.getRestApiUrl() + "AccountUser", args, ClientWebModel.class);
    }

    /** Signs in on LoginActivity online, as a provider of the seeded organisation. */
    ClientWebModel signIn(Intent intent) throws Exception {
        // The account is created before the login screen starts, so the sign-in finds it on the
        // server.
        ClientWebModel provider = account(EMAIL, PASSWORD);
        prefs().putString("OrganisationCode", ORG_CODE).commit();
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.email, EMAIL);
        type(login, R.id.txtPassword, PASSWORD);
        click(login, R.id.btnSignIn);
        // Advances the main looper by eleven seconds, which runs any delayed work that the sign-in
        // click posted.
        idleFor(11);
        return provider;
    }

    ClientWebModel signIn() throws Exception {
        ClientWebModel provider = signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Only this overload waits for OnlineHomeActivity; the Intent overload leaves the caller
        // to check which screen comes next.
        waitForNext(OnlineHomeActivity.class);
        return provider;
    }
}
