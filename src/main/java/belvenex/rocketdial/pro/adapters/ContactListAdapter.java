/*
 * Adapts a list of ContactItem objects, mixing header and contact entries, to the picker's rows.
 * It also exposes the header letters for use as a section index. Rows are recycled, so getView
 * sets every visual property on each bind.
 */
package belvenex.rocketdial.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import belvenex.rocketdial.model.ContactItem;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

/**
 * Rows of the contact pickers: a header row per letter, and a contact row with its name and, in
 * multi-select, a checkbox.
 */
public class ContactListAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList contacts;
	/**
	 * Read in getView, so rows already on screen change only when the list redraws.
	 */
	public boolean multiSelect;

	public ContactListAdapter(Context context, ArrayList contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	/**
	 * Only swaps the list. The caller must notify the adapter before the view refreshes.
	 */
	public void setContacts(ArrayList contacts) {
		this.contacts = contacts;
	}

	/** The letters of the header rows, in list order. */
	public String[] getSectionLetters() {
		ArrayList<String> letters = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			ContactItem item = (ContactItem) getItem(i);
			if (item.isHeader)
				letters.add(item.name);
		}
		return letters.toArray(new String[letters.size()]);
	}

	public int getCount() {
		// A null list counts as empty.
		return contacts == null ? 0 : contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contacts_selector_item, parent, false);
		ContactItem item = (ContactItem) getItem(position);
		TextView name = (TextView) row.findViewById(R.id.contactitem_name);
		CheckBox check = (CheckBox) row.findViewById(R.id.contactitem_checkbox);
		name.setText(item.name);
		// Background, checkbox visibility and check state are all set on every bind, because a
		// recycled row may earlier have been a header or a checked contact.
		row.setBackgroundColor(item.isHeader ? Color.DKGRAY : Color.TRANSPARENT);
		check.setVisibility(multiSelect && !item.isHeader ? View.VISIBLE : View.GONE);
		check.setChecked(item.selected);
		return row;
	}
}
