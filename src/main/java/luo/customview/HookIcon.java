/*
 * Draws a completion mark as a stroked circle followed by a check mark, both revealed as the
 * public animator runs. The animator feeds progress from 0 to 1 into the view over 800 ms and asks
 * for a redraw on each frame. onDraw spends the first half of progress sweeping the circle
 * clockwise from the top and the second half tracing the check mark along its path. Because
 * progress starts at 1, the finished mark shows until a caller starts the animator.
 */
package luo.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/** Completion mark: a circle, then a check mark ("hook"), drawn progressively while {@link #animator} runs. */
public class HookIcon extends View {
    /**
     * Callers start this animator to play the reveal. Restarting it replays the reveal from an
     * empty view.
     */
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hook = new Path();
    private final Path part = new Path();
    /**
     * This starts at 1, so a view whose animation never runs draws the complete mark.
     */
    private float progress = 1f;

    public HookIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF4CAF50);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales with the shorter side. For a 64 by 64 px view, the stroke is 4 px and
        // the circle radius is 28 px, which leaves room for the stroke inside the bounds.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        // The circle fills during the first half of progress. At progress 0.25 it is 0.5, a
        // 180-degree arc. From 0.5 on it stays full.
        float circle = Math.min(1f, progress * 2f);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90f, 360f * circle, false, paint);
        if (progress > 0.5f) {
            hook.reset();
            // The check mark's three points are given as fractions of the radius around the
            // center, so it keeps its shape at any size.
            hook.moveTo(cx - radius * 0.5f, cy);
            hook.lineTo(cx - radius * 0.1f, cy + radius * 0.4f);
            hook.lineTo(cx + radius * 0.5f, cy - radius * 0.35f);
            PathMeasure measure = new PathMeasure(hook, false);
            part.reset();
            // Only the drawn share of the mark's length is copied into part, remapped from 0.5 to
            // 1 onto 0 to 1. At progress 0.75, half of the mark shows.
            measure.getSegment(0f, measure.getLength() * (progress - 0.5f) * 2f, part, true);
            canvas.drawPath(part, paint);
        }
    }
}
