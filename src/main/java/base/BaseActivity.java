package base;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompatActivity base of ButtonSelection, CaptureCameraActivity and FaceRegisterActivity. */
public class BaseActivity extends AppCompatActivity {
}
