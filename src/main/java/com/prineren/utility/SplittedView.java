/*
 * Builds a row of split photos, applies a chosen filter to each and saves it, then draws the row
 * with a title either on screen or into a bitmap. effectIds must be filled before applyEffects
 * runs. For each index that method decodes the temporary PNG, makes it mutable, applies the
 * FilterType chosen by the id and writes the result back over the same file. bitmaps only gets
 * entries there, so onDraw and renderToBitmap draw what applyEffects left. Both use the same
 * position formula as calculateWidth and calculateHeight.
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
import android.view.View;

import com.bramerel.filter.FilterType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SplittedView extends View
{
	public Bitmap[] bitmaps;
	public String title = "My Story !!!";
	public Paint paint;
	public StoryLayout layout;
	/**
	 * Per-image effect code; 7 to 35 pick a filter in applyEffects, and other values, including
	 * the default 0, leave the image unfiltered.
	 */
	public int[] effectIds;
	
	public SplittedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SplittedView(Context context, StoryLayout layout)
	{
		super(context);
		this.layout = layout;
		bitmaps = new Bitmap[layout.imageCount];
		effectIds = new int[layout.imageCount];
		paint = new Paint();
		paint.setColor(layout.textColor);
		paint.setTextSize(layout.textSize);
		paint.setTypeface(layout.typeface);
		// Initialises the filters with the context; the AttributeSet constructor skips this.
		FilterType.init(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(layout != null)
		{
			Log.i("check", "measured width w: " + calculateWidth() + " h:" + calculateHeight());
			setMeasuredDimension(calculateWidth(), calculateHeight());
		}
	}
	
	public final int calculateWidth()
	{
		int width = -1;
		if(layout != null)
			width = layout.marginLeft + (layout.imageWidth + layout.imageSpacing) * layout.imageCount - layout.imageSpacing + layout.marginRight;
		return width;
	}
	
	public final int calculateHeight()
	{
		int height = -1;
		if(layout != null)
			height = layout.marginTop + layout.imageHeight + layout.textAreaHeight;
		return height;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawColor(Color.WHITE);
		
		Paint bpaint = new Paint();
		bpaint.setColor(Color.BLACK);
		for(int i=0;i<layout.imageCount;i++)
		{
			Log.i("for","chal rha h " + layout.imageCount + " times");
			int gx = layout.marginLeft + (layout.imageSpacing + layout.imageWidth) * i;
			int gy = layout.marginTop;
			canvas.drawBitmap(bitmaps[i], gx, gy , null);
			if(true)
			{
				float twidth = paint.measureText(title);
				// Centres on half the image width, not the view width; e.g. width 200 and a text
				// width of 80 put the text at x=60.
				float midX = layout.imageWidth/2;
				float mid = layout.marginTop + layout.imageHeight + layout.textSize;
				canvas.drawText(title, midX - twidth/2, mid + computeTextOffset(), paint);
			}
		}
		Log.i("ondraw", "split");
		invalidate();
	}
	
	public final void applyEffects()
	{
		
		try{
			for(int i=0;i<layout.imageCount;i++)
			{
			bitmaps[i] = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()+"/CameraStory/TempSplitPhotos/Story0"+i+".png");
			int value = effectIds[i];
			// Filters write into the bitmap, so an immutable decode is first copied into a mutable
			// ARGB_8888 bitmap.
			if(bitmaps[i].isMutable() == false)
				bitmaps[i] = bitmaps[i].copy(Bitmap.Config.ARGB_8888, true);
			
			// Several codes share one filter: 7 and 24, 16 and 29, 21 and 22.
			switch (value)
			{
				case 7: FilterType.GALAXY.applyFilter(bitmaps[i],true);
						break;
				case 8: FilterType.HORIZON.applyFilter(bitmaps[i],true);
						break;
				case 9: FilterType.STARRY.applyFilter(bitmaps[i],true);
						break;
				case 10: FilterType.UNIVERSE.applyFilter(bitmaps[i],true);
						break;
				case 11: FilterType.SUNSET.applyFilter(bitmaps[i],true);
						break;
				case 12: FilterType.RUST.applyFilter(bitmaps[i],true);
						break;
				case 13: FilterType.PASSIONATE.applyFilter(bitmaps[i],true);
						break;
				case 14: FilterType.OLDPHOTO.applyFilter(bitmaps[i],true);
						break;
				case 15: FilterType.MOMENTOUS.applyFilter(bitmaps[i],true);
						break;
				case 16: FilterType.ADORABLE.applyFilter(bitmaps[i],true);
						break;
				case 17: FilterType.DUSK.applyFilter(bitmaps[i],true);
						break;
				case 18: FilterType.DAZZLING.applyFilter(bitmaps[i],true);
						break;
				case 19: FilterType.ATTRACTIVE.applyFilter(bitmaps[i],true);
						break;
				case 20: FilterType.ANTIQUE.applyFilter(bitmaps[i],true);
						break;
				case 21: FilterType.SUNSHINE.applyFilter(bitmaps[i],true);
						break;
				case 22: FilterType.SUNSHINE.applyFilter(bitmaps[i],true);
						break;
				case 23: FilterType.PRECIOUS.applyFilter(bitmaps[i],true);
						break;
				case 24: FilterType.GALAXY.applyFilter(bitmaps[i],true);
						break;
				case 25: FilterType.GEM.applyFilter(bitmaps[i],true);
						break;
				case 26: FilterType.FASCINATING.applyFilter(bitmaps[i],true);
						break;
				case 27: FilterType.DELIGHTFUL.applyFilter(bitmaps[i],true);
						break;
				case 28: FilterType.CUTE.applyFilter(bitmaps[i],true);
						break;
				case 29: FilterType.ADORABLE.applyFilter(bitmaps[i],true);
						break;
				case 30: FilterType.DISCO.applyFilter(bitmaps[i],true);
						break;
				case 31: FilterType.LENSFLARE.applyFilter(bitmaps[i],true);
						break;
				case 32: FilterType.SKYLIGHT.applyFilter(bitmaps[i],true);
						break;
				case 33: FilterType.SPACIE.applyFilter(bitmaps[i],true);
						break;
				case 34: FilterType.STARFIELD.applyFilter(bitmaps[i],true);
						break;
				case 35: FilterType.VIBRANT.applyFilter(bitmaps[i],true);
						break;
				default: break;
			}
			
			// write the filtered bitmap back over the temporary split photo
			Bitmap bitmap = bitmaps[i];
    		FileOutputStream out;
			try {
				// The output path equals the input path, so the filtered image replaces the split
				// photo.
				String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CameraStory/TempSplitPhotos/";
				File direct = new File(extStorageDirectory);
			    if (!direct.exists()) { 
			            direct.mkdir() ;
			            }
			    File imagefile = new File(extStorageDirectory,"Story0"+i+".png");
				// createNewFile returns false when the file already exists, which triggers delete
				// and recreate.
				if (!imagefile.createNewFile()) //overwritting
				{
						imagefile.delete();
						imagefile.createNewFile();
				}
				out = new FileOutputStream(imagefile);
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    	// PNG is lossless, and Android ignores the quality value for it.
			    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		    		byte[] bitmapdata = bos.toByteArray();
					out.write(bitmapdata);
					out.flush();
				} finally {
					out.close();
				}
			    } catch (Exception e) { e.printStackTrace(); }
			Log.i("codeeffects", "value" + effectIds[i]);
			
			if(bitmaps[i] == null)
				Log.i("checkb", "null" + i);
			}
			}catch(Exception e)
			{
			    e.printStackTrace();
			    } finally
		        {
				invalidate();
			   }
	    }

/**
 * Centres the text band, e.g. textAreaHeight 60 and textSize 20 give an offset of 20.
 */
private float computeTextOffset()
	{
		return (layout.textAreaHeight - layout.textSize)/2.0F;
	}

/**
 * Draws into the caller's bitmap, which must be mutable for Canvas, and returns that same object.
 */
public final Bitmap renderToBitmap(Bitmap bitmap)
	{
		Log.i("oncheckbitmap", "onDraw called");
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		Paint bpaint = new Paint();
		bpaint.setColor(Color.BLACK);
		for(int i=0;i<layout.imageCount;i++)
		{
			Log.i("for","chal rha h " + layout.imageCount + " times");
			int gx = layout.marginLeft + (layout.imageSpacing + layout.imageWidth) * i;
			int gy = layout.marginTop;
			canvas.drawBitmap(bitmaps[i], gx, gy , null);
			
			float twidth = paint.measureText(title);
			// Integer division happens before the float conversion, so width 361 gives 180.
			float midX = bitmap.getWidth()/2;
			float mid = layout.marginTop + layout.imageHeight + layout.textSize;
			canvas.drawText(title, midX - twidth/2, mid + computeTextOffset(), paint);
			Log.i("text", layout.textColor + "  " + layout.textSize + "  " + title  +"  " +layout.typeface);
		}
		
		return bitmap;
	}
}
