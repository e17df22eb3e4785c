// Stand-in for org.tensorflow:tensorflow-lite-gpu (Android native code only): there is no GPU here.
package org.tensorflow.lite.gpu;

/**
 * Always false here; TensorFlow Lite checks the device's GPU.
 */
public class CompatibilityList {
    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }
}
