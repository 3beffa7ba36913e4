// Stand-in for xUtils3's image manager (org.xutils.ImageManager, not served by any registry):
// bind() downloads the URL on a background thread with HttpURLConnection, decodes it with
// BitmapFactory and sets it on the ImageView on the main thread. A failed load shows the options'
// failure drawable. A view bound again before its load ends gets only the newest image; the older
// load is reported as cancelled.
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

    private static final int TIMEOUT = 15000;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The newest bind of each view; read and written on the main thread only
    private final Map<ImageView, Object> currentBind = new WeakHashMap<>();

    ImageManager() {
    }

    public void bind(final ImageView view, final String url, ImageOptions options,
                     final Callback.CommonCallback<Drawable> callback) {
        final ImageOptions opts = options != null ? options : new ImageOptions.Builder().build();
        final Object token = new Object();
        currentBind.put(view, token);
        view.setImageDrawable(null);

        if (url == null || url.isEmpty()) {
            finish(view, token, opts, null, new IllegalArgumentException("url is empty"), callback);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = download(url);
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable ex = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(view, token, opts, result, ex, callback);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    // Runs on the main thread
    private void finish(ImageView view, Object token, ImageOptions opts, Bitmap bitmap, Throwable error,
                        Callback.CommonCallback<Drawable> callback) {
        if (currentBind.get(view) != token) {
            if (callback != null) {
                callback.onCancelled(new Callback.CancelledException("view bound to another url"));
                callback.onFinished();
            }
            return;
        }
        currentBind.remove(view);

        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            view.setScaleType(opts.getImageScaleType());
            view.setImageDrawable(drawable);
            if (callback != null) {
                callback.onSuccess(drawable);
            }
        } else {
            if (opts.getFailureDrawableId() != 0) {
                view.setImageResource(opts.getFailureDrawableId());
            }
            if (callback != null) {
                callback.onError(error, false);
            }
        }
        if (callback != null) {
            callback.onFinished();
        }
    }
}
