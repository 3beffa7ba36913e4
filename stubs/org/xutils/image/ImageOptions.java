// Stand-in for xUtils3's image options (org.xutils.image.ImageOptions, not served by any registry):
// the scale type given to a loaded image and the drawable shown when a load fails.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {

    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
    private int failureDrawableId = 0;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    // 0 means no failure drawable
    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
