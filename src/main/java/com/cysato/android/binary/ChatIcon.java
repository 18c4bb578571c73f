package com.cysato.android.binary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * The default chat menu icon, drawn in code so the library needs no resources: a speech bubble.
 */
public final class ChatIcon {
    /**
     * Static helper only; never instantiated.
     */
    private ChatIcon() {
    }

    /**
     * BitmapDrawable(Bitmap) is deprecated but needs no Resources, so the icon can be built
     * without a Context.
     */
    @SuppressWarnings("deprecation")
    public static BitmapDrawable getBitmapDrawable() {
        // The bubble below is drawn in coordinates of this 48 by 48 pixel grid.
        int size = 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Bubble body: 40 by 28 px with corners of radius 8.
        canvas.drawRoundRect(new RectF(4, 6, 44, 34), 8, 8, paint);
        Path tail = new Path();
        // The tail starts at y 33, one pixel inside the bubble's bottom edge at 34, so no seam
        // shows where they meet.
        tail.moveTo(12, 33);
        tail.lineTo(10, 44);
        tail.lineTo(22, 33);
        tail.close();
        canvas.drawPath(tail, paint);
        return new BitmapDrawable(bitmap);
    }
}
