/*
 * Color and bitmap helpers. The color methods work on packed ARGB ints. The decoding methods read
 * a resource twice, first only its bounds and then as a subsampled bitmap near a requested size.
 * decodeScaledResource stretches that bitmap to the square icon size from Prefs through
 * scaleToIconSize. When no bounds can be read, it draws the resource as a Drawable through
 * drawableToBitmap instead.
 */
package robj.floating.notifications.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import robj.floating.notifications.preferences.Prefs;

public class ImageUtils {

	/**
	 * Multiplies the HSV value by 0.6 and keeps hue and saturation. HSVToColor returns an opaque
	 * color, so any input alpha is lost.
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = hsv[2] * .6f;
		color = Color.HSVToColor(hsv);
		return color;
	}
	
	/**
	 * a is a fraction from 0 to 1 that replaces the color's alpha: 0.5 gives 127 once the int cast
	 * truncates 127.5.
	 */
	public static int withAlpha(int color, float a) {
		return Color.argb((int)(a * 255), 0xff & (color >> 16), 0xff & (color >> 8), 0xff & color);
	}
	
	
	public static Bitmap decodeSampledResource(Resources res, int resId, int reqSize) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    BitmapFactory.decodeResource(res, resId, options);

	    int height = options.outHeight;
	    int width = options.outWidth;
	    
	    int sampleSize = 1;
	    // The smaller rounded ratio keeps both sides near or above reqSize: 400x300 with reqSize
	    // 100 gives ratios 4 and 3, so sampleSize is 3.
	    if (height > reqSize || width > reqSize) {
	        int heightRatio = Math.round((float) height / (float) reqSize);
	        int widthRatio = Math.round((float) width / (float) reqSize);
	        sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    options.inSampleSize = sampleSize;
	    options.inJustDecodeBounds = false;
	    
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public static Bitmap scaleToIconSize(Bitmap raw) {
		int chatIconSize = Prefs.getInstance().getIconSize();
		
		Bitmap scaledBitmap;
		scaledBitmap = Bitmap.createBitmap(chatIconSize, chatIconSize, Bitmap.Config.ARGB_8888);
		// Each axis is scaled on its own, so the result fills the square and the aspect ratio is
		// not kept: 200x100 at icon size 50 scales by 0.25 and 0.5.
		float ratioX = chatIconSize / (float)raw.getWidth();
		float middleX = 1.0f;
		float middleY = 1.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, chatIconSize / (float)raw.getHeight(), middleX, middleY);

		Canvas canvas = new Canvas();
		canvas.setBitmap(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(raw, 0, 0, createFilteredPaint());
		return scaledBitmap;
	}
	
	public static Paint createFilteredPaint() {
		Paint bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		return bitmapPaint;
	}
	
	public static Bitmap decodeScaledResource(Resources res, int resId, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    BitmapFactory.decodeResource(res, resId, options);

	    int height = options.outHeight;
	    int width = options.outWidth;
	    
	    // drawable
	    Bitmap result = null;
	    // BitmapFactory leaves both bounds non-positive when it cannot decode the resource as a
	    // bitmap, so the resource is drawn as a Drawable at reqSize instead.
	    if (height <= 0 && width <= 0) {
	    	Drawable dr = res.getDrawable(resId);
	    	result = drawableToBitmap(dr, reqSize);
	    } else {
	    	int sampleSize = 1;
	    	
	    	if (height > reqSize || width > reqSize) {
		        int heightRatio = Math.round((float) height / (float) reqSize);
		        int widthRatio = Math.round((float) width / (float) reqSize);
		        sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }
		    options.inSampleSize = sampleSize;
		    options.inJustDecodeBounds = false;
		    
		    result = BitmapFactory.decodeResource(res, resId, options);
		    // fit
		    result = scaleToIconSize(result);
	    }
	    
		return result;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable, int reqSize) {
	    Bitmap bitmap = null;
	    // The drawable is stretched over the whole reqSize square, and any exception here yields
	    // null.
	    try {
	    	bitmap = Bitmap.createBitmap(reqSize, reqSize, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bitmap);
	    	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    	drawable.draw(canvas);
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	bitmap = null;
	    }

	    return bitmap;
	}
}
