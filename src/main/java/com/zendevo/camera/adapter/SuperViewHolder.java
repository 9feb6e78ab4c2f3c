package com.zendevo.camera.adapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * View holder for every ASimpleAdapter item. It keeps the item's data binding, whose root view is
 * the item view, so onBindViewHolder can reach the bound views.
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private ViewDataBinding dataBinding;

    public SuperViewHolder(ViewDataBinding dataBinding) {
        super(dataBinding.getRoot());
        this.dataBinding = dataBinding;
    }

    public ViewDataBinding getDataBinding() {
        return dataBinding;
    }
}
