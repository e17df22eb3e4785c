package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding, not served here):
 * holds the root view, collects the views of a layout into the bindings array, and runs pending
 * bindings on the root's thread.
 */
public abstract class ViewDataBinding {

    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root) {
        this.mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    protected void requestRebind() {
        // Posts on every call; the library posts once until the pending rebind has run.
        mRoot.post(() -> {
            if (hasPendingBindings()) {
                executeBindings();
            }
        });
    }

    /**
     * The root tagged "layout/NAME_N" goes to slot N; any other view whose id is in viewsWithIds
     * goes to that id's slot.
     */
    protected static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
            boolean isRoot) {
        Object tag = view.getTag();
        // Unlike the library, views tagged binding_N and included layouts are not mapped here.
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
            String s = (String) tag;
            int index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (view.getId() != View.NO_ID) {
            int index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
