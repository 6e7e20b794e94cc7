/*
 * Robolectric tests of the account tab and the profile form it opens, each driving the menu
 * activity the way a user would: selecting a bottom navigation item, clicking views, filling
 * fields, and reading the dialogs, toasts and started intents that Robolectric's shadows record.
 * Each check looks at two sides: what the screen shows, and what the in-process BackendServer has
 * stored or serves. Images are compared by decoded pixels and uploads by their raw bytes. Every
 * test starts through openAccount, directly or through openProfile, since it sets the menu field
 * that tapAccountTab, openProfile and the assertions read. Every read or write of the server's
 * users and feedbacks is made while holding the BackendServer class monitor, including inside
 * polled conditions.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.sysadex.agronetoapp.adapters.CityAdapter;
import co.sysadex.agronetoapp.options.ProfileFragment;
import co.sysadex.agronetoapp.options.SettingsFragment;
import co.sysadex.agronetoapp.utils.CameraActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The account tab and the profile form, signed in as Ana Gómez. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

    /**
     * Set by openAccount and read by tapAccountTab and the tests, so it is null until openAccount
     * has run in the current test.
     */
    MenuMainActivity menu;

    /** Signs in, opens the app and taps the "Perfil" tab. */
    SettingsFragment openAccount() {
        signIn();
        menu = openApp();
        return tapAccountTab();
    }

    SettingsFragment tapAccountTab() {
        // setSelectedItemId runs the same selection as a tap; the cast below throws
        // ClassCastException if the fragment in front is not the account screen, and settle runs
        // only after the fragment is taken.
        menu.bottomNavigationView.setSelectedItemId(R.id.action_settings);
        SettingsFragment account = (SettingsFragment) current(menu);
        settle();
        return account;
    }

    /**
     * The first entry of BackendServer.users is the signed-in user here: her name is on the
     * account tab and her feedback goes out with user_id 1. The live object is returned, so
     * callers read and change its fields under the BackendServer class lock.
     */
    static BackendServer.User ana() {
        return BackendServer.users.get(0);
    }

    static String text(View root, int id) {
        // Throws NullPointerException when no view with this id is inside root, and
        // ClassCastException when it is not a TextView, so a wrong id fails loudly rather than
        // reading as empty.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static byte[] fetch(String url) throws Exception {
        // Downloads the whole body of a URL into memory, in 8192-byte reads with no size limit;
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // read returns how many bytes it filled, which can be fewer than the buffer holds, so
            // only those n are written; -1 marks the end of the stream.
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    static boolean shows(ImageView v, Bitmap expected) {
        // A null drawable, or one that is not a BitmapDrawable, gives false instead of throwing,
        // so this can be polled while an image is still loading; sameAs compares size,
        // configuration and every pixel.
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
    }

    static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    static Bitmap served(String url) throws Exception {
        // Bytes that are not an image decode to null, and sameAs(null) is false, so shows would
        // then never match.
        byte[] png = fetch(url);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static Dialog clickOpensDialog(View option) {
        // Asserting that the latest dialog is showing keeps a click that opens nothing from
        // passing with an earlier, already dismissed dialog; if no dialog was ever created, the
        // assertion throws NullPointerException instead.
        option.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void accountShowsNamePhotoCityConfirmationAndCompleteness() throws Exception {
        View screen = openAccount().getView();
        final ImageView photo = (ImageView) screen.findViewById(R.id.iv_profile);
        // The tab must show the server's placeholder picture for a user without a photo, pixel for
        // pixel.
        final Bitmap noPhoto = served(BackendServer.NO_PROFILE_IMAGE);
        waitFor(() -> shows(photo, noPhoto));
        assertEquals("Ana Gómez", text(screen, R.id.tv_user_name));
        assertEquals("Ibagué", text(screen, R.id.tv_city));
        assertEquals("Completa tu perfil", text(screen, R.id.tv_profile_completed));
        assertEquals("77%", text(screen, R.id.tv_profile_percent));
        // The alert icon on the mail row marks an email not yet confirmed; the confirmation test
        // later expects ic_completed on this same view.
        assertTrue(shows((ImageView) screen.findViewById(R.id.iv_mail_confirmed), resource(R.mipmap.ic_alert)));

        // Completed elsewhere: the tab fetches the user again when it opens.
        synchronized (BackendServer.class) {
            ana().birthdate = "5-1-1990";
            ana().image = BackendServer.BASE + "images/user-9.png";
        }
        // Selecting another tab first makes the next selection of the account tab a real change of
        // tab, so the account screen opens again instead of the current item being reselected.
        menu.bottomNavigationView.setSelectedItemId(R.id.action_questions);
        final View again = tapAccountTab().getView();
        // The text is polled because the profile can only read as complete after the user has been
        // fetched again.
        waitFor(() -> "Perfil completo".equals(text(again, R.id.tv_profile_completed)));
        // Once complete, the percentage is hidden altogether (GONE, taking no space), not merely
        // emptied.
        assertEquals(View.GONE, again.findViewById(R.id.tv_profile_percent).getVisibility());
        final Bitmap newPhoto = served(BackendServer.BASE + "images/user-9.png");
        waitFor(() -> shows((ImageView) again.findViewById(R.id.iv_profile), newPhoto));
    }

    @Test
    public void contactUsSendsTheMessageAndRefusesAnEmptyOne() {
        View screen = openAccount().getView();
        Dialog dialog = clickOpensDialog(screen.findViewById(R.id.option_contact_us));
        ((EditText) dialog.findViewById(R.id.field_message)).setText("El precio del café no se actualiza desde ayer.");
        // Sending a message must close the dialog and, once the server has answered, show the
        // thanks toast; the toast is awaited before the dialog is checked.
        dialog.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Gracias por escribirnos. Te responderemos pronto.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        synchronized (BackendServer.class) {
            // get(0) assumes this send is the first feedback the server recorded in this test; the
            // fields use the server's bracketed names, and user_id arrives as the string 1.
            Map<String, String> f = BackendServer.feedbacks.get(0);
            assertEquals("El precio del café no se actualiza desde ayer.", f.get("feedback[details]"));
            assertEquals("Reporte App Móvil", f.get("feedback[subject]"));
            assertEquals("1", f.get("user_id"));
        }

        // The dialog closed after sending, so it is opened again for the blank case.
        dialog = clickOpensDialog(screen.findViewById(R.id.option_contact_us));
        ((EditText) dialog.findViewById(R.id.field_message)).setText("   ");
        dialog.findViewById(R.id.btn_send).performClick();
        // A message of only spaces counts as empty, and the refusal toast is checked at once,
        // without polling, so the click must show it synchronously.
        assertEquals(menu.getString(R.string.mmessage_empty), ShadowToast.getTextOfLatestToast());
        // settle gives a send that should not happen the chance to reach the server, so the count
        // below would catch it; it must stay at 1, the earlier message.
        settle();
        synchronized (BackendServer.class) {
            assertEquals(1, BackendServer.feedbacks.size());
        }
    }

    @Test
    public void confirmEmailAsksTheBackendAndReloadShowsItConfirmed() {
        View screen = openAccount().getView();
        final ImageView mail = (ImageView) screen.findViewById(R.id.iv_mail_confirmed);
        final Bitmap confirmed = resource(R.mipmap.ic_completed);
        // Starts unconfirmed, matching the alert icon the first test expects.
        assertFalse(shows(mail, confirmed));

        // Ana opened the link of an earlier mail: "reload" fetches her again.
        synchronized (BackendServer.class) {
            ana().confirmed = true;
        }
        Dialog dialog = clickOpensDialog(screen.findViewById(R.id.option_confirm_email));
        dialog.findViewById(R.id.btn_reload).performClick();
        // Reload closes the dialog at once, before the new data arrives, which is why the icon is
        // polled below.
        assertFalse(dialog.isShowing());
        waitFor(() -> shows(mail, confirmed));

        // "Enviar correo" asks the backend, which marks her confirmed (unset first, to see it) and answers.
        synchronized (BackendServer.class) {
            ana().confirmed = false;
        }
        dialog = clickOpensDialog(screen.findViewById(R.id.option_confirm_email));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "Te enviamos un correo a productor@agroneto.co para confirmar tu cuenta.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        synchronized (BackendServer.class) {
            assertTrue(ana().confirmed);
        }
    }

    @Test
    public void termsOpenTheServedPage() throws Exception {
        View screen = openAccount().getView();
        screen.findViewById(R.id.option_terms_and_conditions).performClick();
        // getNextStartedActivity gives the intent the menu asked to start; no browser runs under
        // Robolectric, so the test fetches the page itself.
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BackendServer.BASE + "terminos-y-condiciones", browser.getDataString());
        // The page is decoded as UTF-8 so that the accented heading compares equal.
        assertTrue(new String(fetch(browser.getDataString()), "UTF-8").contains("<h1>Términos y condiciones</h1>"));
    }

    /** From the account tab, "Editar perfil", once the form is filled from the backend. */
    ProfileFragment openProfile() {
        openAccount().getView().findViewById(R.id.option_edit_profile).performClick();
        // current(menu) is taken right after the click, so the edit option must put the
        // ProfileFragment in front synchronously; a non-empty interests list is the sign that the
        // backend data has been filled in.
        final ProfileFragment profile = (ProfileFragment) current(menu);
        waitFor(() -> !profile.interests.isEmpty());
        return profile;
    }

    /** Ana has no birthdate yet, and the form needs one: 5 January 1990 from the date picker. */
    static void pickBirthdate(View form) {
        form.findViewById(R.id.ed_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January; the date is later stored as 5-1-1990,
        // day-month-year without leading zeros.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
    }

    @Test
    public void editProfileSavesTheFormAndTheAccountShowsIt() {
        ProfileFragment profile = openProfile();
        View form = profile.getView();
        assertEquals("Ana Gómez", text(form, R.id.ed_name));
        assertEquals("Cultivo de café", text(form, R.id.ed_main_activity));
        assertEquals("Ibagué", text(form, R.id.ac_city_filter));
        assertEquals("3001234567", text(form, R.id.ed_phone));
        assertEquals("Vereda La Palma", text(form, R.id.ed_address));
        RadioGroup gender = (RadioGroup) form.findViewById(R.id.rg_gender);
        // The first radio button is checked for the stored gender before anything changes.
        assertTrue(((RadioButton) gender.getChildAt(0)).isChecked());

        // With the birthdate picked, one blank required field: its error shows and nothing is sent.
        pickBirthdate(form);
        EditText activity = (EditText) form.findViewById(R.id.ed_main_activity);
        // A single space must count as blank.
        activity.setText(" ");
        ((EditText) form.findViewById(R.id.ed_phone)).setText("3109876543");
        form.findViewById(R.id.btn_save).performClick();
        // String.valueOf turns a missing error (null) into "null", so the assertion fails with a
        // message instead of a NullPointerException.
        assertEquals(menu.getString(R.string.cant_be_blank), String.valueOf(activity.getError()));
        // After settle the server must still hold the old phone, proving that the new number typed
        // above was not sent.
        settle();
        synchronized (BackendServer.class) {
            assertEquals("3001234567", ana().phone);
        }

        final AutoCompleteTextView city = (AutoCompleteTextView) form.findViewById(R.id.ac_city_filter);
        city.requestFocus();
        city.setText("Ch");
        // Typing "Ch" must narrow the suggestions to exactly two cities; the adapter is polled
        // because filtering may finish after setText returns.
        waitFor(() -> city.getAdapter().getCount() == 2);
        CityAdapter found = (CityAdapter) city.getAdapter();
        assertEquals(Arrays.asList("Chinchiná", "Chiquinquirá"),
                Arrays.asList(found.getItem(0).getName(), found.getItem(1).getName()));
        city.showDropDown();
        // The drop-down is a popup window whose content is a ListView; Robolectric keeps the
        // latest one on the application shadow.
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 with id 1, using a row view the adapter builds on the spot, picks the second
        // suggestion, which must replace the typed text.
        dropDown.performItemClick(dropDown.getAdapter().getView(1, null, dropDown), 1, 1);
        assertEquals("Chiquinquirá", city.getText().toString());

        ((EditText) form.findViewById(R.id.ed_name)).setText("Ana María Gómez");
        activity.setText("Café de origen");
        ((EditText) form.findViewById(R.id.ed_address)).setText("Vereda El Guamo, Ibagué");
        ((RadioButton) gender.getChildAt(1)).performClick();
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Datos actualizados".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.class) {
            BackendServer.User u = ana();
            // The saved fields are gathered in one list, so a failure prints them all: the
            // birthdate from the picker, the phone typed before the refused save, and the city
            // picked from the suggestions.
            assertEquals(Arrays.asList("Ana María Gómez", "Café de origen", "Chiquinquirá", "5-1-1990", "3109876543", "Vereda El Guamo, Ibagué", "m"),
                    Arrays.asList(u.name, u.mainActivity, u.city.name, u.birthdate, u.phone, u.address, u.gender));
        }

        // The back icon returns to the account tab, which shows the new name only once it has
        // loaded it.
        form.findViewById(R.id.fl_icon_back).performClick();
        final View account = current(menu).getView();
        waitFor(() -> "Ana María Gómez".equals(text(account, R.id.tv_user_name)));
        assertEquals("Chiquinquirá", text(account, R.id.tv_city));
    }

    @Test
    public void interestsAreTickedChosenAndSaved() {
        ProfileFragment profile = openProfile();
        View form = profile.getView();
        form.findViewById(R.id.btn_add_specialty).performClick();
        // The add button starts the interests screen for a result; Robolectric only records that
        // intent, so the test builds the activity from it.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        InterestsActivity interests = Robolectric.buildActivity(InterestsActivity.class, request.intent).setup().get();
        // On a short screen the rows reuse their views as the list scrolls; each shows its own tick.
        RecyclerView scrolled = (RecyclerView) interests.findViewById(R.id.rv_specialties);
        // Walking from the first row to the ninth and back reuses holders in both directions; at
        // every step only rows 0 and 2 may be ticked.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1, 0}) {
            assertEquals(i == 0 || i == 2, ((CheckBox) shown(scrolled, i, 150).findViewById(R.id.cb_selected)).isChecked());
        }
        RecyclerView rows = list(interests.getWindow().getDecorView(), R.id.rv_specialties);
        assertEquals(9, rows.getAdapter().getItemCount());
        boolean[] ticked = new boolean[9];
        // box needs a view holder at every position, since findViewHolderForAdapterPosition gives
        // null for a row that is not laid out, which would throw here.
        for (int i = 0; i < 9; i++) ticked[i] = box(rows, i).isChecked();
        assertTrue(Arrays.equals(new boolean[]{true, false, true, false, false, false, false, false, false}, ticked));
        assertEquals("Plátano", box(rows, 2).getText().toString());

        box(rows, 0).performClick(); // Café off
        box(rows, 4).performClick(); // Cacao on
        // Back is what hands the choice back: the activity must finish with a result, which the
        // test then passes to the menu by hand.
        interests.onBackPressed();
        assertTrue(interests.isFinishing());
        shadowOf(menu).receiveResult(request.intent, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        LinearLayout mine = (LinearLayout) form.findViewById(R.id.ll_content_specialties);
        // Two remain: the kept Plátano first, then the newly ticked Cacao, with Café gone.
        assertEquals(2, mine.getChildCount());
        assertEquals("Plátano", text(mine.getChildAt(0), R.id.tv_name));
        assertEquals("Cacao", text(mine.getChildAt(1), R.id.tv_name));

        // Saving needs a birthdate, so one is picked before the save.
        pickBirthdate(form);
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Datos actualizados".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackendServer.class) {
            // The two remaining interests are saved as ids 3 and 5, in this order.
            assertEquals(Arrays.asList(3, 5), ana().interestIds);
        }
    }

    static CheckBox box(RecyclerView rows, int position) {
        // Throws NullPointerException if the row at this position has no laid-out holder.
        return (CheckBox) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_selected);
    }

    @Test
    public void photoFromTheCameraOrTheGalleryShowsAndIsUploaded() throws Exception {
        ProfileFragment profile = openProfile();
        final ImageView photo = (ImageView) profile.getView().findViewById(R.id.iv_profile);
        // The photo button starts another activity for a result; the camera case runs through the
        // takePhoto helper with a generated JPEG.
        profile.getView().findViewById(R.id.iv_selectphoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        byte[] taken = jpeg();
        Activity camera = takePhoto(request.intent, taken);
        shadowOf(menu).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The first upload's address is kept so that the gallery case can wait for a different
        // one.
        String first = uploadedAndShown(photo, taken, null);

        // The gallery hands back a picture.
        profile.getView().findViewById(R.id.iv_selectphoto).performClick();
        request = shadowOf(menu).getNextStartedActivityForResult();
        // The same request intent starts CameraActivity, which also offers the gallery.
        camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        // A 40 by 30 picture of one solid colour, saved losslessly as PNG so that the uploaded
        // bytes can be compared with these.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(46, 125, 50));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver is set to return these bytes for the picked URI, so reading it in
        // the app yields this PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        camera.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts a GET_CONTENT request, which the test answers as a gallery
        // would, with RESULT_OK and the URI as data.
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Receiving the picture ends the camera screen, whose result is then handed to the menu.
        assertTrue(camera.isFinishing());
        shadowOf(menu).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The bytes must match the PNG exactly, so the picked picture has to be uploaded
        // unchanged.
        uploadedAndShown(photo, png.toByteArray(), first);
    }

    /** Waits for the user's image on the backend to change from before, checks its bytes, and that the profile shows it. */
    static String uploadedAndShown(ImageView photo, byte[] bytes, String before) throws Exception {
        // With before null any non-null image counts; otherwise the image must differ from before,
        // so the first upload cannot satisfy the wait for a second one.
        waitFor(() -> {
            // Each poll takes the class lock, like every other access to the user here.
            synchronized (BackendServer.class) {
                return ana().image != null && !ana().image.equals(before);
            }
        });
        String image;
        // The image is read once under the lock, so every check below uses the same address.
        synchronized (BackendServer.class) {
            image = ana().image;
        }
        // The address is the failure message, so a wrong prefix shows where the image went.
        assertTrue(image, image.startsWith(BackendServer.BASE + "uploads/"));
        assertTrue(Arrays.equals(bytes, fetch(image)));
        // The expected bitmap is decoded from the same bytes, so the view must show exactly the
        // uploaded picture.
        final Bitmap expected = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        waitFor(() -> shows(photo, expected));
        return image;
    }
}
