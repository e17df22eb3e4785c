// Stand-in for CameraX 1.0's Config under the mangled name CaptureFaceActivity uses: d(option,
// valueIfMissing) reads an option; a_2 is Config.Option, c_2 Config.OptionPriority.
package c.d.b.l3;

public interface x0 {
    <T> T d(a_2<T> option, T valueIfMissing);

    final class a_2<T> {
        private final String id;

        public a_2(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    enum c_2 {
        OPTIONAL
    }
}
