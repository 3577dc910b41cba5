// Stand-in for Play Asset Delivery's AssetPackManager (the library is not served here). It answers
// from local folders: a pack is installed when <files>/assetpacks/<name> exists, and the "store"
// that on-demand packs are fetched from is <files>/assetpack-store/<name>. A fetch copies the
// store folder into place on a background thread; a pack the store does not hold fails with
// PACK_UNAVAILABLE. State changes reach the registered listeners on the main thread.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AssetPackManager {
    final Context context;
    private final File installed;
    private final File store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "assetpacks");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> fetching = new HashSet<>();

    AssetPackManager(Context context) {
        this.context = context;
        installed = new File(context.getFilesDir(), "assetpacks");
        store = new File(context.getFilesDir(), "assetpack-store");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    /** Null until the pack is installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File dir = new File(installed, packName);
        return dir.isDirectory() ? new AssetPackLocation() : null;
    }

    /** Starts fetching each pack that is neither installed nor already being fetched. */
    public void fetch(List<String> packNames) {
        for (final String name : packNames) {
            final File target = new File(installed, name);
            if (target.isDirectory()) {
                report(new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, 0, 0));
                continue;
            }
            synchronized (fetching) {
                if (!fetching.add(name)) {
                    continue;
                }
            }
            report(new AssetPackState(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0, 0));
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    AssetPackState last = download(name, target);
                    // Done before the last report, so a listener may fetch the pack again at once.
                    synchronized (fetching) {
                        fetching.remove(name);
                    }
                    report(last);
                }
            });
        }
    }

    /** Copies the pack from the store into place; returns the final state, not yet reported. */
    private AssetPackState download(String name, File target) {
        File source = new File(store, name);
        if (!source.isDirectory()) {
            return new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
        }
        long total = size(source);
        File part = new File(installed, name + ".part");
        delete(part);
        try {
            report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, 0, total));
            copy(source, part);
            report(new AssetPackState(name, AssetPackStatus.TRANSFERRING, AssetPackErrorCode.NO_ERROR, total, total));
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }
            return new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, total, total);
        } catch (IOException e) {
            delete(part);
            return new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, 0, total);
        }
    }

    private void report(final AssetPackState state) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                sum += size(c);
            }
        }
        return sum;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copy(c, new File(to, c.getName()));
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
