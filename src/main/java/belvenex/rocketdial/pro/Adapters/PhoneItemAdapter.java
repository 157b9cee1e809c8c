/*
 * Adapter over a list of ContactField rows. The number (data1) is edited in place in an EditText,
 * and the phone type (data2) is shown as a label. Each new row view gets one TextWatcher, which
 * uses the view's tag as the row's current position, so edits land in the right entry after the
 * view is reused. getList returns the same list object the adapter holds, so callers see the edits
 * directly.
 */
package belvenex.rocketdial.pro.Adapters;

import java.util.ArrayList;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import belvenex.rocketdial.pro.datatypes.ContactField;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

/**
 * Rows of phone numbers: each number can be edited in place, with its type shown beside it.
 * getList() gives the rows as edited.
 */
public class PhoneItemAdapter extends BaseAdapter {

	private static final String TAG = "PhoneItemAdapter";

	private Context mContext;
	private ArrayList<ContactField> mList;

	public PhoneItemAdapter(Context context, ArrayList<ContactField> list) {
		mContext = context;
		mList = list;
	}

	public ArrayList<ContactField> getList() {
		return mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The watcher is added only when a view is inflated; adding one on every bind would
			// stack several watchers on a reused view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phoneitem_row, parent, false);
			final EditText number = (EditText) convertView.findViewById(R.id.phoneitem_number);
			number.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// The row's current position is in the tag, as rows are reused.
					Object tag = number.getTag();
					// A null tag marks a bind that is still in progress, and the text is then not
					// written back.
					if (tag != null)
						mList.get((Integer) tag).data1 = s.toString();
				}
			});
		}
		try {
			ContactField item = mList.get(position);
			EditText number = (EditText) convertView.findViewById(R.id.phoneitem_number);
			// The tag is cleared before setText because setText triggers afterTextChanged. For
			// example, a view reused from row 0 for row 5 would otherwise copy row 5's number into
			// row 0.
			number.setTag(null);
			number.setText(item.data1);
			number.setTag(position);
			TextView type = (TextView) convertView.findViewById(R.id.phoneitem_type);
			// data2 is the phone type; "" is passed as the custom label, so a custom type gets the
			// platform's generic label.
			type.setText(Phone.getTypeLabel(mContext.getResources(), item.data2, ""));
		} catch (Exception e) {
			// An exception is logged, and the view is still returned, perhaps only partly bound.
			LogPrint.LogException(TAG, e);
		}
		return convertView;
	}
}
