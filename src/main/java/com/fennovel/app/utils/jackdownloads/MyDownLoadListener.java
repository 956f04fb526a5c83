/*
 * Adapts OkDownload's speed-aware listener into three hooks that subclasses override: an integer
 * percent progress, completed and error. The base hooks do nothing. infoReady stores the total
 * length that later progress calls divide by, so percentages rely on it running first. taskEnd
 * maps the end cause: COMPLETED calls completed(), CANCELED only logs, and every other cause calls
 * error().
 */
package com.fennovel.app.utils.jackdownloads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fennovel.app.common.LogUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

public class MyDownLoadListener extends DownloadListener4WithSpeed {
    private long totalLength;
    @Override
    public void taskStart(@NonNull DownloadTask task) {

    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        // Reports the resumed offset at once; for example, 3,000,000 of 10,000,000 bytes already
        // present yields 30 before any new bytes arrive.
        totalLength = info.getTotalLength();
        long offset = info.getTotalOffset();
        int percent = (int) ((float) offset / (float) totalLength * 100);
        // Capped so offsets at or beyond the total report exactly 100.
        if(percent >= 100){
            percent = 100;
        }
        progress(task,percent);
    }

    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
        // Float division then truncation: 999 of 1000 bytes gives 99.9, reported as 99.
        int percent = (int) ((float) currentOffset / (float) totalLength * 100);
        if(percent >= 100){
            percent = 100;
        }
        progress(task,percent);
    }
    public void progress(DownloadTask task,int progress){

    }

    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
        // A cancelled download calls neither hook, so a user cancel does not put the dialog into
        // its retry state.
        if (cause == EndCause.COMPLETED) {
                completed();
            LogUtil.e("MyDownLoadListener","成功");
        }else if(cause == EndCause.CANCELED){
            LogUtil.e("MyDownLoadListener","取消");
        }else {
            LogUtil.e("MyDownLoadListener","错误");
            error();
        }
    }

    public void completed(){

    }

    public void error(){

    }

}
