package com.fennovel.app.utils.jackdownloads;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

/** What a download of the app's update tells: its percent, its file when complete, or a failure. */
public interface DownLoadProgressListener {
    void progress(DownloadTask task, int progress);

    void completed(File file);

    void error();
}
