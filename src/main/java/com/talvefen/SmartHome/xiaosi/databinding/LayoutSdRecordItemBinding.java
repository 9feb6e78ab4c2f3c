package com.talvefen.SmartHome.xiaosi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.talvefen.SmartHome.xiaosi.R;

/**
 * Binding of layout_sd_record_item, one row of the SD card record list. textName shows the file
 * name, and the click listener set through setOnClick goes on the whole row.
 */
public class LayoutSdRecordItemBinding extends ViewDataBinding {
    public final TextView textName;

    public LayoutSdRecordItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        textName = root.findViewById(R.id.textName);
        setRootTag(root);
    }

    /**
     * Sets the row's click listener at once, so nothing is left for executeBindings.
     */
    public void setOnClick(View.OnClickListener onClick) {
        getRoot().setOnClickListener(onClick);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * The click listener is set through setOnClick only, so no variable id is taken here.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * The layout observes no fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static LayoutSdRecordItemBinding bind(View view, DataBindingComponent bindingComponent) {
        return new LayoutSdRecordItemBinding(bindingComponent, view);
    }
}
