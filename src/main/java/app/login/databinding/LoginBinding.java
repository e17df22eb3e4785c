/*
 * Holds typed references to the views of a login screen. A subclass finds these views in the
 * inflated layout and hands them to the constructor once. The fields are final, so each reference
 * stays fixed for the binding's life. The component and root view go to the data-binding base
 * class.
 */
package app.login.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

public abstract class LoginBinding extends ViewDataBinding {

    public final AppCompatButton credorFaceButton;
    public final LinearLayout facePanel;
    public final LinearLayout faceAuthLayout;
    public final LinearLayout loginLayout;
    public final AppCompatButton loginButton;
    public final AppCompatButton loginFaceButton;
    public final EditText passwordInput;
    public final TabLayout tabs;
    public final EditText usernameInput;
    public final TextView versionText;

    /**
     * The passwordField and usernameField parameters are stored in passwordInput and
     * usernameInput. Callers must pass views in exactly this parameter order, since several share
     * a type.
     */
    public LoginBinding(Object component, View root, AppCompatButton credorFaceButton,
            LinearLayout facePanel, LinearLayout faceAuthLayout, LinearLayout loginLayout,
            AppCompatButton loginButton, AppCompatButton loginFaceButton, EditText passwordField,
            TabLayout tabs, EditText usernameField, TextView versionText) {
        super(component, root);
        this.credorFaceButton = credorFaceButton;
        this.facePanel = facePanel;
        this.faceAuthLayout = faceAuthLayout;
        this.loginLayout = loginLayout;
        this.loginButton = loginButton;
        this.loginFaceButton = loginFaceButton;
        this.passwordInput = passwordField;
        this.tabs = tabs;
        this.usernameInput = usernameField;
        this.versionText = versionText;
    }
}
