/*
 * Full-screen overlay that steps through a queue of targets. For each one it dims the screen, cuts
 * a clear circle over the target view's center and draws the target's title and body text nearby.
 * showTargets or setTarget fill the queue and show the first entry at once. Each button click pops
 * the next entry; a click with the queue empty hides the view and calls the OnFinishListener. A
 * target change nulls the bitmap, so onDraw rebuilds it; size changes rebuild it at once. Each
 * rebuild runs layoutText, which computes the positions onDraw uses.
 */
package robj.floating.notifications.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import robj.floating.notifications.R;

/**
 * Overlay that highlights target views one after another,
 * each with a title and a description.
 */
public class TutorialView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Shared by layoutText and onDraw, which each set the size and typeface they need before
	 * measuring or drawing.
	 */
	private TextPaint textPaint = new TextPaint();
	private Paint clearPaint;
	private Button button;
	
	private float targetX;
	private float targetY;
	private float highlightRadius;
	private float textX;
	private float textY;
	private float titleX;
	private float titleY;
	private int textPadding;
	private int titleSize;
	private int textSize;
	
	private String titleText;
	private String bodyText;
	
	/**
	 * Raw list of Target used as a queue; onClick always takes from index 0.
	 */
	private ArrayList targets;
	private Target currentTarget;
	/**
	 * Draws into the overlay bitmap; it is separate from the canvas passed to onDraw.
	 */
	private Canvas canvas;
	private Bitmap bitmap;

	private OnFinishListener onFinishListener;
	
	public TutorialView( Context context ) {
        super( context );
        targets = new ArrayList();
        initView();
    }

	/**
	 * Initialize several view attributes
	 */
	private void initView() {

		// Provide inflation setup for the custom .xml layout
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        View view = inflater.inflate( R.layout.tutorial_button, this, true );
        button = ( Button ) view.findViewById( R.id.tutorial_btn );
        button.setOnClickListener( this );
		
		// Setup paint object for text
		textPaint.setColor( Color.WHITE );

		// Setup paint object for highlighting
		clearPaint = new Paint();
		clearPaint.setColor( Color.BLACK );
		// CLEAR mode punches a transparent hole in the dimmed bitmap, so the paint color has no
		// effect.
		clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
		clearPaint.setAntiAlias( true );
		textPaint.setAntiAlias( true );
		
		// Initialize sizes
		highlightRadius = getResources().getDimensionPixelSize( R.dimen.app_list_icon_tutorial_size );
		titleSize = getResources().getDimensionPixelSize( R.dimen.showcase_title );
		textSize = getResources().getDimensionPixelSize( R.dimen.showcase_text );
		textPadding = getResources().getDimensionPixelSize( R.dimen.showcase_text_padding );

		// Make the overlay focusable and clickable
		setFocusable( true );
		setFocusableInTouchMode( true );
		// Being clickable lets the overlay consume touches itself rather than pass them to views
		// under it.
		setClickable( true );
	}

	/**
	 * Will correctly layout the text and title, so it is visible by the user
	 * and it doesn't overlap the highlighted element.
	 */
	private void layoutText() {
		
		// Without both texts, the positions from the previous target are kept.
		if ( TextUtils.isEmpty( titleText) || TextUtils.isEmpty( bodyText) ) {
			return;
		}

		// Setup text attributes
        textPaint.setTextSize( titleSize );
		Rect textBounds = new Rect();
		textPaint.getTextBounds( titleText, 0, titleText.length(), textBounds );
		float titleWidth = textPaint.measureText( titleText );
		int titleHeight = textBounds.height();
		titleX = ( getWidth() - titleWidth ) / 2;
		// Centers the title, then shifts it right by textPadding. For example, width 1080, title
		// 480 and padding 16 give 300 + 16 = 316. A title wider than the view starts at the
		// padding.
		titleX = titleX < 0 ? textPadding : titleX + textPadding;
		// The body bounds are measured while the paint still has the title size.
		textPaint.getTextBounds( bodyText, 0, bodyText.length(), textBounds );
		float textHeight = textBounds.height();
        titleY = targetY + highlightRadius + textHeight + textPadding;
		// The title goes below the circle unless the space left is not larger than the title's
		// height; then it goes above. For example, view height 1920, targetY 1850, radius 60,
		// textHeight 30, padding 16 and titleHeight 40 give 1956 below. That leaves no room, so
		// 1850 - 120 - 16 - 30 - 40 = 1644 is used.
		titleY = ( getHeight() - titleY ) > titleHeight ? titleY : targetY - ( textHeight * 4f ) - textPadding - ( highlightRadius / 2 ) - titleHeight;
		textPaint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.BOLD ) );
        textPaint.setTextSize( textSize );
		// The body is measured as one line in bold. Text longer than the view gives a negative
		// center and falls back to the padding, while onDraw wraps it.
		float textWidth = textPaint.measureText( bodyText );
		// titleY is the title's baseline, and the body's wrapped layout starts one title height
		// below it.
		textY = titleY + titleHeight;
		textX = ( getWidth() - textWidth ) / 2;
		textX = textX < 0 ? textPadding : textX + textPadding;
	}
	
	private void drawOverlay() {
		
		// Sized to the current view, so it needs a nonzero width and height, as
		// Bitmap.createBitmap requires.
		bitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888 );
		canvas = new Canvas( bitmap );
		bitmap.eraseColor( Color.TRANSPARENT );
		canvas.drawColor( Color.parseColor( "#66000000" ) );
		canvas.drawCircle( targetX, targetY, highlightRadius, clearPaint );
        // As the background, the overlay sits under the button and under the text drawn in onDraw.
        setBackground( new BitmapDrawable( bitmap ) );
        // Runs after each rebuild, so text positions follow the current target and view size.
        layoutText();
	}

	private void setCurrentTarget( Target target ) {
		
		int[] location = new int[2];
        currentTarget = target;
        currentTarget.view.getLocationInWindow( location );
        // The center is taken in window coordinates, with integer halves of the view size, and
        // used directly as this overlay's drawing coordinates.
        targetX = location[0] + currentTarget.view.getWidth() / 2;
        targetY = location[1] + currentTarget.view.getHeight() / 2;
        titleText = getResources().getString( currentTarget.titleRes );
        bodyText = getResources().getString( currentTarget.textRes );
        			
		// A null bitmap makes the next onDraw rebuild the overlay and the text layout.
		bitmap = null;
		invalidate();
	}
	
	public void showTargets( ArrayList targets, OnFinishListener onFinishListener ) {
		
        this.targets.clear();
		this.targets.addAll( targets );
		this.onFinishListener = onFinishListener;

		// Shows the first target, or finishes at once if the list is empty.
		onClick( null );
	}
	
	@Override
	public void onClick( View v ) {

		if ( targets.isEmpty() ) {
			setVisibility( View.GONE );
			if ( onFinishListener != null ) {
				onFinishListener.onFinish();
			}
		} else {
			// Pops the head, then labels the button "got it" when nothing is left and "next"
			// otherwise.
			setCurrentTarget( ( Target )targets.get( 0 ) );
			targets.remove( 0 );
            button.setText( targets.isEmpty() ? R.string.got_it : R.string.next );
		}
	}

	@Override
    protected void onDraw( Canvas canvas ) {
		
		// Only rebuilds when setCurrentTarget has dropped the bitmap.
		if ( bitmap == null ) drawOverlay();

        if ( TextUtils.isEmpty( titleText) || TextUtils.isEmpty( bodyText) ) {
            return;
        }

        textPaint.setTextSize( titleSize );
        textPaint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.BOLD ) );
        canvas.drawText( titleText, titleX, titleY, textPaint );
        textPaint.setTextSize( textSize );
        textPaint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.NORMAL ) );

		// Wraps the body at the canvas width minus padding on both sides, starting at textX and
		// textY.
		StaticLayout layout = new StaticLayout( bodyText, textPaint, canvas.getWidth() - textPadding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
		canvas.save();
		canvas.translate( textX, textY );
		layout.draw( canvas );
		canvas.restore();
    }

    @Override
	public void onSizeChanged( int w, int h, int oldw, int oldh ) {
		super.onSizeChanged( w, h, oldw, oldh );
		// Only a real size change recreates the bitmap, since its size must match the view.
		if ( ( w != oldw ) || ( h != oldh ) ) drawOverlay();
	}
	
	// Listener to listen to onFinish event
	public void setOnFinishListener( OnFinishListener onFinishListener ) {
		this.onFinishListener = onFinishListener;
	}
	
	/**
	 * Shows a single target.
	 */
	public void setTarget( Target target ) {
		// Replaces any queued targets but keeps the current finish listener.
		targets.clear();
		targets.add( target );
		onClick( null );
	}

	public interface OnFinishListener {
		void onFinish();
	}

	/**
	 * Holds a view plus string resource ids for its title and body; TutorialView reads the
	 * package-private fields directly.
	 */
	public static class Target {

		View view;
		int titleRes;
		int textRes;

		public Target( View view, int titleRes, int textRes ) {
			super();
			this.view = view;
			this.titleRes = titleRes;
			this.textRes = textRes;
		}
	}
}
