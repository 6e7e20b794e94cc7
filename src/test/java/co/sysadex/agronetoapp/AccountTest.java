/*
 * Robolectric tests that run the account flows against the local BackendServer, which AppTest
 * resets before each test. Each test clicks through real activities, runs the main looper until
 * the AsyncTask replies arrive, then checks the visible result (the next activity, a toast, a
 * dialog) together with the server's user list and the USER_DATA preferences. Facebook sign-in
 * cannot complete here, so the Facebook test only checks that the button starts Facebook's
 * activity, then sends directly the requests the Facebook callbacks would send. The static helpers
 * read server state under the BackendServer.class lock.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import co.sysadex.agronetoapp.options.AsksFragment;
import co.sysadex.agronetoapp.options.QuestionFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.APIRequest;
import co.sysadex.agronetoapp.utils.RestClient;
import co.sysadex.agronetoapp.utils.ServerAPIAsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Account jobs: sign-in prompt, sign up, sign in, Facebook, forgotten password, sign out. */
public class AccountTest extends AppTest {

    @Test
    public void loggedOutAskAndProfileTabsPromptToSignInOrUpAndKeepTheTab() {
        // No session is stored yet, so both tabs should raise the sign-in prompt rather than open.
        MenuMainActivity menu = openApp();
        AlertDialog prompt = tapTabForPrompt(menu, R.id.action_question, "Preguntar");
        // The positive button leads to the sign-in screen and the negative one to the sign-up
        // screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the click handler's startActivity be processed before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        prompt = tapTabForPrompt(menu, R.id.action_settings, "Perfil");
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingUpWithEmailStoresTheSessionAndOpensTheMenuAndTheSameEmailIsRefused() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(form, R.id.ed_name, "Carlos Pérez");
        fill(form, R.id.ed_email, "carlos@finca.co");
        fill(form, R.id.ed_password, "maiz2026");
        form.findViewById(R.id.btn_register).performClick();
        // The form finishes only after the server's reply has been handled, so this waits for the
        // whole request.
        waitFor(() -> form.isFinishing());
        BackendServer.User carlos = backendUser("carlos@finca.co");
        // The server keeps the password exactly as it was typed in the form.
        assertEquals("maiz2026", carlos.password);
        assertSession(carlos);
        assertEquals("Carlos Pérez", session().getString("USERNAME", null));
        assertEquals(MenuMainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, R.id.ed_name, "Otro Carlos");
        fill(again, R.id.ed_email, "carlos@finca.co");
        fill(again, R.id.ed_password, "otra2026");
        again.findViewById(R.id.btn_register).performClick();
        // A second sign-up with the same email is refused: a toast appears, the form stays open
        // and the first user's password is unchanged.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El correo ya está registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("maiz2026", backendUser("carlos@finca.co").password);
    }

    @Test
    public void signingInWithEmailRefusesAWrongPasswordThenOpensTheMenuWhereAskingOpensTheForm() {
        SessionActivity form = Robolectric.buildActivity(SessionActivity.class).setup().get();
        fill(form, R.id.ed_email, EMAIL);
        fill(form, R.id.ed_password, "otra-clave");
        form.findViewById(R.id.btn_signin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // A failed sign-in stores no token; the default "" covers a key that was never written.
        assertEquals("", session().getString("TOKEN", ""));

        fill(form, R.id.ed_password, PASSWORD);
        form.findViewById(R.id.btn_signin).performClick();
        waitFor(() -> form.isFinishing());
        assertSession(backendUser(EMAIL));
        Intent next = shadowOf(form).getNextStartedActivity();
        // The menu is built from the intent the login screen started, as the system would launch
        // it.
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class, next).setup().get();
        settle();
        // With a session stored, the ask tab opens QuestionFragment at once and the bottom bar
        // moves to it, with no prompt.
        menu.findViewById(R.id.action_question).performClick();
        assertTrue(current(menu) instanceof QuestionFragment);
        assertEquals(R.id.action_question, menu.bottomNavigationView.getSelectedItemId());
    }

    @Test
    public void facebookButtonsStartFacebooksLoginAndTheBackendSignsUpThenFindsTheFacebookUser() {
        // Both screens carry a view with the login_button id, and both should behave the same way.
        for (Class<? extends Activity> screen : new Class[]{SessionActivity.class, RegisterActivity.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.login_button).performClick();
            Intent facebook = shadowOf(a).getNextStartedActivity();
            assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
            // A canceled result stands for the user closing Facebook; the screen must stay open.
            shadowOf(a).receiveResult(facebook, Activity.RESULT_CANCELED, null); // closed without signing in
            assertFalse(a.isFinishing());
        }

        // The requests the Facebook callbacks send once Facebook has answered (steps 33 and 3).
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ServerAPIAsyncTask signUp = new ServerAPIAsyncTask(new APIRequest(APIRequest.FACEBOOK_REGISTER, RestClient.RequestMethod.POST));
        // Setting register_activity lets the task report its reply to that screen, which then
        // finishes.
        signUp.register_activity = register;
        facebookRequest(signUp);
        waitFor(() -> register.isFinishing());
        BackendServer.User luis = backendUser("luis@finca.co");
        assertEquals("Luis Díaz", luis.name);
        assertEquals("1020", luis.fbId);
        assertSession(luis);
        // Counted now so the later sign-in can be shown not to add a user.
        int users = userCount();

        // The session is cleared so that the assertSession after sign-in proves it was written
        // again.
        session().edit().clear().commit();
        SessionActivity login = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ServerAPIAsyncTask signIn = new ServerAPIAsyncTask(new APIRequest(APIRequest.FACEBOOK_LOGIN, RestClient.RequestMethod.POST));
        signIn.session_activity = login;
        facebookRequest(signIn);
        waitFor(() -> login.isFinishing());
        assertSession(luis);
        // An unchanged count shows the Facebook sign-in found the existing user instead of
        // creating one.
        assertEquals(users, userCount());
    }

    @Test
    public void forgottenPasswordOpensTheBackendsPageInTheBrowser() throws Exception {
        SessionActivity form = Robolectric.buildActivity(SessionActivity.class).setup().get();
        form.findViewById(R.id.tv_forget_password).performClick();
        Intent browser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page address uses the same R.string.local base as every RestClient request.
        assertEquals(form.getString(R.string.local) + form.getString(R.string.url_forget_pass), browser.getDataString());

        // The test fetches that address itself to confirm the server really serves the page.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("¿Olvidaste tu contraseña?"));
        }
    }

    @Test
    public void signingOutClearsTheSessionRelaunchesTheAppAndTheProfileAsksForSignInAgain() {
        // A stored session lets the settings tab open straight away, without the prompt.
        signIn();
        MenuMainActivity menu = openApp();
        menu.findViewById(R.id.action_settings).performClick();
        SettingsFragment settings = (SettingsFragment) current(menu);
        // Sign-out must clear the token, finish the menu and start MainActivity again.
        settings.getView().findViewById(R.id.option_logout).performClick();
        assertEquals("", session().getString("TOKEN", ""));
        assertTrue(menu.isFinishing());
        Intent relaunch = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // Follows the relaunch the same way openApp does: MainActivity, then the menu it starts.
        MenuMainActivity again = Robolectric.buildActivity(MenuMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // The prompt appearing again proves the session is gone.
        tapTabForPrompt(again, R.id.action_settings, "Perfil");
    }

    /** Taps a tab that needs a session: the prompt shows titled with it and the questions tab stays. */
    static AlertDialog tapTabForPrompt(MenuMainActivity menu, int tab, String title) {
        // The click should show a dialog and leave the tab unchanged; the checks below confirm
        // both.
        menu.findViewById(tab).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(title, ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(R.id.action_questions, menu.bottomNavigationView.getSelectedItemId());
        assertTrue(current(menu) instanceof AsksFragment);
        return prompt;
    }

    static void facebookRequest(ServerAPIAsyncTask task) {
        // Called first so that task.client exists before any parameter is added to it.
        task.init_client();
        // These parameters stand for what Facebook returns for one account, with a fixed id; empty
        // strings fill the fields a test device lacks.
        task.client.AddParam("email", "luis@finca.co");
        task.client.AddParam("fb_image", "http://graph.facebook.com/1020/picture");
        task.client.AddParam("fb_id", "1020");
        task.client.AddParam("name", "Luis Díaz");
        task.client.AddParam("device_token", "");
        task.client.AddParam("imei", "");
        task.client.AddParam("country_id", "");
        task.client.AddParam("locale", "es");
        task.execute();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static SharedPreferences session() {
        // Mode 0 is MODE_PRIVATE, the same preferences file the app writes its session to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0);
    }

    /** USER_DATA holds the backend's session of this user, as after_login stores it. */
    static void assertSession(BackendServer.User u) {
        SharedPreferences s = session();
        assertEquals(String.valueOf(u.id), s.getString("USERID", null));
        assertEquals(u.email, s.getString("EMAIL", null));
        assertEquals(u.token, s.getString("TOKEN", null));
        // JSON_USER holds the server's user object as raw text, so the token is checked as a
        // substring of that text.
        assertTrue(s.getString("JSON_USER", "").contains("\"authentication_token\":\"" + u.token + "\""));
    }

    static int userCount() {
        // The lock keeps this read from overlapping any other code that takes the
        // BackendServer.class lock.
        synchronized (BackendServer.class) {
            return BackendServer.users.size();
        }
    }

    static BackendServer.User backendUser(String email) {
        synchronized (BackendServer.class) {
            // A missing email throws AssertionError, so the test fails and names the email it was
            // looking for.
            for (BackendServer.User u : BackendServer.users) if (email.equals(u.email)) return u;
            throw new AssertionError("no user " + email);
        }
    }
}
