package android.databinding;

import android.view.View;

import com.talvefen.SmartHome.xiaosi.R;
import com.talvefen.SmartHome.xiaosi.databinding.LayoutSdRecordItemBinding;

/**
 * Tells DataBindingUtil which binding class belongs to a layout. A build generates it from the
 * app's binding layouts; the app has one, layout_sd_record_item, and every other layout gets
 * null.
 */
class DataBinderMapper {
    /** The app's minSdkVersion. At 14 and above, ViewDataBinding keeps a binding in a view tag id. */
    static final int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.layout_sd_record_item) {
            return LayoutSdRecordItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only a layout whose root is a merge tag inflates to several views. The app has none.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Maps the tag that a binding layout's root view carries to that layout, or 0 for a view that
     * is not the root of a binding layout.
     */
    int getLayoutId(String tag) {
        if ("layout/layout_sd_record_item_0".equals(tag)) {
            return R.layout.layout_sd_record_item;
        }
        return 0;
    }

    /**
     * Names a binding variable id. No layout declares a variable that is set by id, so only the
     * id 0 that stands for all properties has a name.
     */
    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
