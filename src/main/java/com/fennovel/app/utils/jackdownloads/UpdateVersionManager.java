/*
 * Keeps one manager that installs the OkDownload singleton on first getInstance and then runs one
 * update download at a time into the download folder under the external files dir. initTask
 * cancels the current task and builds a new one that downloads afresh and reports progress at most
 * every 100 ms. Each progress step, the completion with the file, and any failure are forwarded to
 * every registered listener.
 */
package com.fennovel.app.utils.jackdownloads;

import com.fennovel.app.MainApplication;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloads the app's update with okdownload into the download folder and tells the registered listeners. */
public class UpdateVersionManager {
    private static UpdateVersionManager sInstance;
    private final List<DownLoadProgressListener> listeners = new ArrayList<>();
    private DownloadTask task;

    public static synchronized UpdateVersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateVersionManager();
            // Set only when the manager is first created, so setSingletonInstance runs once per
            // process.
            OkDownload.setSingletonInstance(new OkDownload.Builder(MainApplication.getInstance()).build());
        }
        return sInstance;
    }

    public void addDownLoadProgressListener(DownLoadProgressListener listener) {
        // Duplicate registrations are ignored, so a listener added twice hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The folder updates are saved in; the file provider shares it with the installer. */
    public static File getDownloadDir() {
        return new File(MainApplication.getInstance().getExternalFilesDir(null), "download");
    }

    /** Starts downloading url as fileName, in place of any download under way. */
    public void initTask(String url, String fileName) {
        // Cancelling first means only the newest call's download keeps running.
        cancelDown();
        final DownloadTask newTask = new DownloadTask.Builder(url, getDownloadDir())
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .build();
        task = newTask;
        newTask.enqueue(new MyDownLoadListener() {
            @Override
            public void progress(DownloadTask downloadTask, int progress) {
                // Iterates a copy, so a listener may register another listener during the callback
                // without a ConcurrentModificationException.
                for (DownLoadProgressListener listener : new ArrayList<>(listeners)) {
                    listener.progress(downloadTask, progress);
                }
            }

            @Override
            public void completed() {
                for (DownLoadProgressListener listener : new ArrayList<>(listeners)) {
                    // newTask, not task, so the file reported belongs to this download even if
                    // initTask has since replaced task.
                    listener.completed(newTask.getFile());
                }
            }

            @Override
            public void error() {
                for (DownLoadProgressListener listener : new ArrayList<>(listeners)) {
                    listener.error();
                }
            }
        });
    }

    public void cancelDown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
