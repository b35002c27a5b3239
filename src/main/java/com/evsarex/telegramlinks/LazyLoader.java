/*
 * Subclasses supply loadMore and set the loader as a list's scroll listener. lastTotal is its only
 * state.
 */
package com.evsarex.telegramlinks;

import android.widget.AbsListView;

/**
 * Calls loadMore once the end of a non-empty list comes into view, once for each list length.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {
    /**
     * Item count at the last loadMore call. The count must change before another call, so repeated
     * scroll events at the end ask for a page only once.
     */
    private int lastTotal = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An emptied list resets the count, so after a reload the same length can trigger again.
        if (totalItemCount == 0) {
            lastTotal = 0;
        } else if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != lastTotal) {
            // Example: first 5 plus visible 5 is at least total 10, and with lastTotal 5 it
            // becomes 10 and loads once; the next event with total 10 does nothing.
            lastTotal = totalItemCount;
            loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
