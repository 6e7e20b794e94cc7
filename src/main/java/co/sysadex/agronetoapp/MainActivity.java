package co.sysadex.agronetoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: opens the main menu and closes itself, so back from the menu leaves the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MenuMainActivity.class));
        // finish() comes after startActivity, so the menu is already on its way when this launcher
        // closes.
        finish();
    }
}
