/*
 * Lets the user get one image, from the camera or from a gallery picker, and hands it back to the
 * caller as a file in the app's cache directory. The camera path checks the CAMERA permission and
 * asks for it when missing; a grant then leads to takePicture, which creates the target file and
 * passes the camera a FileProvider URI for it. The gallery path copies the picked image into the
 * cache through copyToCache. Both successes end in finishWith, and every other outcome, including
 * a failed copy, ends with RESULT_CANCELED.
 */
package co.sysadex.agronetoapp.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import co.sysadex.agronetoapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery. Returns RESULT_OK with the extras "getPhotoFrom"
 * (1 camera, 2 gallery), "response" (file:// URI for Picasso) and "object" (the local File to
 * upload); RESULT_CANCELED when the user backs out.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * The two picture request codes are also the "getPhotoFrom" values that finishWith returns, so
     * 1 means camera and 2 means gallery.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_PICTURE = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    String tag = "CameraActivity";

    Button btn_take_photo, btn_gallery;
    /**
     * Set by takePicture and read in onActivityResult to find the photo the camera wrote; null
     * until the camera path has started.
     */
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        btn_gallery = (Button) findViewById(R.id.btn_gallery);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manifest declares CAMERA, so ACTION_IMAGE_CAPTURE needs it granted (API 23+).
                if (ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });
    }

    private void takePicture() {
        // The timestamp gives each capture its own file, so an earlier photo is not overwritten.
        photoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo through the app's FileProvider (res/xml/file_paths.xml).
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        // Without this grant the camera app could not write to the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults may be empty if the request was interrupted; on a denial nothing happens
        // and the screen stays open.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera can report RESULT_OK without writing anything; a file left empty or never
        // created has length 0 and falls through to the cancel path.
        if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE
                && photoFile != null && photoFile.length() > 0) {
            finishWith(TAKE_PICTURE, photoFile);
            return;
        }
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE
                && data != null && data.getData() != null) {
            // A null return means the copy failed, and this also ends in RESULT_CANCELED.
            File file = copyToCache(data.getData());
            if (file != null) {
                finishWith(SELECT_PICTURE, file);
                return;
            }
        }
        // Reached when the user backs out of either picker, or when the photo or copy is unusable.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The picked image may be a content:// URI, so it is copied to a local file for the upload.
     */
    private File copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and each pass writes only the n bytes it
            // got: a 20000-byte image takes three reads of 8192, 8192 and 3616.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file;
        } catch (Exception e) {
            Log.e(tag, "copy_gallery_image===>" + e.toString());
            return null;
        }
    }

    private void finishWith(int from, File file) {
        Intent data = new Intent();
        data.putExtra("getPhotoFrom", from);
        data.putExtra("response", Uri.fromFile(file).toString());
        data.putExtra("object", file);
        setResult(RESULT_OK, data);
        finish();
    }
}
