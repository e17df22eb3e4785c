// Stand-in for CameraX 1.0's MutableOptionsBundle under the mangled name CaptureFaceActivity uses:
// D() makes an empty one, F inserts an option, d reads one. It serves as every config here.
package c.d.b.l3;

import java.util.HashMap;
import java.util.Map;

public final class p1 implements b1, c1 {
    private final Map<x0.a_2<?>, Object> options = new HashMap<>();

    public static p1 D() {
        return new p1();
    }

    /** A new bundle with the options of each config in turn, later ones overriding earlier ones. */
    public static p1 from(x0... configs) {
        p1 bundle = new p1();
        for (x0 config : configs) {
            if (config != null) {
                bundle.options.putAll(((p1) config).options);
            }
        }
        return bundle;
    }

    public <T> void F(x0.a_2<T> option, x0.c_2 priority, T value) {
        options.put(option, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T d(x0.a_2<T> option, T valueIfMissing) {
        return options.containsKey(option) ? (T) options.get(option) : valueIfMissing;
    }
}
