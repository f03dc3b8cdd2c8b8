/*
 * Draws a sliding on/off switch on a button: a white knob moves along a track, and the OFF and ON
 * labels move with it. onMeasure derives every size from the view's height and width. onTouchEvent
 * drags the knob and, on release, posts one of two Handler runnables that slide it to an end; isOn
 * flips and the listener hears of it only when that slide ends. onDraw clamps the knob and, after
 * setOnOff, snaps it to the end that matches isOn. Touches also write SettingsFragment.touchState,
 * which SettingsScrollView reads to decide whether it may take the gesture.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import luo.speedometergps.fragment.SettingsFragment;
import luo.speedometergps.fragment.SettingsFragment.OnSwitchListener;
import luo.speedviewgpspro.R;

public class OnOffButton extends AppCompatButton {
    public Resources resources;

    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;

    public OnSwitchChangedListener switchListener;

    /**
     * Both start at 1 until onMeasure stores the real size.
     */
    public int width = 1;
    public int height = 1;

    public float padding;
    public float trackLength;
    public float knobRadius;
    public float knobOffset;
    public float centerY;

    /**
     * Captured on ACTION_DOWN: a drag moves the knob by the finger's offset from touchDownX,
     * starting at startThumbX, and the time since touchDownTime separates taps from drags.
     */
    public float touchDownX;
    public float startThumbX;
    public long touchDownTime;

    public boolean isOn = false; //保存当前按钮显示状态
    public float thumbPosition = 0; //滑块位置

    public float textSize;
    public Rect textBounds = new Rect();

    public boolean needsPositionSync = true; //修改状态或View尺寸时，滑块位置与状态同步

    public float animationStep = 30; //动画运行过程中一次滑动位移
    public int animationDelay = 30; //动画每次执行间隔(ms)
    public Runnable animateOnRunnable;
    public Runnable animateOffRunnable;
    public Handler handler;

    public interface OnSwitchChangedListener extends OnSwitchListener {}

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = getResources();

        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        handler = new Handler();

        //向右平移动画
        animateOnRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick advances the knob one step and reposts itself. Once it passes
                // trackLength, the pending repost is removed, the state becomes on and the
                // listener is told. onDraw pulls the overshoot back to trackLength.
                thumbPosition += animationStep;
                invalidate();
                handler.postDelayed(animateOnRunnable, animationDelay);

                if (thumbPosition > trackLength) {
                    handler.removeCallbacks(animateOnRunnable);
                    isOn = true;
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(isOn);
                    }
                }
            }
        };

        //向左平移动画
        animateOffRunnable = new Runnable() {
            @Override
            public void run() {
                // Mirror of the rightward slide: it steps left until below 0, then sets the state
                // off and tells the listener.
                thumbPosition -= animationStep;
                invalidate();
                handler.postDelayed(animateOffRunnable, animationDelay);

                if (thumbPosition < 0) {
                    handler.removeCallbacks(animateOffRunnable);
                    isOn = false;
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(isOn);
                    }
                }
            }
        };
    }

    public boolean getOnOff() {
        return isOn;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //状态(isOn)和滑块位置(thumbPosition)不同步，需要更新滑块位置
        if (needsPositionSync) {
            // needsPositionSync is set by setOnOff, so a state change made in code moves the knob
            // straight to the matching end on the next draw instead of animating.
            if (isOn) thumbPosition = trackLength;
            else thumbPosition = 0;
            needsPositionSync = false;
        }

        //滑块越过设定边界，修正为最近边界
        if (thumbPosition > trackLength) {
            thumbPosition = trackLength;
        } else if (thumbPosition < 0) {
            thumbPosition = 0;
        }

        //绘制滑块
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(Color.TRANSPARENT);

        paint.setColor(resources.getColor(R.color.white));
        // The knob centre is thumbPosition + knobOffset, so at 0 the knob's left edge sits padding
        // away from the view's left edge.
        canvas.drawCircle(thumbPosition + knobOffset, centerY, knobRadius, paint);

        //绘制文字
        paint.setTextSize(textSize);
        paint.getTextBounds("O", 0, 1, textBounds);
        paint.setTextAlign(Paint.Align.LEFT);
        // Both labels ride with the knob. With width 300 and height 100 (trackLength 200), at
        // thumbPosition 0 OFF starts at x 150 and ON ends at -50, off screen. At 200, OFF starts
        // at 350, off screen, and ON ends at 150. The y value centres the height of "O"
        // vertically.
        canvas.drawText("OFF",
                thumbPosition + width * 0.5f, (height + textBounds.height()) * 0.5f, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("ON",
                thumbPosition - (width * 0.5f - 2 * (padding + knobRadius)), (height + textBounds.height()) * 0.5f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //父容器为滑块预留的宽高 + padding值
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // All sizes follow the height. With height 100 and width 300, padding is 20, knobRadius
        // 30, knobOffset 50, trackLength 300 - 100 = 200 and textSize 50.
        padding = height * 0.2f;
        knobRadius = 0.5f * (height - 2 * padding);
        knobOffset = padding + knobRadius;
        centerY = height * 0.5f;

        trackLength = width - 2 * (padding + knobRadius);

        textSize = height * 0.5f;

        // This equals trackLength * animationDelay / 200, so a full slide takes about 200 ms at
        // any width. For example, 200 / (200 / 30) = 30 px per 30 ms tick.
        animationStep = trackLength / (200 / (float) animationDelay);

        //按钮开关状态决定滑块初始位置显示左还是右
        if (isOn) {
            thumbPosition = trackLength;
        } else {
            thumbPosition = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 0 marks a touch in progress, so SettingsScrollView does not intercept; UP and
                // CANCEL set it back to -1.
                SettingsFragment.touchState = 0;
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                startThumbX = thumbPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                thumbPosition = startThumbX + (event.getX() - touchDownX);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                SettingsFragment.touchState = -1;
                break;
            case MotionEvent.ACTION_UP:
                SettingsFragment.touchState = -1;
                // A release within 300 ms switches to the other state wherever the knob was
                // dragged. A longer touch settles on whichever half holds the knob; for example,
                // past 100 on a 200 track it goes on.
                if (System.currentTimeMillis() - touchDownTime <= 300) {
                    //小于300ms的手指滑动作为点击事件处理，切换按钮为开/关状态
                    if (!isOn) {
                        handler.post(animateOnRunnable);
                    } else {
                        handler.post(animateOffRunnable);
                    }
                } else {
                    //设定开关阈值
                    if (thumbPosition > trackLength / 2.0f) {
                        handler.post(animateOnRunnable);
                    } else {
                        handler.post(animateOffRunnable);
                    }
                }
                break;
        }
        //如果父View不使用，继续后续View消费该事件
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        invalidate();
    }

    public void setTypeFace(Typeface typeFace) {
        invalidate();
    }

    /**
     * Unlike a finished slide, this tells the listener at once, even when the state is unchanged,
     * and leaves moving the knob to the next onDraw via needsPositionSync.
     */
    public void setOnOff(boolean newState) {
        isOn = newState;
        needsPositionSync = true;
        if (switchListener != null) {
            switchListener.onSwitchChanged(isOn);
        }
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        switchListener = listener;
    }
}
