// Stand-in for CameraX 1.0's ImageAnalysis under the mangled name CaptureFaceActivity uses: the
// CameraX stand-in's ImageAnalysis, whose frames go to the analyzer set in l once k()
// (notifyActive) has been called. c_2 is its Builder (a = the options, d() = the config), a_2 its
// Analyzer, m the analysis lock and n the subscribed analyzer.
package c.d.b;

import androidx.camera.core.ImageAnalysis;

import c.d.b.l3.b1;
import c.d.b.l3.p1;

public final class j2 extends ImageAnalysis {
    public final Object m = new Object();
    public final k2 l = new k2();
    public a_2 n;

    public j2(b1 config) {
        super(config.w(null));
    }

    public void k() {
        setAnalyzer(c.b.a_2.j(), l::analyze);
    }

    public interface a_2 {
        void a(q2 image);
    }

    public static final class c_2 {
        public final p1 a;

        public c_2(p1 options) {
            a = options;
        }

        public b1 d() {
            return p1.from(a);
        }
    }
}
