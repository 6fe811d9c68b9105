/*
 * Checks the information screens and the provider drop-down rows. The tests open the about screen
 * from the home grid, make sure the feedback form refuses an empty message and sends a filled one
 * as a mail intent, and check the web viewer's loaded address. They also check that
 * DropProviderAdapter binds and reuses its rows. Each test starts its screen through
 * AppTestSupport.start and reads results from Robolectric shadows; none of them sends requests to
 * the server the base class starts.
 */
package velsalio.icrea.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import velsalio.icrea.com.Adapter.DropDownAdapters.DropProviderAdapter;
import velsalio.icrea.com.model.DropProviderModel;

/** Jobs 29 to 32: references, feedback, our website, provider rows. */
public class InfoJobsTest extends AppTestSupport {

    @Test
    public void referencesShowNameVersionAndReferences() {
        HomeScreenActivity home = start(HomeScreenActivity.class);
        ((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 2, 2);
        // Grid position 2 starts AboutUs; the intent taken by next() is used to start the screen,
        // as the app's own start would.
        AboutUs about = start(AboutUs.class, next(AboutUs.class));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.txtAppName));
        assertEquals("Version 1.0", text(about, R.id.txtVersion));
        ArrayList<View> shown = new ArrayList<View>();
        // Searches the whole window for the text "Swede score", so the references view is found
        // without its id; the first match must be that view.
        about.getWindow().getDecorView().findViewsWithText(shown, "Swede score", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(about.getString(R.string.references_text), ((TextView) shown.get(0)).getText().toString());
    }

    @Test
    public void feedbackGoesToTheMailAppAndEmptyIsRefused() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        click(feedback, R.id.btnSend);
        // With the field empty, the error is set and no activity starts; the null check confirms
        // that nothing was queued.
        assertEquals(feedback.getString(R.string.error_field_required), error(feedback, R.id.txtFeedback).toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(feedback, R.id.txtFeedback, "The sync tile should show the date of the last sync.");
        click(feedback, R.id.btnSend);
        // The filled form starts an ACTION_SENDTO intent with mailto data, carrying the typed text
        // as EXTRA_TEXT.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("The sync tile should show the date of the last sync.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The screen finishes itself once it has handed the message to the mail app.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void ourWebsiteLoadsTheSiteAddress() {
        WebViewer viewer = start(WebViewer.class);
        WebView web = (WebView) viewer.findViewById(R.id.webView);
        assertEquals(viewer.getString(R.string.website_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void providerRowsShowIdAndNameInTheBundledFont() {
        HomeScreenActivity screen = start(HomeScreenActivity.class);
        DropProviderAdapter adapter = new DropProviderAdapter(screen, Arrays.asList(
                new DropProviderModel("Dr Ann Lee", "P-7", false), new DropProviderModel("Dr Ben Ray", "P-9", true)));
        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(1, null, null);
        assertEquals("P-9", ((TextView) row.findViewById(R.id.providerId)).getText().toString());
        TextView name = (TextView) row.findViewById(R.id.providerName);
        assertEquals("Dr Ben Ray", name.getText().toString());
        assertNotNull(name.getTypeface());
        // With the bundled font loaded from assets, the shadow's family name records the asset
        // path "fonts/dinold.ttf".
        assertEquals("fonts/dinold.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
        // Passing the row back as convertView must rebind that same view with position 0's data,
        // so assertSame checks that nothing new was inflated.
        View recycled = adapter.getView(0, row, null);
        assertEquals("P-7", ((TextView) recycled.findViewById(R.id.providerId)).getText().toString());
        assertSame(row, recycled);
    }
}
