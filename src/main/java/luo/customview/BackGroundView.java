/*
 * Builds a bitmap the size of the view from drawable resources, tinted with the panel theme color,
 * and shows it as the view's image. A size or configuration change calls updateBackground, which
 * waits for the next layout pass and then calls createBackground with the laid-out width and
 * height and an orientation code: 1 for portrait, 2 otherwise. createBackground uses the view's
 * matrix, paint, draw filter and context as shared scratch state. Because of this, each step
 * resets the matrix, and the XOR mode set on the paint is cleared before the later opaque layers
 * are drawn.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import B1.AppComponents;
import a.AppLog;
import Y1.PanelSettings;

import luo.app.App;
import luo.speedviewgpspro.R;

public class BackGroundView extends AppCompatImageView{
	public static final String TAG= BackGroundView.class.getSimpleName();
	
	/**
	 * Current image, kept so the next rebuild can pass it to AppLog.recycleBitmap once the
	 * replacement is shown.
	 */
	public Bitmap background;
	public Resources resources;
	public Matrix matrix= new Matrix();
	public PaintFlagsDrawFilter drawFilter;
    /**
     * XOR mode used to cut the opaque parts of the color shapes out of a black fill.
     */
    public PorterDuffXfermode xfermode =
        new PorterDuffXfermode(PorterDuff.Mode.XOR);
	public Paint paint;
	public Context context;
	public AppComponents appComponent;
	public PanelSettings settings;
	
	public BackGroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context= context;
        appComponent= App.instance.getComponents();
        resources= getResources();
        settings= appComponent.getPanelSettings();
        paint= new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        drawFilter= new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Draws, in order, the theme color, a black layer with the side and bottom shapes cut through
     * it, the base plate, and the speedometer base. Orientation 1 draws the side shape and base
     * plate unrotated; 2 adds the line image and rotates both; any other code skips the side shape
     * and base plate.
     */
    public static Bitmap createBackground(BackGroundView view, int width, int height, int backgroundColor, int orientation)
    {
    	// avoid creating a bitmap with a zero dimension
    	if(width==0)
    		width= 1;
    	if(height==0)
    		height= 1;
    	
        float scale;
        Bitmap result= Bitmap.createBitmap(width, height,
        		Bitmap.Config.ARGB_8888);
        Canvas canvas= new Canvas(result);
        canvas.setDrawFilter(view.drawFilter);        
        canvas.drawColor(backgroundColor);
        
        Bitmap src= null;
        Bitmap scaledBitmap;
        
        // Every image is scaled by the shorter side over 640, so a 1080x1920 view gives 1080/640 =
        // 1.6875, and a 640-pixel-wide source comes out 1080 pixels wide.
        scale= Math.min(width, height)/640.0f;
        view.matrix.reset();
        view.matrix.postScale(scale, scale);
        
        src= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.color_side);
        scaledBitmap= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), view.matrix, true);
        // createBitmap may return the source itself when the matrix changes nothing, so the source
        // is passed to recycling only when a separate scaled copy was made.
        if(src!=scaledBitmap)
        	AppLog.recycleBitmap(src);
        
        Bitmap bitmapBottom;
        if(view.settings.getStyle()==0)
        	bitmapBottom= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.color_bottom_13);
        else
        	bitmapBottom= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.color_bottom_16);
        Bitmap bottom= Bitmap.createBitmap(bitmapBottom, 0, 0, bitmapBottom.getWidth(), bitmapBottom.getHeight(), view.matrix, true);
        if(bitmapBottom!=bottom)
        	AppLog.recycleBitmap(bitmapBottom);
        // The layer starts transparent and is filled black. The shapes are then drawn in XOR mode,
        // which clears the black wherever a shape is opaque, so once the layer is merged at
        // restoreToCount the theme color drawn earlier shows only through those shapes.
        int layerId= canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        //Background color and shape
        view.paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width, height, view.paint);
        view.paint.setXfermode(view.xfermode);
        if(orientation==1)
        	canvas.drawBitmap(scaledBitmap, 0, 0, view.paint);
        else if(orientation==2)
        {
	    	src= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.color_right_line);
	        Bitmap leftLine= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), view.matrix, true);
	        if(src!=leftLine)
	        	AppLog.recycleBitmap(src);
	        canvas.drawBitmap(leftLine, 0, 0, view.paint);
	        AppLog.recycleBitmap(leftLine);
	        // The matrix still holds the scale, so it is reset and only what AppLog.rotateMatrix
	        // builds from -90 and a pivot of half the scaled height and half the scaled width is
	        // applied to the already scaled image.
	        view.matrix.reset();
	        AppLog.rotateMatrix(view.matrix, scaledBitmap, -90, scaledBitmap.getHeight()*0.5f, scaledBitmap.getWidth()*0.5f);
        	canvas.drawBitmap(scaledBitmap, view.matrix, view.paint);
        }
        //bottom background shape
        canvas.drawBitmap(bottom, 0, 0, view.paint);
        AppLog.recycleBitmap(scaledBitmap);
        AppLog.recycleBitmap(bottom);
        canvas.restoreToCount(layerId);
        // Without clearing the mode, the base plate and speedometer drawn below would also be
        // XORed against the colored background.
        view.paint.setXfermode(null);

        //左右基板
        view.matrix.reset();
        view.matrix.postScale(scale, scale);
        src= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.main_base_wide);
        scaledBitmap= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), view.matrix, true);
        if(src!=scaledBitmap)
        	AppLog.recycleBitmap(src);
        if(orientation==1)
    		canvas.drawBitmap(scaledBitmap, 0, 0, view.paint);
    	else if(orientation==2)
    	{
    		view.matrix.reset();
    		AppLog.rotateMatrix(view.matrix, scaledBitmap, -90, scaledBitmap.getHeight()*0.5f, scaledBitmap.getWidth()*0.5f);
    		canvas.drawBitmap(scaledBitmap, view.matrix, view.paint);
    	}
        AppLog.recycleBitmap(scaledBitmap);
        
        //Speedometer
        view.matrix.reset();
        view.matrix.postScale(scale, scale);
        if(view.settings.getStyle()==0)
        	bitmapBottom= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.base_speedo_13);
        else
        	bitmapBottom= BitmapFactory.decodeResource(view.context.getResources(), R.drawable.base_speedo_16);
        bottom= Bitmap.createBitmap(bitmapBottom, 0, 0, bitmapBottom.getWidth(), bitmapBottom.getHeight(), view.matrix, true);
        if(bitmapBottom!=bottom)
        	AppLog.recycleBitmap(bitmapBottom);
        canvas.drawBitmap(bottom, 0, 0, view.paint);
        AppLog.recycleBitmap(bottom);
        
        System.gc();
        return result;
    }
    
    @Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds on every size change, including the first layout, so the bitmap follows the
		// view's new size.
		updateBackground();
	}
    
    @Override
    public void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
        System.out.println("ondraw:backGroundView");
    }

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBackground();
	}
	
	/**
	 * Rebuilds the background bitmap for the current orientation once the next layout pass is done.
	 */
	public final void updateBackground()
	{
		// Each call adds its own listener, which removes itself on its first callback. Each call
		// therefore builds one bitmap, and two calls before a layout pass build two.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// The old bitmap is held until setImageBitmap has switched the view to the new
				// one, so the view is not left showing a bitmap that was passed to recycling.
				Bitmap lastBitmap= background;
				// Portrait maps to code 1; landscape and undefined orientations both map to 2.
				if(resources.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				{
					background= createBackground(BackGroundView.this, getWidth(), getHeight(), settings.themeColor, 1);
				}
				else
				{
					background= createBackground(BackGroundView.this, getWidth(), getHeight(), settings.themeColor, 2);
				}
				
				setImageBitmap(background);
				AppLog.log(TAG, "w="+background.getWidth()+"h="+background.getHeight());
				AppLog.recycleBitmap(lastBitmap);
				System.gc();
			}
		});
	}
	
	public void setDrawListener(DrawListener listener)
	{
	}
	
	public interface DrawListener
	{
	}
}
