/*
 * Shows a three-tab help screen that lists the dialer's letter keys, digit keys and a command key,
 * each as a DialKey with a drawable and a description string id. onCreate inflates the help layout
 * into the TabHost content, adds three icon-only tabs, marks the first tab's icon as pressed and
 * fills one ListView per tab from the static key arrays through a DialKeyAdapter. Later tab
 * switches reach onTabChanged, which turns the tab tag into the index that updateTabIcons expects.
 * The activity finishes itself on every pause, so each visit builds the screen again.
 */
package belvenex.rocketdial.pro;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import belvenex.rocketdial.model.DialKey;
import belvenex.rocketdial.pro.adapter.DialKeyAdapter;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

public class Help extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * The third DialKey argument is a string resource id for the key's description; it is 0 for
	 * keys that are given no description here.
	 */
	public static final DialKey[] alphabetKeys = {
		new DialKey("A", R.drawable.ag, 0),
		new DialKey("B", R.drawable.bg, 0),
		new DialKey("C", R.drawable.cg, 0),
		new DialKey("D", R.drawable.dg, 0),
		new DialKey("E", R.drawable.eg, 0),
		new DialKey("F", R.drawable.fg, R.string.description_for_f),
		new DialKey("G", R.drawable.gg, 0),
		new DialKey("H", R.drawable.hg, 0),				
		new DialKey("I", R.drawable.ig, R.string.description_for_i),
		new DialKey("J", R.drawable.jg, R.string.description_for_j),
		new DialKey("K", R.drawable.kg, R.string.description_for_k),
		new DialKey("L", R.drawable.lg, 0),
		new DialKey("M", R.drawable.mg, 0),
		new DialKey("N", R.drawable.ng, 0),		
		new DialKey("O", R.drawable.og, 0),
		new DialKey("P", R.drawable.pg, R.string.description_for_p),
		new DialKey("Q", R.drawable.qg, 0),
		new DialKey("R", R.drawable.rg, 0),
		new DialKey("S", R.drawable.sg, 0),
		new DialKey("T", R.drawable.tg, R.string.description_for_t),				
		new DialKey("U", R.drawable.ug, 0),
		new DialKey("V", R.drawable.vg, 0),
		new DialKey("W", R.drawable.wg, 0),
		new DialKey("X", R.drawable.xg, R.string.description_for_x),				
		new DialKey("Y", R.drawable.yg, R.string.description_for_y),
		new DialKey("Z", R.drawable.zg, 0)};		
	
	public static final DialKey[] commandKeys = {	
		new DialKey("\u221a", R.drawable.forwardg, R.string.description_for_forward)};

	public static final DialKey[] numberKeys = {
		new DialKey("0",  R.drawable.og, 0),
		new DialKey("1",   R.drawable.g1, R.string.description_for_1),					
		new DialKey("2",   R.drawable.g2, 0),
		new DialKey("3",   R.drawable.g3, 0),
		new DialKey("4",   R.drawable.g4, R.string.description_for_4),
		new DialKey("5",   R.drawable.g5, R.string.description_for_5),
		new DialKey("6",   R.drawable.g6, 0),
		new DialKey("7",   R.drawable.g7, 0),
		new DialKey("8",   R.drawable.g8, 0),
		new DialKey("9",   R.drawable.g9, 0)};

	ListView alphabetListView, numberListView, commandsListView;
	private ArrayList alphabetItems, numberItems, commandItems;
	private DialKeyAdapter alphabetAdapter, numberAdapter, commandAdapter;
	/**
	 * Set to this in onCreate and passed to each DialKeyAdapter as its context.
	 */
	Help activity;

	private TabHost tabHost;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			activity = this;
			
			alphabetItems = new ArrayList();
			numberItems = new ArrayList();
			commandItems = new ArrayList();

			tabHost = getTabHost();

			// Attaching the layout to the tab content view must happen before the addTab calls,
			// because setContent looks up the R.id.tab_* views inside that content view.
			LayoutInflater.from(this).inflate(R.layout.help,
					tabHost.getTabContentView(), true);

			// The tag strings here must match the ones compared in onTabChanged, and the order of
			// these three addTab calls fixes the tab widget child indexes 0, 1 and 2 that
			// updateTabIcons uses.
			tabHost.addTab(tabHost
					.newTabSpec("TABID_ALPHABET")
					.setIndicator(
							"",
							getResources().getDrawable(
									R.drawable.alphatab))
					.setContent(R.id.tab_alphabet));

			tabHost.addTab(tabHost
					.newTabSpec("TABID_NUMBER")
					.setIndicator(
							"",
							getResources().getDrawable(
									R.drawable.numbertab))
					.setContent(R.id.tab_numbers));

			tabHost.addTab(tabHost
					.newTabSpec("TABID_COMMANDS")
					.setIndicator(
							"",
							getResources().getDrawable(
									R.drawable.cmdtab))
					.setContent(R.id.tab_commands));

			tabHost.setOnTabChangedListener(this);

			// The first tab became current before the change listener was registered, so its
			// pressed icon is set here by hand.
			updateTabIcons(0);

			setupLists();

		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}

	@Override
	protected void onDestroy() {
		try
		{
			super.onDestroy();
		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}
	

	@Override
	protected void onPause() {
		try {
			super.onPause();

			Log.v("DEBUG", "received OnPause, finish it ");

			// Finishing on pause means that leaving the screen closes help rather than keeping it
			// to resume later.
			finish();

		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			Log.v("DEBUG", "received onResume");

		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}


	/**
	 * Each list is cleared before the static keys are copied into it, so a repeated call does not
	 * duplicate entries. The views are found by id and therefore need the layout inflated in
	 * onCreate. One exception is caught for the whole method, so a failure on one list leaves the
	 * lists after it unset.
	 */
	private void setupLists(){
		try{
			
			alphabetItems.clear();
			alphabetListView = (ListView)findViewById(R.id.alphabetlistview);
			alphabetListView.setOnItemClickListener(new AlphabetClickListener(this));
			for(int i=0;i<alphabetKeys.length;i++){
				alphabetItems.add(alphabetKeys[i]);
			}
			alphabetAdapter = new DialKeyAdapter(activity, alphabetItems);		
			alphabetListView.setAdapter(alphabetAdapter);
			
			numberItems.clear();
			numberListView = (ListView)findViewById(R.id.numberlistview);
			numberListView.setOnItemClickListener(new NumberClickListener(this));			
			for(int i=0;i<numberKeys.length;i++){
				numberItems.add(numberKeys[i]);
			}
			numberAdapter = new DialKeyAdapter(activity, numberItems);
			numberListView.setAdapter(numberAdapter);
			
			commandItems.clear();			
			commandsListView = (ListView)findViewById(R.id.commandslistview);
			commandsListView.setOnItemClickListener(new CommandClickListener(this));			
			for(int i=0;i<commandKeys.length;i++){
				commandItems.add(commandKeys[i]);
			}
			commandAdapter = new DialKeyAdapter(activity, commandItems);
			commandsListView.setAdapter(commandAdapter);

		}
		catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}
	
	/**
	 * A tag other than the three added in onCreate leaves the icons unchanged.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("TABID_ALPHABET")) {
			updateTabIcons(0);
		} else if (tabId.equals("TABID_NUMBER")) {
			updateTabIcons(1);
		} else if (tabId.equals("TABID_COMMANDS")) {
			updateTabIcons(2);
		}
	}

	/**
	 * pressedId follows the tab order: 0 is alphabet, 1 is numbers and 2 is commands. Each case
	 * sets all three icons so that only the chosen tab shows its pressed drawable. For example, 1
	 * gives alphatab, numbertab_pressed and cmdtab. Any other value matches no case and changes
	 * nothing.
	 */
	private void updateTabIcons(int pressedId) {

		try {

			switch (pressedId) {
			case 0:
					((ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.alphatab_pressed));

					((ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.numbertab));

					((ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.cmdtab));
				break;

			case 1:
					((ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.alphatab));
	
					((ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.numbertab_pressed));
	
					((ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.cmdtab));
				break;

			case 2:
					((ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.alphatab));

					((ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.numbertab));

					((ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(
							android.R.id.icon)).setImageDrawable(getResources()
							.getDrawable(R.drawable.cmdtab_pressed));

			

				break;
			}
		} catch (Exception ex) {
			Logger.logException("HELP", ex);
		}
	}
}
