/*
 * Lays labels out as a column of equal-height slices and maps a touch height back to its slice's
 * label. onDraw and getLabelAt both divide the current height by the label count, so the drawn
 * letters and the hit test agree.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The letter side bar: draws its labels in one column, each in an equal slice of the height, and
 * tells which label a touch at a given height falls on.
 */
public class VerticalLabelView extends View {
	public static final String[] DEFAULT_LABELS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private String[] labels = DEFAULT_LABELS;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VerticalLabelView(Context context) {
		this(context, null);
	}

	public VerticalLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
	}

	/** textShadow draws the letters with a dark shadow. */
	public void setLabels(String[] labels, boolean textShadow) {
		// A null array becomes empty, so drawing and getLabelAt see no labels instead of failing.
		this.labels = labels == null ? new String[0] : labels;
		// A radius of 0 removes the shadow layer.
		paint.setShadowLayer(textShadow ? 2 : 0, 1, 1, Color.BLACK);
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** The label at height y of this view, or null when it has none. */
	public String getLabelAt(float y) {
		if (labels.length == 0 || getHeight() <= 0)
			return null;
		// With 27 labels and a height of 540 px, y = 100 gives slice 5, "E". Touches above or
		// below the view are clamped to the first or last label.
		int i = (int) (y * labels.length / getHeight());
		return labels[Math.max(0, Math.min(labels.length - 1, i))];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels.length == 0)
			return;
		float slice = getHeight() / (float) labels.length;
		// The text size is 80% of the smaller of slice height and width, so each letter fits both
		// ways; the baseline sits 80% of the way down each slice.
		paint.setTextSize(Math.min(slice, getWidth()) * 0.8f);
		for (int i = 0; i < labels.length; i++)
			canvas.drawText(labels[i], getWidth() / 2f, slice * i + slice * 0.8f, paint);
	}
}
