/*
 * Stand-in for xUtils (com.lidroid.xutils): shows the image of an http(s) URL, a file: URI or a
 * plain path in a view. Remote images go through a disk cache under the app's cache folder, which
 * getBitmapFileFromDiskCache reads. The loading image shows until the bitmap arrives, the failure
 * image when it cannot be had.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    /**
     * A fixed bound in this stub, where xUtils by default bounds a bitmap by the screen size.
     */
    private static final int MAX_SIZE = 1024;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        this.cacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public void configDefaultLoadingImage(int resId) {
        config.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        config.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file != null && file.exists() ? file : null;
    }

    public void display(View container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        show(container, config.getLoadingDrawable());
        // Each call decodes the file again, since this stub keeps no memory cache of decoded
        // bitmaps as xUtils does.
        EXECUTOR.execute(() -> {
            BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
            File file = cacheFile(uri);
            try {
                if (file == null) {
                    file = new File(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
                } else if (!file.exists()) {
                    download(uri, file);
                    from = BitmapLoadFrom.URI;
                }
            } catch (IOException | RuntimeException e) {
                file = null;
            }
            final File image = file;
            final BitmapLoadFrom loadFrom = from;
            // Decoded on the main looper, where the app's drawing happens too.
            mainHandler.post(() -> {
                Bitmap result = image == null ? null : decode(image);
                if (result != null) {
                    show(container, new BitmapDrawable(context.getResources(), result));
                    if (callBack != null) {
                        callBack.onLoadCompleted(container, uri, result, config, loadFrom);
                    }
                } else {
                    show(container, config.getLoadFailedDrawable());
                    if (callBack != null) {
                        callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    }
                }
            });
        });
    }

    private File cacheFile(String uri) {
        if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
            return null;
        }
        // Cache files are named by the URI's hash code and length in this stub, where xUtils names
        // them by the URI's MD5 digest.
        return new File(cacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
    }

    private void download(String uri, File file) throws IOException {
        cacheDir.mkdirs();
        File part = new File(file.getPath() + ".tmp");
        try (InputStream in = new URL(uri).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot cache " + uri);
        }
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static void show(View container, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
