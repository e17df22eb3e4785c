/*
 * Mutable holder pairing a bitmap with a thumbnail, enabled and selected flags, and a label.
 */
package app.core;

import android.graphics.Bitmap;

public final class ImageHolder {

    public Bitmap bitmap;
    public Bitmap thumbnail;
    public Boolean enabled;
    public Boolean selected;
    public String label;

    public ImageHolder(Bitmap bitmap, Boolean selected) {
        this.bitmap = bitmap;
        // The thumbnail starts null, and enabled and label also stay null until they are assigned.
        this.thumbnail = null;
        this.selected = selected;
    }
}
