package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding, not served
 * here): builds the binding of an inflated layout, and names the mappers it depends on.
 */
public abstract class DataBinderMapper {

    /**
     * The library's mapper also declares getLayoutId and a getDataBinder for several root views.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
