/*
 * Builds one Help-list row per DialKey entirely in code. The row holds the picture on the left
 * and, beside it, a column with the label and an optional description that takes the remaining
 * width.
 */
package belvenex.rocketdial.pro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvenex.rocketdial.model.DialKey;

import java.util.ArrayList;

/**
 * Rows of the Help lists: the key's picture, its label, and its description when it has one.
 */
public class DialKeyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DialKey> keys;

	public DialKeyAdapter(Context context, ArrayList<DialKey> keys) {
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialKey key = keys.get(position);
		float density = context.getResources().getDisplayMetrics().density;
		// This is 8dp converted to pixels; at density 2.0 it gives 16.
		int pad = (int) (8 * density);

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		ImageView picture = new ImageView(context);
		picture.setImageResource(key.drawableResId);
		row.addView(picture);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		TextView label = new TextView(context);
		label.setText(key.label);
		// The size is in sp, the default unit of setTextSize(float).
		label.setTextSize(20);
		texts.addView(label);
		// A descriptionResId of 0 means the key has no description, since 0 is never a valid
		// resource id. In that case only the label line is shown.
		if (key.descriptionResId != 0) {
			TextView description = new TextView(context);
			description.setText(key.descriptionResId);
			texts.addView(description);
		}
		// Width 0 with weight 1 gives the text column all the width the picture leaves over.
		row.addView(texts, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
