/*
 * A login gate. check reads the stored token to decide whether a session exists, and login shows a
 * dialog that opens the sign-in or sign-up screen. Both are static, so they use the activity and
 * title most recently stored by a constructor or by setTitle. An instance must therefore be
 * created before either is called.
 */
package co.sysadex.agronetoapp.objects;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import co.sysadex.agronetoapp.RegisterActivity;
import co.sysadex.agronetoapp.SessionActivity;

/**
 * Login gate: check() tells whether a session exists, login() prompts to sign in or sign up.
 * Both are static (AsksFragment calls them on the class), so the activity and the title live in
 * static fields set by the constructor and setTitle.
 */
public class SessionRequest {

    private static final String TOKEN_NULL = "";
    static String tag = "SessionRequest";

    /**
     * Overwritten by each new instance, so check and login always use the activity from the latest
     * constructor call.
     */
    public static Activity context;
    static String title = "";

    public SessionRequest(Activity activity, String _title) {
        context = activity;
        title = _title;
    }

    /**
     * An instance method, but it changes the static title shared by all callers.
     */
    public void setTitle(String _title) {
        title = _title;
    }

    /**
     * If no SessionRequest has been built yet, context is null and this throws.
     */
    public static boolean check() {
        SharedPreferences settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        String session_token = settings.getString("TOKEN", TOKEN_NULL);
        // An empty TOKEN means logged out. RegisterActivity.store_session writes TOKEN on sign-up.
        return session_token != null && !session_token.equals(TOKEN_NULL);
    }

    public static void login() {
        Log.i(tag, "login_prompt==>" + title);
        // Copied into a final local so the button listeners keep this activity even if context is
        // replaced later.
        final Activity activity = context;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("Inicia sesión o regístrate para continuar")
                .setPositiveButton("Iniciar sesión", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current activity is not finished, so pressing back from either
                        // screen returns here.
                        activity.startActivity(new Intent(activity, SessionActivity.class));
                    }
                })
                .setNegativeButton("Registrarme", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, RegisterActivity.class));
                    }
                })
                .show();
    }
}
