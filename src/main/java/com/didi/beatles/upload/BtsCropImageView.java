/*
 * An ImageView that shows a bitmap behind a fixed, centred square crop window, lets the user pan,
 * pinch-zoom and double-tap-zoom it, and then cuts the window's contents out of the bitmap. The
 * displayed transform is baseMatrix followed by suppMatrix, joined in getDisplayMatrix. baseMatrix
 * is set once, after the first layout that has a drawable, to fit and centre the image; suppMatrix
 * holds the user's pan and zoom. Every gesture edits suppMatrix and calls checkAndDisplayMatrix,
 * which shifts the image so it still covers the square before applying the matrix. crop() maps the
 * square from screen space back to bitmap pixels through the displayed scale.
 */
package com.didi.beatles.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class BtsCropImageView extends ImageView implements
		OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Default zoom limits, compared with getScale(), the total displayed scale; configPosition may
	 * raise them and replaces minScale.
	 */
	public static final float DEFAULT_MIN_SCALE = 1.0F;
	
	public static final float DEFAULT_MID_SCALE = 2.0F;

	public static final float DEFAULT_MAX_SCALE = 4.0F;

	/**
	 * Gap in px between each side edge of the view and the crop square. It has the same value and
	 * uses the same square formula as BtsCropView, so window and crop agree when both views have
	 * the same size.
	 */
	private static final int BORDERDISTANCE = 50;

	/**
	 * Side of the crop square in view px, equal to viewWidth − 2·BORDERDISTANCE; it stays zero
	 * until configPosition runs.
	 */
	private int borderlength;

	private float maxScale;

	private float midScale;

	private float minScale = DEFAULT_MIN_SCALE;

	/**
	 * Fits and centres the image; changed only in configPosition.
	 */
	private final Matrix baseMatrix;

	/**
	 * The user's pan and zoom, applied after baseMatrix.
	 */
	private final Matrix suppMatrix;

	private final RectF displayRect;

	/**
	 * Scratch matrix reused by every getDisplayMatrix call, so a returned reference changes on the
	 * next call.
	 */
	private final Matrix drawMatrix;

	/**
	 * True once configPosition has placed a drawable; it stops later layouts from resetting the
	 * user's pan and zoom.
	 */
	private boolean isJusted;

	private MultiGestureDetector multiGestureDetector;

	public BtsCropImageView(Context context) {
		this(context, null);
	}

	public BtsCropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BtsCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		midScale = DEFAULT_MID_SCALE;
		maxScale = DEFAULT_MAX_SCALE;

		baseMatrix = new Matrix();
		drawMatrix = new Matrix();
		suppMatrix = new Matrix();
		displayRect = new RectF();

		// The MATRIX scale type makes setImageMatrix control drawing; the view also handles its
		// own touches.
		super.setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		this.multiGestureDetector = new MultiGestureDetector(context);
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Translates suppMatrix so the image still covers the crop square. Example: a 600×1000 view
	 * with borderlength 500 has its square from y=250 to y=750; an image top at y=300 gives deltaY
	 * −50, moving the image up. The bottom check runs after the top check and overwrites deltaY
	 * when both apply; right likewise overrides left.
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect(getDisplayMatrix());
		if (rect == null) {
			return;
		}
		float deltaX = 0F;
		float deltaY = 0F;
		float minX = getWidth();
		// maxX holds the view height here, so the square's vertical bounds are (height ∓
		// borderlength)/2.
		float maxX = getHeight();
		if(rect.top >(maxX -borderlength)/2){
			 deltaY = (maxX -borderlength)/2 - rect.top;
		}
		if(rect.bottom < (maxX +borderlength)/2){
			deltaY = (maxX +borderlength)/2 - rect.bottom;
		}		
		if(rect.left > (minX -borderlength)/2){
			deltaX = (minX -borderlength)/2 - rect.left;
		}
		if(rect.right < (minX +borderlength)/2){
			deltaX = (minX +borderlength)/2 - rect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		// The animation starts at the old position (−delta) and slides to the new one over 10 ms,
		// so the correction is not a jump.
		TranslateAnimation animation = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
		animation.setDuration(10);
		this.startAnimation(animation);
 	}

	private void configPosition() {
		super.setScaleType(ScaleType.MATRIX);
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		final float viewWidth = getWidth();
		final float viewHeight = getHeight();
		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();
		// scale stays 1 when neither branch below fires, leaving the image at its natural size.
		float scale = 1F;
		borderlength = (int) (viewWidth - 2 * BORDERDISTANCE);
		// minScale is the total scale at which the shorter side just fills the square. Example:
		// borderlength 500 and a 1000×800 image give max(0.625, 0.5)=0.625.
		minScale =Math.max(borderlength /(float)drawableHeight,borderlength /
				(float)drawableWidth );
		// Keeps min ≤ mid ≤ max when a small image needs more than the default mid zoom. A 200×200
		// image with borderlength 500 gives minScale 2.5, so mid becomes 2.5 and max becomes 5; if
		// minScale exceeds max (100×100 gives 5), all three become that value.
		if(minScale > midScale){
			if(minScale > maxScale){
				midScale = minScale;
				maxScale = minScale;
			} else {
				midScale = minScale;
				maxScale = minScale * 2;
			}
		}
		
		// An image whose shorter side is under the square's side is enlarged so that side equals
		// borderlength.
		if(drawableWidth <= drawableHeight){
			if(drawableWidth < borderlength){
				baseMatrix.reset();
				scale = borderlength /(float)drawableWidth ;
				baseMatrix.postScale(scale, scale);				
			}
		} else {
			if(drawableHeight < borderlength){
				baseMatrix.reset();
				scale = borderlength/(float)drawableHeight;
				baseMatrix.postScale(scale, scale);
			}
		} 
		
		// An image larger than the view in both directions is shrunk instead, replacing any
		// enlargement. It fits by width when the height overhang is larger, otherwise by height.
		if(drawableHeight > viewHeight && drawableWidth > viewWidth){
			baseMatrix.reset();
			if((drawableHeight - viewHeight) > (drawableWidth - viewWidth)){
				scale = viewWidth/ (float)drawableWidth ;
			} else {
				scale = viewHeight/ (float)drawableHeight;
			}
			baseMatrix.postScale(scale, scale);
		}
		// Centres the scaled image in the view; for example, a 1000×800 image at scale 1 in a
		// 600×1000 view is shifted by (−200, 100).
		baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
				(viewHeight - drawableHeight * scale) / 2F);
		// Clears any user transform so the new base is shown alone.
		resetMatrix();
		this.isJusted = true;
	}

	/**
	 * Returns the shared displayRect mapped through matrix; with no drawable it returns the rect's
	 * previous contents.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = getDrawable();
		if (d != null) {
			this.displayRect.set(0.0F, 0.0F, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(this.displayRect);
			return this.displayRect;
		}
		return this.displayRect;
	}
	
	private void postOnAnimation(View view, Runnable r) {
		// 16 ms is about one frame at 60 fps, pacing the zoom animation.
		view.postDelayed(r, 16L);
	}

	private void resetMatrix() {
		if (this.suppMatrix == null) {
			return;
		}
		this.suppMatrix.reset();
		setImageMatrix(getDisplayMatrix());
	}

	public Bitmap crop(float width, float height){
		float maxX = getWidth();
		float maxY = getHeight();
	    RectF rect = getDisplayRect(getDisplayMatrix());
	    BitmapDrawable d=(BitmapDrawable)getDrawable();  
	    
	    //获得图像的高宽
	    int height1=d.getBitmap().getHeight();  
	    int width1=d.getBitmap().getWidth();  
	    
	    // radio is screen px per bitmap px: the displayed height divided by the bitmap height.
	    float radio = (rect.bottom - rect.top)/height1; 
	    
	    // These are the offsets of the square's top-left corner from the image's top-left corner
	    // in screen px; dividing by radio gives the bitmap-pixel origin of the cut.
	    float deltaY =(maxY -borderlength)/2 - rect.top;
	    float deltaX =(maxX -borderlength)/2 - rect.left;
	    
	    
	    Matrix matrix = new Matrix();
	    // The scale comes from the cropped region size, not from the whole bitmap.
	    float srcSize = (int)(borderlength/radio);
	    // The output is scaled so the larger requested side is reached. Example: borderlength 500
	    // at radio 0.5 cuts 1000 bitmap px, and a 500×500 request gives a scale of 0.5.
	    float scalex = Math.max( width/srcSize, height/srcSize);
        matrix.setScale(scalex, scalex);   
        //createBitmap()方法中定义的参数x+width要小于或等于bitmap.getWidth()，y+height要小于或等于bitmap.getHeight()
	    try{
	    	return Bitmap.createBitmap( d.getBitmap(), (int)((deltaX )/radio),(int)((deltaY)/radio), (int)(borderlength/radio),  
	            (int)(borderlength/radio), matrix, true);
	    } catch (Exception e) {
	    	return null; 
	    }
	    
	}
	
	/**
	 * The base fit is applied first and the user transform after it, so pans and zooms work in
	 * screen space.
	 */
	protected Matrix getDisplayMatrix() {
		this.drawMatrix.set(this.baseMatrix);
		this.drawMatrix.postConcat(this.suppMatrix);
		return this.drawMatrix;
	}

	/**
	 * Total displayed scale (displayed height over intrinsic height), which the zoom limits are
	 * compared against; it needs a drawable.
	 */
	public final float getScale() {
		RectF rect = getDisplayRect(getDisplayMatrix());
		return (rect.bottom - rect.top )/ getDrawable().getIntrinsicHeight();
 	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layout listener lets configPosition run once the view knows its size.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/**
	 * With no drawable yet, configPosition returns without setting isJusted, so it retries on the
	 * next layout.
	 */
	public void onGlobalLayout() {
		if (this.isJusted) {
			return;
		}
		configPosition();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Every touch event, not only taps, is passed to performClick before gesture handling.
		v.performClick();
		return this.multiGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Zooms suppMatrix toward a target total scale, one step per frame, around a focal point.
	 */
	private class AnimatedZoomRunnable implements Runnable {
		static final float ANIMATION_SCALE_PER_ITERATION_IN = 1.07F;
		static final float ANIMATION_SCALE_PER_ITERATION_OUT = 0.93F;
		private final float deltaScale;
		private final float focalX;
		private final float focalY;
		private final float targetZoom;

		public AnimatedZoomRunnable(float currentScale, float targetScale,
				float focalX, float focalY) {
			this.targetZoom = targetScale;
			this.focalX = focalX;
			this.focalY = focalY;

			// Equal scales choose zoom-out; the first run then steps down once and the final snap
			// restores the target.
			if (currentScale < targetScale) {
				this.deltaScale = ANIMATION_SCALE_PER_ITERATION_IN;
			} else {
				this.deltaScale = ANIMATION_SCALE_PER_ITERATION_OUT;
			}
		}

		/**
		 * Multiplies by 1.07 or 0.93 each frame and reposts itself until the target is passed,
		 * then applies target/current once to land exactly. Example: going from 1.0 to 2.0 takes
		 * 11 steps (1.07^11≈2.105), followed by a final ×0.95.
		 */
		public void run() {
			BtsCropImageView.this.suppMatrix.postScale(this.deltaScale, this.deltaScale,this.focalX, this.focalY);
			BtsCropImageView.this.checkAndDisplayMatrix();
			
			float currentScale = getScale();

			if (((deltaScale > 1.0F) && (currentScale < this.targetZoom))
					|| ((deltaScale < 1.0F) && (this.targetZoom < currentScale))) {
				postOnAnimation(BtsCropImageView.this, this);
			} else {
				float delta = targetZoom / currentScale;
				BtsCropImageView.this.suppMatrix.postScale(delta, delta,this.focalX, this.focalY);
				BtsCropImageView.this.checkAndDisplayMatrix();
			}
		}
	}

	/**
	 * Combines tap, double-tap and pinch detection with its own one- or multi-finger drag
	 * tracking.
	 */
	private class MultiGestureDetector extends
			GestureDetector.SimpleOnGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		private float lastTouchX;

		private float lastTouchY;

		/**
		 * Pointer count of the previous event; a change resets the drag anchor.
		 */
		private float lastPointerCount;
 
		/**
		 * Minimum movement in px before a drag starts, taken from the system configuration.
		 */
		private final float scaledTouchSlop;

		private final ScaleGestureDetector scaleGestureDetector;

		private final GestureDetector gestureDetector;

		private VelocityTracker velocityTracker;

		private boolean isDragging;

		public MultiGestureDetector(Context context) {
			this.scaleGestureDetector = new ScaleGestureDetector(context, this);
			this.gestureDetector = new GestureDetector(context, this);
			this.gestureDetector.setOnDoubleTapListener(this);

			ViewConfiguration configuration = ViewConfiguration.get(context);
			this.scaledTouchSlop = configuration.getScaledTouchSlop();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			try {
				float scale = getScale();
				float x = BtsCropImageView.this.getWidth() /2;
				float y = BtsCropImageView.this.getHeight() / 2;

				// Cycles the zoom about the view centre: below mid goes to mid, from mid up to
				// just below max goes to max, and anything else returns to min.
				if (scale < BtsCropImageView.this.midScale) {
					post(new AnimatedZoomRunnable(scale,
							BtsCropImageView.this.midScale, x, y));
				} else if ((scale >= BtsCropImageView.this.midScale)
						&& (scale < BtsCropImageView.this.maxScale)) {
					post(new AnimatedZoomRunnable(scale,
							BtsCropImageView.this.maxScale, x, y));
				} else {
					post(new AnimatedZoomRunnable(scale,
							BtsCropImageView.this.minScale, x, y));
				}
			} catch (Exception ignored) {
			}

			return true;
		}
 
		/**
		 * Acts only when the pinch can move the scale within the limits, clamping the factor so
		 * the result stays in [minScale, maxScale]. Example: at scale 3.8 with max 4, a factor of
		 * 1.1 becomes 4/3.8≈1.053. The zoom is centred on the view, not on the fingers.
		 */
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			float scaleFactor = detector.getScaleFactor();

			if ((getDrawable() != null)
					&& (((scale < BtsCropImageView.this.maxScale) && (scaleFactor > 1.0F)) || ((scale > BtsCropImageView.this.minScale) && (scaleFactor < 1.0F)))) {

				if (scaleFactor * scale < BtsCropImageView.this.minScale) {
					scaleFactor = BtsCropImageView.this.minScale / scale;
				}

				if (scaleFactor * scale > BtsCropImageView.this.maxScale) {
					scaleFactor = BtsCropImageView.this.maxScale / scale;
				}
				suppMatrix.postScale(scaleFactor, scaleFactor, getWidth()/2 , getHeight()/ 2);
				checkAndDisplayMatrix();
			}

			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {

		}

		public boolean onTouchEvent(MotionEvent ev) {

			// An event the tap detector consumes, such as the second tap of a double tap, goes no
			// further and so does not also drag.
			if (this.gestureDetector.onTouchEvent(ev)) {
				return true;
			}
			this.scaleGestureDetector.onTouchEvent(ev);

			float x = 0;
			float y = 0;
			int pointerCount = ev.getPointerCount();

			// Drags follow the centroid of all pointers, so two-finger moves pan as well.
			for (int i = 0; i < pointerCount; i++) {
				x += ev.getX(i);
				y += ev.getY(i);
			}

			x /= pointerCount;
			y /= pointerCount;
			// Adding or lifting a finger makes the centroid jump; resetting the anchor here stops
			// that jump from becoming a pan.
			if (pointerCount != lastPointerCount) {
				isDragging = false;
				if (velocityTracker != null) {
					velocityTracker.clear();
				}

				lastTouchX = x;
				lastTouchY = y;
			}
			lastPointerCount = pointerCount;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(ev);
				lastTouchX = x;
				lastTouchY = y;
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				final float dx = x - lastTouchX;
				final float dy = y - lastTouchY;
				if (!isDragging) {
					// Dragging starts once the centroid has moved at least the touch slop from the
					// anchor; after that, every move pans by its delta.
					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= scaledTouchSlop;
				}
				if (isDragging) {
					if (getDrawable() != null) {
						suppMatrix.postTranslate(dx, dy);
						checkAndDisplayMatrix();
					}
					lastTouchX = x;
					lastTouchY = y;
					if (velocityTracker != null) {
						velocityTracker.addMovement(ev);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Resetting to 0 makes the next gesture's first event count as a pointer-count
				// change.
				lastPointerCount = 0;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
			// Always returns true so the view keeps receiving the rest of the gesture.
			return true;
		}
	}
}
