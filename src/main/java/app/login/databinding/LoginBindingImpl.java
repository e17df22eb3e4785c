/*
 * Builds the login binding by scanning the inflated view tree once. A static table maps layout
 * view IDs to slots in a fixed-size array, and chosen slots are then cast into the base class's
 * view fields. No expressions are bound, so executing bindings only clears the dirty flags. The
 * constructor marks the binding dirty and requests a rebind, so hasPendingBindings stays true
 * until the first execution.
 */
package app.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.tabs.TabLayout;
import com.dorvevan.R;

public final class LoginBindingImpl extends LoginBinding {

    /**
     * Maps each layout view ID to its slot in the bindings array. Indices start at 1 because slot
     * 0 holds the root view.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * A nonzero value means bindings are pending; it is read and written under the instance lock.
     */
    public long mDirtyFlags;

    public LoginBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(view));
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0
                    ;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivImage, 1);
        sViewsWithIds.put(R.id.login_rl, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.llLogin, 4);
        sViewsWithIds.put(R.id.username, 5);
        sViewsWithIds.put(R.id.password, 6);
        sViewsWithIds.put(R.id.loginBtn, 7);
        sViewsWithIds.put(R.id.llFaceAuth, 8);
        sViewsWithIds.put(R.id.captureImage1, 9);
        sViewsWithIds.put(R.id.loginFaceAuth, 10);
        sViewsWithIds.put(R.id.FacePanel, 11);
        sViewsWithIds.put(R.id.CredorFaceButton, 12);
        sViewsWithIds.put(R.id.versionId, 13);
    }

    private LoginBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(
                bindingComponent,
                view,
                (AppCompatButton) bindings[12],
                (LinearLayout) bindings[11],
                (LinearLayout) bindings[8],
                (LinearLayout) bindings[4],
                (AppCompatButton) bindings[7],
                (AppCompatButton) bindings[10],
                (EditText) bindings[6],
                (TabLayout) bindings[3],
                (EditText) bindings[5],
                (TextView) bindings[13]
        );
        // The flags are first set to all bits, then to 1 under the lock; both values are nonzero
        // and report pending bindings.
        this.mDirtyFlags = -1L;
        ((RelativeLayout) bindings[0]).setTag(null);
        // Tagging the root view with this binding lets the data-binding library find the binding
        // from the view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    private static Object[] mapBindings(View root) {
        // Fourteen slots cover the root at index 0 and the thirteen mapped IDs at indices 1 to 13,
        // the highest index the constructor reads.
        Object[] bindings = new Object[14];
        mapBindings(root, bindings, sViewsWithIds, true);
        return bindings;
    }
}
