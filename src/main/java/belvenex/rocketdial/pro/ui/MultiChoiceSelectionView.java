/*
 * Builds a vertical list with one row per label, each row holding a white single-line name and a
 * checkbox whose look comes from a halo background. Tapping the row toggles the checkbox and the
 * matching flag; tapping the checkbox flips only the flag, since the checkbox toggles itself. Both
 * paths then report the position to the listener. refresh rebuilds every row from the current
 * data, and onDraw draws divider lines between the rows.
 */
package belvenex.rocketdial.pro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

/**
 * Vertical list with one checkbox row per mData entry. mSelection is the caller's own array, unless
 * setSortMethodData needed a new one, and is flipped in place, so the caller sees every change.
 */
public class MultiChoiceSelectionView extends LinearLayout{
		
	
		 private final static String TAG ="ContactScreenShowAccountView";
		 protected Object ls;
		 private Paint mPaint;
		 private Context mContext;
		 private String[] mData;
		 private MultiChoiceSelectionItemClickListener mls;
		 private LayoutInflater mInflater;
		 private boolean[] mSelection;

		
	 /**
	  * The XML constructors leave mData null, so no rows exist until setSortMethodData and refresh
	  * run.
	  */
	 public MultiChoiceSelectionView(Context context, AttributeSet attrs)
	 {
		 super(context,attrs);
		 mContext=context;
		 init();
	 }
	 @SuppressLint("NewApi")
	public MultiChoiceSelectionView(Context context, AttributeSet attrs, int defStyle)
	 {
		 super(context,attrs,defStyle);
		 mContext=context;
		 init();
	 }
	 public MultiChoiceSelectionView(Context context,String[]AccountList,boolean[]selectionlist,MultiChoiceSelectionItemClickListener als) 
	 {
		super(context);
		mContext=context;
		mData=AccountList;
		mSelection=selectionlist;
		mls=als;
		init();

	 }
	 private float mDensity=1;
	 

	 private View createView(String label,final int position)
	 {
		 View view= mInflater.inflate(R.layout.listview_item_multichoice, null,false);
		 TextView nameView =(TextView)view.findViewById(R.id.listview_multichoiceitem_name);
		 nameView.setTextColor(Color.WHITE);
		 nameView.setSingleLine();
		 final CheckBox checkbox=(CheckBox)view.findViewById(R.id.listview_multichoiceitem_checkboxbutton);
		 checkbox.setVisibility(View.VISIBLE);
		 checkbox.setBackgroundResource(R.drawable.checkbox_halo);
		 checkbox.setButtonDrawable(R.drawable.transparent);
		 view.setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View v) {
				checkbox.toggle();
				// The checkbox and the flag flip together, so they stay equal only if they started
				// equal, which the setChecked call below arranges.
				mSelection[position]=!mSelection[position];
				
				if(mls!=null)
					mls.onItemClick(position);
			}
		});
		 checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelection[position]=!mSelection[position];
				if(mls!=null)
					mls.onItemClick(position);
			}
		});
		

		 // When the label is null, neither the text nor the checked state is set, so the checkbox
		 // keeps its layout default.
		 if(label!=null)
		 {
			 try 
			 {
				if(label!=null)
					nameView.setText(label);
				
				// If mSelection is shorter than mData, this throws, and the exception is logged
				// with the checkbox left unset.
				checkbox.setChecked(mSelection[position]);
				
				
			} 
			 catch (Exception e)
			 {
				 LogPrint.LogException(TAG, e);
			}
			 
		 }
		 return view ;
	 }
	 private void init() 
	 {
		mDensity = getResources().getDisplayMetrics().density;
		setWillNotDraw( false );
		setOrientation(LinearLayout.VERTICAL);
		mInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mData!=null&&mData.length!=0)
			for(int i=0;i<mData.length;i++)
			{
				View localview=createView(mData[i],i);
				// Each row is 50 times RocketDial.density pixels tall; a density of 2 gives 100
				// pixels.
				LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
						, (int) (50*RocketDial.density) );
				addView(localview, lp);
			}
	}

	public void refresh()
	{

		// Old rows are removed first; otherwise init would append a second set after them.
		this.removeAllViews();
		init();
		RdViewUtils.requestLayout(this);
		RdViewUtils.postInvalidate(this);
	 }
	 @Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			final int childCount = getChildCount();
			if(childCount>0)
			{
				setLinePaint();
				View childView = getChildAt(0);
			     int childWidth=childView.getMeasuredWidth();
				    int childHeight = childView.getMeasuredHeight();
				// With spacing 0, the lines sit at multiples of the first row's height. Three rows
				// of 100 pixels give lines at 100 and 200 and none under the last row.
				int rowNum=mData.length;
				int mSpacing=0;
				// draw a divider line below every row except the last
				for(int j = 0; j < rowNum-1; j++) 
				{
					canvas.drawLine(mSpacing, (j+1)*childHeight+j*mSpacing, childWidth, (j+1)*childHeight+j*mSpacing, mPaint);
				}
			}
		}
		
		private void setLinePaint() {
			mPaint = new Paint();
			// A divider color of -1 means none is configured, so the translucent gray default
			// applies.
			if(RD_Configuration.mListViewDividerColor!=-1)
				mPaint.setColor(RD_Configuration.mListViewDividerColor);
			else	
			mPaint.setColor(Color.parseColor("#A0888888"));
		}
		
		/**
		 * Stores the new entries, and a new selection array when the current one is missing or too
		 * short for them; call refresh to rebuild the rows.
		 */
		public void setSortMethodData(String[] sortmethod) {
			mData=sortmethod;
			if (sortmethod != null && (mSelection == null || mSelection.length < sortmethod.length))
				mSelection = new boolean[sortmethod.length];
		}
}
