package com.fennovel.app.common;

/**
 * Paging of a list: nextPage asks the listener for the page after the last one done (1 after a reset);
 * a failed page is asked for again by the next nextPage; a page shorter than the page size is the last.
 */
public class PageHelper {
    private static final int PAGE_SIZE = 10;

    public interface onPageHelperListener {
        void onNextPage(int pageIndex, int pageSize);
    }

    private onPageHelperListener listener;
    private int donePageIdx;
    private int curPageIdx;
    private boolean hasNextPage = true;

    public void setOnPageHelperListener(onPageHelperListener pageListener) {
        listener = pageListener;
    }

    public void reset() {
        donePageIdx = 0;
        curPageIdx = 0;
        hasNextPage = true;
    }

    public void nextPage() {
        curPageIdx = donePageIdx + 1;
        if (listener != null) {
            listener.onNextPage(curPageIdx, PAGE_SIZE);
        }
    }

    public void pageDone(int itemCount) {
        donePageIdx = curPageIdx;
        hasNextPage = itemCount >= PAGE_SIZE;
    }

    public void pageFail() {
    }

    /** The page asked for last, 1 for the first. */
    public int getCurPageIdx() {
        return curPageIdx;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }
}
