/*
 * Static helpers for photos: stretch a bitmap to a given size, turn it upright from the EXIF
 * orientation stored in its file, write it as PNG or JPEG into a directory, and delete a file by
 * exact name. The methods share no state. Failures are printed and swallowed rather than thrown,
 * so callers learn of none.
 */
package com.evtato.hqb.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片的缩放、旋转、保存和删除
 */
public class ImageTools {

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio is not kept: 400x300 to 200x200 uses
        // factors 0.5 and about 0.667.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按照片文件中记录的拍摄方向把图片转正
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            // Mirrored or transposed orientations and a missing tag leave degree at 0, as does a
            // file that ExifInterface cannot read.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            // The input object itself comes back here, so the caller may get the same bitmap it
            // passed in.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90 or 270 degree rotation swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 保存为 path/photoName.png
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        save(photoBitmap, path, photoName + ".png", Bitmap.CompressFormat.PNG);
    }

    /**
     * 保存为 path/photoName.jpg
     */
    public static void saveJPGPhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        save(photoBitmap, path, photoName + ".jpg", Bitmap.CompressFormat.JPEG);
    }

    private static void save(Bitmap photoBitmap, String path, String fileName, Bitmap.CompressFormat format) {
        if (photoBitmap == null) {
            return;
        }
        // Missing directories are created; the result of mkdirs is not checked, so a failure shows
        // up only as the IOException below.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // An existing file of that name is overwritten.
            out = new FileOutputStream(new File(dir, fileName));
            photoBitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            // The caller gets no sign that the file was not written.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除目录下名为fileName的文件
     */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        // listFiles gives null when path is not a readable directory, and then nothing is deleted.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The match is exact and case-sensitive, extension included.
            if (file.getName().equals(fileName)) {
                file.delete();
            }
        }
    }
}
