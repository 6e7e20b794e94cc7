/*
 * Tests the ad dialog that appears when the main menu opens. With the server's ad set to null, no
 * dialog is shown; after a reset the ad is back, its image loads through Glide, tapping the image
 * opens the ad's link in a browser and the close text dismisses it. The last case destroys a menu
 * before its ad reply can be handled and checks that nothing is shown. loaded waits for the
 * questions list to fill, which also means the ad reply has already been handled; adDialog finds
 * the showing dialog that contains the ad image.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The backend's ad shown when the main menu opens (PublicityRequest, step 28). */
public class AdTest extends AppTest {

    @Test
    public void theMenuShowsTheAdWhoseImageOpensItsLinkAndCloseDismissesIt() throws Exception {
        synchronized (BackendServer.class) {
            // Changed under the same lock the suite uses for all server state.
            BackendServer.ad = null;
        }
        loaded(openApp()); // the ad request is answered before the questions
        assertNull(adDialog());

        // The reset puts the default ad back.
        BackendServer.reset();
        MenuMainActivity menu = loaded(openApp());
        Dialog ad = adDialog();
        ImageView image = (ImageView) ad.findViewById(R.id.iv_ad);
        // The drawable turns into a GlideBitmapDrawable only once the downloaded image has been
        // set.
        waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable); // the backend's image, not the layout's
        image.performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.agroneto.co/promo", browser.getDataString());

        ad.findViewById(R.id.tv_close).performClick();
        assertFalse(ad.isShowing());

        // The menu closed before the ad arrives: nothing is shown and the app goes on.
        ShadowDialog.reset();
        // The menu is opened, finished and destroyed while this lock is held; finishRequests then
        // lets its request end only after the destroy.
        synchronized (BackendServer.class) {
            Intent start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
            ActivityController<MenuMainActivity> closed = Robolectric.buildActivity(MenuMainActivity.class, start).setup();
            closed.get().finish();
            closed.pause().stop().destroy();
        }
        // Drains the serial AsyncTask executor and idles the looper, so any late reply has been
        // handled before the check.
        finishRequests();
        assertNull(adDialog());
    }

    static MenuMainActivity loaded(MenuMainActivity menu) {
        RecyclerView questions = (RecyclerView) menu.findViewById(R.id.recyclerView);
        waitFor(() -> questions.getAdapter().getItemCount() > 0);
        return menu;
    }

    static Dialog adDialog() {
        // getShownDialogs also returns dismissed dialogs, so each one is checked for isShowing as
        // well as for the ad image.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_ad) != null) return d;
        }
        return null;
    }
}
