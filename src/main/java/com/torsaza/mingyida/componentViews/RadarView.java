/*
 * Draws a five-axis radar chart centred in the view: four gray grid pentagons, five spokes from
 * the centre, then a filled pentagon whose vertex distances scale with the values in data. setData
 * swaps the list and calls invalidate so that onDraw runs again. polygon builds every outline,
 * either at full size or scaled per value.
 */
package com.torsaza.mingyida.componentViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 影响力雷达图：五个维度，每个维度0到100
 */
public class RadarView extends View {

    /**
     * Starts with five zeros so the first draw has a value for each axis; the chart reads indices
     * 0 to 4.
     */
    private List<Double> data = new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0));
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Double> getData() {
        return data;
    }

    public void setData(List<Double> data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using 80% of the shorter half-side leaves a margin. A 400x300 view gives a centre of
        // (200,150) and a radius of 120.
        float radius = Math.min(cx, cy) * 0.8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // 网格：25、50、75、100四圈
        for (int ring = 1; ring <= 4; ring++) {
            canvas.drawPath(polygon(cx, cy, radius * ring / 4, null), paint);
        }
        // 五条轴
        for (int i = 0; i < 5; i++) {
            // Axis i sits at i*72 degrees, shifted back 90 so that axis 0 points straight up,
            // since screen y grows downward.
            double angle = Math.PI * 2 / 5 * i - Math.PI / 2;
            canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), paint);
        }
        // 数值区域
        paint.setStyle(Paint.Style.FILL);
        // A translucent ARGB fill, so the grid stays visible under the value area.
        paint.setColor(0x883F8FE0);
        canvas.drawPath(polygon(cx, cy, radius, data), paint);
    }

    /**
     * values为null时画整圈，否则按每个值/100取半径
     */
    private Path polygon(float cx, float cy, float radius, List<Double> values) {
        Path path = new Path();
        for (int i = 0; i < 5; i++) {
            // A value of 50 with radius 120 puts that vertex 60 px from the centre, and a value of
            // 0 puts it at the centre.
            double r = values == null ? radius : radius * values.get(i) / 100;
            double angle = Math.PI * 2 / 5 * i - Math.PI / 2;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
