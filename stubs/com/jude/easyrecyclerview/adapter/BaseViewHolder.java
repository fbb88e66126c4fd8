// Small working replacement for the EasyRecyclerView library's view holder (not the library itself).
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /** Inflates layoutRes into a row for parent. */
    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Wraps a ready view (header and footer rows). */
    protected BaseViewHolder(View itemView) {
        // Protected here, while the library's View constructor is public.
        super(itemView);
    }

    /** Binds one data item to the row. */
    public void setData(M data) {
    }

    /** Finds a view of the row by id. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }
}
