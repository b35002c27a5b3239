/*
 * Downloads one image off the UI thread. doInBackground opens the URL, decodes the stream into a
 * bitmap and records any exception. onPostExecute then runs on the UI thread and reports to the
 * listener with the caller's data object, a success flag and the bitmap. performImageDownload
 * creates and executes a task in one call.
 */
package com.evsarex.telegramlinks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageDownloadListener listener;
    /**
     * This data object is returned unchanged to the listener, so callers can tell which request
     * finished.
     */
    private Object dataObject = null;
    private Exception exception;

    public interface ImageDownloadListener {
        void OnImageDownloadDone(Object data, boolean success, Bitmap bmp);
    }

    public DownloadImageTask(Object data, ImageDownloadListener listener) {
        this.dataObject = data;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Success only means no exception was thrown; decodeStream returns null for data it cannot
        // decode, which is then reported as success with a null bitmap.
        if (exception == null) {
            if (listener != null) {
                listener.OnImageDownloadDone(dataObject, true, result);
            }
        } else {
            if (listener != null) {
                listener.OnImageDownloadDone(dataObject, false, null);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            // Only the first URL is used; any others are ignored.
            String urldisplay = urls[0];
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            exception = e;
        }
        return bitmap;
    }


    public static void performImageDownload(Object dataObject, String imageURL, ImageDownloadListener listener) {
        new DownloadImageTask(dataObject, listener).execute(imageURL);
    }

}
