/*
 * Draws an odd-sized grid of dot bitmaps whose per-dot alpha lives in mAlphaMatrix, and turns a
 * swipe into an arrow-shaped wave of light. The grid and four arrow shapes are built on the first
 * onDraw, once the view size is known. onTouchEvent turns a move of at least 50 pixels into one of
 * four directions and calls performAnimation. performAnimation starts a worker and notifies the
 * listener at once. The worker writes alphas into the shared matrix and requests redraws, while
 * mIsAnimating blocks new swipes until it ends.
 */
package com.torvetra.android.tvme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvetra.android.catchpacket.AsyncWorker;

public class ArrowView extends View {

	private static final int LOWEST_ALPHA = 0;
	private static final int HIGHEST_ALPHA = 255;
	/**
	 * Rows per arrow shape; row i holds 2i+1 dots, so rows grow 1, 3, 5 up to 17 dots.
	 */
	private static final int ROW_COUNT = 9;
	/**
	 * With this value an arrow tip sits at index 2 from the top or left edge, or at length - 3
	 * from the bottom or right, leaving two free dots to the border.
	 */
	private static final int VERTICLE_INDEX_OFFSET = 3;
	private static final int HORIZONTAL_INDEX_OFFSET = 3;
	/**
	 * Total time budget in milliseconds, which animate splits across the rows of both passes.
	 */
	private static final int ANIMATION_DURING = 500;
	/**
	 * Pixels a finger must travel from the down point before a move counts as a swipe.
	 */
	private static final float MAX_DISTANCE_MOVE = 50;

	/**
	 * Alpha of each dot indexed [column][row], 0 to 255; null until the first onDraw, then written
	 * by the wave worker and read when drawing.
	 */
	private int[][] mAlphaMatrix;
	private Paint mPaint;
	private Bitmap mDotBitmap;
	/**
	 * Bitmap width, used as the cell pitch both across and down.
	 */
	private int mDotWidth;
	/**
	 * mOffsetX and mOffsetY give the drawing position of the grid's first dot inside the view.
	 */
	private float mOffsetX;
	private float mOffsetY;

	private float mDownX;
	private float mDownY;

	/**
	 * Each arrow as rows of Dots ordered from tip (row 0) to widest row; built once in onDraw.
	 */
	private Dot[][] mArrowUpMatrix;
	private Dot[][] mArrowDownMatrix;
	private Dot[][] mArrowLeftMatrix;
	private Dot[][] mArrowRightMatrix;

	/**
	 * Set when a wave starts and cleared by the worker when it ends; swipes are ignored while it
	 * is true.
	 */
	private boolean mIsAnimating;

	private OnArrowPerformedListener mListener;

	enum ArrowOrientation {
		Up, Down, Left, Right;
	}

	/**
	 * Grid cell of an arrow plus the alpha it held when the shape was built, which the fade-out
	 * pass writes back.
	 */
	class Dot {
		int x;
		int y;
		final int oldAlpha;

		Dot(int x, int y, int oldAlpha) {
			this.x = x;
			this.y = y;
			this.oldAlpha = oldAlpha;
		}
	}

	public ArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArrowView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(0x00FF00);
		mPaint.setAntiAlias(true);

		// The dot drawable must be a BitmapDrawable or this cast throws.
		BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.dot);

		mDotBitmap = drawable.getBitmap();
		mDotWidth = mDotBitmap.getWidth();
	}

	public void setOnArrowPerformedListener(OnArrowPerformedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes from the background drawable's intrinsic size and ignores the measure specs,
		// so a background must be set.
		setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built lazily here because width and height are only known after layout.
		if (mAlphaMatrix == null) {

			int w = getWidth();
			int h = getHeight();

			// Example: a 200x150 view with 10-pixel dots gives 20 columns and 15 rows, trimmed
			// below to 19 and 15.
			int dotHeightCount = h / mDotWidth;
			int dotWidthCount = w / mDotWidth;

			// keep an odd count so the grid has a center dot
			if (dotHeightCount % 2 == 0) {
				dotHeightCount--;
			}
			if (dotWidthCount % 2 == 0) {
				dotWidthCount--;
			}

			mAlphaMatrix = new int[dotWidthCount][dotHeightCount];

			for (int i = 0; i < dotWidthCount; i++) {
				for (int j = 0; j < dotHeightCount; j++) {
					mAlphaMatrix[i][j] = LOWEST_ALPHA;
				}
			}

			// dotWidthCount / 2 * mDotWidth is integer math: with 19 columns of 10 pixels it is
			// 90, so mOffsetX = (100 - 90) / 1.6 = 6.25; 15 rows at height 150 give mOffsetY = (75
			// - 70) / 2 = 2.5.
			mOffsetX = (w / 2.0f - dotWidthCount / 2 * mDotWidth) / 1.6f;
			mOffsetY = (h / 2.0f - dotHeightCount / 2 * mDotWidth) / 2.0f;

			// The shapes are taken right after every dot was set to LOWEST_ALPHA, so each Dot's
			// oldAlpha is 0.
			initArrowUpMatrix();
			initArrowDownMatrix();
			initArrowLeftMatrix();
			initArrowRightMatrix();
		}

		// A cell's pixel position is the offset plus its index times the dot width.
		int[][] matrix = mAlphaMatrix;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				mPaint.setAlpha(matrix[i][j]);
				canvas.drawBitmap(mDotBitmap, mOffsetX + mDotWidth * i, mOffsetY + mDotWidth * j, mPaint);
			}
		}
	}

	/**
	 * Arrow pointing up: tip at column midWidth, row 2, and row i at grid row i + 2 spanning
	 * columns midWidth - i to midWidth + i. The grid needs at least 17 columns and 11 rows or the
	 * indexing throws; with 19 columns midWidth is 9 and the widest row covers columns 1 to 17.
	 */
	private void initArrowUpMatrix() {

		int[][] matrix = mAlphaMatrix;
		int midWidth = matrix.length / 2;
		Dot[][] result = new Dot[ROW_COUNT][];
		for (int i = 0; i < result.length; i++) {
			if (i == 0) {
				result[i] = new Dot[1];
				result[i][0] = new Dot(midWidth, i + VERTICLE_INDEX_OFFSET - 1, matrix[midWidth][i + VERTICLE_INDEX_OFFSET - 1]);
			} else {
				int tempLength = 2 * i + 1;
				result[i] = new Dot[tempLength];
				for (int j = 0; j < tempLength; j++) {
					int tempX = j - tempLength / 2 + midWidth;
					result[i][j] = new Dot(tempX, i + VERTICLE_INDEX_OFFSET - 1, matrix[tempX][i + VERTICLE_INDEX_OFFSET - 1]);
				}
			}
		}

		this.mArrowUpMatrix = result;
	}

	/**
	 * Mirror of the up arrow: tip at row length - 3 and row i at length - 3 - i, so with 15 rows
	 * the tip is row 12 and the widest row is row 4.
	 */
	private void initArrowDownMatrix() {
		int[][] matrix = mAlphaMatrix;
		int midWidthIndex = matrix.length / 2;
		Dot[][] result = new Dot[ROW_COUNT][];
		for (int i = 0; i < result.length; i++) {
			if (i == 0) {
				result[i] = new Dot[1];
				int tempY = matrix[midWidthIndex].length - VERTICLE_INDEX_OFFSET;
				result[i][0] = new Dot(midWidthIndex, tempY, matrix[midWidthIndex][tempY]);
			} else {
				int tempLength = 2 * i + 1;
				result[i] = new Dot[tempLength];
				for (int j = 0; j < tempLength; j++) {
					int tempX = j - tempLength / 2 + midWidthIndex;
					int tempY = matrix[tempX].length - VERTICLE_INDEX_OFFSET - i;
					result[i][j] = new Dot(tempX, tempY, matrix[tempX][tempY]);
				}
			}
		}

		this.mArrowDownMatrix = result;
	}

	/**
	 * Arrow pointing left: tip at column 2 and row i at column i + 2, spread vertically around
	 * midHeight; needs at least 17 rows and 11 columns.
	 */
	private void initArrowLeftMatrix() {
		int[][] matrix = mAlphaMatrix;
		int midHeight = matrix[0].length / 2;
		Dot[][] result = new Dot[ROW_COUNT][];
		for (int i = 0; i < result.length; i++) {
			if (i == 0) {
				result[i] = new Dot[1];
				result[i][0] = new Dot(VERTICLE_INDEX_OFFSET - 1, midHeight, matrix[VERTICLE_INDEX_OFFSET - 1][midHeight]);
			} else {
				int tempLength = 2 * i + 1;
				result[i] = new Dot[tempLength];
				for (int j = 0; j < tempLength; j++) {
					int tempY = j - tempLength / 2 + midHeight;
					result[i][j] = new Dot(i + HORIZONTAL_INDEX_OFFSET - 1, tempY, matrix[i + HORIZONTAL_INDEX_OFFSET - 1][tempY]);
				}
			}
		}

		this.mArrowLeftMatrix = result;
	}

	/**
	 * Mirror of the left arrow: row i sits at column length - 3 - i, so with 19 columns the tip is
	 * column 16 and the widest row is column 8.
	 */
	private void initArrowRightMatrix() {
		int[][] matrix = mAlphaMatrix;
		int midHeight = matrix[0].length / 2;
		Dot[][] result = new Dot[ROW_COUNT][];
		for (int i = 0; i < result.length; i++) {
			if (i == 0) {
				result[i] = new Dot[1];
				int tempX = matrix.length - HORIZONTAL_INDEX_OFFSET;
				result[i][0] = new Dot(tempX, midHeight, matrix[tempX][midHeight]);
			} else {
				int tempLength = 2 * i + 1;
				result[i] = new Dot[tempLength];
				for (int j = 0; j < tempLength; j++) {
					int x = matrix.length - i - HORIZONTAL_INDEX_OFFSET;
					int y = j - tempLength / 2 + midHeight;
					result[i][j] = new Dot(x, y, matrix[x][y]);
				}
			}
		}

		this.mArrowRightMatrix = result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;

			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the down point, which is not reset, so further moves in
			// the same gesture can trigger again once the current wave ends.
			float distance = distance(mDownX, mDownY, x, y);
			if (distance < MAX_DISTANCE_MOVE) {
				return true;
			}

			if (!mIsAnimating) {
				// Example: down at (0,0), move to (60,20): distance about 63, angle atan(-20 /
				// -60) about 18.4 degrees, inside (-45, 45], and x grew, so Right is chosen.
				float degreeResult = degree(mDownX, mDownY, x, y);
				if (degreeResult > -45 && degreeResult <= 45) {
					

					if (mDownX < x) {
						performAnimation(ArrowOrientation.Right);
					} else {
						performAnimation(ArrowOrientation.Left);
					}

				} else {
					

					// Screen y grows downward, so a larger y means a downward swipe.
					if (mDownY < y) {
						performAnimation(ArrowOrientation.Down);
					} else {
						performAnimation(ArrowOrientation.Up);
					}
				}
			}
			break;

		}

		return true;
	}

	/**
	 * Returns the slope angle via atan, within -90 to 90 degrees, so it gives only the axis and
	 * the caller picks the direction. A purely vertical move divides by zero, giving infinity and
	 * 90 or -90 degrees, which falls into the vertical branch.
	 */
	private static float degree(float x1, float y1, float x2, float y2) {
		float ydelta = y1 - y2;
		float xDelta = x1 - x2;

		float angle = (float) Math.toDegrees(Math.atan(ydelta / xDelta));
		return angle;
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		float xDelta = x1 - x2;
		float yDelta = y1 - y2;

		return (float) Math.sqrt(xDelta * xDelta + yDelta * yDelta);
	}

	/**
	 * Must run after the first onDraw, since the arrow shapes are null before that; the listener
	 * is told once the worker starts, not when the wave finishes.
	 */
	public void performAnimation(ArrowOrientation orientation) {
		if (ArrowOrientation.Up.equals(orientation)) {
			animate(mArrowUpMatrix, ANIMATION_DURING);
		} else if (ArrowOrientation.Down.equals(orientation)) {
			animate(mArrowDownMatrix, ANIMATION_DURING);
		} else if (ArrowOrientation.Left.equals(orientation)) {
			animate(mArrowLeftMatrix, ANIMATION_DURING);
		} else if (ArrowOrientation.Right.equals(orientation)) {
			animate(mArrowRightMatrix, ANIMATION_DURING);
		}

		if (mListener != null) {
			mListener.onArrowPerformed(orientation);
		}
	}

	private void animate(Dot[][] whichMatrix, int during) {
		mIsAnimating = true;
		// Integer division: 500 / 9 / 2 = 27 ms per row, so two passes over 9 rows last about 486
		// ms.
		int delay = during / whichMatrix.length / 2;
		new WaveAniamtionWorker(whichMatrix, delay).start();
	}

	/**
	 * Steps the wave row by row with sleeps between rows, requesting redraws through
	 * postInvalidate, which Android allows from threads other than the UI thread.
	 */
	class WaveAniamtionWorker extends AsyncWorker {
		Dot[][] matrix;
		int rowIndex;
		int delayTime;

		boolean fadingIn = true;

		public WaveAniamtionWorker(Dot[][] whichMatrix, int delay) {
			this.matrix = whichMatrix;
			this.rowIndex = whichMatrix.length - 1;
			this.delayTime = delay;
		}

		@Override
		public void run() {
			// light up the rows one after another
			for (int i = matrix.length - 1; i >= 0; i--) {
				for (int j = 0, len = matrix[i].length; j < len; j++) {
					Dot tempDot = matrix[i][j];
					mAlphaMatrix[tempDot.x][tempDot.y] = HIGHEST_ALPHA;
				}

				postInvalidate();

				// An interrupt only cuts this pause short; the wave continues.
				try {
					Thread.sleep(delayTime);
				} catch (InterruptedException e) {
				}
			}

			// then restore the previous alpha row by row
			for (int i = matrix.length - 1; i >= 0; i--) {
				for (int j = 0, len = matrix[i].length; j < len; j++) {
					Dot tempDot = matrix[i][j];
					mAlphaMatrix[tempDot.x][tempDot.y] = tempDot.oldAlpha;
				}

				postInvalidate();

				if (i < matrix.length) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
					}
				}
			}

			// Cleared only after both passes, so onTouchEvent ignores swipes for the whole wave.
			mIsAnimating = false;
		}
	}

	public interface OnArrowPerformedListener {
		void onArrowPerformed(ArrowOrientation orientation);
	}
}
