/*
 * Loads bitmaps from HTTP URLs into ImageViews through one shared loader, whose memory cache and
 * worker pool serve every caller. loadImage tags the view and answers from the cache. On a miss it
 * puts a download task on a shared list and submits a poller to the pool. When a worker frees up,
 * the poller takes the newest waiting task, downloads and decodes the image, caches the bitmap and
 * posts it to the main looper.
 */
package com.eltator.gamesdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.eltator.gamesdk.net.service.BaseService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image loader with a memory cache and a fixed pool of threadCount threads; waiting loads are
 * taken newest first (LIFO). The bitmap is set on the main thread, and only if the ImageView still
 * waits for the same path.
 */
public class ImageLoader {

    public enum Type {
        LIFO
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built loader to
     * other threads.
     */
    private static volatile ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        // The budget is in bytes, an eighth of the heap limit: a 256 MiB limit gives 33,554,432
        // bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes to match the budget: a 100×100 ARGB_8888 bitmap has 400 row bytes,
                // so it counts as 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        pool = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ImageLoader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The first call fixes the thread count.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    /**
     * @param isFromNet true: path is an http(s) url (the only kind the SDK loads)
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        // Set before the cache check, so a slower download started earlier for this view no longer
        // matches the tag and cannot replace the image set now.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    // On failure nothing is cached and the view keeps its image, so a later call
                    // for the same path tries again.
                    final Bitmap bitmap = download(path);
                    if (bitmap == null) {
                        return;
                    }
                    // Cached even when the view has moved on, so the next request for this path is
                    // a hit.
                    cache.put(path, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        // Each call submits one poller for the one task it added, so each task runs once. A poller
        // picks its task only when it starts: with A, B and C queued behind busy workers, C runs
        // first.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = tasks.pollLast();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            // The URL passes through BaseService.rewriteUrl first; connecting and each read time
            // out after 15,000 ms.
            conn = (HttpURLConnection) new URL(BaseService.rewriteUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            // The whole body is held in memory before decoding; bytes that are not an image decode
            // to null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
