package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data binding runtime's DataBindingUtil (androidx.databinding, not served
 * here): binds an inflated layout through the app's merged mapper.
 */
public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    /**
     * Binds an inflated layout; its root's tag "layout/NAME_0" names the layout.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        // A missing or non-String tag fails here too, but not with the library's
        // IllegalArgumentException.
        String tag = (String) root.getTag();
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        int layoutId = root.getResources().getIdentifier(name, "layout",
                root.getContext().getPackageName());
        return (T) sMapper.getDataBinder(null, root, layoutId);
    }
}
