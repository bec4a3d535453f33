// Stand-in for the vendor SDK's image loader (outside library not served by any registry).
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** {@code get(context).load(url).into(view)}: fetches off the main thread, sets the bitmap on it. */
public final class TdsImage {

    private static final String TAG = "TdsImage";

    private String url;

    private TdsImage() {
    }

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public TdsImage load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        final String source = url;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(source);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "TdsImage");
        thread.setDaemon(true);
        thread.start();
    }

    private static Bitmap fetch(String source) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + source);
                }
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + source + " " + e);
            return null;
        }
    }
}
