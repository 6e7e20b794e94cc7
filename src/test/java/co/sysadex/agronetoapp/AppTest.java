package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.sysadex.agronetoapp.utils.CameraActivity;

import it.sephiroth.android.library.picasso.Picasso;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import javax.imageio.ImageIO;

import server.BackendServer;

/** Shared steps of the job tests: a fresh backend state, waiting for replies, opening the app, signing in. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    public static final String EMAIL = "productor@agroneto.co";
    public static final String PASSWORD = "cosecha2026";

    @Before
    public void freshBackend() throws Exception {
        // Every test starts from the backend's reset data, so fixed counts such as 25 questions or
        // 6 commodities hold in each test.
        BackendServer.start();
        BackendServer.reset();
        // Picasso keeps the Application of its first call in a static, while each test has its own
        // (with its own screen density): the next Picasso.with takes this test's.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the receiver is null. Clearing it makes the next Picasso.with
        // build a new instance from this test's Application.
        singleton.set(null, null);
        // Location permissions are granted by default. LocationTest denies them itself when it
        // needs the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /** Lets the requests a test started end within it, so no reply reaches the next test's screens. */
    @After
    public void finishRequests() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker counts down only after
        // all earlier requests have run. Their replies are then run on the main looper. A reply
        // may start another request, hence three rounds. If the queue does not drain in 20
        // seconds, await returns false and the loop goes on.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (AsyncTask replies arrive on it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            // Boolean.TRUE.equals treats a null result as not yet.
            while (!Boolean.TRUE.equals(condition.call())) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives background request threads time to finish between looper runs.
                Thread.sleep(15);
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep become test failures. The "timed out"
            // AssertionError is not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
        // Runs whatever the arriving reply posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending requests finish. */
    public static void settle() {
        // About one second in all (40 × 25 ms). No condition is checked, so slower replies may
        // still be pending afterwards.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Opens the app from its launcher and returns the main menu it leads to. */
    public static MenuMainActivity openApp() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is the launcher and only starts the menu. Its intent is reused so the menu
        // gets the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class, next).setup().get();
        settle();
        return menu;
    }

    /** Signs in through the app's own login screen. */
    public static void signIn() {
        ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class).setup();
        SessionActivity s = c.get();
        ((EditText) s.findViewById(R.id.ed_email)).setText(EMAIL);
        ((EditText) s.findViewById(R.id.ed_password)).setText(PASSWORD);
        ((Button) s.findViewById(R.id.btn_signin)).performClick();
        // The login screen finishes itself only after a successful sign-in. A rejected login ends
        // in "timed out" after 20 seconds.
        waitFor(() -> s.isFinishing());
    }

    public static Fragment current(MenuMainActivity menu) {
        // A fragment committed by a click is not in the frame until pending transactions run.
        menu.getSupportFragmentManager().executePendingTransactions();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static RecyclerView list(View root, int id) {
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        // A phone-width list up to 20000 px tall binds every row that fits. Rows beyond that
        // height get no view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** Shows the row as a phone screen of that height would after scrolling to it (rows far off are not bound). */
    public static View shown(RecyclerView rv, int position, int height) {
        // scrollToPosition only records the target. The measure and layout that follow apply it.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        // Throws NullPointerException if the row was not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A JPEG as a phone's camera writes it. */
    public static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        // The green channel runs from 125 at the top row to 160 at the bottom (125 + 35).
        for (int x = 0; x < 48; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, new Color(46, 125 + y, 50).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** "Tomar foto" in CameraActivity; the camera writes the photo to the URI it is handed and returns. */
    public static Activity takePhoto(Intent toCamera, byte[] photo) throws Exception {
        // With the permission granted, the button starts the capture instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        camera.findViewById(R.id.btn_take_photo).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app can write to the content URI only with this grant.
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writes through the app's own resolver, in place of the camera app.
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // Camera apps given EXTRA_OUTPUT return no data, so the result intent is null and the
        // photo must be read from the URI.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        return camera;
    }
}
