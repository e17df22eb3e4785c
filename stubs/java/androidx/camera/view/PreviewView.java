// Stand-in for CameraX (androidx.camera:camera-view), which is not served: shows the camera
// frames the Preview use case hands it.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Rational;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;

public class PreviewView extends FrameLayout {
    private final ImageView frameView;
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onFrame(Bitmap frame) {
            frameView.setImageBitmap(frame);
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        // Fixed crop fill; CameraX's PreviewView lets setScaleType change it.
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** The visible area, or null before the view has been laid out. */
    public ViewPort getViewPort() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Without a display this uses rotation 0, where CameraX's PreviewView returns null.
        return new ViewPort.Builder(new Rational(getWidth(), getHeight()), getDisplay() == null ? 0 : getDisplay().getRotation()).build();
    }
}
