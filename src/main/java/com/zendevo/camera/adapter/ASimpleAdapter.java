/*
 * Base RecyclerView adapter that passes view-holder creation and item count to two abstract
 * methods that subclasses implement, and adds two refresh helpers.
 */
package com.zendevo.camera.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class ASimpleAdapter extends RecyclerView.Adapter<SuperViewHolder> {
    @Override
    @NonNull
    public SuperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }

    /**
     * 本adpter中列表项总数
     */
    public abstract int getAdapterItemCount();

    /**
     * 子类adapter中获取ViewHolder
     */
    public abstract SuperViewHolder getViewHolder(ViewGroup parent, int viewType);

    /**
     * 刷新整个列表
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 某些范围项被改变
     */
    public void notifyItemChanged(int positionStart, int itemCount) {
        // A positive itemCount notifies that range, so (3, 2) covers positions 3 and 4. A zero or
        // negative count notifies one item instead, so (3, 0) notifies position 3 alone.
        if (itemCount > 0) {
            notifyItemRangeChanged(positionStart, itemCount);
        } else {
            notifyItemChanged(positionStart);
        }
    }
}
