/*
 * Lists the device's contacts so the user can pick them. onCreate builds the list, a letter side
 * bar and a floating letter overlay, then starts a worker HandlerThread that loads and sorts
 * contacts through ContactLoader. When loading finishes, MESSAGE_CONTACTS_LOADED goes through the
 * static uiHandler to the main thread, which fills the list and closes the progress dialog. The
 * intent action chooses the mode: PICK and GET_CONTENT return the tapped contact, while the custom
 * pickcontacts action lets the user tick contacts and OK returns them all. Dragging on the side
 * bar scrolls to the first contact whose sortKey starts with the letter under the finger.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import belvenex.rocketdial.pro.ComonUtils.VerticalLabelView;
import belvenex.rocketdial.pro.adapters.ContactListAdapter;
import belvenex.rocketdial.pro.data.ContactLoader;
import belvenex.rocketdial.model.ContactItem;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

public class ContactsSelector extends Activity {
	ContactsSelector activity;
	/**
	 * Holds ContactItem objects, headers included; loadContacts replaces it on the worker thread,
	 * and refreshContactList reads it on the UI thread after the loaded message arrives.
	 */
	private ArrayList contacts = new ArrayList();
	/**
	 * False until onCreate reads the intent, so the first refreshContactList, which runs before
	 * that, sets multiSelect to true; the refresh after loading applies the real mode.
	 */
	private boolean pickMode;
	protected static void reset() {
	}
	private TextView emptyMessage;
	private ContactLoader contactLoader;
	private Button cancelButton;
	private Button okButton;
	ListView contactList;
	VerticalLabelView side_bar_view;
	GestureDetector gestureDetector;
	ContactListAdapter adapter;
	/**
	 * Added directly to the window by createLetterOverlay and removed in onDestroy.
	 */
	private TextView overlay;
	/**
	 * Static so the static sendMessageToUi can reach it. It is null after the onDestroy of the
	 * instance that set it last, and messages are then dropped.
	 */
	private static Handler uiHandler;
	private WindowManager winManager;
	private HandlerThread workerThread;
	private Handler workerHandler;
	LinearLayout bottom_action_buttons;
	private TextView header;
	ProgressDialog progressDialog;

	
	/**
	 * OK only sets a result when this is true; each of the three recognised actions sets it.
	 */
	private boolean launchedByIntent=false;
	public final static String MESSAGE_CONTACTS_LOADED = "MESSAGE_CONTACTS_LOADED";
	
	/**
	 * Only hides the side bar when there is no adapter; it never makes it visible.
	 */
	private void updateSideBar(ContactListAdapter a){
		try{
			if(a==null && side_bar_view!=null)
				side_bar_view.setVisibility(View.GONE);
		}catch(Exception e){
			DebugLog.logException("ContactsSelector",e);
		}
	}
	
	/**
	 * Callable from any thread; the message's obj is the string itself, and UiMessageCallback
	 * ignores any string other than MESSAGE_CONTACTS_LOADED.
	 */
	public static void sendMessageToUi(String message) {
		if(uiHandler!=null){
			Message newMessage = uiHandler.obtainMessage();
			newMessage.obj=message;
			uiHandler.sendMessage(newMessage);

		}
	}
	
	/**
	 * One buffer is reused by every call and emptied first; toString hands each caller its own
	 * String.
	 */
	private static StringBuffer selectedNamesBuffer;
	/**
	 * Joins the names of non-null items with ";=;" placed before every name after the first
	 * non-null one. For example [null, A, B] gives "A;=;B": index 0 is skipped, A becomes the
	 * first item with no separator, and B gets ";=;" in front. An empty list gives "" and a null
	 * list gives null.
	 */
	private static String joinSelectedNames(ArrayList selectedContacts){
		if(selectedContacts == null)
			return null;
		
		if(selectedNamesBuffer == null)
			selectedNamesBuffer = new StringBuffer("");
		else
			selectedNamesBuffer.delete(0, selectedNamesBuffer.length());
		
		if(selectedContacts!=null){
			try {
				boolean hasValidItem = false;
				int firstItemIndex = 0;
				int size = selectedContacts.size();
				for(int i=0;i<size;i++){
					ContactItem item=(ContactItem) selectedContacts.get(i);
					if(item !=null){
						if(!hasValidItem){
							hasValidItem = true;
							firstItemIndex = i;
						}
						if(i != firstItemIndex) 
							selectedNamesBuffer.append(";=;");
						selectedNamesBuffer.append(item.name);
					}
				}
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
			return selectedNamesBuffer.toString();
		}else{
			return null;
		}
	}
	
	private void bindActionButtons() {
		try{
			bottom_action_buttons=(LinearLayout)findViewById(R.id.selectcontact_bottomaction);
			if(bottom_action_buttons!=null){
				// The buttons stay hidden until ContactItemClickListener ticks a contact.
				bottom_action_buttons.setVisibility(View.GONE);
				cancelButton = (Button) findViewById(R.id.selectcontact_cancelbutton);
				if (cancelButton != null) {
					cancelButton.setOnClickListener(new CancelClickListener(this));
				}
				okButton = (Button) findViewById(R.id.selectcontact_okbutton);
				if (okButton != null) {
					okButton.setOnClickListener(new OkClickListener(this));
				}
			}
		}catch(Exception e){
			DebugLog.logException("ContactsSelector",e);
		}
	}
	/**
	 * Runs on the UI thread, both from onCreate and from UiMessageCallback. It re-binds the
	 * adapter, replaces the side bar labels with the adapter's section letters, and toggles the
	 * empty message against the list.
	 */
	final void refreshContactList() {
		try{
			DebugLog.log("ContactsSelector", "refresh_on_contacts_loaded Called ");
			if (pickMode) {
				adapter.multiSelect = false;
			} else {
				adapter.multiSelect = true;
			}
			adapter.setContacts(this.contacts);
			if(contactList!=null){
			contactList.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			String[] arrayListLetters = adapter.getSectionLetters();
			if(side_bar_view!=null)
				side_bar_view.setLabels(arrayListLetters, false);
			// With no contacts, the list and side bar are hidden and the empty text is shown; the
			// side bar labels were already replaced above.
			if (this.contacts == null || this.contacts.size() == 0) {
				if(emptyMessage!=null){
					emptyMessage.setVisibility(View.VISIBLE);
					emptyMessage.setText(R.string.empty);
				}
				if(contactList!=null)
					contactList.setVisibility(View.GONE);
				if(side_bar_view!=null)
					side_bar_view.setVisibility(View.GONE);					
			} else {
				if (emptyMessage != null)
					emptyMessage.setVisibility(View.GONE);
				if(contactList!=null)
					contactList.setVisibility(View.VISIBLE);
				if(side_bar_view!=null)
					side_bar_view.setVisibility(View.VISIBLE);
				// The adapter was just set on the list, so this call never hides the side bar
				// here.
				updateSideBar((ContactListAdapter)contactList.getAdapter());
			}
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
	}
	/**
	 * Shows the default letters until contacts load. It needs side_bar_view and contactList
	 * already found; if either is null, the exception is logged and the side bar stays unset.
	 */
	private void setupSideBar() {
		try{
			side_bar_view.setLabels(VerticalLabelView.DEFAULT_LABELS,false);		
			side_bar_view.setLongClickable(false);
			side_bar_view.setTextColor(Color.WHITE);
			gestureDetector = new GestureDetector(activity, new SideBarGestureListener(this));
			gestureDetector.setIsLongpressEnabled(false);			
			side_bar_view.setOnTouchListener(new SideBarTouchListener(this));
			updateSideBar((ContactListAdapter)contactList.getAdapter());
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
	}
	private void bindHeader() {
		try{
			header=(TextView)findViewById(R.id.selectcontact_header);	
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
	}

	/**
	 * Needs winManager set first. The overlay window is neither focusable nor touchable, so
	 * touches pass through to the activity beneath it.
	 */
	private void createLetterOverlay() {
		try{
			overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
			winManager.addView(overlay, lp);
			overlay.setVisibility(View.INVISIBLE);
			if(overlay!=null){
			   overlay.setBackgroundResource(R.drawable.letter_background);
			   overlay.setTextColor(Color.WHITE);
			}
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}		
	};
	
	
	/**
	 * Runs on the worker thread through ContactsLoadRunnable: it queries, builds and sorts the
	 * contacts, then signals the UI thread. If any step throws, no message is sent and the
	 * progress dialog stays until onDestroy.
	 */
	protected final void loadContacts(boolean forceLoadContacts) {
		try{
			DebugLog.log("ContactsSelector", "LoadContactsAndGroups");
			ArrayList items_rawlist = contactLoader.queryAllContacts(this.activity);
			contacts = contactLoader.buildContactItems(items_rawlist);
			this.contactLoader.sortContacts(contacts, 1);
			DebugLog.log("ContactsSelector", "mData_ContactList size = "+ contacts.size());
			sendMessageToUi(MESSAGE_CONTACTS_LOADED);
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
	}

	/**
	 * "#" jumps to the top. Any other letter selects the first non-header row whose sortKey starts
	 * with it, ignoring case; for example "b" matches a sortKey of "Brown". If nothing matches,
	 * the position is left unchanged.
	 */
	public final void scrollToLetter(String letter) {
		try{
			if(letter.equals("#")) {
				contactList.setSelection(0);
		    } else {
		    	Adapter adapter = contactList.getAdapter();
		    	for(int i = 0; i < adapter.getCount(); i++) {
		    		ContactItem temp = (ContactItem)adapter.getItem(i);
		    		// Header rows are skipped because they are section titles, not contacts.
		    		if(!temp.isHeader) {
		    			if(temp.sortKey != null && temp.sortKey.toUpperCase().indexOf(letter.toUpperCase()) == 0) {
		    				contactList.setSelection(i);
		    				return;
		    			}
		    		}
		    	}
		    }
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
	}


	/**
	 * Order matters here: winManager must be set before the overlay is created, and the views must
	 * be found before setupSideBar and refreshContactList use them. The worker load is posted only
	 * after uiHandler is set, so its message has a target.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			activity=this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			winManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			setContentView(R.layout.contacts_selector);
			contactLoader= ContactLoader.getInstance(this.activity);
			createLetterOverlay();
			bindHeader();
			this.contactList=(ListView)findViewById(R.id.selectcontact_contactlist);
			if (adapter == null) 
				adapter = new ContactListAdapter(activity,contacts);
			emptyMessage= (TextView)findViewById(R.id.selectcontact_emptymessage);
			if(emptyMessage!=null)
				emptyMessage.setVisibility(View.GONE);
			side_bar_view=(VerticalLabelView)findViewById(R.id.selectcontact_verticalbar);
			contactList.setOnItemClickListener(new ContactItemClickListener(this));			
			setupSideBar();
			refreshContactList();
			bindActionButtons();
			
			if(workerThread == null){
				workerThread = new HandlerThread("choosecontactsthread");
				workerThread.start();
			}
			if(workerHandler == null)
				workerHandler=new Handler(workerThread.getLooper());
			
			// Each new instance replaces the static handler, so only the newest activity receives
			// load results.
			uiHandler = new UiMessageCallback(this);
			// Dismissed when the loaded message is handled, or in onDestroy.
			progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating), true);		
			workerHandler.post(new ContactsLoadRunnable(this));
			
			Intent intent = this.getIntent();
			if (intent == null)
				setResult(RESULT_CANCELED);
			if (intent.getAction() == null)
				setResult(RESULT_CANCELED);
			// A null intent or action lets the NullPointerException on this line reach the catch,
			// leaving the mode at its default.
			if (intent.getAction().equals(Intent.ACTION_PICK)) {
				launchedByIntent=true;
				// Pick a contact without assignedTo
				pickMode = true;
			} else if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
				// Pick a contact without assignedTo
				launchedByIntent=true;
				pickMode = true;
			} else if (intent.getAction().equals("com.inteligeen.action.pickcontacts")) {
				// Pick a contact with assignedTo
				launchedByIntent=true;
				pickMode = false;
			} else {
				setResult(RESULT_CANCELED);
			}
		}catch(Exception e){
			DebugLog.logException("ContactsSelector",e);
			DebugLog.log("ContactsSelector", e.getMessage());
		}
	}

	/**
	 * Every step here undoes one from onCreate: the handler reference, the worker thread, the
	 * dialog and the overlay window.
	 */
	@Override
	protected void onDestroy() {
		// Cleared first, unless a newer instance has set it, so a load that finishes later has no
		// handler of this instance to post to.
		if (uiHandler instanceof UiMessageCallback && ((UiMessageCallback) uiHandler).activity == this)
			uiHandler = null;
		if(workerThread!=null){
			// Quitting the looper discards a load that has not started yet; a load that is already
			// running still finishes.
			workerThread.quit();
			workerThread = null;
		}
		workerHandler=null;
		if(progressDialog!=null)
			progressDialog.dismiss();
		if(overlay!=null && winManager!=null)
			winManager.removeView(overlay);
		System.gc();
		super.onDestroy();
	}

	/**
	 * The result of picking one contact: its contact URI as the data, its name and first number
	 * as the extras CONTACT_DISPLAYNAME and CONTACT_PHONENUMBER.
	 */
	public static Intent pickResult(ContactItem item) {
		Intent data = new Intent();
		// The data URI is built from the contact id, so the caller can open the contact itself.
		data.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.id));
		data.putExtra("CONTACT_DISPLAYNAME", item.name);
		data.putExtra("CONTACT_PHONENUMBER", item.number);
		return data;
	}

	/** Pick: returns the tapped contact. Multi-select: ticks it, and shows the bottom bar. */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final ContactsSelector activity;
		ContactItemClickListener(ContactsSelector activity) {
			this.activity = activity;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				ContactItem item = (ContactItem) parent.getItemAtPosition(position);
				// Header rows are section titles and do nothing when tapped.
				if (item == null || item.isHeader)
					return;
				if (activity.pickMode) {
					activity.setResult(RESULT_OK, pickResult(item));
					activity.finish();
				} else {
					// A second tap unticks the contact; the bottom bar is shown on a tick and is
					// not hidden again when all are unticked.
					item.selected = !item.selected;
					activity.adapter.notifyDataSetChanged();
					if (item.selected && activity.bottom_action_buttons != null)
						activity.bottom_action_buttons.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
		}
	}

	/**
	 * Returns the ticked contacts: CONTACT_DISPLAYNAME holds their names joined by ";=;", and
	 * CONTACT_PHONENUMBERS their numbers in the same order.
	 */
	static class OkClickListener implements View.OnClickListener {
		private final ContactsSelector activity;
		OkClickListener(ContactsSelector activity) {
			this.activity = activity;
		}
		public void onClick(View v) {
			try {
				ArrayList selected = new ArrayList();
				ArrayList<String> numbers = new ArrayList<String>();
				// Walks the full contact list in its sorted order, so names and numbers line up
				// index by index.
				for (int i = 0; i < activity.contacts.size(); i++) {
					ContactItem item = (ContactItem) activity.contacts.get(i);
					if (item.selected && !item.isHeader) {
						selected.add(item);
						numbers.add(item.number);
					}
				}
				Intent data = new Intent();
				data.putExtra("CONTACT_DISPLAYNAME", joinSelectedNames(selected));
				data.putExtra("CONTACT_PHONENUMBERS", numbers.toArray(new String[numbers.size()]));
				// The result is only set for a recognised intent, while finish below runs in every
				// case, even after an exception.
				if (activity.launchedByIntent)
					activity.setResult(RESULT_OK, data);
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
			activity.finish();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final ContactsSelector activity;
		CancelClickListener(ContactsSelector activity) {
			this.activity = activity;
		}
		public void onClick(View v) {
			// Cancelling always reports RESULT_CANCELED, whatever was ticked.
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	/** Feeds the side bar's touches to the gesture detector, and hides the overlay on release. */
	static class SideBarTouchListener implements View.OnTouchListener {
		private final ContactsSelector activity;
		SideBarTouchListener(ContactsSelector activity) {
			this.activity = activity;
		}
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch stream, so the side bar keeps getting the moves
			// and the final up event.
			activity.gestureDetector.onTouchEvent(event);
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && activity.overlay != null)
				activity.overlay.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	/** A touch or a drag on the side bar scrolls to the letter under it and shows the letter. */
	static class SideBarGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final ContactsSelector activity;
		SideBarGestureListener(ContactsSelector activity) {
			this.activity = activity;
		}
		/**
		 * Returns false when no label is under y; otherwise it scrolls and shows the letter, and
		 * returns true even if that step threw.
		 */
		private boolean showLetter(float y) {
			try {
				String letter = activity.side_bar_view.getLabelAt(y);
				if (letter == null)
					return false;
				activity.scrollToLetter(letter);
				if (activity.overlay != null) {
					activity.overlay.setText(letter);
					activity.overlay.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
			return true;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return showLetter(e.getY());
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return showLetter(e2.getY());
		}
	}

	/** Runs loadContacts on the worker thread. */
	static class ContactsLoadRunnable implements Runnable {
		private final ContactsSelector activity;
		ContactsLoadRunnable(ContactsSelector activity) {
			this.activity = activity;
		}
		public void run() {
			// Runs on the worker thread, so the contact query stays off the UI thread.
			activity.loadContacts(true);
		}
	}

	/** On the UI thread: shows the loaded contacts and dismisses the progress dialog. */
	static class UiMessageCallback extends Handler {
		/**
		 * Bound to the main looper, so it can be built on any thread and always handles messages
		 * on the UI thread.
		 */
		private final ContactsSelector activity;
		UiMessageCallback(ContactsSelector activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			if (!MESSAGE_CONTACTS_LOADED.equals(msg.obj))
				return;
			activity.refreshContactList();
			try {
				if (activity.progressDialog != null)
					activity.progressDialog.dismiss();
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
		}
	}
}
