/*
 * Builds masked chathead icons from the theme's background, mask and frame bitmaps, and saves or
 * deletes icon images as PNG files.
 */
package robj.floating.notifications.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import robj.floating.notifications.App;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;

public class ChatheadUtils {

	/**
	 * Draws in a fixed order: mask background first, then the icon scaled by the resize factor
	 * around the centre, then the steps below. Example: iconSize 100, resizeFactor 0.8 and a 50x50
	 * icon give scale 1.6. The icon is drawn at 25,25 and ends up covering 10 to 90 on each axis.
	 */
	public static Bitmap maskIcon(Bitmap original) {
		Log.d("IMAGEUTILS", "Masking icon..");
		int iconSize = Prefs.getInstance().getIconSize();
		float resizeFactor = Theme.getInstance().getResizeFactor();
		final Canvas canvas = new Canvas();
		final Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		final float scaleWidth = (iconSize * resizeFactor) / original.getWidth();
		final float scaleHeight = (iconSize * resizeFactor) / original.getHeight();
		final float px = (iconSize) / 2f;
		final float py = (iconSize) / 2f;
		Matrix m = new Matrix();
		m.setScale(scaleWidth, scaleHeight, px, py);
		canvas.save();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(Theme.getInstance().getMaskBgBitmap(), 0, 0, paint);
		canvas.setMatrix(m);
		canvas.drawBitmap(original, px - original.getWidth() / 2, py - original.getHeight() / 2,
				paint);
		// Restores the unscaled canvas so the mask and frame cover the whole bitmap.
		canvas.restore();
		// keep only the parts of the icon covered by the mask, then draw the frame on top
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(Theme.getInstance().getMaskBitmap(), 0, 0, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(Theme.getInstance().getMaskFrameBitmap(), 0, 0, paint);
		return bitmap;
	}

	/**
	 * Appends ".png" to the name and creates missing parent folders. It returns a file Uri, or
	 * null if anything fails. The quality value does not matter for lossless PNG.
	 */
	public static Uri saveImage(Bitmap toSave, File loadDir, String fileName) {
		Log.i("IMAGEUTILS", "Saving image..");
		try {
			final File file = new File(loadDir, fileName + ".png");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			final FileOutputStream fos = new FileOutputStream(file);
			toSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return Uri.fromFile(file);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void deleteImage(Uri imageUri) {
		// A null Uri or a file that does not exist is a no-op.
		if (imageUri != null) {
			File file = new File(imageUri.getPath());
			try {
				// fall back to the canonical path and then the app's private files
				if (file.exists()) {
					file.delete();
					if (file.exists()) {
						file.getCanonicalFile().delete();
						if (file.exists()) {
							App.getInstance().deleteFile(file.getName());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
