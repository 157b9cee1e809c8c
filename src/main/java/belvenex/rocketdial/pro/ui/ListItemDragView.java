/*
 * Shows a snapshot of a list row that the user drags sideways, over a gradient background with
 * hint icons and texts on each side. A caller hands the bitmap to startDragging, then calls
 * DragImageView on each move with the horizontal offset. Finally it calls doTriggerAnimation to
 * slide the snapshot off, or doResetAnimation to slide it back, and stopDragging to clear it.
 * DragImageView records the offset in mCurrentX, which both animations read, and replaces the
 * shared gradient that onDraw paints across the whole view. The only child is one inflated
 * FrameLayout that holds the snapshot, the side icons and the hint texts.
 */
package belvenex.rocketdial.pro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

public class ListItemDragView extends ViewGroup {

    /**
     * Duration in milliseconds of both the slide-off and the slide-back animations.
     */
    private static final long ANIM_DURATION = 400;
    private Rect mTmpRect;
    private TextView mhinttext_left;
    private TextView mhinttext_right;
    public ImageView mimageview;
    private ImageView mimageview_left;
    private ImageView mimageview_right;
    private FrameLayout layoutview;
    private LayoutInflater inflater;
    private float mDensity;
    private int mCurrentX;
    private LinearGradient sliner;
    private Bitmap mDragBitmap;
	private Paint mPaint; 
	private int mMode = -1;
	
	private int mColor_Right_Edge = Color.parseColor("#b47112");
	private int mColor_Left_Edge = Color.parseColor("#00ff00");
	private int mColor_Middle = Color.parseColor("#0773ba");
	private String mTextforDraggingLeft="Call";
	private String mTextforDraggingRight="Message";
	
    private final static String TAG = "ListItemDragView";
    
    public ListItemDragView(Context context) {
        super(context);
        doinit(context);
    }
    /**
     * The hint texts change at once. The new colors only show from the next DragImageView call,
     * which rebuilds the gradient. This needs layoutview, so it must follow a successful doinit.
     */
    public void configure(int colorright,int colorleft,int colormiddle,String left,String right)
    {
    	mColor_Right_Edge=colorright;
    	mColor_Left_Edge=colorleft;
    	mColor_Middle=colormiddle;
    	mTextforDraggingLeft=left;
    	mTextforDraggingRight=right;
    	
    	if(mhinttext_left==null)
    		mhinttext_left=(TextView) layoutview.findViewById(R.id.listitemdrag_hinttext_left);
    	if(mhinttext_right==null)
    		mhinttext_right=(TextView) layoutview.findViewById(R.id.listitemdrag_hinttext_right);
    	mhinttext_left.setText(mTextforDraggingLeft);
    	mhinttext_right.setText(mTextforDraggingRight);
    }

    public ListItemDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doinit(context);
    }

    public ListItemDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doinit(context);
    }

    private void doinit(Context context) {
    	try
    	{
    		mTmpRect = new Rect();
            final Resources r = getResources();
            mDensity = r.getDisplayMetrics().density;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setWillNotDraw(false);
            
            // A zero-length gradient with transparent colors gives onDraw a shader before
            // onFinishInflate replaces it.
            sliner=new LinearGradient(0, 0, 0, 0, 0, 0, Shader.TileMode.CLAMP);
    		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    		mPaint.setShader(sliner);
    		mPaint.setStyle(Paint.Style.STROKE);
    		mPaint.setStrokeWidth(55);  
    		
    		// Calling onFinishInflate here inflates and attaches the child layout for views built
    		// in code.
    		onFinishInflate();
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
    }
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas)
    {
    	
    	try
    	{
    		super.onDraw(canvas);
    		int width=getWidth();
    		if (mPaint==null)
    			mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    		mPaint.setShader(sliner);
	    	mPaint.setStyle(Paint.Style.STROKE);
	    	// The stroke is as wide as the view, so the inner halves of the two vertical edges
	    	// meet. For rows no taller than they are wide, the stroked rectangle paints the whole
	    	// row with the current gradient, and anything drawn outside the bounds is clipped.
	    	mPaint.setStrokeWidth(width); 
	        canvas.drawRect(new RectF(0,0,width,getHeight()), mPaint);
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
		
    }

    @Override
    protected void onFinishInflate() 
    {
        super.onFinishInflate();
        try
        {
            // The layout is inflated without a parent and attached with explicit params: full
            // width, height wrapping its content.
            layoutview = (FrameLayout) inflater.inflate(R.layout.listitemdragviewlayout, null);
            LayoutParams params = new FrameLayout.LayoutParams(
            		  FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(layoutview, params);
            
            mhinttext_left=(TextView) layoutview.findViewById(R.id.listitemdrag_hinttext_left);
        	mhinttext_right=(TextView) layoutview.findViewById(R.id.listitemdrag_hinttext_right);
        	mhinttext_left.setText(mTextforDraggingLeft);
        	mhinttext_right.setText(mTextforDraggingRight);
        	
            mimageview = (ImageView) layoutview.findViewById(R.id.listitemdrag_image);
            mimageview_left = (ImageView) layoutview.findViewById(R.id.listitemdrag_image_left);
            mimageview_right = (ImageView) layoutview.findViewById(R.id.listitemdrag_image_right);
        
            // Before layout, layoutview.getWidth() is 0, so this gradient has zero length and
            // transparent colors. Nothing shows until DragImageView builds a real gradient, and
            // onDraw resets the stroke width anyway.
            sliner=new LinearGradient(-layoutview.getWidth()/20f, 0, 0, 0, 0, 0, Shader.TileMode.CLAMP);
    		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    		mPaint.setShader(sliner);
    		mPaint.setStyle(Paint.Style.STROKE);
    		mPaint.setStrokeWidth(layoutview.getWidth());    		
        }
        catch (Exception e) {
        	LogPrint.LogException(TAG, e);
		}
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

    	try
    	{
            // The child is measured with this view's own specs, and this view takes exactly the
            // child's measured size.
            layoutview.measure(widthMeasureSpec, heightMeasureSpec);
            
            final int width = layoutview.getMeasuredWidth();
            final int height = layoutview.getMeasuredHeight();

            setMeasuredDimension(width, height);
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is placed at the origin at its measured size, and only when this view's bounds
        // have changed.
        if (changed)
        {
        	try
        	{
                layoutview.layout(0, 0, layoutview.getMeasuredWidth(), layoutview.getMeasuredHeight());

        	}
        	catch (Exception e) {
        		LogPrint.LogException(TAG, e);
			}
        }
    }

    /**
     * Removes the shown image, drops the bitmap reference without recycling it, and makes the hint
     * text backgrounds transparent. The hint texts are not null-checked, so a failed inflate ends
     * in the logged exception.
     */
    public void stopDragging() {
        try
        {
            if (mimageview != null)
            {
                mimageview.setImageDrawable(null);
            }
            if (mDragBitmap != null)
            {
                LogPrint.LogOut(TAG, "Stopped Dragging, Release mDragBitmap");
                mDragBitmap = null;
            }

            mhinttext_left.setBackgroundColor(0);
            mhinttext_right.setBackgroundColor(0);
        }
        catch (Exception e) {
        	LogPrint.LogException(TAG, e);
		}
    }

    public void startDragging(Bitmap bm_drawingcache,int y)
    {
    	try
    	{
    		// Clears any earlier drag first, so the new bitmap replaces the old one.
    		stopDragging();
            
            if (mimageview != null)
            {            
            	// The middle color sits behind the snapshot, and DragImageView then lowers this
            	// background to alpha 20.
            	mimageview.setBackgroundColor(mColor_Middle);
                mimageview.setImageBitmap(bm_drawingcache);
                mDragBitmap = bm_drawingcache;
            }
            
            if(mimageview_left!=null)
        	{
            	// Both side icons start hidden and only appear once DragImageView reports
            	// movement.
            	mimageview_left.getDrawable().setAlpha(0);
        	}
        	if (mimageview_right!=null)
        	{
        		mimageview_right.getDrawable().setAlpha(0);        	
        	}
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
    }

    public void DragImageView(View parentv, int x, int y)
    {
    	try
         {
            if (mimageview != null)
            {   
            	mCurrentX=x;
                LogPrint.LogOut(TAG, "DragImageView, X = " + x + "  Y=" + y + " mimageview=" + mimageview.getWidth() + "  mimageview.getLeft=" + mimageview.getLeft() + "  mimageview.getRight()=" + mimageview.getRight());
                // The snapshot is laid out one parent-width wide starting at x, so a negative x
                // shifts it left past the row's edge.
                mimageview.layout(x,0, parentv.getWidth() + x, parentv.getHeight());
                int alpha;
                int direction = 0;
                
                // Any x below 0 is a left drag; an x of 0 or more is a right drag. Left uses the
                // middle color fading to the right-edge color, right uses the left-edge color
                // fading to the middle.
                if (x < 0)
                {
                	direction=-1;
                    // The gradient starts one twentieth of the layout width to the right of the
                    // snapshot's left edge and ends at this view's right edge.
                    sliner=new LinearGradient(x+layoutview.getWidth()/20f, 0, 
                    		getWidth(), 0,mColor_Middle, mColor_Right_Edge, Shader.TileMode.CLAMP);   
                }
                else
                {
                	direction=1;
                	sliner=new LinearGradient(x+layoutview.getWidth()/20f,0,getWidth(), 0, 
                			mColor_Left_Edge,mColor_Middle, Shader.TileMode.CLAMP);
                }
               
                int halfwidth=parentv.getWidth()/2;
                // Past half the parent width the alpha jumps to 255. Below that it rises linearly
                // to 150. With a parent width of 480, halfwidth is 240; x = -120 gives rate 1 -
                // 120/240 = 0.5 and alpha 75, while x = 300 gives 255.
                if (Math.abs(x) > halfwidth)
                {
                    alpha = 255;
                }
                else 
                {
                    float rate =1-((float)(halfwidth-Math.abs(x)) / halfwidth);
                    alpha=(int) (150*rate);
                }
                
                LogPrint.LogOut(TAG, "Alpha = " + 20);
                // The snapshot background stays at alpha 20 whatever alpha was computed, which is
                // also the value the log line prints.
                mimageview.getBackground().setAlpha(20);
                // A left drag shows the left icon and the right hint text at the computed alpha
                // and hides the other two; a right drag does the mirror. Text color 0 is fully
                // transparent.
                if(direction==-1)
                {
                	if(mimageview_left!=null)
                	{
                		mimageview_left.getDrawable().setAlpha(alpha);
                		mhinttext_left.setTextColor(0);
                	}
                	if (mimageview_right!=null)
                	{
                		mimageview_right.getDrawable().setAlpha(0);
                		mhinttext_right.setTextColor(Color.argb(alpha, 255, 255, 255));
                	}
                }
                else if(direction==1)
                {
                	if(mimageview_left!=null)
                	{
                		mimageview_left.getDrawable().setAlpha(0);
                		mhinttext_left.setTextColor(Color.argb(alpha, 255, 255, 255));
                	}
                	if (mimageview_right!=null)
                	{
                		mimageview_right.getDrawable().setAlpha(alpha);
                		mhinttext_right.setTextColor(0);
                	}
                	
                }
                else  
                {
                	if(mimageview_left!=null)
                	{
                		mimageview_left.getDrawable().setAlpha(0);
                	}
                	if (mimageview_right!=null)
                	{
                		mimageview_right.getDrawable().setAlpha(0);
                	}
                	
                	mhinttext_left.setTextColor(0);
                	mhinttext_right.setTextColor(0);
                	
                }
                // Redraws this view so onDraw paints the newly built gradient.
                invalidate();
            }
         }
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}        
    }

    public void doTriggerAnimation(final int direction, final Animation.AnimationListener mAnimationDoneListener)
    {
    	try
    	{
    		// The Handler binds to the calling thread's Looper, and the zero delay runs the
    		// animation as that thread's next message, after the current event finishes. On a
    		// thread without a Looper the constructor throws, and the error is only logged.
    		Handler mhandler = new Handler();
            mhandler.postDelayed(new Runnable() {
                public void run() {
                    triggeranimation(direction,mAnimationDoneListener);
                }
            }, 0);
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
    }
    
    private void triggeranimation(int direction,Animation.AnimationListener mAnimationDoneListener)
    {
    	TranslateAnimation trans = null;
    	if (direction == 1)
        {
            // Both translations end with the snapshot's left edge fully off the view whatever
            // mCurrentX is. With a width of 480 and mCurrentX of 100, a right move shifts by 380
            // so the left edge lands at 480. A left move with mCurrentX of -100 shifts by -380 so
            // the left edge lands at -480.
            trans = new TranslateAnimation(0, this.getWidth() - mCurrentX, 0, 0);
        }
        else
        {
            trans = new TranslateAnimation(0, -(this.getWidth() + mCurrentX), 0, 0);
        }
    	trans.setDuration(ANIM_DURATION);
        // Fill-after keeps the snapshot at its final offset once the animation ends, until the
        // image is cleared or relaid.
        trans.setFillAfter(true);
        trans.setAnimationListener(mAnimationDoneListener);
        mimageview.startAnimation(trans);
        postInvalidate();
    }
    
    /**
     * Mode 2 fills the background with the right-edge color alone; any other value uses the
     * left-edge color alone.
     */
    private void PrepareBackground(int direction)
    {
    	mMode=direction;
    	if(mMode==2)
    		sliner=new LinearGradient(0, 0, 
        		getWidth(), 0,mColor_Right_Edge, mColor_Right_Edge, Shader.TileMode.CLAMP);   
    		
    	else
    		sliner=new LinearGradient(0,0,getWidth(), 0, 
        				mColor_Left_Edge,mColor_Left_Edge, Shader.TileMode.CLAMP);
        invalidate();
    }
    
    public void doResetAnimation(final Animation.AnimationListener l)
    {
    	try
    	{
    		Handler mhandler = new Handler();
            mhandler.postDelayed(new Runnable() {
                public void run() {
                    resetanimation(l);
                }
            }, 0);
    	}
    	catch (Exception e) {
    		LogPrint.LogException(TAG, e);
		}
    }
    
    protected void resetanimation(Animation.AnimationListener l)
    {
    	// Shifting by -mCurrentX brings the snapshot's left edge back to 0, where it was before
    	// dragging.
    	TranslateAnimation trans = new TranslateAnimation(0, -mCurrentX, 0, 0);
		trans.setDuration(ANIM_DURATION);
		trans.setFillAfter(true);   
		trans.setAnimationListener(l); 
		mimageview.startAnimation(trans);
		postInvalidate();
    }
    
}
