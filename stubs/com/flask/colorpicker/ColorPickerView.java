// Stand-in for the colour picker library com.flask.colorpicker (not served): a working picker, called members only.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A hue/saturation wheel: the angle picks the hue, the distance from the centre the saturation (density steps). */
public class ColorPickerView extends View {
    /**
     * Only FLOWER exists in this stub and the drawing ignores it, while the library's picker also
     * offers a CIRCLE wheel type.
     */
    public enum WHEEL_TYPE { FLOWER }

    public int density = 10;
    private int selectedColor = Color.WHITE;
    public final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    public final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int colorAt(float pointX, float pointY) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = pointX - getWidth() / 2f;
        float dy = pointY - getHeight() / 2f;
        float step = Math.min(1f, (float) Math.hypot(dx, dy) / radius) * density;
        float sat = Math.round(step) / (float) density;
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = MeasureSpec.getSize(widthSpec);
        if (size == 0) size = (int) (280 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dot = radius / density / 2f;
        for (int ring = 0; ring <= density; ring++) {
            float ringRadius = radius * ring / density;
            int dotCount = Math.max(1, ring * 6);
            for (int i = 0; i < dotCount; i++) {
                double angle = 2 * Math.PI * i / dotCount;
                float dotX = getWidth() / 2f + ringRadius * (float) Math.cos(angle);
                float dotY = getHeight() / 2f + ringRadius * (float) Math.sin(angle);
                paint.setColor(colorAt(dotX, dotY));
                canvas.drawCircle(dotX, dotY, dot * (0.5f + ring / (float) density), paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, dot * 4, dot * 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int color = colorAt(event.getX(), event.getY());
            if (color != selectedColor) {
                selectedColor = color;
                for (OnColorChangedListener listener : colorChangedListeners) listener.onColorChanged(color);
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener listener : listeners) listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
