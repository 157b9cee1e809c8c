/*
 * Shows a Help row's text when it is tapped. The item at the tapped position must be a DialKey;
 * anything else throws a ClassCastException, which is caught and logged.
 */
package belvenex.rocketdial.pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import belvenex.rocketdial.model.DialKey;

/**
 * A tap on a Help row shows the key's description, or its label when it has none, in a toast.
 * NumberClickListener and CommandClickListener do the same on their lists.
 */
public class AlphabetClickListener implements AdapterView.OnItemClickListener {

	private Help help;

	public AlphabetClickListener(Help help) {
		this.help = help;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			DialKey key = (DialKey) parent.getItemAtPosition(position);
			// A descriptionResId of 0 means the key has no description, so its label is shown
			// instead.
			String text = key.descriptionResId != 0 ? help.activity.getString(key.descriptionResId) : key.label;
			Toast.makeText(help.activity, text, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}
}
