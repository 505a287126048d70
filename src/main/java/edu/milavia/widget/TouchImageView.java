/*
 * One Matrix holds the image transform. fitImage resets it to a centred fit whenever the size or
 * drawable changes, pinches post scaling around their focus, and one-finger moves post
 * translations. Each change passes through keepInBounds before it is applied. scale counts zoom
 * relative to the fit, so onScale can hold it between 1 and MAX_SCALE.
 */
package edu.milavia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, then lets the user pinch-zoom it (1x to 4x) and
 * drag it within its bounds.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	/** The zoom relative to the fitted image. */
	private float scale = 1f;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the product stays in range: at scale 3 a factor of 2 is cut
				// to 4/3, giving 4; at scale 1 a factor of 0.5 is raised to 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInBounds();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	/** Scales the image to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio makes both sides fit: a 400x200 image in a 200x200 view gets 0.5, is
		// drawn 200x100 and is moved down 50.
		float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - fit * d.getIntrinsicWidth()) / 2, (getHeight() - fit * d.getIntrinsicHeight()) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no scale gesture running, so a pinch does not also
			// drag the image.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInBounds();
				last.set(event.getX(), event.getY());
			}
			break;
		}
		return true;
	}

	/** Keeps a zoomed image covering the view, and an image smaller than the view centred. */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d != null) {
			float[] v = new float[9];
			matrix.getValues(v);
			// Reads the scale from the matrix, so the size covers both the fit and the zoom.
			float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
			float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
			matrix.postTranslate(correction(v[Matrix.MTRANS_X], width, getWidth()), correction(v[Matrix.MTRANS_Y], height, getHeight()));
		}
		setImageMatrix(matrix);
	}

	/**
	 * Returns the shift to add: content no larger than the view is centred, and larger content may
	 * leave no gap at either edge. With view 200 and content 300, trans 20 gives -20, and trans
	 * -150 gives 50 so the right edge meets 200.
	 */
	private static float correction(float trans, float content, float view) {
		if (content <= view) {
			return (view - content) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + content < view) {
			return view - (trans + content);
		}
		return 0;
	}
}
