// Small working replacement for the EasyRecyclerView library view (not the library itself):
// a FrameLayout holding a SwipeRefreshLayout that wraps a RecyclerView, with the members the app calls.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeLayout;
    private final RecyclerView recyclerView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Only this two-argument constructor exists, and none of the library's attributes or its
     * empty, progress and error views are handled; the list is always shown.
     */
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /** A change of the adapter's data ends the refresh: the spinner stops once the rows are in. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Only onChanged stops the spinner, while the library's observer also reacts to item-range
        // changes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /** The pull-down gesture calls this listener. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        swipeLayout.setOnRefreshListener(listener);
    }

    /** Shows or hides the refresh spinner. */
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    /** Shows or hides the spinner; with notifyListener, starting it also calls the refresh listener when one is set. */
    public void setRefreshing(boolean refreshing, boolean notifyListener) {
        swipeLayout.setRefreshing(refreshing);
        if (refreshing && notifyListener && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
