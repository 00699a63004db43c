/*
 * Clears the disk cache on the calling thread and waits for that to finish. It then posts the
 * memory clearing to the main looper, so that part runs some time after this method has returned.
 */
package com.talmefen.oldphoto.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's caches. Call it on a worker thread: Glide clears its disk cache only off the main
 * thread, and its memory cache only on it, so that part is posted to the main thread.
 */
public class ClearGlideCache {

    public void clearImageAllCache(final Context context) {
        Glide.get(context).clearDiskCache();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }
}
