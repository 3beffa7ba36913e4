// Stand-in for xUtils3's entry point (org.xutils.x, not served by any registry): only the image
// loader is used by the app.
package org.xutils;

public final class x {

    private static ImageManager imageManager;

    private x() {
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }
}
