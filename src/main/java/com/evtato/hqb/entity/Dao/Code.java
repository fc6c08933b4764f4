/*
 * Makes login captcha images through one shared instance. createBitmap draws a new random
 * 4-character text with 5 noise lines onto a 200x80 white bitmap and stores that text, which
 * getCode then returns. getCode returns null until createBitmap has run, and each call replaces
 * the previous text.
 */
package com.evtato.hqb.entity.Dao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 登录验证码：随机4位字母数字画成图片，并记住本次的文字
 */
public class Code {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4, LINES = 5;
    private static Code code;

    private Random random = new Random();
    private String text;

    public static Code getInstance() {
        if (code == null) {
            code = new Code();
        }
        return code;
    }

    /**
     * 生成新的验证码图片
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        text = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // The glyph x positions are 15, 57, 100 and 142, from the integer division of i*170 by
            // 4; the baseline varies between 52 and 67.
            canvas.drawText(String.valueOf(text.charAt(i)), 15 + i * (WIDTH - 30) / LENGTH,
                    HEIGHT * 0.65f + random.nextInt(HEIGHT / 5), paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * 最近一次生成的验证码文字
     */
    public String getCode() {
        return text;
    }

    private int randomColor() {
        // Each channel stops at 199, so glyphs and lines never come out pure white against the
        // white background.
        return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
    }
}
