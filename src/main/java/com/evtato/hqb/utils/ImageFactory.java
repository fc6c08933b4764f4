/*
 * Shrinks a photo for upload. It limits the longer side, lowers the JPEG quality step by step
 * until the data is small enough, and decodes the result into a new Bitmap.
 */
package com.evtato.hqb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 照片压缩
 */
class ImageFactory {

    /**
     * 长边缩到1280像素以内，再按JPEG质量压到200K左右
     */
    static Bitmap comp(Bitmap image) {
        if (image == null) {
            return null;
        }
        int longSide = Math.max(image.getWidth(), image.getHeight());
        Bitmap scaled = image;
        if (longSide > 1280) {
            // Example: a 4000×3000 image gives a scale of 0.32 and becomes 1280×960.
            float scale = 1280f / longSide;
            scaled = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale),
                    (int) (image.getHeight() * scale), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops through 90, 80 and so on down to 30 while the output is 201 KB or more,
        // and at 30 it stops even if the output is still larger.
        while (baos.size() / 1024 > 200 && quality > 30) {
            baos.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Only the scaled copy is recycled; the caller's bitmap is left intact.
        if (scaled != image) {
            scaled.recycle();
        }
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }
}
