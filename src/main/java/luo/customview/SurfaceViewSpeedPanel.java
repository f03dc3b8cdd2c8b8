/*
 * Draws an animated speedometer onto a translucent SurfaceView: a needle, a coloured arc that
 * fills up to the current angle, a sliding compass strip below the centre and an optional
 * speed-limit warning. surfaceChanged scales every base value from a 640-pixel-wide design,
 * composites the theme bitmaps into one dial bitmap, and starts a RefreshThread that calls
 * drawFrame while running is true, sleeping 30 ms between frames. Callers set speed and bearing,
 * then call updateSpeed, which converts units and computes target angles plus per-frame steps.
 * drawFrame eases the shown needle angle and heading toward those targets by one step each frame.
 * The refresh loop, the bitmap rebuild and recycleBitmaps all lock on the panel instance, so
 * bitmaps are not swapped or recycled while that loop draws a frame.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import B1.AppComponents;
import Y1.PanelSettings;
import a.AppLog;

import java.text.DecimalFormat;
import java.util.Locale;

import luo.app.App;
import luo.speedviewgpspro.R;

/**
 * Registers itself as its own SurfaceHolder callback, so the surface lifecycle drives setup in
 * surfaceChanged and teardown in surfaceDestroyed.
 */
public class SurfaceViewSpeedPanel extends SurfaceView implements Callback {
	public static final int ZERO_INDEX = 0;
	public SurfaceHolder holder = null;
	/**
	 * Canvas locked from the holder for the current frame. It is only valid inside drawFrame
	 * between lockCanvas and unlockCanvasAndPost, which is also the only time drawSpeedLabels may
	 * run, because that method draws on this field.
	 */
	public Canvas surfaceCanvas = null;
	/** 背景色 */
	public int backgroundColor = 0xFF841E12;
 
	/** 相对于640的比例系数 */
	public float scale = 1;
	/** 格式化（总速度） */
	public DecimalFormat decimalFormat = new DecimalFormat();
	/** 当前速度 */
	public float speed = 0;
	/** 速度倍数（用于单位换算） */
	public float speedFactor = 1;
	/** 指针角度为速度的N倍数 */
	public float speedRatio = 1;
	/** 显示的速度 */
	public float displaySpeed = 0;
	/** 速度显示文本 */
	public String speedText = "0";
	/** 单位显示文本 */
	public String unitText = "km/h";
	/** 单位大小基准值 */
	public float unitTextSizeBase = 26;
	/** 单位坐标基准值 */
	public float unitTextYBase = 210;
	/** 单位坐标实际值 */
	public float unitTextY = unitTextYBase;
	/** 单位大小实际值 */
	public float unitTextSize = unitTextSizeBase;
	/** 暂停字大小基准值 */
	public float pauseTextSizeBase = 26;
	/** 暂停字坐标基准值 */
	public float pauseTextYBase = 460;
	/** 暂停字坐标实际值 */
	public float pauseTextY = pauseTextYBase;
	/** 暂停字大小实际值 */
	public float pauseTextSize = pauseTextSizeBase;
	/** 速度显示（总速度） */
	public float speedTextY = 370;
	/**
	 * Design-space Y of the speed digits at 640 px width; surfaceChanged multiplies it by scale
	 * into speedTextY.
	 */
	public float speedTextYBase = 370;
	/** 速度文本字体大小 */
	public float speedTextSizeBase = 165;
	/**
	 * Digit size for readings under 1000, set to speedTextSizeBase × scale in surfaceChanged.
	 */
	public float speedTextSizeLarge = speedTextSizeBase;
	/**
	 * Size actually used for the speed digits; updateSpeed picks the large or the small size on
	 * each update.
	 */
	public float speedTextSize = speedTextSizeBase;
	/**
	 * 0.8 × the large size, used once the shown speed reaches 1000.
	 */
	public float speedTextSizeSmall = speedTextSizeBase;

	/** 速度限制标识X */
	public float speedLimitX = 250;
	/** 速度限制标识Y */
	public float speedLimitY = 360;
	/**
	 * Speed limit as integer text; a stored limit of 99.7 shows as "99" because the value is cast
	 * to int.
	 */
	public String speedLimitText = "0";
	public float speedLimitTextSize = 35;
	public float speedLimitTextYBase = 430.5f;
	/**
	 * Baseline for the limit text: the scaled base Y plus half the text's measured height, which
	 * puts the digits' vertical centre on 430.5 × scale.
	 */
	public float speedLimitTextY = speedLimitTextYBase;

	/** 主题 */
	public int theme = 0;
	/**
	 * Single Paint shared by every drawing step here and by the measuring in surfaceChanged.
	 * Style, colour, size, alignment and xfermode carry over between steps, so each step sets what
	 * it needs and clears xfermodes back to null after use.
	 */
	public Paint paint = null;
	/**
	 * Read once from App.instance when the panel is constructed; the paused flag and the panel
	 * settings are read through it on every frame.
	 */
	public AppComponents appConfig = App.instance.getComponents();
	public PanelSettings mySetting = appConfig.getPanelSettings();

	public Resources resources = null;
	/**
	 * Reused for two rotations: surfaceChanged passes it to AppLog.rotateMatrix to place the
	 * warning needle into the dial bitmap, and drawFrame passes it again each frame for the live
	 * needle.
	 */
	public Matrix needleMatrix = new Matrix();
	/**
	 * View-sized composite of the themed dial art; drawFrame only shows the part under the black
	 * arc drawn up to currentSweep.
	 */
	public Bitmap dialBitmap = null;
	public Bitmap needleBitmap = null;
	public Bitmap speedLimitIcon = null;

	/**
	 * Square bounds inset by boundsInset on every side, measured from the view's width; used both
	 * for the live arc and for the warning wedge.
	 */
	public RectF dialBounds = null;
	/** 仪表盘起始角度 */
	public float arcStartAngle = 140;
	/** 仪表盘对应的最大角度 */
	public float arcSweepMax = 400;
	/** 仪表盘目标角度 */
	public float arcSweep = 0;
	/** 仪表盘最大显示值 */
	public float maxSpeed = 0;
	/**
	 * Arc angle of the speed limit; the warning line image is erased up to this angle.
	 */
	public float warningSweep = 0;
	/**
	 * Angle currently shown by the needle and arc; drawFrame moves it toward arcSweep by sweepStep
	 * per frame.
	 */
	public float currentSweep = 0;
	/**
	 * Angle the needle should settle at for displaySpeed, capped at the dial range.
	 */
	public float targetSweep = 0;
	/** 单步转角 */
	public float sweepStep = 1;
	/**
	 * Per-frame step that updateSpeed computes as one tenth of the remaining distance, so the
	 * needle arrives about ten frames after each update.
	 */
	public float sweepStepAngle = 1;

	/** 外黑环厚度基准值 */
	public float arcStrokeBase = 120;
	/** 半径差基准值 */
	public float boundsInsetBase = 108;
	/** 外黑环厚度 */
	public float arcStrokeWidth = arcStrokeBase;
	/**
	 * Inset of dialBounds, boundsInsetBase × scale; a 640 px width gives bounds from 108 to 532.
	 */
	public float boundsInset = boundsInsetBase;

	/** Y坐标基准值 */
	public float labelYBase13 = 469;
	/** 小字（零起点）X坐标 */
	public float zeroLabelXBase13 = 161;
	/** 小字（速度上限）X坐标 */
	public float maxLabelXBase13 = 478;
	/** Y坐标基准值 */
	public float labelYBase16 = 462;
	/** 小字（零起点）X坐标 */
	public float zeroLabelXBase16 = 158;
	/** 小字（速度上限）X坐标 */
	public float maxLabelXBase16 = 471;

	/**
	 * Scaled positions of the "0" and maximum-speed labels, chosen per theme in surfaceChanged.
	 */
	public float labelY = labelYBase13;
	public float zeroLabelX = zeroLabelXBase13;
	public float valueLabelX = maxLabelXBase13;
	public float smallTextSizeBase = 35;
	public float smallTextSize = smallTextSizeBase;
	public float largeTextSize = smallTextSizeBase;
	public String maxSpeedText = "260";
	/**
	 * Half the height difference of "0" between the large and small label sizes; shifting the
	 * shadow copy down by this amount lines its centre up with the white label.
	 */
	public float labelBaselineOffset = 0;
	/**
	 * Created once in surfaceChanged and cleared in surfaceDestroyed. running gates drawing, so
	 * frames are skipped while the bitmaps are being replaced or are recycled.
	 */
	public RefreshThread refreshThread = null;
	public boolean running = false;
	/**
	 * SRC_IN keeps newly drawn pixels only where the canvas already has coverage. drawFrame uses
	 * it to clip the dial art to the black arc, and the compass to what is already drawn.
	 */
	public PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(Mode.SRC_IN);
	/** 是否需要初始化 */
	public boolean needsInit = true;
	/** 自检时指针已扫到最大值 */
	public boolean sweepForward = false;
	/** 自检时指针已扫回零点 */
	public boolean sweepBackward = false;

	/** 刻度粗细基准值 */
	public float tickStrokeBase = 3;
	/** 刻度粗细 */
	public float tickStrokeWidth = tickStrokeBase;
	/**
	 * Geometry set in surfaceChanged from the view size: the centre point, the tick-line radius
	 * (0.825 × centerX), and the compass strip, which spans 0.6 × centerX on either side of centre
	 * and starts 0.6 × centerX below it.
	 */
	public float centerX = 1;
	public float centerY = 1;
	public float radius = 1;
	public float dialLeft = 0;
	public float dialRight = 0;
	public float dialTop = 0;

	/** 刻度文字大小基准值 */
	public float tickLabelSizeBase = 28;
	/** 有效宽度 */
	public float dialWidth = 1;
	/**
	 * Equals 1.8 / dialWidth, so the tick scale falls from tickScale (1.5) at the centre to 0.6 at
	 * either end of the strip.
	 */
	public float dialScale = 1;
	public float majorTickStroke = 1;
	public float minorTickStroke = 1;
	public float subTickStroke = 1;
	public float tickLabelSize = tickLabelSizeBase;
	public float compassLabelSize = tickLabelSize;
	public float tickLabelY = 1;
	public float compassLabelY = 1;
	public float compassBaseY = 1;
	public float minorTickLength = 1;
	public float majorTickLength = 1;
	public float majorTickOffset = 1;
	/**
	 * Heading readout layout: headingY is its baseline below the compass letters, and
	 * centerLineBottom ends the white centre line a little above it.
	 */
	public float headingY = 1;
	public float headingSize = 1;
	public float headingTextSize = 1;
	/** 中心线下端Y坐标 */
	public float centerLineBottom = 1;
	/**
	 * bearing is the raw input. getTargetBearing normalises targetBearing and displayBearing, and
	 * drawFrame moves displayBearing by bearingStep per frame toward targetBearing.
	 */
	public float bearing = 0;
	public float displayBearing = bearing;
	public float targetBearing = bearing;
	public float bearingStep = 0;
	public float bearingDelta = 0;
	/**
	 * Turns on anti-aliasing and bitmap filtering for every canvas it is set on.
	 */
	public PaintFlagsDrawFilter drawFilter = null;
	public Typeface customTypeface = null;
	public float viewWidth = 1;
	public float viewHeight = 1;

	/**
	 * Ring in the lower part of the dial, from 43° over 94°, with angles measured clockwise from
	 * the positive x-axis. Its black stroke becomes the backdrop the compass strip is clipped to.
	 */
	public RectF arcBounds = null;
	public float pauseArcStroke = arcStrokeWidth;
	public float arcStart = 43;
	public float arcEnd = 137;
	public float arcSweepSpan = 94;
	/**
	 * Tick scale at the strip centre; surfaceChanged assigns it the same value again.
	 */
	public float tickScale = 1.5f;
	/**
	 * Scratch rectangle reused when measuring compass letters.
	 */
	public Rect textBounds = new Rect();

	/**
	 * Puts the surface on top of the window and makes it translucent, so cleared pixels show the
	 * views beneath. Sets up the shared paint and the bold custom font; all size-dependent setup
	 * waits for surfaceChanged.
	 */
	public SurfaceViewSpeedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setZOrderOnTop(true);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		this.setFocusable(true);
		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		customTypeface = ResourcesCompat.getFont(context, R.font.customfontbold);
		paint.setTypeface(customTypeface);

		resources = this.getResources();


	}

	/** 获取目标方位 */

	private synchronized void getTargetBearing() {
		// Brings both angles into one turn (Java % keeps the sign, so negative values stay
		// negative). When they are more than 180° apart, it lifts the smaller one by 360 so the
		// heading turns the short way. Example: display 350 and target 10 give a delta of 340, so
		// target becomes 370 and the step is 20 / 10 = 2° per frame.
		targetBearing = bearing % 360;
		displayBearing = displayBearing % 360;
		bearingDelta = Math.abs(targetBearing - displayBearing);
		if (bearingDelta > 180) {
			if (displayBearing < targetBearing) {
				displayBearing += 360;
			} else {
				targetBearing += 360;
			}
		}
		// One tenth of the remaining turn, so drawFrame reaches the target heading in about ten
		// frames.
		bearingStep = Math.abs(targetBearing - displayBearing) / 10;
	}

	/** 根据速度获取推算角度 */
	private void getTargetSpeedAngleFromSpeed() {
		// Example: mode 2 with displaySpeed 62.1 mph gives 62.1 × 1.6 ≈ 99.4°. The cap is the dial
		// span: 260° for theme 0 (400 − 140) and 256° for other themes (398 − 142).
		targetSweep = displaySpeed * speedRatio;
		if (targetSweep > arcSweepMax - arcStartAngle) {
			targetSweep = arcSweepMax - arcStartAngle;
		}
		// Measured from currentSweep at update time, so an update that arrives while the needle is
		// still moving restarts the ten-step approach from wherever the needle is.
		sweepStepAngle = Math.abs(targetSweep - currentSweep) / 10;
	}

	/** draw compass (N-based) */
    public final void drawCompassDial(Canvas canvas, float centerHeadingDeg, float viewRangeDeg, float defaultTickStep) {
        // Heading at the left end of the strip, kept within 0..360 even for negative input.
        // Example: centre 10° and range 75° give (10 + 360 − 37.5) % 360 = 332.5°.
        float dialLeftHeading = ((centerHeadingDeg + 360f) % 360f + 360f - viewRangeDeg * 0.5f) % 360f;
        float pixelsPerDegree = dialWidth / viewRangeDeg;

        // Rounds up to the first heading that is a whole multiple of the tick step; with 332.5 and
        // step 1 the first tick is 333°, 0.5° in from the left edge.
        float remainder = dialLeftHeading % defaultTickStep;
        float firstTickHeading;
        if (remainder != 0f) {
            firstTickHeading = dialLeftHeading + defaultTickStep - remainder;
        } else {
            firstTickHeading = dialLeftHeading;
        }
        float tickOffsetFromLeft = firstTickHeading - dialLeftHeading;
        // Number of steps across the range. The loop runs tickCount + 1 times and skips any tick
        // that the offset pushes past dialRight.
        int tickCount = (int) (viewRangeDeg / defaultTickStep);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        // White centre marker from the top of the strip down toward the heading readout.
        canvas.drawLine(centerX, dialTop, centerX, centerLineBottom, paint);


        paint.setTextSize(headingTextSize);
        // Readout such as "10.0°" followed by the direction name from AppLog.getDirectionName; the
        // % 360 keeps headings that getTargetBearing lifted by 360 in range.
        String headingValue = String.format(Locale.ENGLISH, "%.1f°", centerHeadingDeg % 360f);
        String headingDirection = AppLog.getDirectionName(centerHeadingDeg, resources);
        canvas.drawText(headingValue + headingDirection, centerX, headingY, paint);

        for (int index = 0; index <= tickCount; index++) {
            paint.setColor(mySetting.themeColor);

            float stepFactory = defaultTickStep * index;
            // With the step of 1 that drawFrame passes and a whole-number first tick, this stays a
            // whole number, which the exact % comparisons below rely on.
            float tickHeading = (stepFactory + firstTickHeading) % 360f;

            float tickX = dialLeft + (tickOffsetFromLeft + stepFactory) * pixelsPerDegree;
            if (tickX < dialLeft || tickX > dialRight) {
                continue;
            }

            float centerDistance = Math.abs(centerX - tickX);
            // Shrinks ticks and labels away from the centre. A tick a quarter of the strip width
            // from centre gets 1.5 − 0.45 = 1.05.
            float tickScaleByDistance = tickScale - centerDistance * dialScale;
            float tickHeightTop = dialTop;

            // Multiples of 10 get the longest tick and a number label, plus a cardinal letter
            // below the tick at 0, 90, 180 and 270. Other multiples of 5 get a medium tick, with
            // intercardinal names at 45, 135, 225 and 315. All other headings get the short tick.
            if (tickHeading % 5f == 0f) {
                if (tickHeading % 10f == 0f) {
                    float majorTop = tickHeightTop + majorTickOffset * tickScaleByDistance;
                    paint.setStrokeWidth(majorTickStroke * tickScaleByDistance);
                    paint.setTextSize(tickLabelSize * tickScaleByDistance);
                    canvas.drawText((int) tickHeading + "", tickX, tickLabelY, paint);

                    if (tickHeading == 0) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        // Every letter is placed using the height of "N", so all compass letters
                        // share one vertical offset below their tick.
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("N", tickX, majorTop + 1.2f * textBounds.height(), paint);
                    } else if (tickHeading == 90) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("E", tickX, majorTop + 1.2f * textBounds.height(), paint);
                    } else if (tickHeading == 180) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("S", tickX, majorTop + 1.2f * textBounds.height(), paint);
                    } else if (tickHeading == 270) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("W", tickX, majorTop + 1.2f * textBounds.height(), paint);
                    }

                    tickHeightTop = majorTop;
                } else {
                    tickHeightTop = tickHeightTop + majorTickLength * tickScaleByDistance;
                    paint.setStrokeWidth(minorTickStroke * tickScaleByDistance);

                    if (tickHeading == 45) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("NE", tickX, tickHeightTop + 1.3f * textBounds.height(), paint);
                    } else if (tickHeading == 135) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("SE", tickX, tickHeightTop + 1.3f * textBounds.height(), paint);
                    } else if (tickHeading == 225) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("SW", tickX, tickHeightTop + 1.3f * textBounds.height(), paint);
                    } else if (tickHeading == 315) {
                        paint.setTextSize(compassLabelSize * tickScaleByDistance);
                        paint.getTextBounds("N", 0, 1, textBounds);
                        canvas.drawText("NW", tickX, tickHeightTop + 1.3f * textBounds.height(), paint);
                    }
                }
            } else {
                tickHeightTop = tickHeightTop + minorTickLength * tickScaleByDistance;
                paint.setStrokeWidth(subTickStroke * tickScaleByDistance);
            }

            // Ticks hang downward from dialTop to tickHeightTop, since canvas Y grows downward.
            canvas.drawLine(tickX, dialTop, tickX, tickHeightTop, paint);
            paint.setStrokeWidth(minorTickStroke);
        }
    }

	/**
	 * Draws the "0" and maximum-speed labels twice. The first copy is slightly larger,
	 * semi-transparent black and pushed down by labelBaselineOffset as a shadow; the white label
	 * is then drawn on top. It draws on surfaceCanvas, so it must run inside drawFrame while the
	 * canvas is locked.
	 */
	public final void drawSpeedLabels() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(largeTextSize);
		paint.setColor(Color.BLACK);
		paint.setAlpha(150);
		surfaceCanvas.drawText("0", zeroLabelX, labelY + labelBaselineOffset, paint);
		surfaceCanvas.drawText(maxSpeedText, valueLabelX, labelY + labelBaselineOffset, paint);
		paint.setTextSize(smallTextSize);
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		surfaceCanvas.drawText("0", zeroLabelX, labelY, paint);
		surfaceCanvas.drawText(maxSpeedText, valueLabelX, labelY, paint);
	}

	/**
	 * Advances one animation frame and renders it. A start-up self-test runs first: needsInit
	 * sends the needle to full scale at 50° per frame, then back to 0, then hands over to live
	 * tracking of targetSweep at sweepStepAngle.
	 */
	public final void drawFrame() {
		if (needsInit) {
			arcSweep = arcSweepMax - arcStartAngle;
			sweepStep = 50;
			needsInit = false;
			sweepForward = false;
			sweepBackward = false;
		}
		// Live phase: both sweeps are done, so the target and the step are refreshed from
		// updateSpeed's results every frame, which overrides setSpeedAngle and setOneStepAngle.
		if (sweepForward && sweepBackward) {
			arcSweep = targetSweep;
			sweepStep = sweepStepAngle;
		} else if (!sweepForward && !sweepBackward) {
			if (arcSweep == currentSweep) {
				sweepForward = true;
				arcSweep = 0;
			}
		} else {
			if (arcSweep == currentSweep) {
				sweepBackward = true;
				arcSweep = targetSweep;
			}
		}
		// Moves one step toward arcSweep and snaps exactly onto it instead of overshooting. That
		// exact landing is what lets the equality checks above switch phases. From 0 at step 50 to
		// 260 the needle passes 50, 100, 150, 200, 250 and 260.
		if (arcSweep - currentSweep >= 0) {
			if (currentSweep + sweepStep >= arcSweep) {
				currentSweep = arcSweep;
			} else {
				currentSweep += sweepStep;
			}
		} else {
			if (currentSweep - sweepStep <= arcSweep) {
				currentSweep = arcSweep;
			} else {
				currentSweep -= sweepStep;
			}
		}
		// Same clamped stepping for the compass heading.
		if (targetBearing - displayBearing >= 0) {
			if (displayBearing + bearingStep >= targetBearing) {
				displayBearing = targetBearing;
			} else {
				displayBearing += bearingStep;
			}
		} else {
			if (displayBearing - bearingStep <= targetBearing) {
				displayBearing = targetBearing;
			} else {
				displayBearing -= bearingStep;
			}
		}
		try {
			// lockCanvas can return null; the resulting exception is caught below, and the finally
			// block then skips posting.
			surfaceCanvas = holder.lockCanvas();
			surfaceCanvas.setDrawFilter(drawFilter);
			// Clears the whole translucent surface each frame, because every element is redrawn
			// from scratch.
			surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Draw the speedometer dial.
			AppLog.rotateMatrix(needleMatrix, needleBitmap, (currentSweep - 1), centerX, centerY);
			// At angle 0 none of the coloured dial is shown. Otherwise a black stroke arc up to
			// currentSweep marks the area, and drawing dialBitmap with SRC_IN keeps the dial art
			// only inside that arc.
			if (currentSweep > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(arcStrokeWidth);
				paint.setColor(Color.BLACK);
				surfaceCanvas.drawArc(dialBounds, arcStartAngle, currentSweep, false, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setXfermode(srcInXfermode);
				surfaceCanvas.drawBitmap(dialBitmap, 0, 0, paint);
				paint.setXfermode(null);
			}
			surfaceCanvas.drawBitmap(needleBitmap, needleMatrix, paint);
			// Write the speed text.
			paint.setTextSize(speedTextSize);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			surfaceCanvas.drawText(speedText, centerX, speedTextY, paint);
			paint.setColor(mySetting.themeColor);
			paint.setTextSize(unitTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			surfaceCanvas.drawText(unitText, centerX, unitTextY, paint);
			paint.setColor(Color.RED);
			paint.setTextSize(pauseTextSize);
			// The pause label appears only while appConfig.paused is set.
			if (appConfig.paused) {
				surfaceCanvas.drawText(resources.getString(R.string.pause), centerX, pauseTextY, paint);
			}
			// Black ring at the bottom of the dial. The compass strip is then drawn with SRC_IN,
			// so its ticks and text show only where the canvas already has pixels, such as this
			// ring.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(pauseArcStroke);
			paint.setColor(Color.BLACK);
			surfaceCanvas.drawArc(arcBounds, arcStart, arcSweepSpan, false, paint);
			paint.setXfermode(srcInXfermode);
			// Shows 75° of heading across the strip, with a tick every degree.
			drawCompassDial(surfaceCanvas, displayBearing, 75f, 1f);
			paint.setXfermode(null);
			drawSpeedLabels();
			// The speed-limit badge appears only after the self-test and only when the shown speed
			// exceeds the limit truncated to an int; a limit of 80.6 triggers above 80.
			if (mySetting.speedLimitEnabled && sweepForward && sweepBackward && displaySpeed > (int) mySetting.speedLimit) {
				surfaceCanvas.drawBitmap(speedLimitIcon, speedLimitX, speedLimitY, paint);
				paint.setColor(Color.BLACK);
				paint.setTextSize(speedLimitTextSize);
				surfaceCanvas.drawText(speedLimitText, centerX, speedLimitTextY, paint);
			}

		} catch (Exception e) {
			// drawing errors are ignored; the canvas is still released below
		} finally {
			// On this one API level, unlock failures are caught and logged. Elsewhere the canvas
			// is posted only when it was obtained and the surface is still valid.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				try {
					if (surfaceCanvas != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
						holder.unlockCanvasAndPost(surfaceCanvas);
					}
				} catch (Exception unlockException) {
					AppLog.log("SurfaceViewSpeedPanelPointer", unlockException.toString());
					unlockException.printStackTrace();
				}
			} else if ((surfaceCanvas != null) && (holder != null) && (holder.getSurface() != null)
					&& (holder.getSurface().isValid())) {
				holder.unlockCanvasAndPost(surfaceCanvas);
			}
		}
	}

	/**
	 * Stops drawing first by clearing running. Because it is synchronized on the panel, it waits
	 * for any frame the refresh thread is drawing before the bitmaps are recycled.
	 */
	public final synchronized void recycleBitmaps() {
		running = false;
		AppLog.recycleBitmap(dialBitmap);
		AppLog.recycleBitmap(needleBitmap);
		AppLog.recycleBitmap(speedLimitIcon);
		System.gc();
	}

	/**
	 * Call this after setSpeed and setBearing. It converts the raw speed with speedFactor, picks
	 * the digit size, formats the text and recomputes both targets and their per-frame steps. In
	 * mode 2 a speed of 100 gives 62.137, the text "62" and a target of about 99.4°.
	 */
	public void updateSpeed() {
		displaySpeed = speed * speedFactor;
		// Readings of 1000 or more use the 0.8× digit size.
		if (displaySpeed >= 1000){
			speedTextSize = speedTextSizeSmall;
		}
		else {
			speedTextSize = speedTextSizeLarge;
		}
		speedText = decimalFormat.format(displaySpeed);
		getTargetSpeedAngleFromSpeed();
		getTargetBearing();
	}

	public float getCurrentSpeedAngle() {
		return currentSweep;
	}

	/**
	 * Only stored; it takes effect at the next updateSpeed.
	 */
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	/**
	 * drawFrame sets this to 50 when the self-test starts and overwrites it every frame once the
	 * self-test is done.
	 */
	public void setOneStepAngle(float oneStepAngle) {
		this.sweepStep = oneStepAngle;
	}

	/**
	 * Only stored; updateSpeed converts it.
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Needle target angle; drawFrame replaces it when the self-test changes phase and on every
	 * frame after that.
	 */
	public void setSpeedAngle(float speedAngle) {
		this.arcSweep = speedAngle;
	}

	/**
	 * Rebuilds all size-dependent state whenever the surface size or format changes. The size is
	 * stored before the check, but a zero width or height returns before anything is recycled or
	 * rebuilt.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if ((width <= 0) || (height <= 0)) {
			return;
		}
		// Recycles the previous bitmaps and clears running before the rebuild; recycleBitmaps
		// takes the panel lock itself.
		recycleBitmaps();
		synchronized (this) {
			backgroundColor = mySetting.themeColor;
			theme = mySetting.getTheme();
			// All base values are designed for a 640-pixel-wide view. A width of 1080 gives scale
			// 1.6875 and speed digits of 165 × 1.6875 ≈ 278 px.
			scale = viewWidth / 640.0f;
			if (mySetting.getTheme() == 0) {
				labelY = labelYBase13 * scale;
				zeroLabelX = zeroLabelXBase13 * scale;
				valueLabelX = maxLabelXBase13 * scale;
			} else {
				labelY = labelYBase16 * scale;
				zeroLabelX = zeroLabelXBase16 * scale;
				valueLabelX = maxLabelXBase16 * scale;
			}
			smallTextSize = smallTextSizeBase * scale;
			largeTextSize = smallTextSize * 1.05f;
			unitTextY = unitTextYBase * scale;
			speedTextY = speedTextYBase * scale;
			pauseTextY = pauseTextYBase * scale;
			speedTextSizeLarge = speedTextSizeBase * scale;
			speedTextSize = speedTextSizeLarge;
			speedTextSizeSmall = speedTextSizeLarge * 0.8f;
			unitTextSize = unitTextSizeBase * scale;
			pauseTextSize = pauseTextSizeBase * scale;
			// Whole numbers only, for both the speed text and the maximum label.
			decimalFormat.applyPattern("0");
			// Unit modes 1 to 6 set the maximum label, the degrees per displayed unit and the
			// conversion factor. Each product maxSpeed × speedRatio comes to 260 or 256, e.g. 160
			// × 1.6 = 256. Any other mode keeps the previous values.
			switch (mySetting.getUnitMode()) {
			case 1:
				maxSpeed = 260;
				speedRatio = 1;
				speedFactor = 1;
				unitText = "km/h";
				break;
			case 2:
				maxSpeed = 160;
				speedRatio = 1.6f;
				speedFactor = 0.62137f;
				unitText = "mph";
				break;
			case 3:
				maxSpeed = 80;
				speedRatio = 3.2f;
				speedFactor = 1;
				unitText = "km/h";
				break;
			case 4:
				maxSpeed = 52;
				speedRatio = 5.0f;
				speedFactor = 0.62137f;
				unitText = "mph";
				break;
			case 5:
				maxSpeed = 96;
				speedRatio = 2.6666667f;
				speedFactor = 0.53996f;
				unitText = "knot";
				break;
			case 6:
				maxSpeed = 39;
				speedRatio = 6.6666665f;
				speedFactor = 0.53996f;
				unitText = "knot";
				break;
			default:
				break;
			}
			maxSpeedText = decimalFormat.format(maxSpeed);

			Rect smallTextBounds = new Rect();
			Rect largeTextBounds = new Rect();
			paint.setTextSize(smallTextSize);
			paint.getTextBounds("0", 0, 1, smallTextBounds);
			paint.setTextSize(largeTextSize);
			paint.getTextBounds("0", 0, 1, largeTextBounds);
			// Both sizes are measured on "0" so the shadow and the white label can be centred on
			// each other.
			labelBaselineOffset = (largeTextBounds.height() - smallTextBounds.height()) / 2.0f;
			boundsInset = boundsInsetBase * scale;
			dialBounds = new RectF(boundsInset, boundsInset, viewWidth - boundsInset, viewWidth - boundsInset);
			arcStrokeWidth = arcStrokeBase * scale;
			tickStrokeWidth = tickStrokeBase * scale;
			// centerX comes from the width and centerY from the height. For a 640 × 640 view:
			// centre (320, 320), radius 264, and the strip runs from 128 to 512 with its top at y
			// 512.
			centerX = viewWidth * 0.5f;
			centerY = viewHeight * 0.5f;
			radius = centerX * 0.825f;
			dialLeft = centerX - centerX * 0.6f;
			dialRight = centerX + centerX * 0.6f;
			dialTop = centerY + centerX * 0.6f;
			dialWidth = dialRight - dialLeft;
			dialScale = 1.8f / dialWidth;
			majorTickStroke = centerX * 0.008f;
			minorTickStroke = majorTickStroke * 0.5f;
			subTickStroke = minorTickStroke;
			tickLabelSize = tickLabelSizeBase * scale * 0.5f;
			compassLabelSize = tickLabelSize;
			// Tick numbers sit just above the strip top. The compass letters and then the heading
			// readout stack below it, each placed from measured glyph heights.
			tickLabelY = dialTop - centerX * 0.01f;
			minorTickLength = centerX * 0.025f;
			majorTickLength = centerX * 0.035f;
			majorTickOffset = centerX * 0.04f;
			compassBaseY = dialTop + majorTickOffset;
			tickScale = 1.5f;
			paint.setTextSize(compassLabelSize);
			paint.getTextBounds("N", 0, 1, smallTextBounds);
			compassLabelY = compassBaseY + 1.8f * smallTextBounds.height();
			headingSize = compassLabelSize * 1.2f;
			headingTextSize = headingSize * 1.2f;
			// Only the second measurement, taken at headingTextSize, stays in smallTextBounds and
			// feeds headingY and centerLineBottom.
			paint.setTextSize(headingSize);
			paint.getTextBounds("0", 0, 1, smallTextBounds);
			paint.setTextSize(headingTextSize);
			paint.getTextBounds("0", 0, 1, smallTextBounds);
			headingY = compassLabelY + 2.2f * smallTextBounds.height();
			centerLineBottom = headingY - 1.5f * smallTextBounds.height();

			// Bottom ring at 80% of the radius, stroked at 1.9 × the gap between the two radii, so
			// it covers from about 0.61 to 0.99 of the radius.
			float pauseRadius = radius * 0.8f;
			arcBounds = new RectF(centerX - pauseRadius, centerY - pauseRadius, centerX + pauseRadius,
					centerY + pauseRadius);
			pauseArcStroke = (radius - pauseRadius) * 1.9f;
			// Scale matrix applied to every resource bitmap, so art drawn for 640 px matches the
			// view.
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			if (mySetting.speedLimitEnabled) {
				speedLimitX = 250 * scale;
				speedLimitY = 360 * scale;
				speedLimitText = ((int) mySetting.speedLimit) + "";
				speedLimitTextSize = 35 * scale;
				speedLimitTextYBase = 430.5f * scale;
				paint.setTextSize(speedLimitTextSize);
				Rect bounds = new Rect();
				paint.getTextBounds(speedLimitText, 0, speedLimitText.length(), bounds);
				speedLimitTextY = speedLimitTextYBase + bounds.height() / 2.0f;
				Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.speed_limit);
				Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
						true);
				// createBitmap may hand back the source itself; only a distinct source is recycled
				// here, and the same check follows each scaling below.
				if (bitmap != scaledBitmap) {
					AppLog.recycleBitmap(bitmap);
				}
				speedLimitIcon = scaledBitmap;
			}
			Bitmap insideBitmap = null;
			Bitmap outBitmap = null;
			Bitmap outsideGlowBitmap = null;
			Bitmap glowBitmap = null;
			// Theme 0 spans 140..400 (260°) and uses the _13 resources; other themes span 142..398
			// (256°) and use the _16 resources.
			if (theme == 0) {
				arcStartAngle = 140;
				arcSweepMax = 400;
				insideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_inside_13);
				outBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_out_13);
				outsideGlowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.outside_glow_13);
				glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_glow_13);
			} else {
				arcStartAngle = 142;
				arcSweepMax = 398;
				insideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_inside_16);
				outBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_out_16);
				outsideGlowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.outside_glow_16);
				glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_glow_16);
			}
			Bitmap scaledInsideBitmap = Bitmap.createBitmap(insideBitmap, 0, 0, insideBitmap.getWidth(),
					insideBitmap.getHeight(), matrix, true);
			if (insideBitmap != scaledInsideBitmap) {
				AppLog.recycleBitmap(insideBitmap);
			}
			Bitmap scaledOutBitmap = Bitmap.createBitmap(outBitmap, 0, 0, outBitmap.getWidth(), outBitmap.getHeight(),
					matrix, true);
			if (outBitmap != scaledOutBitmap) {
				AppLog.recycleBitmap(outBitmap);
			}
			Bitmap scaledOutsideGlowBitmap = Bitmap.createBitmap(outsideGlowBitmap, 0, 0, outsideGlowBitmap.getWidth(),
					outsideGlowBitmap.getHeight(), matrix, true);
			if (outsideGlowBitmap != scaledOutsideGlowBitmap) {
				AppLog.recycleBitmap(outsideGlowBitmap);
			}
			Bitmap scaledGlowBitmap = Bitmap.createBitmap(glowBitmap, 0, 0, glowBitmap.getWidth(),
					glowBitmap.getHeight(), matrix, true);
			if (glowBitmap != scaledGlowBitmap) {
				AppLog.recycleBitmap(glowBitmap);
			}
			// Full view-sized dial bitmap, starting as a solid backgroundColor taken from the
			// theme colour.
			dialBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(dialBitmap);
			bitmapCanvas.setDrawFilter(drawFilter);
			bitmapCanvas.drawColor(backgroundColor);
			// In an offscreen layer the outer, inner and glow images are drawn, then an opaque
			// black rectangle with XOR inverts the layer's coverage. After restore, areas the
			// images covered let the background colour show, and uncovered areas are black.
			int bitmapLayerId = bitmapCanvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
			bitmapCanvas.drawColor(Color.TRANSPARENT);
			bitmapCanvas.drawBitmap(scaledOutBitmap, 0, 0, paint);
			bitmapCanvas.drawBitmap(scaledInsideBitmap, 0, 0, paint);
			bitmapCanvas.drawBitmap(scaledGlowBitmap, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(Mode.XOR));
			paint.setColor(Color.BLACK);
			bitmapCanvas.drawRect(0, 0, viewWidth, viewHeight, paint);
			bitmapCanvas.restoreToCount(bitmapLayerId);
			paint.setXfermode(null);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(tickStrokeWidth);
			// Radial tick lines from the centre out to radius. Theme 0 draws 12 lines at 160..380°
			// every 20°; other themes draw 15 at 158..382° every 16°. The start angle itself gets
			// no line.
			if (theme == 0) {
				float tickAngle = 0.0f;
				for (int i = 1; i < 13; i++) {
					tickAngle = 140 + 20 * i;
					bitmapCanvas.drawLine(centerX, centerY, (float) (centerX + radius * Math.cos(Math.toRadians(tickAngle))),
							(float) (centerY + radius * Math.sin(Math.toRadians(tickAngle))), paint);
				}
			} else {
				float tickAngle = 0.0f;
				for (int i = 1; i < 16; i++) {
					tickAngle = 142 + 16 * i;
					bitmapCanvas.drawLine(centerX, centerY, (float) (centerX + radius * Math.cos(Math.toRadians(tickAngle))),
							(float) (centerY + radius * Math.sin(Math.toRadians(tickAngle))), paint);
				}
			}
			bitmapCanvas.drawBitmap(scaledOutsideGlowBitmap, 0, 0, paint);
			// The scaled source images are no longer needed once they are composited into the
			// dial.
			AppLog.recycleBitmap(scaledInsideBitmap);
			AppLog.recycleBitmap(scaledOutBitmap);
			AppLog.recycleBitmap(scaledGlowBitmap);
			AppLog.recycleBitmap(scaledOutsideGlowBitmap);
			if (mySetting.speedLimitEnabled) {
				// The limit is truncated to an int and turned into an arc angle; a limit of 120
				// with maxSpeed 260 gives 120 / 260 × 260 = 120°.
				float warningSpeedRatio = (int) mySetting.speedLimit / maxSpeed;
				warningSweep = warningSpeedRatio * (arcSweepMax - arcStartAngle);
				Bitmap warningBitmap = null;
				if (theme == 0) {
					warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_line_13);
				} else {
					warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_line_16);
				}
				Bitmap scaledWarningBitmap = Bitmap.createBitmap(warningBitmap, 0, 0, warningBitmap.getWidth(),
						warningBitmap.getHeight(), matrix, true);
				if (warningBitmap != scaledWarningBitmap) {
					AppLog.recycleBitmap(warningBitmap);
				}
				// In its own layer the warning line image is drawn. A DST_OUT wedge from the dial
				// start over warningSweep then erases it up to the limit, so only the part beyond
				// the limit remains.
				int warningLayerId = bitmapCanvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
				bitmapCanvas.drawColor(Color.TRANSPARENT);
				bitmapCanvas.drawBitmap(scaledWarningBitmap, 0, 0, paint);
				paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
				paint.setColor(Color.BLACK);
				bitmapCanvas.drawArc(dialBounds, arcStartAngle, warningSweep, true, paint);
				paint.setXfermode(null);
				bitmapCanvas.restoreToCount(warningLayerId);
				AppLog.recycleBitmap(scaledWarningBitmap);
				Bitmap warningNeedleBitmap = null;
				if (theme == 0) {
					warningNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_needle_13);
				} else {
					warningNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_needle_16);
				}
				Bitmap scaledWarningNeedleBitmap = Bitmap.createBitmap(warningNeedleBitmap, 0, 0,
						warningNeedleBitmap.getWidth(), warningNeedleBitmap.getHeight(), matrix, true);
				if (warningNeedleBitmap != scaledWarningNeedleBitmap) {
					AppLog.recycleBitmap(warningNeedleBitmap);
				}
				// The warning needle is drawn into the dial bitmap at the limit angle, using
				// needleMatrix, which drawFrame later reuses for the live needle.
				AppLog.rotateMatrix(needleMatrix, scaledWarningNeedleBitmap, (warningSweep - 0.5f), centerX, centerY);
				bitmapCanvas.drawBitmap(scaledWarningNeedleBitmap, needleMatrix, paint);
				AppLog.recycleBitmap(scaledWarningNeedleBitmap);
			}
			Bitmap needleTempBitmap = null;
			if (theme == 0) {
				arcStartAngle = 140;
				needleTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.needle_13);
			} else {
				arcStartAngle = 142;
				needleTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.needle_16);
			}
			Bitmap scaledNeedleBitmap = Bitmap.createBitmap(needleTempBitmap, 0, 0, needleTempBitmap.getWidth(),
					needleTempBitmap.getHeight(), matrix, true);
			if (needleTempBitmap != scaledNeedleBitmap) {
				AppLog.recycleBitmap(needleTempBitmap);
			}
			// The needle stays a separate bitmap because drawFrame rotates it every frame.
			needleBitmap = scaledNeedleBitmap;

			System.gc();
			// Drawing resumes only after every bitmap has been rebuilt.
			running = true;
		}
		// The thread survives size changes; only surfaceDestroyed stops and clears it. The 30 is
		// the sleep in milliseconds between frames.
		if (refreshThread == null) {
			refreshThread = new RefreshThread(30);
			refreshThread.start();
		}
	}

	/**
	 * Left empty: setup needs the size that surfaceChanged supplies.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Tells the loop to exit after its current pass; the recycle below takes the lock, so it
		// waits for any frame in progress.
		if (refreshThread != null) {
			refreshThread.stopped = true;
			refreshThread = null;
		}
		recycleBitmaps();
	}

	/**
	 * Render loop: draws one frame under the panel's lock whenever running is set, then sleeps
	 * intervalMs outside the lock so other locked calls can run between frames.
	 */
	public class RefreshThread extends Thread {
		public boolean stopped = false;
		public int intervalMs = 1000;

		public RefreshThread(int intervalMs) {
			this.intervalMs = intervalMs;
		}

		@Override
		public void run() {
			System.out.println("SurfaceViewSpeedPanelPointer:thread start");
			while (!stopped) {
				synchronized (SurfaceViewSpeedPanel.this) {
					if (running) {
						drawFrame();
					}
				}
				try {
					Thread.sleep(intervalMs);
				} catch (Exception ignored) {
				}
			}
			System.out.println("SurfaceViewSpeedPanelPointer:thread exit");
		}
	}
}
