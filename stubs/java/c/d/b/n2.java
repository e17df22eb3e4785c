// Stand-in for CameraX 1.0's ImageCapture under the mangled name CaptureFaceActivity uses: the
// CameraX stand-in's ImageCapture, whose H (takePicture) writes the camera's current frame as JPEG.
// e_4 is the use case's config, f the current (merged) one, d and h the extended and camera-default
// configs (none here), r the crop aspect ratio; h(config) gives a builder over a config, a() the
// camera it is bound to (null when unbound), j(...) merges configs. f_2 is its Builder, m its
// OutputFileOptions.
package c.d.b;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Rational;
import android.util.Size;

import androidx.camera.core.ImageCapture;

import c.d.b.l3.c1;
import c.d.b.l3.h1;
import c.d.b.l3.k2;
import c.d.b.l3.o0;
import c.d.b.l3.p1;
import c.d.b.l3.x0;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class n2 extends ImageCapture {
    public k2 d;
    public k2 e_4;
    public k2 f;
    public k2 h;
    public Rational r;

    public n2(c1 config) {
        super(config.w(null), config.d(c1.z, CAPTURE_MODE_MINIMIZE_LATENCY));
        e_4 = config;
        f = config;
    }

    public k2.a_2 h(k2 config) {
        return new f_2(p1.from(config));
    }

    public o0 a() {
        return camera == null ? null : () -> camera;
    }

    /** The camera's defaults, overridden by the use case's config, overridden by the extended one. */
    public k2 j(Object cameraInfo, k2 extendedConfig, k2 cameraDefaultConfig) {
        return p1.from(cameraDefaultConfig, e_4, extendedConfig);
    }

    public void H(m options, Executor executor, OnImageSavedCallback callback) {
        setTargetRotation(((h1) f).B(0));
        takePicture(new OutputFileOptions.Builder(options.file).build(), executor, callback);
    }

    public static final class f_2 implements k2.a_2, h1.a_2 {
        public final p1 a;

        public f_2() {
            this(p1.D());
        }

        f_2(p1 options) {
            a = options;
        }

        @Override
        public k2 d() {
            return p1.from(a);
        }

        @Override
        public void a(int rotation) {
            a.F(h1.f, x0.c_2.OPTIONAL, rotation);
        }

        @Override
        public void b(Size resolution) {
            a.F(h1.h, x0.c_2.OPTIONAL, resolution);
        }

        public n2 e() {
            return new n2(p1.from(a));
        }
    }

    /** Where the photo goes; only a file is written by the stand-in camera. */
    public static final class m {
        final File file;

        public m(File file, ContentResolver resolver, Uri saveCollection, ContentValues values, OutputStream stream, Object metadata) {
            this.file = file;
        }
    }
}
