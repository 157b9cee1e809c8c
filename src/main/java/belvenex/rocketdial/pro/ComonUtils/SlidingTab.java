/*
 * Draws a bar whose two handles are dragged toward each other and reports which one reached its
 * target. Each Handle holds its drawables and a drag offset: the left offset runs from 0 to run(),
 * the right from -run() to 0. onTouchEvent picks the grabbed handle on ACTION_DOWN, clamps its
 * offset on ACTION_MOVE and calls trigger once two thirds of the run are covered. onDraw lays out
 * bars, tabs and icons from those offsets. After a trigger, further moves are ignored until the
 * next touch starts.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import belvenex.rocketdial.pro.Logger;

/**
 * A bar with a handle at each end. Dragging the left handle to the right, or the right one to
 * the left, past its target tells the TabTriggerListener 1 (left) or 2 (right).
 */
public class SlidingTab extends View {

	private static final String TAG = "SlidingTab";

	/** Share of the free run that a handle must travel to reach its target. */
	private static final float TRIGGER_SHARE = 2f / 3f;

	/** One handle: its icon, target, bar and tab drawables and how far it is dragged. */
	private static class Handle {
		Drawable icon, target, bar, tab;
		/**
		 * The left handle goes from 0 to run() and the right one from -run() to 0; 0 is the
		 * resting place.
		 */
		float offset;
		boolean hold;
	}

	private final Handle left = new Handle();
	private final Handle right = new Handle();
	private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TabTriggerListener listener;
	private String leftHint;
	/**
	 * The handle held in the current gesture, or null. While it is set, onDraw shows that handle's
	 * target at the far end and hides the hint.
	 */
	private Handle grabbed;
	/**
	 * This is the touch x minus the handle's offset at ACTION_DOWN, so x - downX gives the new
	 * offset without a jump when a held handle is grabbed again.
	 */
	private float downX;
	/**
	 * Set by trigger so that one drag reports at most once; cleared on the next ACTION_DOWN.
	 */
	private boolean triggered;

	public SlidingTab(Context context) {
		this(context, null);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		hintPaint.setColor(Color.WHITE);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
		setResources(left, iconId, targetId, barId, tabId);
	}

	public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
		setResources(right, iconId, targetId, barId, tabId);
	}

	private void setResources(Handle handle, int iconId, int targetId, int barId, int tabId) {
		try {
			// Drawables loaded before a failing id stay set on the handle, and the failure is only
			// logged.
			handle.icon = getResources().getDrawable(iconId);
			handle.target = getResources().getDrawable(targetId);
			handle.bar = getResources().getDrawable(barId);
			handle.tab = getResources().getDrawable(tabId);
			requestLayout();
			invalidate();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public void setLeftHintText(int resId) {
		leftHint = getResources().getString(resId);
		invalidate();
	}

	/** Whether each handle stays at its target after it triggered, or goes back. */
	public void setHoldAfterTrigger(boolean holdLeft, boolean holdRight) {
		left.hold = holdLeft;
		right.hold = holdRight;
	}

	public void setOnTriggerListener(TabTriggerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is at least 64 dp tall, or as tall as the left tab drawable if that is taller;
		// the width is whatever the parent offers.
		int height = (int) (64 * getResources().getDisplayMetrics().density);
		if (left.tab != null)
			height = Math.max(height, left.tab.getIntrinsicHeight());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Each tab takes a quarter of the width.
	 */
	private int tabWidth() {
		return getWidth() / 4;
	}

	/**
	 * How far a handle can travel: the width less one tab.
	 */
	private int run() {
		return getWidth() - tabWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), tw = tabWidth();
		// The left tab moves right from 0. The right tab starts at run() and moves left by its
		// negative offset.
		int leftEdge = (int) left.offset, rightEdge = run() + (int) right.offset;
		if (grabbed == left)
			draw(canvas, left.target, run(), 0, w, h);
		if (grabbed == right)
			draw(canvas, right.target, 0, 0, tw, h);
		// Each bar stretches from its end of the view to the inner edge of its tab.
		draw(canvas, left.bar, 0, 0, leftEdge + tw, h);
		draw(canvas, right.bar, rightEdge, 0, w, h);
		if (leftHint != null && grabbed == null)
			canvas.drawText(leftHint, w / 2f, h / 2f + hintPaint.getTextSize() / 3, hintPaint);
		draw(canvas, left.tab, leftEdge, 0, leftEdge + tw, h);
		draw(canvas, left.icon, leftEdge + tw / 4, h / 4, leftEdge + tw * 3 / 4, h * 3 / 4);
		draw(canvas, right.tab, rightEdge, 0, rightEdge + tw, h);
		draw(canvas, right.icon, rightEdge + tw / 4, h / 4, rightEdge + tw * 3 / 4, h * 3 / 4);
	}

	private static void draw(Canvas canvas, Drawable drawable, int l, int t, int r, int b) {
		// Empty or reversed bounds are skipped; these occur when the width is still 0, as every
		// edge is then 0.
		if (drawable != null && r > l) {
			drawable.setBounds(l, t, r, b);
			drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			triggered = false;
			// A touch that starts within the first or last tab width grabs that handle. A touch in
			// the middle returns false, so the view gets no more events of that gesture.
			if (x < tabWidth())
				grabbed = left;
			else if (x > run())
				grabbed = right;
			else
				return false;
			downX = x - grabbed.offset;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (grabbed == null || triggered)
				return true;
			if (grabbed == left) {
				// Clamped to 0..run() so the handle never leaves the bar.
				left.offset = Math.max(0, Math.min(run(), x - downX));
				if (left.offset >= run() * TRIGGER_SHARE)
					trigger(left, 1);
			} else {
				// Mirrors the left case: clamped to -run()..0, and the distance is tested as a
				// positive number.
				right.offset = Math.min(0, Math.max(-run(), x - downX));
				if (-right.offset >= run() * TRIGGER_SHARE)
					trigger(right, 2);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The handle springs back unless it triggered and its hold flag keeps it at the
			// target.
			if (grabbed != null && !(triggered && grabbed.hold))
				grabbed.offset = 0;
			grabbed = null;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void trigger(Handle handle, int whichHandle) {
		triggered = true;
		// Snaps the handle fully to its target before the listener runs.
		handle.offset = handle == left ? run() : -run();
		if (listener != null)
			listener.onTrigger(whichHandle);
	}
}
