/*
 * Builder collects a title, the item labels and a click listener. create assembles a title-less
 * Dialog whose content is a vertical layout, with a TextView above a ListView. A tap on a row goes
 * to the stored DialogInterface.OnClickListener, with the dialog itself and the row index, the
 * same arguments AlertDialog gives for an item choice. The dialog then dismisses itself.
 */
package belvenex.rocketdial.pro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog with a title and a list of items, built like AlertDialog: a tap on an item calls the
 * listener with the item's index and closes the dialog.
 */
public class MyMessageDialog extends Dialog {

	public MyMessageDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String[] items;
		private DialogInterface.OnClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.listener = listener;
			return this;
		}

		public MyMessageDialog create() {
			// Final so that the row listener can hand this same dialog to the callback and dismiss
			// it.
			final MyMessageDialog dialog = new MyMessageDialog(context);
			// Must come before setContentView; the TextView built below takes the window title's
			// place.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(20);
			// setPadding takes pixels, while setTextSize(20) is in scaled pixels.
			titleView.setPadding(16, 16, 16, 16);
			layout.addView(titleView);
			ListView list = new ListView(context);
			// Without setItems the list is empty and the dialog shows only its title.
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
					items == null ? new String[0] : items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no listener set, a tap still closes the dialog.
					if (listener != null)
						listener.onClick(dialog, position);
					dialog.dismiss();
				}
			});
			layout.addView(list);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
