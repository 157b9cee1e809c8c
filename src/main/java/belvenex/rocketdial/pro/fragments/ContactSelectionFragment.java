/*
 * The fragment keeps no data of its own: the list it is handed goes to a ContactListAdapter that
 * onActivityCreated builds, and later lists are pushed into that same adapter. mode is read in two
 * places: once when the adapter is built, to set multiSelect, and again on every tap. So
 * setContacts must run before onActivityCreated for the checkboxes to match the mode the taps
 * follow.
 */
package belvenex.rocketdial.pro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import belvenex.rocketdial.model.ContactItem;
import belvenex.rocketdial.pro.ContactsSelector;
import belvenex.rocketdial.pro.adapters.ContactListAdapter;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

/**
 * The contact list of ContactsSelector_new. Mode 0 picks: tapping a contact returns it to the
 * activity's caller. Mode 1 shows checkboxes, and tapping ticks a contact.
 */
public class ContactSelectionFragment extends ListFragment {
	private static final String TAG = "ContactSelectionFragment";
	private ArrayList contacts;
	private int mode;
	private ContactListAdapter adapter;

	/** May come before the fragment has its list; onActivityCreated then shows the list. */
	public void setContacts(ArrayList contacts, int mode) {
		this.contacts = contacts;
		this.mode = mode;
		// Before onActivityCreated the adapter is null, so this only stores the list; afterwards
		// the adapter is updated in place, but its multiSelect keeps the mode it was built with.
		refreshContacts(contacts);
	}

	public void refreshContacts(ArrayList contacts) {
		this.contacts = contacts;
		if (adapter != null) {
			adapter.setContacts(contacts);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactListAdapter(getActivity(), contacts);
		adapter.multiSelect = mode == 1;
		setListAdapter(adapter);
		setEmptyText(getString(R.string.empty));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			ContactItem item = (ContactItem) adapter.getItem(position);
			// Header rows do nothing in either mode.
			if (item.isHeader)
				return;
			if (mode == 0) {
				// pickResult builds the Intent handed back to the caller, and finish closes the
				// picker right after.
				getActivity().setResult(Activity.RESULT_OK, ContactsSelector.pickResult(item));
				getActivity().finish();
			} else {
				// The choice is kept on the ContactItem itself, so it lasts while the same item
				// objects stay in the list.
				item.selected = !item.selected;
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception, including a failed cast for a row that is not a ContactItem, is
			// logged and the tap is dropped.
			LogPrint.LogException(TAG, e);
		}
	}
}
