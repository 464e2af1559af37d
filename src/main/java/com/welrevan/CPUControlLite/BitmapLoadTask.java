/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView.
 * doInBackground hands the first parameter to downloadBitmap, which decodes the stream and may
 * crop it to a square thumbnail sized from the screen density. It falls back to the app_default
 * drawable when an exception is thrown or decoding yields null. onPostExecute then sets the result
 * on the view when one was given.
 */
package com.welrevan.CPUControlLite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Supplies the display density and the fallback drawable; downloadBitmap reads its resources
     * before the try block, so it must not be null there.
     */
    private Context context;

    private ImageView imageView = null;
    private boolean fitThumbnail = true;

    BitmapLoadTask(Context context, ImageView imageView, boolean fitThumbnail) {

        this.context = context;
        this.imageView = imageView;
        this.fitThumbnail = fitThumbnail;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used as the URL.
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null) {
            // Runs on the UI thread once doInBackground has returned.
            imageView.setImageBitmap(result);
        }
    }

    private Bitmap downloadBitmap(String url) {

        float scale = context.getResources().getDisplayMetrics().density;

        Bitmap bitmap = null;
        try {
            URL dataUrl = new URL(url);
            URLConnection conn = dataUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            bitmap = BitmapFactory.decodeStream(bis);

            if (fitThumbnail) {

                // A density of 1.5 gives 75 px, and 3.0 gives 150 px.
                int size = (int) (scale * 50);
                // extractThumbnail scales and centre-crops the image to size by size pixels.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
            }

            bis.close();
            is.close();

        } catch (Exception e) {
            // Any exception while connecting, decoding or cropping replaces the image with the
            // bundled default.
            e.printStackTrace();
            if (context != null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_default);
            }
        }
        // A reply that decodes to no image gets the same default.
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_default);
        }

        return bitmap;
    }
}
