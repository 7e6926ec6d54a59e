/*
 * Draws a drawable resource into a new ARGB bitmap, paints a red badge with the count in white
 * bold digits over its top right corner, and wraps the bitmap as a drawable. The single static
 * method keeps no state between calls.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class Converter {

    /**
     * Draws the icon drawableRes with a small red circle holding count in its top right corner,
     * and returns the picture as a drawable for a menu item.
     */
    public static Drawable convertLayoutToImage(Context context, int count, int drawableRes) {
        Drawable icon = ContextCompat.getDrawable(context, drawableRes);
        // The fallback is 24dp in pixels, e.g. 48 px at density 2.0. It is used when the drawable
        // reports no intrinsic size, because a bitmap needs a width and height above zero.
        int defaultSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : defaultSize;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : defaultSize;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        // The radius is 30% of the shorter side, and the centre sits one radius from the right and
        // top edges, so the circle touches both: a 48x48 icon gives radius 14.4 and centre (33.6,
        // 14.4).
        float radius = Math.min(width, height) * 0.3f;
        float cx = width - radius;
        float cy = radius;

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String text = String.valueOf(count);
        // Three or more characters, a minus sign included, get smaller digits so they fit the
        // circle: with radius 14.4, "7" or "42" use size 18.72 and "123" uses 12.96.
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.9f : 1.3f));
        // Centres the digits vertically on the circle.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, cx, textY, textPaint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
