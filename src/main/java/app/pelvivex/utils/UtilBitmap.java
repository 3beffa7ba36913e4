/*
 * Blurs an ImageView's picture cheaply. The bitmap is shrunk by Scale, then blurred by two
 * one-dimensional box passes, rows then columns, each using a running sum. The result is tinted
 * and set in place of the original.
 */
package app.pelvivex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 位图工具
 */
public class UtilBitmap {

    // 模糊前先缩小的倍数
    private static final int Scale = 8;

    /**
     * 把 imageView 当前的位图缩小后做方框模糊，再盖一层 coverColor（0 为不盖色），设回 imageView。
     * radius 是缩小后位图上的模糊半径（像素）。imageView 里不是位图时不做处理。
     */
    public static void blurImageView(Context context, ImageView imageView, int radius, int coverColor) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
            return;
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();

        // Math.max keeps images under 8 pixels wide or tall at 1 pixel; e.g. 1000 x 6 becomes 125
        // x 1.
        int width = Math.max(1, source.getWidth() / Scale);
        int height = Math.max(1, source.getHeight() / Scale);
        // The scaled copy is made ARGB_8888 and mutable, as setPixels and drawing on a Canvas
        // require.
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            // 先横向再纵向，两次一维方框模糊
            boxBlur(pixels, temp, width, height, radius, 1, width);
            // The second pass swaps roles: length is height and lines is width, with step width
            // and lineStep 1, so it walks each column, reading temp and writing back into pixels.
            boxBlur(temp, pixels, height, width, radius, width, 1);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);

        // 叠加颜色；0 是全透明，画上去没有变化
        new Canvas(small).drawColor(coverColor);

        imageView.setImageBitmap(small);
    }

    /**
     * 沿一个方向做方框模糊：共 lines 行，每行 length 个像素，
     * 行内相邻像素下标差 step，相邻行起点差 lineStep。边缘外取边缘像素。
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // count is the window size: radius 2 averages 5 pixels. The first window around index 0 is
        // built with clamping, so at radius 2 it sums pixels 0, 0, 0, 1, 2.
        int count = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Write the average, then slide: drop the pixel at i - radius and add the one at i
                // + radius + 1, both clamped, so each output costs the same work whatever the
                // radius. Channels are divided with truncation; alpha is read with >>> so it is
                // not sign-extended.
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int cOut = in[start + clamp(i - radius, length) * step];
                int cIn = in[start + clamp(i + radius + 1, length) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
