package com.ixsaren.activities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom (up to 4 times) and drag to pan while zoomed. Unzoomed,
 * it shows the image fitted to the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	void zoom(float factor, float focusX, float focusY) {
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (getDrawable() == null || newScale == scale) {
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		if (scale == 1f) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			keepInView(0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getScaleType() == ScaleType.MATRIX
				&& !scaleDetector.isInProgress()) {
			keepInView(event.getX() - last.x, event.getY() - last.y);
		}
		last.set(event.getX(), event.getY());
		super.onTouchEvent(event);
		return true;
	}

	/** Moves the zoomed image by dx, dy, but no further than its edges allow. */
	private void keepInView(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		matrix.getValues(values);
		Drawable image = getDrawable();
		matrix.postTranslate(
				correction(values[Matrix.MTRANS_X], getWidth(), image.getIntrinsicWidth() * values[Matrix.MSCALE_X]),
				correction(values[Matrix.MTRANS_Y], getHeight(), image.getIntrinsicHeight() * values[Matrix.MSCALE_Y]));
		setImageMatrix(matrix);
	}

	private static float correction(float translation, float viewSize, float imageSize) {
		float min = imageSize <= viewSize ? (viewSize - imageSize) / 2 : viewSize - imageSize;
		float max = imageSize <= viewSize ? min : 0;
		return translation < min ? min - translation : translation > max ? max - translation : 0;
	}

	/**
	 * Whether the zoomed image can still pan in that direction (negative: left, positive: right),
	 * so that a pager swipes only when it can't.
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		if (getScaleType() != ScaleType.MATRIX) {
			return false;
		}
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float width = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
		return direction < 0 ? x < 0 : x + width > getWidth();
	}
}
