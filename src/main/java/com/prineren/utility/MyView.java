/*
 * Shows a single row of story images with a title line beneath and lets the user tap images to
 * toggle a selection frame around them. The constructor that takes a StoryLayout sizes every
 * per-image array to layout.imageCount. loadImages then fills the bitmaps from the temporary split
 * PNGs and redraws. onTouchEvent picks the column on press and flips its selected flag on release,
 * and onDraw paints frames, images and the title from the same layout geometry. The AttributeSet
 * constructor leaves layout null, so onMeasure keeps the size that super measured.
 */
package com.prineren.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View 
{
	public Bitmap[] bitmaps;
	public Bitmap[] scaledBitmaps;
	public String title = "My Story!!!";
	public int[] values;
	public Paint paint;
	boolean loaded = false;
	public boolean[] selected;
	public StoryLayout layout;
	boolean[] flags;
	/**
	 * Column found on the last ACTION_DOWN and read on ACTION_UP; it is -1 until the first press.
	 */
	int selectedIndex=-1;
	public MyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MyView(Context context, StoryLayout layout)
	{
		super(context);
		this.layout = layout;
		scaledBitmaps = new Bitmap[layout.imageCount];
		selected = new boolean[layout.imageCount];
		bitmaps = new Bitmap[layout.imageCount];
		flags = new boolean[layout.imageCount];
		values = new int[layout.imageCount];
		paint = new Paint();
		paint.setColor(layout.textColor);
		paint.setTextSize(layout.textSize);
		paint.setTypeface(layout.typeface);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(layout != null)
		{
			Log.i("check", "measured width w: " + calculateWidth() + " h:" + calculateHeight());
			// The size comes only from layout, so any limits in the measure specs are overridden.
			setMeasuredDimension(calculateWidth(), calculateHeight());
		}
	}
	
	private int calculateWidth()
	{
		int width = -1;
		if(layout != null)
			width = layout.marginLeft +  (layout.imageWidth + layout.imageSpacing) * layout.imageCount - layout.imageSpacing + layout.marginRight;
		return width;
	}
	
	private int calculateHeight()
	{
		int height = -1;
		if(layout != null)
			height = layout.marginTop + layout.imageHeight + layout.textAreaHeight;
		return height;
	}
	
	public final void loadImages() {
		try{
			for(int i=0;i<this.layout.imageCount;i++) {
    			// Files are named "Story0" plus the index, so i=2 reads Story02.png and i=12 reads
    			// Story012.png.
    			scaledBitmaps[i] = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CameraStory/TempSplitPhotos/Story0"+i+".png");
    			// Integer 3/4 scaling, e.g. 400x300 becomes 300x225; a failed decode throws here,
    			// which ends the loop with loaded false and keeps images already loaded.
    			scaledBitmaps[i] = Bitmap.createScaledBitmap(scaledBitmaps[i], scaledBitmaps[i].getWidth()*3/4, scaledBitmaps[i].getHeight()*3/4, false);
    			// Both arrays hold the same scaled bitmap object.
    			bitmaps[i]=scaledBitmaps[i];
    			if(scaledBitmaps[i]==null)
    				Log.i("checkb", "null" + i);
    			}
	    loaded = true;
			} catch(Exception e)
			{
			    e.printStackTrace();
			    loaded = false;
		    } finally
	        {
			    // Redraws only when every image loaded.
			    if(loaded)
			        invalidate();
		   }
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Touches in the text area below the images are consumed without changing selection.
		if(y > layout.marginTop + layout.imageHeight)
		return true;
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			
			Log.i("touch", "Action Down");
			// Integer division maps x to a column, e.g. marginLeft 10, width 100, spacing 20 and
			// x=250 give 240/120 = 2; spacing pixels count toward the image on their left.
			selectedIndex = (x - layout.marginLeft )/(layout.imageWidth + layout.imageSpacing);	
		
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
		Log.i("touchu", "onTouchEvent called event" + event.getAction() +  " x:" + event.getX() + " y:" + event.getY());
		Log.i("num", " bitnum " + selectedIndex);
		// Columns past either end of the row are ignored on release.
		if(selectedIndex >=0 && selectedIndex < layout.imageCount)
			selected[selectedIndex] = !selected[selectedIndex];
		invalidate();
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		
		Paint bpaint = new Paint();
		bpaint.setColor(Color.BLACK);
		
		for(int i=0;i<layout.imageCount;i++)
		{
			
			int gx;
			int gy;
			if(selected[i])
			{
			int x = layout.marginLeft +  (layout.imageSpacing + layout.imageWidth) * i;
			int y = layout.marginTop;
			int ox = x-7;
			int oy = y-7;
			// Drawn before the image, which covers its centre and leaves a 7-pixel black border.
			canvas.drawRect(ox, oy, x + layout.imageWidth + 7, y + layout.imageHeight + 7, bpaint);
			}
			try
			{
				gx = layout.marginLeft +  (layout.imageSpacing + layout.imageWidth) * i;
				gy = layout.marginTop;
				canvas.drawBitmap(bitmaps[i], gx, gy , null);
			} catch(Exception e)
			{
				// Falls back to scaledBitmaps; a second failure is swallowed so the remaining
				// images still draw.
				try
				{
				gx = layout.marginLeft +  (layout.imageSpacing + layout.imageWidth) * i;
				gy = layout.marginTop;
				canvas.drawBitmap(scaledBitmaps[i], gx, gy , null);
				}
				catch(Exception e2){
				}
			}
			
			int swidth = getMeasuredWidth();
			float twidth = paint.measureText(title);
			int midX = swidth/2;
			float mid;
			float textHeight = layout.textSize;
			if(true)// default case where text is below
			{
				mid = layout.marginTop + layout.imageHeight + layout.textSize;
			}
			// Centred across the measured width, the baseline sits half the spare text-area height
			// below marginTop+imageHeight+textSize, e.g. textAreaHeight 60 and textSize 20 add 20.
			canvas.drawText(title, midX - twidth/2, mid + (layout.textAreaHeight - layout.textSize)/2.0F, paint);
			
		}
	}
	
}
