package co.sysadex.agronetoapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog used by ServerAPIAsyncTask; the caller shows and dismisses it.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    public MyCustomProgressDialog(Context context) {
        super(context);
    }

    // Returns the dialog not yet shown: indeterminate and not cancelable.
    public static ProgressDialog ctor(Context context) {
        MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);
        dialog.setIndeterminate(true);
        // The back key and outside taps don't close it, so the caller must dismiss it on every
        // outcome or it stays up.
        dialog.setCancelable(false);
        return dialog;
    }
}
