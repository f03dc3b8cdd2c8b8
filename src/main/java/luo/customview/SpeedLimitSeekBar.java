/*
 * Draws a horizontal speed-limit slider whose round thumb maps linearly onto minValue..maxValue.
 * onMeasure lays out the track and the thumb's x range from the view size, then places the thumb
 * from value. setValues and dragging convert between value and thumbPosition in opposite
 * directions, and each reports the value to the listener. onDraw paints the filled and unfilled
 * track parts, split at the thumb, plus a translucent overlay when disabled. Touches set
 * SettingsFragment.touchState the same way OnOffButton does, so SettingsScrollView holds off while
 * a touch is in progress.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import luo.speedometergps.fragment.SettingsFragment;
import luo.speedometergps.fragment.SettingsFragment.OnSeekValueListener;
import luo.speedviewgpspro.R;

public class SpeedLimitSeekBar extends View {
    public Resources resources;
    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;

    public OnValueChangedListener valueChangedListener;

    public boolean enabled = true;

    public int width = 1;
    public int height = 1;

    public float touchDownX;
    public float touchDownY;

    public float thumbRadius = 1;
    /**
     * thumbPadding takes thumbRadius's starting value of 1; onMeasure replaces both.
     */
    public float thumbPadding = thumbRadius;
    public float minThumbX;
    public float maxThumbX;
    public float thumbPosition = 0;
    public float centerY = 0;

    public boolean dragging = false;

    public float minValue = 20; //最小数值
    public float maxValue = 160; //最大数值
    public float value = 50; //当前数值

    /**
     * Default colour of the filled track and thumb; setColor replaces it.
     */
    public int activeColor = 0xFF841E12;
    public int inactiveColor;
    public int thumbColor;
    public int pressedColor;

    public float startThumbX = 0;
    public float trackLeft, trackRight, trackTop, trackBottom;
    public float trackThickness;
    public RectF trackRect;

    //构造器
    public SpeedLimitSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        resources = getResources();

        paint = new Paint(); // init Paint and DrawFilter for antialising
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        thumbColor = resources.getColor(R.color.black);
        inactiveColor = resources.getColor(R.color.button_unselect);
        pressedColor = resources.getColor(R.color.button_press);
    }

    /**
     * This uses minThumbX and maxThumbX, which stay 0 until the first onMeasure. onMeasure then
     * recomputes the thumb from value, so the thumb is placed from value after layout. Equal min
     * and max divide by zero.
     */
    public void setValues(float min, float max, float cur) { //初始配置SeekBar，通过范围数值pos换算Thumb位置
        minValue = min;
        maxValue = max;
        value = cur;
        // Only the local copy is clamped. value keeps the argument as given, while the clamped cur
        // sets the thumb and goes to the listener.
        if (cur > max) {
            cur = max;
        } else if (cur < min) {
            cur = min;
        }
        // With range 20..160 and thumb range 45..455, cur 90 gives 70 / 140 * 410 + 45 = 250.
        thumbPosition = (cur - min) / (max - min) * (maxThumbX - minThumbX) + minThumbX;
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(cur);
        }
        invalidate();
    }

    public float getCurrentValue() {return value;}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景槽
        if (trackRect != null) {
            //滑块越过设定边界，修正为最近边界
            if (thumbPosition > maxThumbX) {
                thumbPosition = maxThumbX;
            } else if (thumbPosition < minThumbX) {
                thumbPosition = minThumbX;
            }

            //绘制滑块条，左右不对称
            canvas.setDrawFilter(drawFilter);
            canvas.drawColor(Color.TRANSPARENT);

            //已完成部分
            paint.setColor(activeColor);
            // The filled part runs from the track's left edge to the thumb centre, and the
            // unfilled part from there to the right edge.
            canvas.drawRect(trackRect.left, trackRect.top, thumbPosition, trackRect.bottom, paint);

            //未完成部分
            paint.setColor(inactiveColor);
            canvas.drawRect(thumbPosition, trackRect.top, trackRect.right, trackRect.bottom, paint);

            //背景半透透明灰色，提示不可操作
            if (!enabled) {
                paint.setColor(pressedColor);
                paint.setAlpha(150);
                canvas.drawRect(trackRect, paint);
                paint.setAlpha(255);
            }

            //绘制滑块
            paint.setColor(thumbColor);
            // A black circle under an active-colour circle of 0.98 the radius leaves a thin dark
            // rim.
            canvas.drawCircle(thumbPosition, centerY, thumbRadius, paint);
            paint.setColor(activeColor);
            canvas.drawCircle(thumbPosition, centerY, thumbRadius * 0.98f, paint);
            if (!enabled) {
                paint.setColor(pressedColor);
                paint.setAlpha(150);
                canvas.drawCircle(thumbPosition, centerY, thumbRadius * 0.98f, paint);
                paint.setAlpha(255);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //父容器为滑块预留的宽高 + padding值
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // With height 100 and width 500, the track is 30 thick, spanning y 35..65 and x 6..494.
        // thumbRadius is 45 and the thumb centre range is 45..455, so the circle never crosses the
        // view edge. value 50 in 20..160 sits at 45 + 30 / 140 * 410 ≈ 132.9.
        trackThickness = height * 0.3f;
        thumbRadius = height * 0.45f;
        thumbPadding = trackThickness * 0.2f;

        trackLeft = 0 + thumbPadding;
        trackTop = (height - trackThickness) * 0.5f;
        trackRight = width - thumbPadding;
        trackBottom = (height + trackThickness) * 0.5f;
        trackRect = new RectF(trackLeft, trackTop, trackRight, trackBottom);

        minThumbX = thumbRadius;
        maxThumbX = width - thumbRadius;
        thumbPosition = minThumbX + (value - minValue) / (maxValue - minValue) * (maxThumbX - minThumbX);

        centerY = height * 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            double touchRange;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SettingsFragment.touchState = 0;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    startThumbX = thumbPosition;

                    // A press grabs the thumb only within twice the thumb radius of its centre,
                    // comparing squared distances to avoid a square root; with radius 45 that
                    // means within 90 px.
                    touchRange = 4 * Math.pow(thumbRadius, 2); //按钮圆形触摸区域
                    if (touchRange > (Math.pow(touchDownX - thumbPosition, 2) + Math.pow(touchDownY - centerY, 2))) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // The thumb moves by the finger's horizontal offset from the press, not to
                        // the finger's x, so grabbing it off-centre causes no jump.
                        thumbPosition = startThumbX + (event.getX() - touchDownX);
                        if (thumbPosition > maxThumbX) {
                            thumbPosition = maxThumbX;
                        } else if (thumbPosition < minThumbX) {
                            thumbPosition = minThumbX;
                        }

                        invalidate();
                        // This is the inverse of setValues: thumb 250 on 45..455 with range
                        // 20..160 gives 20 + 140 * 205 / 410 = 90. The value is reported on every
                        // move, not only on release.
                        value = minValue + (maxValue - minValue) * ((thumbPosition - minThumbX) / (maxThumbX - minThumbX));
                        if (valueChangedListener != null) {
                            valueChangedListener.onValueChanged(value);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    SettingsFragment.touchState = -1;
                    break;
            }
            // When enabled, the view claims the whole gesture even if the press missed the thumb;
            // when disabled, it returns false so the event goes elsewhere.
            return true;
        }
        return false;
    }

    //数值变化监听器
    public interface OnValueChangedListener extends OnSeekValueListener {}

    public void setValueChangedListener(OnValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    public void setColor(int color) {
        activeColor = color;
        invalidate();
    }

    @Override
    public void setEnabled(boolean state) {
        // This replaces View's handling; the flag gates touches in onTouchEvent and adds the grey
        // overlay in onDraw.
        enabled = state;
        invalidate();
    }
}
