/*
 * Robolectric tests for the account flows. They are driven through AppTestSupport helpers such as
 * start, click, type, next and waitForDialog, against a test server whose address can be switched
 * through the LocalApiUrl preference. Each test opens screens, types into their fields and presses
 * buttons. It then checks dialogs, field errors, stored preferences, local database rows and which
 * activity was started next. offline clears the active network so Utility.CheckInternetStatus
 * reports no connection, and storeClient puts a client row into DatabaseHelper without the server.
 */
package velsalio.icrea.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import velsalio.icrea.com.Others.Eula;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientDataModel;
import velsalio.icrea.com.model.ClientWebModel;

/** Jobs 1 to 9: launch, activation, licence, sign in, registration, forgot password, welcome, settings, user guide. */
public class AccountJobsTest extends AppTestSupport {

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Utility.CheckInternetStatus return false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void storeClient(String email, String password) {
        ClientDataModel client = new ClientDataModel();
        client.ClientName = "Ann";
        client.Email = email;
        client.Password = password;
        client.OrgnCode = ORG_CODE;
        client.OrgnName = "Riverside Clinic";
        // Writes straight to the local database, so the stored-client paths can be tested without
        // registering through the server.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).CreateClient(client, 7);
    }


    @Test
    public void splashRoutesByWhatIsStored() {
        start(splash.class);
        idleFor(1);
        // One second in, splash has not routed yet. With nothing stored, the next second sends it
        // to activationCode.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idleFor(1);
        next(activationCode.class);

        // With an activation code stored but no client, splash passes that code on to the licence
        // screen.
        prefs().putString("Activation_Code", ORG_CODE).commit();
        start(splash.class);
        idleFor(2);
        assertEquals(ORG_CODE, next(Eula.class).getStringExtra("Activation_Code"));

        // Left and back within the two seconds: the one routing still picks sign-in.
        storeClient(EMAIL, PASSWORD);
        ActivityController<splash> launch = Robolectric.buildActivity(splash.class).setup();
        idleFor(1);
        launch.pause().stop().restart().resume();
        idleFor(2);
        next(LoginActivity.class);
        // Exactly one LoginActivity start is allowed; any second queued start fails this check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // By the time sign-in opens, the stored client's email and name are in the LoginUserName
        // and ExamineerName preferences.
        assertEquals(EMAIL, pref("LoginUserName"));
        assertEquals("Ann", pref("ExamineerName"));
    }

    @Test
    public void activationChecksTheCodeOnTheServer() throws Exception {
        activationCode screen = start(activationCode.class);
        click(screen, R.id.BtnSubmit);
        // Submitting an empty code shows a dialog asking for one.
        assertTrue(dialogMessage().contains("Please enter your activation code"));

        type(screen, R.id.TxtActivationCode, "NO SUCH");
        click(screen, R.id.BtnSubmit);
        waitForDialog(screen.getString(R.string.strInvalidActivationCode));
        ok();
        // A rejected code clears the field and stores no Activation_Code preference.
        assertEquals("", text(screen, R.id.TxtActivationCode));
        assertNull(pref("Activation_Code"));

        type(screen, R.id.TxtActivationCode, ORG_CODE);
        click(screen, R.id.BtnSubmit);
        waitForDialog(screen.getString(R.string.strActivationSucessful));
        ok();
        Intent eula = next(Eula.class);
        assertEquals(ORG_CODE, eula.getStringExtra("Activation_Code"));
        assertEquals(5, eula.getIntExtra("NoOfLicenses", 0));
        assertEquals(ORG_CODE, pref("Activation_Code"));

        // A page that is not the API's JSON, such as a network's sign-in page, is no answer.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path on this loopback server answers 200 with HTML. The status alone is fine, so
        // only the body marks the reply as unusable.
        page.createContext("/", exchange -> {
            byte[] html = "<html>Sign in to this network</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        // Port 0 let the system pick a free port. It is read back here to build the API address
        // the activation screen will call.
        prefs().putString("LocalApiUrl", "http://127.0.0.1:" + page.getAddress().getPort() + "/api/").commit();
        screen = start(activationCode.class);
        type(screen, R.id.TxtActivationCode, ORG_CODE);
        click(screen, R.id.BtnSubmit);
        waitForDialog(screen.getString(R.string.strSomeProblemWithInternt));
        // stop(0) closes the server at once without waiting for open exchanges.
        page.stop(0);
    }

    @Test
    public void licenceOkGoesToLoginCancelAndBackClose() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Eula.class).putExtra("Activation_Code", ORG_CODE);
        Eula eula = start(Eula.class, intent);
        assertTrue(text(eula, R.id.TextView01).contains("SOFTWARE LICENSE AGREEMENT"));
        assertTrue(text(eula, R.id.txtTitle).endsWith(eula.getString(R.string.app_name)));
        // Accepting passes the activation code on to sign-in and finishes the licence screen.
        click(eula, R.id.Button01);
        assertEquals(ORG_CODE, next(LoginActivity.class).getStringExtra("Activation_Code"));
        assertTrue(eula.isFinishing());

        eula = start(Eula.class, intent);
        click(eula, R.id.Button02);
        assertTrue(eula.isFinishing());
        eula = start(Eula.class, intent);
        eula.onBackPressed();
        assertTrue(eula.isFinishing());
        // Neither cancel nor back starts another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signInOnlineStoresTokenAndClient() throws Exception {
        ClientWebModel provider = signIn();
        assertEquals(String.valueOf(provider.ProviderId), pref("LoginUserId"));
        assertFalse(pref("Token").isEmpty());
        // The stored token is also the value that AppController.header sends.
        assertEquals(pref("Token"), AppController.header);
        List<ClientDataModel> clients = new DatabaseHelper(RuntimeEnvironment.getApplication()).FetchAllClients();
        assertEquals(EMAIL, clients.get(0).Email);
        // The local client row takes the provider ID as its Id.
        assertEquals(String.valueOf(provider.ProviderId), clients.get(0).Id);

        // A later launch goes straight to sign-in and keeps the signed-in user's ID.
        start(splash.class);
        idleFor(2);
        next(LoginActivity.class);
        assertEquals(String.valueOf(provider.ProviderId), pref("LoginUserId"));
    }

    @Test
    public void signInFromAReferralNotificationOpensReferrals() throws Exception {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isReferralActivity", true));
        // With the isReferralActivity extra set, a successful sign-in leads to ReferralsActivity.
        waitForNext(ReferralsActivity.class);
    }

    @Test
    public void signInTellsMissingAndWrongPasswords() throws Exception {
        account(EMAIL, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, EMAIL);
        click(login, R.id.btnSignIn);
        // A blank password gets the required-field error on the password field.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.txtPassword).toString());

        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnSignIn);
        idleFor(11);
        // The wrong-password error appears only after the answer, so the test waits for it.
        waitFor(() -> error(login, R.id.txtPassword) != null);
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.txtPassword).toString());
        // After a failed attempt, the sign-in button is enabled again and no screen is opened.
        assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signInOfflineMatchesTheStoredClient() {
        storeClient(EMAIL, PASSWORD);
        // With no network, the typed password is checked against the client row stored above.
        offline();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, EMAIL);
        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnSignIn);
        idleFor(11);
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.txtPassword).toString());

        type(login, R.id.txtPassword, PASSWORD);
        click(login, R.id.btnSignIn);
        idleFor(11);
        next(HomeScreenActivity.class);
        // A successful offline sign-in sets IsOfflineMode in the default preferences.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(login).getBoolean("IsOfflineMode", false));
    }

    @Test
    public void registrationCreatesTheAccountOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("Activation_Code", ORG_CODE);
        RegistrationActivity screen = start(RegistrationActivity.class, intent);
        type(screen, R.id.txtFName, "Ben");
        type(screen, R.id.txtLName, "Ray");
        type(screen, R.id.txtEmail, "ben.clinic.test");
        click(screen, R.id.btnSingIn);
        // The address without an @ gets the invalid-email error on its field.
        assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.txtEmail).toString());
        type(screen, R.id.txtEmail, "ben@clinic.test");
        type(screen, R.id.txtPassword, "secret2");
        type(screen, R.id.txtConfPassword, "secret3");
        click(screen, R.id.btnSingIn);
        // A password and confirmation that differ put the error on the confirmation field.
        assertEquals(screen.getString(R.string.error_match_password), error(screen, R.id.txtConfPassword).toString());

        type(screen, R.id.txtConfPassword, "secret2");
        click(screen, R.id.btnSingIn);
        waitForDialog("Registration success");
        ok();
        next(HomeScreenActivity.class);
        ClientDataModel client = new DatabaseHelper(screen).FetchAllClients().get(0);
        assertEquals("ben@clinic.test", client.Email);
        assertEquals(ORG_CODE, client.OrgnCode);
        assertEquals("Riverside Clinic", client.OrgnName);
        // Fails if the plain password text appears anywhere in server.queries().
        assertFalse(server.queries().toString().contains("secret2"));

        // The same address in different letter case counts as already registered.
        register(intent, "BEN@clinic.test");
        waitForDialog("User already registered");

        // Nothing is expected to listen on loopback port 1, so the request fails and the
        // internet-problem dialog appears.
        prefs().putString("LocalApiUrl", "http://127.0.0.1:1/api/").commit();
        register(intent, "cy@clinic.test");
        waitForDialog(screen.getString(R.string.strSomeProblemWithInternt));
        // Neither the duplicate nor the failed attempt opens another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static void register(Intent intent, String email) {
        // Fills every field with valid values and matching passwords, so only the email differs
        // between calls.
        RegistrationActivity screen = start(RegistrationActivity.class, intent);
        type(screen, R.id.txtFName, "Ben");
        type(screen, R.id.txtLName, "Ray");
        type(screen, R.id.txtEmail, email);
        type(screen, R.id.txtPassword, "secret2");
        type(screen, R.id.txtConfPassword, "secret2");
        click(screen, R.id.btnSingIn);
    }

    @Test
    public void forgotPasswordAsksTheServer() throws Exception {
        // This address contains a plus sign, which must reach the server intact for the account to
        // be found.
        account("ann+1@clinic.test", PASSWORD);
        forgotpassowrd screen = start(forgotpassowrd.class);
        click(screen, R.id.BtnSubmit);
        assertEquals(screen.getString(R.string.strEnterEmailId), dialogMessage());

        type(screen, R.id.email, "nobody@clinic.test");
        click(screen, R.id.BtnSubmit);
        waitForDialog(screen.getString(R.string.strInvalidEmailID));
        ok();
        // An unknown address leaves the screen open.
        assertFalse(screen.isFinishing());

        type(screen, R.id.email, "ann+1@clinic.test");
        click(screen, R.id.BtnSubmit);
        waitForDialog(screen.getString(R.string.strMailSentMsg));
        ok();
        next(LoginActivity.class);
        // A sent reset mail opens sign-in and closes this screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void welcomeOpensRegistrationOrLogin() {
        // The new-registration button leads to registration, and the existing-user button leads to
        // sign-in.
        click(start(WelcomeActivity.class), R.id.btnNewReg);
        next(RegistrationActivity.class);
        click(start(WelcomeActivity.class), R.id.btnExistingReg);
        next(LoginActivity.class);
    }

    @Test
    public void settingsSaveOnlyAWorkingUrl() throws Exception {
        // Removing LocalApiUrl makes getRestApiUrl fall back to its built-in cloud address.
        prefs().remove("LocalApiUrl").commit();
        SettingsActivity screen = start(SettingsActivity.class);
        type(screen, R.id.txtApiUrl, "not a url");
        click(screen, R.id.btnSave);
        assertEquals("Please enter a valid url", dialogMessage());
        type(screen, R.id.txtApiUrl, "http://127.0.0.1:1/api/");
        click(screen, R.id.btnSave);
        // A well-formed address that does not answer is refused, and the screen stays open.
        waitForDialog("is not working");
        assertFalse(screen.isFinishing());

        type(screen, R.id.txtApiUrl, server.url());
        click(screen, R.id.btnSave);
        waitFor(screen::isFinishing);
        // Both getters read the one LocalApiUrl key, so saving one address changes both.
        assertEquals(server.url(), AppController.getRestApiUrl());
        assertEquals(server.url(), AppController.getExceptionLoggerUrl());
        assertFalse(start(SettingsActivity.class).findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void userGuideOpensFromLoginWalksThreePagesThenLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtUserGuide);
        UserGuideActivity guide = start(UserGuideActivity.class, next(UserGuideActivity.class));
        ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.viewFlipper_userGuide);
        Button nextButton = (Button) guide.findViewById(R.id.nextBtn_userGuide);
        click(guide, R.id.nextBtn_userGuide);
        click(guide, R.id.nextBtn_userGuide);
        // Two presses of next reach the third page, index 2, where the button reads Finish.
        assertEquals(2, pages.getDisplayedChild());
        assertEquals("Finish", nextButton.getText().toString());
        click(guide, R.id.previousBtn_userGuide);
        assertEquals(1, pages.getDisplayedChild());
        // Going back a page restores the Next label.
        assertEquals("Next", nextButton.getText().toString());
        click(guide, R.id.nextBtn_userGuide);
        click(guide, R.id.nextBtn_userGuide);
        // Pressing Finish on the last page opens sign-in.
        next(LoginActivity.class);
    }
}
