// Stand-in for devlight.io:arcprogressstackview (not served): draws each model as a gradient arc, called members only.
package devlight.io.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {
    /**
     * The start and sweep angles are fixed here at 135 and 270 degrees, whereas the library's view
     * lets setStartAngle and setSweepAngle change them.
     */
    private static final float START_ANGLE = 135f, SWEEP_ANGLE = 270f;

    private final List<Model> models = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Interpolator interpolator;
    private int textColor = Color.WHITE;

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setModels(List<? extends Model> list) {
        models.clear();
        models.addAll(list);
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Moves each model's drawn sweep from where it is to its progress. */
    public void animateProgress() {
        for (final Model model : models) {
            ValueAnimator animator = ValueAnimator.ofFloat(model.drawnProgress, model.progress);
            animator.setDuration(350);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    model.drawnProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / (models.size() * 2 + 8f);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            float inset = stroke * (0.5f + i * 1.5f);
            oval.set(inset, inset, size - inset, size - inset);
            paint.setStrokeWidth(stroke);
            paint.setShader(null);
            // Every track is drawn in one fixed translucent white in this stub, whereas the
            // library's Model carries its own background colour.
            paint.setColor(0x33FFFFFF);
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
            if (model.colors.length > 1) {
                SweepGradient gradient = new SweepGradient(size / 2, size / 2, model.colors, null);
                Matrix rotation = new Matrix();
                rotation.setRotate(START_ANGLE - 10f, size / 2, size / 2);
                gradient.setLocalMatrix(rotation);
                paint.setColor(Color.BLACK);
                paint.setShader(gradient);
            } else {
                paint.setColor(model.colors[0]);
            }
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * model.drawnProgress / 100f, false, paint);
            text.setColor(textColor);
            text.setTextSize(stroke);
            canvas.drawText(model.title, size / 2, inset + stroke / 2, text);
        }
    }

    public static class Model {
        private final String title;
        private float progress;
        private float drawnProgress;
        private final int[] colors;

        public Model(String title, float progress, int[] colors) {
            this.title = title;
            this.colors = colors;
            setProgress(progress);
            drawnProgress = this.progress;
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = Math.max(0f, Math.min(100f, progress));
        }

    }
}
