/*
 * Draws one tank at a fixed pixel size chosen by the caller, reports that size from onMeasure, and
 * repaints on each onDraw from the TankModel getters. The layers go fill, mark lines, outline,
 * then capacity text, so the outline stroke covers the fill's edges. levelY turns any level into a
 * y coordinate inside the outline, using the same top and bottom for the fill and both marks.
 */
package com.evnelia.icrm.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evnelia.icrm.models.TankModel;
import com.evnelia.icrm.models.TankReadingModel;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Picture of one tank at the size given to the constructor: the outline, the level of the last
 * reading against the tank's height, lines at the low (orange) and low-low (red) marks, and the
 * capacity as text when the tank has one.
 */
public class TankView extends View {

    private final int width;
    private final int height;
    private final TankModel tank;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowLowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TankView(Context context, int width, int height, TankModel tank) {
        super(context);
        this.width = width;
        this.height = height;
        this.tank = tank;

        // Strokes scale with width but never go below 2 px: 300 px wide gives 6, and 80 px wide
        // gives 2.
        float stroke = Math.max(2f, width / 50f);

        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(stroke);

        fillPaint.setColor(Color.rgb(66, 133, 244));
        fillPaint.setStyle(Paint.Style.FILL);

        lowPaint.setColor(Color.rgb(255, 152, 0));
        lowPaint.setStrokeWidth(stroke);

        lowLowPaint.setColor(Color.RED);
        lowLowPaint.setStrokeWidth(stroke);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(width / 10f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's constraints override the requested size, but onDraw still
        // lays out from the constructor's width and height.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A 10% margin of the width is kept on every side, and the top also leaves one text line
        // for the capacity. For example, width 200, height 400 and text size 20 give left 20,
        // right 180, top 40 and bottom 380.
        float margin = width * 0.1f;
        float left = margin;
        float right = width - margin;
        float top = margin + textPaint.getTextSize();
        float bottom = height - margin;
        float tankHeight = tank.getHeight();

        TankReadingModel reading = tank.getLastTankReading();
        // A fill needs both a reading and a positive tank height; the height check also keeps
        // levelY from dividing by zero.
        if (reading != null && tankHeight > 0) {
            canvas.drawRect(left, levelY(reading.getHeight(), tankHeight, top, bottom), right, bottom, fillPaint);
        }

        if (tankHeight > 0) {
            // Marks at zero or below are not drawn.
            if (tank.getLow() > 0) {
                float y = levelY(tank.getLow(), tankHeight, top, bottom);
                canvas.drawLine(left, y, right, y, lowPaint);
            }
            if (tank.getLowlow() > 0) {
                float y = levelY(tank.getLowlow(), tankHeight, top, bottom);
                canvas.drawLine(left, y, right, y, lowLowPaint);
            }
        }

        canvas.drawRect(left, top, right, bottom, outlinePaint);

        if (tank.getCapacity() > 0) {
            String capacity = NumberFormat.getInstance(Locale.getDefault()).format(tank.getCapacity());
            // The baseline at margin plus 0.8 of the text size puts the text in the band above the
            // outline: 20 + 16 = 36, just above a top of 40.
            canvas.drawText(capacity, width / 2f, margin + textPaint.getTextSize() * 0.8f, textPaint);
        }
    }

    /**
     * Y of a level inside the outline, kept between its bottom (empty) and top (full).
     */
    private float levelY(float level, float tankHeight, float top, float bottom) {
        // Levels are clamped, so a reading above the height fills to the top and a negative one
        // stays at the bottom. For example, level 150 of 300 in the box above gives 380 - 340 *
        // 0.5 = 210.
        float ratio = Math.max(0f, Math.min(1f, level / tankHeight));
        return bottom - (bottom - top) * ratio;
    }
}
