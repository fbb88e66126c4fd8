/*
 * A SwipeRefreshLayout that can start a refresh from code. It records the listener as it is set,
 * so autoRefresh can both show the spinner and call that listener on the UI thread.
 */
package com.belnevo.security.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 可自动刷新的下拉刷新组件: autoRefresh() shows the spinner and also calls the refresh listener,
 * which setRefreshing(true) alone does not do.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * A copy of the listener passed to the parent; it stays null until setOnRefreshListener is
     * called.
     */
    private OnRefreshListener refreshListener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // The override keeps this copy in step with the parent, so a later call replaces both.
        this.refreshListener = listener;
    }

    /**
     * 自动刷新. Posted, so it runs once the view is attached, after the activity's onCreate has
     * set up what the listener uses.
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                // With no listener set, only the spinner shows and nothing loads, so the listener
                // should be set before autoRefresh runs.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }
}
