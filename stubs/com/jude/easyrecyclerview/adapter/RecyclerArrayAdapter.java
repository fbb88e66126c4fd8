// Small working replacement for the EasyRecyclerView library's list adapter (not the library itself):
// a data list after header rows, then one footer row: "more" (which asks the listener for the next
// page when it is shown) or, after stopMore, "no more".
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data rows always get view type 0 here, whereas the library asks an overridable getViewType; the
 * library's item click listeners, extra footers, error footer and single-item add and remove are
 * absent.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** A header row: the view is made once per holder and bound each time it is shown. */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    private static final int TYPE_MORE = -1;
    private static final int TYPE_NO_MORE = -2;
    private static final int TYPE_HEADER = -100;

    private final List<T> objects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnLoadMoreListener loadMoreListener;
    private View moreView;
    private int moreLayout;
    private View noMoreView;
    private int noMoreLayout;
    /** True after stopMore: the "no more" footer replaces the "more" one. */
    private boolean noMore;
    /** True from an onLoadMore call until the data changes, so one shown footer asks once. */
    private boolean loading;

    /** The context is not needed here; holders inflate from their parent. */
    public RecyclerArrayAdapter(Context context) {
    }

    /** Makes the holder of a data row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        moreLayout = layoutRes;
        moreView = null;
        enableMore(listener);
    }

    /** A null view removes the "more" footer. */
    public void setMore(View view, OnLoadMoreListener listener) {
        moreLayout = 0;
        moreView = view;
        enableMore(listener);
    }

    private void enableMore(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        noMore = false;
        loading = false;
        notifyDataSetChanged();
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
        noMoreView = null;
        notifyDataSetChanged();
    }

    /** A null view removes the "no more" footer. */
    public void setNoMore(View view) {
        noMoreLayout = 0;
        noMoreView = view;
        notifyDataSetChanged();
    }

    /** No further pages: the "no more" footer is shown instead of "more". */
    public void stopMore() {
        noMore = true;
        loading = false;
        notifyDataSetChanged();
    }

    public void addHeader(ItemView header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        loading = false;
        if (collection != null && !collection.isEmpty()) {
            objects.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /** Replaces all data rows with list. */
    public void setData(List<? extends T> list) {
        objects.clear();
        if (list != null) {
            objects.addAll(list);
        }
        loading = false;
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        loading = false;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    /** The number of data rows (headers and footer left out). */
    public int getCount() {
        return objects.size();
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    /** The footer shown now, as a view type, or 0 for none; there is none while the list is empty. */
    private int footerType() {
        if (objects.isEmpty()) {
            return 0;
        }
        if (noMore) {
            return noMoreView != null || noMoreLayout != 0 ? TYPE_NO_MORE : 0;
        }
        return loadMoreListener != null && (moreView != null || moreLayout != 0) ? TYPE_MORE : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + objects.size() + (footerType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        if (position >= headers.size() + objects.size()) {
            return footerType();
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER) {
            return new BaseViewHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
        }
        if (viewType == TYPE_MORE) {
            return new BaseViewHolder(footerView(parent, moreView, moreLayout));
        }
        if (viewType == TYPE_NO_MORE) {
            return new BaseViewHolder(footerView(parent, noMoreView, noMoreLayout));
        }
        return OnCreateViewHolder(parent, viewType);
    }

    /** A given footer view can sit in one holder only, so each further holder inflates a copy from the layout. */
    private View footerView(ViewGroup parent, View view, int layoutRes) {
        if (view != null && view.getParent() == null) {
            return view;
        }
        if (layoutRes != 0) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }
        return new View(parent.getContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type <= TYPE_HEADER) {
            headers.get(TYPE_HEADER - type).onBindView(holder.itemView);
        } else if (type == TYPE_MORE) {
            if (!loading) {
                loading = true;
                // Posted: the listener may change the data, which RecyclerView forbids during a layout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreListener != null && !noMore) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                });
            }
        } else if (type != TYPE_NO_MORE) {
            holder.setData(objects.get(position - headers.size()));
        }
    }
}
