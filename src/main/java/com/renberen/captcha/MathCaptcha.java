package com.renberen.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renberen.log.Logger;

import java.security.SecureRandom;

/**
 * A simple sum drawn as an image ("7 + 5 =", "9 - 3 ="); checkAnswer tells whether the user's
 * text is its result.
 */
public class MathCaptcha
{
    public enum MathOptions
    {
        PLUS_MINUS
    }

    /**
     * SecureRandom, so the operands cannot be predicted from earlier captchas.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Shared by every instance; null means nothing is logged.
     */
    private static Logger sLogger;

    public final Bitmap image;
    public final int width;
    public final int height;
    private final int mAnswer;

    public static void setLogger(Logger logger)
    {
        sLogger = logger;
    }

    public MathCaptcha(int width, int height, MathOptions options)
    {
        this.width = width;
        this.height = height;
        // Both operands fall in 1..9.
        int first = 1 + RANDOM.nextInt(9);
        int second = 1 + RANDOM.nextInt(9);
        boolean plus = RANDOM.nextBoolean();
        // The larger operand goes first so a difference is never negative, e.g. 3 - 7 becomes 7 -
        // 3 = 4. Answers range 0..18.
        if (!plus && second > first)
        {
            int swap = first;
            first = second;
            second = swap;
        }
        mAnswer = plus ? first + second : first - second;
        String text = first + (plus ? " + " : " - ") + second + " =";

        // Width and height must be positive, or createBitmap throws IllegalArgumentException.
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this centres the text vertically. E.g. ascent -20 and descent 5
        // move the baseline 7.5 px below the middle.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        if (sLogger != null)
        {
            sLogger.info("new captcha created");
        }
    }

    public boolean checkAnswer(String answer)
    {
        if (answer == null)
        {
            return false;
        }
        try
        {
            // Surrounding spaces are ignored, so " 12 " matches 12. Null or non-numbers give
            // false.
            return Integer.parseInt(answer.trim()) == mAnswer;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
