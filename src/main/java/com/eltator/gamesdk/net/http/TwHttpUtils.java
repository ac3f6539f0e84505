/*
 * Holds one shared pool of background threads and one main-thread Handler. Its PostBuilders
 * collect a url, a do name, parameters, an encrypt flag and dialog settings. build turns a builder
 * into a TwHttpRequest, which sends on this pool and answers through the Handler on the main
 * thread.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.service.BaseService;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry of the SDK's HTTP requests: form POSTs run on a background pool and their answers are
 * handed to the callbacks on the main thread.
 */
public class TwHttpUtils {

    /**
     * volatile lets the double check below see a fully built instance from any thread.
     */
    private static volatile TwHttpUtils instance;

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, and its threads are
     * daemons so they do not keep the process alive.
     */
    final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TwHttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so every dialog and callback that TwHttpRequest posts here runs on
     * the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TwHttpUtils() {
    }

    public static TwHttpUtils getInstance() {
        if (instance == null) {
            synchronized (TwHttpUtils.class) {
                if (instance == null) {
                    instance = new TwHttpUtils();
                }
            }
        }
        return instance;
    }

    /** Legacy API: BASE_URL with a do= name. */
    public PostBuilder postBASE_URL() {
        return new PostBuilder(this).url(BaseService.BASE_URL);
    }

    /** Legacy data API: DATAS_URL with a do= name. */
    public PostBuilder postDATAS_URL() {
        return new PostBuilder(this).url(BaseService.DATAS_URL);
    }

    /** POST to the url given with url(...). */
    public PostBuilder post() {
        // post and postV2 both give a bare builder, whose url comes only from url(...), and
        // encryption is on only after setEncrypt(true).
        return new PostBuilder(this);
    }

    /** POST to a v2 url given with url(...), optionally encrypted. */
    public PostBuilder postV2() {
        return new PostBuilder(this);
    }

    public static class PostBuilder {
        final TwHttpUtils http;
        String url;
        String doName;
        /**
         * Insertion ordered, so form fields go out in the order they were added, and adding a key
         * twice keeps its first place with the last value.
         */
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        boolean encrypt;
        boolean showDialog;
        Activity activity;
        String dialogMsg;

        PostBuilder(TwHttpUtils http) {
            this.http = http;
        }

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder addDo(String doName) {
            this.doName = doName;
            return this;
        }

        public PostBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostBuilder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public PostBuilder isShowprogressDia(boolean show, Activity activity) {
            // A null message makes TwHttpRequest show the loading dialog without custom text.
            return isShowprogressDia(show, activity, null);
        }

        public PostBuilder isShowprogressDia(boolean show, Activity activity, String msg) {
            this.showDialog = show;
            this.activity = activity;
            this.dialogMsg = msg;
            return this;
        }

        public TwHttpRequest build() {
            // Each call builds a new request from the builder's current state, and the request
            // itself fills in do, appid and channel.
            return new TwHttpRequest(this);
        }
    }
}
