/*
 * Draws one chathead icon with its count badge and an optional pointer triangle. setContent stores
 * the counts, mode and gravity, loads the image and sets lastGravity to -1. onDraw then works out
 * the offsets and the scaled size, and draws in a fixed order: the mask background, the
 * center-cropped bitmap, the mask applied with DST_IN, the frame, the badge and the arrow. One
 * shared Paint is reused by every step. Its style and xfermode carry over between steps, so onDraw
 * sets FILL and clears the xfermode before the steps that depend on them.
 */
package robj.floating.notifications.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.utils.ImageUtils;

public class ChatheadImageView extends ImageView {


    private int totalCount;
    private int badgeCount;
    /**
     * When true, the badge shows totalCount (only above 1), the arrow is skipped and both offsets
     * are 0.
     */
    private boolean totalMode;
    private boolean showArrow;
    /**
     * Set in onDraw whenever gravity has changed since the last frame, and added to every bitmap
     * position and to the badge centre.
     */
    private int xOffset, yOffset;
    Paint paint = new Paint();
    /**
     * Icon size of the last drawn frame; together with lastGravity it decides whether the badge
     * position and the cached scale values are recomputed.
     */
    private int lastIconSize;
    private float badgeX = 0, badgeY = 0;
    private int gravity, lastGravity;
    /**
     * iconScale is the theme resize factor and iconPixels is the scaled bitmap edge: icon size 100
     * with factor 0.8 gives 80.
     */
    private float iconScale, iconPixels, iconRatio, iconHalf;

    public ChatheadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The triangle is w = 22.5% of iconPixels wide and h = 12.5% deep, so 100 gives w 22 and h 12,
     * and the bottom case gives (39,0), (61,0) with its tip at (50,12).
     */
    private Path createArrowPath(int iconSize) {
        int w = (int) (iconPixels*.225f);
        int h = (int) (iconPixels*.125f);
        Point p1, p2, p3;
        // small triangle beside the icon, placed by orientation and gravity
        if(Prefs.getInstance().getOrientation() == LinearLayout.VERTICAL && (gravity & Gravity.LEFT) == Gravity.LEFT) {
            p1 = new Point(h + iconSize, iconSize/2- w/2);
            p2 = new Point(h + iconSize, iconSize/2+ w/2);
            p3 = new Point(iconSize, iconSize/2);
        } else if(Prefs.getInstance().getOrientation() == LinearLayout.VERTICAL && (gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            p1 = new Point(0, iconSize/2- w/2);
            p2 = new Point(0, iconSize/2+ w/2);
            p3 = new Point(h, iconSize/2);
        } else if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            p1 = new Point(iconSize/2 - w/2, 0);
            p2 = new Point(iconSize/2 + w/2, 0);
            p3 = new Point(iconSize/2, h);
        } else {
            p1 = new Point(iconSize/2 - w/2, h + iconSize);
            p2 = new Point(iconSize/2 + w/2, h + iconSize);
            p3 = new Point(iconSize/2, iconSize);
        }
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The path starts at the tip p3, runs to both base corners and returns to the tip.
        path.moveTo(p3.x, p3.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        return path;
    }

    /**
     * Badge radius is size/4*0.75 with integer division first. Size 100 gives radius 18.75, so the
     * default centre is (81.25, 80) and top left is (18.75, 20). Any position value other than 0,
     * 1 or 2 keeps bottom right.
     */
    private void updateBadgePosition() {
        int size = Prefs.getInstance().getIconSize();
        // default: bottom right
        badgeX = size - (size/4 * 0.75f);
        badgeY = (size - size/5);

        switch (Prefs.getInstance().getBadgePosition()) {
            case 0: // top left
                badgeX = (size/4 * 0.75f);
                badgeY = size/5;
                break;
            case 1: // top right
                badgeY = size/5;
                break;
            case 2: // bottom left
                badgeX = (size/4 * 0.75f);
        }
        // The offsets must already be current, which holds because onDraw computes them before
        // calling drawBadge.
        badgeX += xOffset;
        badgeY += yOffset;
    }

    private void drawArrow(Canvas canvas, int size) {
        // With FILL_AND_STROKE the 4 px stroke grows the triangle by half the stroke width on
        // every side; the arrow is not shifted by xOffset or yOffset.
        paint.setStrokeWidth(4);
        int color = Theme.getInstance().getTipColor();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(createArrowPath(size), paint);
    }


    private void drawBadge(Canvas canvas, int size) {
        // lastIconSize and lastGravity are only updated after this call in onDraw, so a change is
        // still seen here in the same frame.
        if(lastIconSize != size || lastGravity != gravity) {
            updateBadgePosition();
        }
        // Total mode needs more than one item and the total-badge preference; normal mode needs at
        // least one message and the badge preference.
        if((totalMode && totalCount > 1 && Prefs.getInstance().getShowTotalBadge()) || (!totalMode &&Prefs.getInstance().getShowBadge() && badgeCount > 0)) {
            int value = totalMode? totalCount : badgeCount;
            paint.setColor(totalMode ? getTotalBadgeColor() : Theme.getInstance().getBadgeColor());
            canvas.drawCircle(badgeX, badgeY, (size/4 * 0.75f), paint);
            // Text size is size/4 in integer pixels, so size 100 gives 25.
            paint.setTextSize(size/4);
            paint.setColor(totalMode ? getTotalCountColor() : Theme.getInstance().getBadgeFontColor());
            Rect bounds = new Rect();
            String string = String.valueOf(value);
            paint.getTextBounds(string, 0, string.length(), bounds);
            float width = paint.measureText(string);
            int height = bounds.height();
            // Text is centred using its advance width horizontally, and by half the glyph bound
            // height below the centre for the baseline.
            canvas.drawText(string, badgeX - width/2, badgeY + height/2, paint);
            // The outline ring is drawn after the fill and text in STROKE style, with the stroke
            // width left by earlier calls; the style stays STROKE until onDraw resets it to FILL.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getTotalCountColor());
            canvas.drawCircle(badgeX, badgeY, (size/4 * 0.75f), paint);

        }
    }


    private int getTotalBadgeColor() {
        // Black for the "light" theme package, otherwise a darkened badge colour.
        return Prefs.getInstance().getThemePackage().equals("light") ? Color.BLACK : ImageUtils.darkenColor(Theme.getInstance().getBadgeColor());
    }

    private int getTotalCountColor() {
        return Theme.getInstance().getBadgeFontColor();
    }

    public void setContent(Uri imageUri, int badgeCount, int totalCount, boolean totalMode, boolean showArrow, int gravity) {
        this.badgeCount = badgeCount;
        this.totalCount = totalCount;
        this.totalMode = totalMode;
        this.showArrow = showArrow;
        // -1 matches no gravity, so the next draw recomputes the offsets and the badge position
        // for this content, whose total mode can differ at the same gravity.
        lastGravity = -1;
        this.gravity = gravity;
        setImageURI(imageUri);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn before layout or when no image is set.
        if(drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The cast requires the drawable to be a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap src = ((BitmapDrawable)drawable).getBitmap();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        if(lastGravity != gravity) {
            // xOffset right-aligns the icon in a wider view: width 130 and icon 100 give 30.
            // yOffset applies only when the orientation is HORIZONTAL. It equals the expanded size
            // minus the icon size, so icon 100 gives 10.
            xOffset = (!totalMode && (gravity & Gravity.RIGHT) == Gravity.RIGHT) ? getWidth() - Prefs.getInstance().getIconSize() : 0;
            yOffset = (Prefs.getInstance().getOrientation() == LinearLayout.HORIZONTAL && !totalMode && (gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ? ChatheadListView.getChatheadSize(false) - Prefs.getInstance().getIconSize(): 0;
        }


        int size = Prefs.getInstance().getIconSize();
        // Cached values are recomputed only when the icon size or the theme resize factor has
        // changed.
        if(lastIconSize != size || iconScale != Theme.getInstance().getResizeFactor()) {
            iconScale = Theme.getInstance().getResizeFactor();
            iconPixels = size * iconScale;
            iconRatio = iconPixels / getWidth();
            iconHalf = size / 2f;
        }
        if(src.getWidth() != iconPixels) {
            // extractThumbnail center-crops and scales to an iconPixels square, so a 200x150
            // source becomes 80x80 for iconPixels 80.
            src = ThumbnailUtils.extractThumbnail(src, (int) iconPixels, (int) iconPixels);
        }

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(Theme.getInstance().getMaskBgBitmap(), xOffset, yOffset, paint);
        // diff centres the scaled bitmap inside the icon square: (100 - 80) / 2 = 10 on each side.
        float diff = (size - iconPixels)/2f;
        canvas.drawBitmap(src, diff + xOffset, diff + yOffset, paint);

        // DST_IN keeps the pixels already drawn only where the mask has alpha, trimming the
        // background and icon to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(Theme.getInstance().getMaskBitmap(), xOffset, yOffset, paint);

        // The xfermode is cleared so the frame, badge and arrow draw normally over the masked
        // icon.
        paint.setXfermode(null);
        canvas.drawBitmap(Theme.getInstance().getMaskFrameBitmap(), xOffset, yOffset, paint);

        drawBadge(canvas, size);
        if(!totalMode && showArrow) {
            drawArrow(canvas, size);
        }
        // Updated after drawBadge so that a size or gravity change is seen by drawBadge within
        // this same frame.
        lastIconSize = size;
        lastGravity = gravity;


    }
}
