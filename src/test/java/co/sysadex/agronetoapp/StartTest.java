/*
 * Opens the app on a 360 by 640 dp xhdpi screen, checks that the questions tab is selected with
 * AsksFragment in front, and waits until the questions list has rows. It then draws the whole
 * window into a bitmap and writes it to target/start.png as a PNG.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.sysadex.agronetoapp.options.AsksFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher leads to the main menu on the questions tab. Also saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheQuestionsTab() throws Exception {
        MenuMainActivity menu = openApp();
        assertEquals(R.id.action_questions, menu.bottomNavigationView.getSelectedItemId());
        assertTrue(current(menu) instanceof AsksFragment);
        RecyclerView questions = (RecyclerView) menu.findViewById(R.id.recyclerView);
        waitFor(() -> questions.getAdapter().getItemCount() > 0);

        View root = menu.getWindow().getDecorView();
        // Sized to the decor view, so the image holds the whole window, including the bottom
        // navigation.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target folder does not exist; the
        // stream is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
