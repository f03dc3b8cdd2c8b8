/*
 * Renders a color swatch button into its own bitmap and shows it as the image. setBg draws the
 * color through three template stencils and keeps that only inside a wedge and a small disk drawn
 * over a base image. It then adds a center image, plus a color frame when selected or a bottom bar
 * in the button_unselect color when not. It runs on every measure pass and on each setColor or
 * setSelected call, using the last width and height; every image and the circle geometry scale by
 * width/116. Each new bitmap replaces cachedBitmap, and the previous one is passed to
 * AppLog.recycleBitmap after the view has switched to the new one.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import a.AppLog;

import luo.speedviewgpspro.R;

public class ColorSelectButton extends AppCompatImageView{
	public Bitmap cachedBitmap;
	public Matrix matrix= new Matrix();
	public Paint paint;
	public Context context;
	public int width= 1;//initialized as 1 to avoid create error.
	public int height= 1;
	public boolean selected= false;
	public int color= 0xff841e12;
	public PorterDuffXfermode srcOutMode= new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
	public PaintFlagsDrawFilter drawFilter;
	/**
	 * Circle center in the 116-pixel-wide reference artwork. After each setBg, circleX and circleY
	 * are these values times width/116, and radius equals circleX.
	 */
	public float defaultWidth= 103;
	public float defaultHeight= 75;
	public float circleX= defaultWidth;
	public float circleY= defaultHeight;
	public float radius= 0;
	public Resources resources= getResources();

	public ColorSelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
		setWillNotDraw(false);
		// swatchColor overrides the default already held in the color field; the typed array is
		// recycled right after it is read.
		TypedArray ta= context.obtainStyledAttributes(attrs, R.styleable.ColorSelectButton);
		color= ta.getColor(R.styleable.ColorSelectButton_swatchColor, color);
		ta.recycle();
		paint= new Paint();
		drawFilter= new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
	}
	
	/**
	 * Rebuilds at once, at the last measured size, or at 1x1 before the first measure.
	 */
	public void setColor(int color)
	{
		this.color= color;
		setBg(color);
	}

	/**
	 * Change the appearance of background according to select status. 
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected= selected;
		setBg(color);
	}
	
	/**
	 * @return  the color being set currently.
	 */
	public int getColor()
	{
		return this.color;
	}
	
	/**
	 * Rebuilds the whole image from the current width, height, color and selected state. The
	 * shared paint's xfermode and color are changed along the way, and each template and
	 * intermediate bitmap is passed to recycling once it has been drawn.
	 */
	private void setBg(int color)
	{
		Bitmap lastBitmap= cachedBitmap;
		Bitmap result= Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas= new Canvas(result);
		canvas.setDrawFilter(drawFilter);
		canvas.drawColor(color);
        Bitmap src= null, bMask;
        Bitmap template1, template2, template3;
         
        // The scale depends on width only. Width 232 gives a scale of 2, so the circle center is
        // (206, 150) with radius 206, while height only sizes the bitmaps and the frame.
        float scale= width/116f;
        circleX= defaultWidth*scale;
        circleY= defaultHeight*scale;
        radius= circleX;
        
        matrix.reset();
        matrix.postScale(scale, scale);
        
        src= BitmapFactory.decodeResource(context.getResources(), R.drawable.s01);
        template1= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(src!=template1)
        	AppLog.recycleBitmap(src);
        
        src= BitmapFactory.decodeResource(context.getResources(), R.drawable.s02);
        template2= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(src!=template2)
        	AppLog.recycleBitmap(src);
        
        src= BitmapFactory.decodeResource(context.getResources(), R.drawable.s03);
        template3= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(src!=template3)
        	AppLog.recycleBitmap(src);
        
        // Inside this layer the templates are drawn plainly, then a black rect in XOR mode turns
        // their opaque areas transparent and everything else black. Merged over the color fill,
        // this leaves the color only where the templates are opaque.
        int layerId= canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        //pre-process temple bitmaps by themselves
        canvas.drawColor(0);
        canvas.drawBitmap(template1, 0, 0, paint);
        canvas.drawBitmap(template2, 0, 0, paint);
        canvas.drawBitmap(template3, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restoreToCount(layerId);
        paint.setXfermode(null);
        paint.setColor(Color.BLACK);
        
        //mask
        AppLog.recycleBitmap(template1);
        AppLog.recycleBitmap(template2);
        AppLog.recycleBitmap(template3);
        
        Bitmap mask= Bitmap.createBitmap(width, height,
        		Bitmap.Config.ARGB_8888);
        Canvas tempCanvasMask= new Canvas(mask);
        tempCanvasMask.setDrawFilter(drawFilter);
        
        src= BitmapFactory.decodeResource(context.getResources(), R.drawable.s00);
        bMask= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(src!=bMask)
        	AppLog.recycleBitmap(src);
        src= BitmapFactory.decodeResource(context.getResources(), R.drawable.s04);
        Bitmap center= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(src!=center)
        	AppLog.recycleBitmap(src);
        tempCanvasMask.drawBitmap(bMask, 0, 0, paint);
        
        int layerMask= tempCanvasMask.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        tempCanvasMask.drawColor(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
		// Android angles run clockwise from the positive x axis, so the wedge spans 140 to 220
		// degrees. That is the left side of a circle whose center sits near the right edge (103 of
		// 116 at scale 1). The disk uses 0.4 of the radius.
		tempCanvasMask.drawArc(new RectF(circleX-radius, circleY-radius, circleX+radius, (circleY+radius)), 140, 80, true, paint);
        tempCanvasMask.drawCircle(circleX, circleY, radius*0.4f, paint);
        // SRC_IN keeps the colored image only where the wedge or disk was drawn. The result bitmap
        // must still be alive at this point, so it is recycled only after this draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvasMask.drawBitmap(result, 0, 0, paint);
        tempCanvasMask.restoreToCount(layerMask);
        paint.setXfermode(null);
        tempCanvasMask.drawBitmap(center, 0, 0, paint);
        
        AppLog.recycleBitmap(bMask);
        AppLog.recycleBitmap(result);
        AppLog.recycleBitmap(center);
        if(selected)
        {
            // Fills a layer with the color, then SRC_OUT clears the inner rect. This leaves a
            // color frame of 3% at the sides and top and 10% at the bottom; at width 116 each side
            // strip is about 3.5 pixels.
            layerId= tempCanvasMask.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            tempCanvasMask.drawColor(color);
            paint.setXfermode(srcOutMode);
            tempCanvasMask.drawRect(width*0.03f, height*0.03f, width*0.97f, height*0.9f, paint);
            paint.setXfermode(null);
            tempCanvasMask.restoreToCount(layerId);//layerId is a local variable
        }
        else
        {
        	// Unselected buttons get a bar across the bottom 10% instead of the frame.
        	paint.setColor(resources.getColor(R.color.button_unselect));
        	tempCanvasMask.drawRect(0, height*0.9f, width, height, paint);
        }
        System.gc();
        cachedBitmap= mask;
        this.setImageBitmap(cachedBitmap);
        // The previous bitmap is passed to recycling only after the view shows the new one.
        AppLog.recycleBitmap(lastBitmap);
        System.gc();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The bitmap is rebuilt on every measure pass at the measured size, at least 1x1 as
		// createBitmap needs when a parent gives no size.
		width= Math.max(1, MeasureSpec.getSize(widthMeasureSpec));
		height= Math.max(1, MeasureSpec.getSize(heightMeasureSpec));
		setBg(color);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Clears the image first so the view stops referencing the bitmap before it is passed to
	 * recycling; a later setBg or measure pass builds a new one.
	 */
	public void recycle() {
		setImageBitmap(null);
		AppLog.recycleBitmap(cachedBitmap);
		cachedBitmap = null;
	}
}
