/*
 * Encodes text into a QR bit matrix with ZXing and copies it pixel by pixel into an ARGB bitmap.
 * It can overlay a scaled logo at the center, then writes the image to filePath as a JPEG. The
 * method returns false on null or empty content and on encoding or file errors, and true only when
 * compress reports success.
 */
package com.evtato.hqb.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

    /**
     * 生成二维码图片并保存为JPEG（须在子线程调用）
     *
     * @param content  二维码内容
     * @param logoBm   中间的图标，可为null
     * @param filePath 保存路径
     * @return 是否生成并保存成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        if (content == null || "".equals(content)) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest ZXing error-correction level, so the code can still be decoded
        // when the logo covers its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major indexing, where y * widthPix + x matches the stride of widthPix passed to
            // setPixels.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // A set module becomes opaque black and an unset one opaque white, so there is
                    // no transparency in the saved JPEG.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // 图标占二维码宽度的五分之一，画在正中
                Canvas canvas = new Canvas(bitmap);
                // For example, widthPix 500 with a 50-px-wide logo gives scale 2, so the logo is
                // drawn 100 px wide. Scaling about the bitmap center keeps the centered draw
                // position centered after scaling.
                float scale = widthPix / 5f / logoBm.getWidth();
                canvas.scale(scale, scale, widthPix / 2f, heightPix / 2f);
                canvas.drawBitmap(logoBm, (widthPix - logoBm.getWidth()) / 2f, (heightPix - logoBm.getHeight()) / 2f, null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            // Quality 100 is the maximum JPEG quality, and the boolean from compress becomes the
            // method's result.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return saved;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above has been logged.
        return false;
    }
}
