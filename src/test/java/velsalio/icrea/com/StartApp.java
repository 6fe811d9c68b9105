package velsalio.icrea.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import restapi.RestApiServer;

/**
 * The README's start command: the REST API stand-in with a small seed, then the launcher screen
 * as the device would start it, and the screen it reaches with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        RestApiServer server = new RestApiServer();
        server.addOrganisation("CLINIC1", "Riverside Clinic", 5);
        // commit writes synchronously, so the URL is stored before the launcher activity below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LocalApiUrl", server.url()).commit();
        System.out.println("REST API stand-in at " + server.url());

        Activity launcher = Robolectric.buildActivity(splash.class).setup().get();
        // Advances the main looper's clock two seconds so work the launcher posted with a delay
        // runs and its start of the next activity gets recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> reached = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the intent the launcher sent, so that screen receives the same extras.
        Activity screen = Robolectric.buildActivity(reached, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Depth-first walk that skips a hidden view with all its children. A TextView (buttons and
     * edit fields included) prints its text, or its hint in brackets when empty: an empty field
     * hinting Email prints "[Email]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
