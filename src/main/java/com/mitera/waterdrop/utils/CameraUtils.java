/*
 * Starts the system camera or gallery for a result and decodes the returned image at reduced size.
 * The camera is told to write to a fixed file in the public DCIM folder, so the caller reads that
 * same path once the result arrives; REQUEST_CAMERA and REQUEST_GALLERY are the request codes the
 * activity gets back. decodeUriAsBitmap opens the Uri twice: first for the size only, then to
 * decode with a power-of-two sample size.
 */
package com.mitera.waterdrop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CameraUtils {

    private static final int REQUEST_CAMERA = 22;
    private static final int REQUEST_GALLERY = 32;
    private static final int MAX_SIDE = 1280;

    private static String cameraPath(String name) {
        // Creates the folder on each call; an existing folder is left as is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /** Where the camera writes its photo. */
    public static String initCameraPathIn() {
        return cameraPath("camera_in.jpg");
    }

    /** Where a picked photo is written out. */
    public static String initCameraPathOut() {
        return cameraPath("camera_out.jpg");
    }

    public static void startSystemCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to this file rather than returning a
        // thumbnail; each capture overwrites the last.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(initCameraPathIn())));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void startSystemGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Decodes a file or content Uri, scaled down by powers of two until its longer side
     * (mode 1, square crops: its shorter side) is at most MAX_SIDE. Null if it cannot be read.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri, int mode) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the header: no pixels are allocated and the result is
            // null, but outWidth and outHeight are filled.
            opts.inJustDecodeBounds = true;
            decode(context, uri, opts);
            // Content that is not an image, or that the provider would not open, leaves the sizes
            // at 0 or -1, so null is returned.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            // Doubles the sample until the side divided by it, rounded up, fits MAX_SIDE. Example:
            // 2600x1200 in mode 0 uses 2600; 1300 at sample 2 is still over 1280, so sample is 4
            // (650). In mode 1 it uses 1200, which fits, so sample stays 1.
            int side = mode == 1 ? Math.min(opts.outWidth, opts.outHeight) : Math.max(opts.outWidth, opts.outHeight);
            int sample = 1;
            while ((side + sample - 1) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // The same options object is reused, so bounds-only mode must be switched off or the
            // second pass would also return no pixels.
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return decode(context, uri, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream becomes a null bitmap; in the bounds pass it leaves outWidth at 0, so the
        // caller returns null.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            // Closed in finally so a decode failure still releases the stream.
            in.close();
        }
    }
}
