/*
 * Runs a story-editing screen that shows the photos in a MyView inside a horizontal scroll view,
 * filters the selected ones and styles a title drawn over them. The StoryLayout is sized from the
 * width, height and photo count in the launching Intent. Every button and effect thumbnail goes
 * through onClick: a numeric view tag picks a filter for each selected photo, and the view id
 * switches menus or opens the font, size, color and text pickers. On "done" the per-photo effect
 * numbers, title and paint settings are copied into a SplittedView at four thirds of the editing
 * size. PreviewTask then renders it off the UI thread, saveBitmap writes a numbered PNG, and
 * FinalScreenActivity starts with a "break"-joined config string.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramerel.filter.FilterType;
import com.prineren.utility.MyView;
import com.prineren.utility.SplittedView;
import com.prineren.utility.StoryLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Implements View.OnClickListener so that this single onClick serves every button and effect
 * thumbnail that setupViews registers.
 */
public class FourthActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds a ProgressDialog made in onResume; onClick shows it only when a real filter is about
	 * to run on at least one selected photo.
	 */
	AlertDialog applyingDialog;
	
	/**
	 * Menu states passed to setMenuState; they are final ints so they can serve as case labels
	 * there.
	 */
	final int stageOne = 1;
	final int stageTwo = 2;
	final int stageThree = 3;
	final int stageFour = 4;
	
	/**
	 * Default ARGB title color, applied to the paint in setupViews and used again when the final
	 * layout falls back to defaults.
	 */
	static int textColor = -7535831;
	
	/**
	 * Recreated on every onResume; shown when "done" is pressed and dismissed by PreviewTask or by
	 * the failure handler in onClick.
	 */
	private ProgressDialog loadingDialog;
	private String tagValue;
	/**
	 * The "savestorypreference" file holds the "counter" that saveBitmap uses to number saved
	 * stories.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prepares the filter library before onClick applies any FilterType filter.
		FilterType.init(this);
		prefs = getSharedPreferences("savestorypreference", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		setContentView(R.layout.activity_fourth_edit);

		findViewById(R.id.adr);

		// A 30 dp default title size in pixels; for example, on a display of density 2.0 this
		// gives 60.
		textSize = dpToPx(30);
		// Fonts are loaded from assets as "<name>.ttf"; fontName is kept in step so the config
		// string in finishStory names the typeface actually drawn.
		fontTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), fontNames[0] + ".ttf");
		fontName = fontNames[0];

		// Missing extras read as 0, and that includes the photo count that bounds every per-photo
		// loop in onClick and onDestroy.
		layoutConfig = new StoryLayout(getIntent().getIntExtra("cutomizedWidth", 0), getIntent().getIntExtra("cutomizedHeight", 0), dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(70), dpToPx(15), getIntent().getIntExtra("photos", 0), textSize, fontTypeface, textColor);

		canvasView = new MyView(this, layoutConfig);
		
		scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The view is attached to the scroll view before its images are loaded.
		scrollView.addView(canvasView, params);
		canvasView.loadImages();

		RelativeLayout fontRL = (RelativeLayout)findViewById(R.id.rlfont);
		RelativeLayout sizeRL = (RelativeLayout)findViewById(R.id.rlsize);
		((ListView)fontRL.findViewById(R.id.font_list)).setOnItemClickListener(new FontItemClickListener());
		((ListView)sizeRL.findViewById(R.id.size_list)).setOnItemClickListener(new SizeItemClickListener());

		// Must follow the creation of canvasView, because setupViews writes to canvasView.paint.
		setupViews();
	}

	/**
	 * The cast truncates toward zero: 15 dp at density 1.5 is 22.5 and becomes 22 px.
	 */
	final int dpToPx(float dp){
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
	}
	
	/**
	 * pos indexes fontSizes, because the size list adapter is built from that array in onClick.
	 * For example, pos 0 gives "32", which is 64 px at density 2.0. The list is hidden before the
	 * canvas redraws with the new size.
	 */
	final class SizeItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			findViewById(R.id.rlsize).findViewById(R.id.size_list).setVisibility(View.INVISIBLE);
			canvasView.paint.setTextSize(dpToPx(Integer.parseInt(fontSizes[pos])));
			canvasView.invalidate();
		}
		
	}
	
	/**
	 * Sets the typeface and fontName together, so the saved story and the config string agree,
	 * then hides the list and redraws.
	 */
	final class FontItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			canvasView.paint.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), fontNames[pos] + ".ttf"));
			fontName = fontNames[pos];
			findViewById(R.id.rlfont).findViewById(R.id.font_list).setVisibility(View.INVISIBLE);
			canvasView.invalidate();
		}
	}

	/**
	 * On OK the chosen color replaces the title paint color and the canvas redraws; Cancel leaves
	 * the color as it was.
	 */
	final class ColorPickListener implements yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener {

		@Override
		public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
			canvasView.paint.setColor(color);
			canvasView.invalidate();
		}

		@Override
		public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
		}

	}

	/**
	 * Copies the static text defaults into the canvas paint and makes this activity the click
	 * handler for every control.
	 */
	private void setupViews() {
		canvasView.paint.setColor(textColor);
		canvasView.paint.setTextSize(textSize);
		canvasView.paint.setTypeface(fontTypeface);
		
		ImageView effects = (ImageView)findViewById(R.id.effects);
		ImageView texteffects = (ImageView)findViewById(R.id.texteffect);
		ImageView rolleffect = (ImageView)findViewById(R.id.rolleffect);
		ImageView textrolleffect = (ImageView)findViewById(R.id.rolltexteffect);
		ImageView done = (ImageView)findViewById(R.id.done);
		ImageView hideButton= (ImageView)findViewById(R.id.hideButton);
		
		effects.setClickable(true);
		texteffects.setClickable(true);
		done.setClickable(true);
		hideButton.setClickable(true);

		// A thumbnail id that cannot be looked up (a null view throws here) is printed and
		// skipped, so the remaining thumbnails still get registered.
		for(int i=0;i<effectImageIds.length;i++)
			try{ findViewById(effectImageIds[i]).setOnClickListener(this); }
			catch(Exception e){ e.printStackTrace(); }
		
		effects.setOnClickListener(this);
		texteffects.setOnClickListener(this);
		rolleffect.setOnClickListener(this);
		textrolleffect.setOnClickListener(this);
		done.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		findViewById(R.id.textfont).setOnClickListener(this);
		findViewById(R.id.textSize).setOnClickListener(this);
		findViewById(R.id.textcolor).setOnClickListener(this);
		findViewById(R.id.textedit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Both dialogs are rebuilt on each resume, so onClick and PreviewTask always use the
		// latest instances.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		
		applyingDialog = new ProgressDialog(this);
		applyingDialog.setMessage("applying effect...");
		applyingDialog.setCancelable(false);
		
		final String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // A read-only mount still fails the check below, because saveBitmap writes to external
		    // storage.
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageWriteable = false;
		}
		// Without writable storage the story cannot be saved, so either button in this alert
		// closes the screen.
		if(!mExternalStorageWriteable){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("SD card not found !!!");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					FourthActivity.this.finish();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					FourthActivity.this.finish();
				}
			});
			builder.show();
		}
		super.onResume();
	}
	
	/**
	 * Asks before leaving: Yes finishes without saving the story, and No dismisses the dialog so
	 * editing can continue.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("All effects will erase. Are you sure to countinue.")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   FourthActivity.this.finish();
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Runs in two stages: a view with a tag first goes through the filter block, then every view
	 * goes through the id switch below.
	 */
	@Override
	public void onClick(View v) {
		
		/*
		 * applying effects on image .
		 */
		if(v.getTag()!=null){
			tagValue = v.getTag().toString();
			// The tag must be an integer string; any other value makes parseInt throw
			// NumberFormatException.
			int val = Integer.parseInt(tagValue);
			int count = 0;
			// Tag 6 only restores the unfiltered bitmap, so the progress dialog appears only for
			// other tags when at least one photo is selected.
			for (int k = 0; k < layoutConfig.photoCount; k++) {
				if (val != 6 & canvasView.selected[k]) {
					applyingDialog.show();
					break;
				}
			}
			hasSelection = true;
			if (hasSelection) {
				// Each filter is applied to scaledBitmaps[i] and not to the current bitmap, so
				// effects replace one another instead of stacking. For example, tag 7 and then tag
				// 8 leaves only HORIZON over the original. values[i] records the tag, and on
				// "done" these values become effectIds so the final render repeats the same
				// choices. A tag outside 6 to 35 leaves the photo unchanged but still redraws the
				// canvas.
				for (int i = 0; i < layoutConfig.photoCount; i++) {
					if (canvasView.selected[i]) {
						switch (val) {
						case 6:
							canvasView.bitmaps[i] = canvasView.scaledBitmaps[i];
							canvasView.values[i] = 6;
							break;
						case 7:
							canvasView.bitmaps[i] = FilterType.GALAXY.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 7;
							break;
						case 8:
							canvasView.bitmaps[i] = FilterType.HORIZON.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 8;
							break;
						case 9:
							canvasView.bitmaps[i] = FilterType.STARRY.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 9;
							break;
						case 10:
							canvasView.bitmaps[i] = FilterType.UNIVERSE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 10;
							break;
						case 11:
							canvasView.bitmaps[i] = FilterType.SUNSET.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 11;
							break;
						case 12:
							canvasView.bitmaps[i] = FilterType.RUST.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 12;
							break;
						case 13:
							canvasView.bitmaps[i] = FilterType.PASSIONATE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 13;
							break;
						case 14:
							canvasView.bitmaps[i] = FilterType.OLDPHOTO.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 14;
							break;
						case 15:
							canvasView.bitmaps[i] = FilterType.MOMENTOUS.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 15;
							break;
						case 16:
							canvasView.bitmaps[i] = FilterType.ADORABLE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 16;
							break;
						case 17:
							canvasView.bitmaps[i] = FilterType.DUSK.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 17;
							break;
						case 18:
							canvasView.bitmaps[i] = FilterType.DAZZLING.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 18;
							break;
						case 19:
							canvasView.bitmaps[i] = FilterType.ATTRACTIVE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 19;
							break;
						case 20:
							canvasView.bitmaps[i] = FilterType.ANTIQUE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 20;
							break;	
						case 21:
							canvasView.bitmaps[i] = FilterType.SUNSHINE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 21;
							break;
						case 22:
							canvasView.bitmaps[i] = FilterType.SUNSHINE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 22;
							break;	
						case 23:
							canvasView.bitmaps[i] = FilterType.PRECIOUS.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 23;
							break;	
						case 24:
							canvasView.bitmaps[i] = FilterType.GALAXY.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 24;
							break;	
						case 25:
							canvasView.bitmaps[i] = FilterType.GEM.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 25;
							break;	
						case 26:
							canvasView.bitmaps[i] = FilterType.FASCINATING.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 26;
							break;	
						case 27:
							canvasView.bitmaps[i] = FilterType.DELIGHTFUL.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 27;
							break;	
						case 28:
							canvasView.bitmaps[i] = FilterType.CUTE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 28;
							break;	
						case 29:
							canvasView.bitmaps[i] = FilterType.ADORABLE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 29;
							break;	
						case 30:
							canvasView.bitmaps[i] = FilterType.DISCO.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 30;
							break;	
						case 31:
							canvasView.bitmaps[i] = FilterType.LENSFLARE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 31;
							break;	
						case 32:
							canvasView.bitmaps[i] = FilterType.SKYLIGHT.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 32;
							break;	
						case 33:
							canvasView.bitmaps[i] = FilterType.SPACIE.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 33;
							break;	
						case 34:
							canvasView.bitmaps[i] = FilterType.STARFIELD.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 34;
							break;	
						case 35:
							canvasView.bitmaps[i] = FilterType.VIBRANT.filter(canvasView.scaledBitmaps[i]);
							canvasView.values[i] = 35;
							break;	
						default:
							break;
						}
						canvasView.invalidate();
					} else {
						// count tallies the unselected photos. The toast appears once, only when
						// all of them are unselected: with 3 photos and none selected, count
						// reaches 3. With a photo count of 0 there is no toast.
						count++;
						if (count == layoutConfig.photoCount) {
							Toast.makeText(getApplicationContext(),
									"Please select the images to apply the effect.",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// Dismisses the progress dialog at the end of this click.
			if(applyingDialog.isShowing())
				applyingDialog.dismiss();
		}
		
		switch(v.getId()){
		// The effect thumbnails need nothing more here, because their work was done in the tag
		// block above.
		case R.id.effectimage10:
		case R.id.effectimage12:
		case R.id.effectimage13:
		case R.id.effectimage14:
		case R.id.effectimage15:
		case R.id.effectimage1: 
		case R.id.effectimage2: 
		case R.id.effectimage3: 
		case R.id.effectimage4:
		case R.id.effectimage5:
		case R.id.effectimage6:
		case R.id.effectimage7:
		case R.id.effectimage8:
		case R.id.effectimage9:
		case R.id.effectimage22:
		case R.id.effectimage23:
		case R.id.effectimage25:
		case R.id.effectimage26:
		case R.id.effectimage27:
		case R.id.effectimage28:
		case R.id.effectimage29:
		case R.id.effectimage30:break;
		// Closes the text submenu (stageFour) before opening the effect strip (stageOne), so only
		// one submenu is open at a time.
		case R.id.effects:
			setMenuState(stageFour);
			setMenuState(stageOne);
			break;
		case R.id.rolleffect:
			setMenuState(stageThree);
			break;
		// Closes the effect strip and opens the text submenu. The first time, it also prompts for
		// the title, and firstTextEdit then turns false so later opens skip that prompt.
		case R.id.texteffect:
			setMenuState(stageThree);
			if(firstTextEdit){
				showTextDialog();
				setMenuState(stageTwo);
				firstTextEdit = false;
			}else setMenuState(stageTwo);
			break;
		case R.id.rolltexteffect:
			setMenuState(stageFour);
			break;
		case R.id.textedit:
			// Any open font or size list is hidden before the text dialog appears.
			findViewById(R.id.rlfont).findViewById(R.id.font_list).setVisibility(View.INVISIBLE);
			findViewById(R.id.rlsize).findViewById(R.id.size_list).setVisibility(View.INVISIBLE);
			showTextDialog();
			break;
		case R.id.textcolor:
			findViewById(R.id.rlfont).findViewById(R.id.font_list).setVisibility(View.INVISIBLE);
			findViewById(R.id.rlsize).findViewById(R.id.size_list).setVisibility(View.INVISIBLE);
			(new yuku.ambilwarna.AmbilWarnaDialog(this, canvasView.paint.getColor(), new ColorPickListener())).show();
			break;
		case R.id.textfont:
			((ListView)findViewById(R.id.font_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, fontNames));
			findViewById(R.id.font_list).setVisibility(View.VISIBLE);
			findViewById(R.id.size_list).setVisibility(View.INVISIBLE);
			break;
		case R.id.textSize:
			((ListView)findViewById(R.id.size_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, fontSizes));
			findViewById(R.id.size_list).setVisibility(View.VISIBLE);
			findViewById(R.id.font_list).setVisibility(View.INVISIBLE);
			break;
		case R.id.done:
			// Dialogs are shown and dismissed on the UI thread that created them.
			loadingDialog.show();
			// Multiplies before dividing in integer arithmetic: 600 becomes 800, and 100 becomes
			// 133.
			outputWidth = getIntent().getIntExtra("cutomizedWidth", 0)*4/3;
			outputHeight = getIntent().getIntExtra("cutomizedHeight", 0)*4/3;
			// The output layout takes the current paint settings; if that constructor throws, it
			// is rebuilt from the static defaults instead.
			try{layoutConfig = new StoryLayout(outputWidth, outputHeight, dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(70), dpToPx(15), getIntent().getIntExtra("photos", 0), canvasView.paint.getTextSize(), canvasView.paint.getTypeface(), canvasView.paint.getColor());}
			catch(Exception e){
				layoutConfig = new StoryLayout(outputWidth, outputHeight, dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(70), dpToPx(15), getIntent().getIntExtra("photos", 0), textSize, fontTypeface, textColor);
			}
			try {
				splitView = new SplittedView(this, layoutConfig);
				// effectIds is set before applyEffects so that the split view reapplies each
				// photo's filter at the larger size. The title and paint are then copied so the
				// output matches the preview.
				splitView.effectIds = canvasView.values;
				splitView.applyEffects();
				splitView.title = canvasView.title;
				splitView.paint.setColor(canvasView.paint.getColor());
				splitView.paint.setTextSize(canvasView.paint.getTextSize());
				splitView.paint.setTypeface(canvasView.paint.getTypeface());
				new PreviewTask().execute();
				// PreviewTask works from splitView only, so dropping the editor views frees
				// memory; onDestroy then skips recycling the editor bitmaps.
				canvasView = null;
				scrollView = null;
				System.gc();
			} catch (Exception e) { Toast.makeText(getApplicationContext(), "Please Wait...ImageGenerating !!!", Toast.LENGTH_LONG).show();
				// On failure the loading dialog is dismissed after a 1000 ms delay, posted to this
				// thread's Handler.
				Handler handler=new Handler();
		        Runnable r= new Runnable() {
		            public void run() {
		                if (loadingDialog.isShowing()) {
	                        loadingDialog.dismiss();
	                    }
		            }
		        };
		        handler.postDelayed(r, 1000);
			}
			break;
		case R.id.hideButton:
			setMenuState(stageFour);
			break;
		}
	}

	/**
	 * Shows the loading dialog if it is not showing yet, saves the story off the
	 * UI thread, then dismisses the dialog. Exceptions from finishStory are only logged.
	 */
	private final class PreviewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				finishStory();
			}catch(Exception e){e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The "done" handler has usually shown the dialog already; this check keeps it from
			// being shown twice.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
		}
	};

	/**
	 * Runs on the PreviewTask worker thread. It lays out the split view at its computed size,
	 * renders it into a new ARGB_8888 bitmap, and saves that bitmap as a PNG. It then starts
	 * FinalScreenActivity and closes this screen; if rendering or saving fails, it only closes.
	 */
	void finishStory() {
		// The view is given its bounds before rendering, because it is drawn outside any window.
		splitView.layout(0, 0, splitView.calculateWidth(), splitView.calculateHeight());
		try
		{
			// ARGB_8888 takes 4 bytes per pixel: an 800 by 1200 story needs 3,840,000 bytes.
			Bitmap bitmap = Bitmap.createBitmap(splitView.calculateWidth(),	splitView.calculateHeight(), Bitmap.Config.ARGB_8888);
			Bitmap bitmap2 = splitView.renderToBitmap(bitmap);
			saveBitmap(bitmap2);
			// The rendered bitmap is recycled once saved, because only the PNG on disk is used
			// afterwards.
			if (bitmap2 != null)
				bitmap2.recycle();
		}
		catch(Exception e){ finish(); return; }
		finally{ System.gc(); }
		
		Intent intent = new Intent(getBaseContext(), FinalScreenActivity.class);
		// Joins six fields with the literal "break": text size, font name, color, output width,
		// output height and title. A null title is written as the text "null".
		intent.putExtra("config", splitView.layout.textSize + "break" + fontName + "break" + splitView.layout.textColor + "break" + outputWidth + "break" + outputHeight + "break" + splitView.title);
		intent.putExtra("photos", getIntent().getIntExtra("photos", 0));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees each photo's bitmaps. The first exception, such as a null entry, ends the loop
		// quietly and leaves the rest to the garbage collector.
		try {
			if (canvasView != null) {
				for (int i = 0; i < canvasView.layout.photoCount; i++) {
					canvasView.bitmaps[i].recycle();
					canvasView.scaledBitmaps[i].recycle();
					if (splitView != null && splitView.bitmaps != null)
						splitView.bitmaps[i].recycle();
				}
			}
		} catch (Exception e) {
		} finally {
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Writes the bitmap to CameraStory/CameraStories/MyStory<n>.png, where n is the "counter"
	 * preference and starts at 1. The counter is incremented and committed before the write, so a
	 * failed write still uses up that number. The method returns false, or throws if the write
	 * fails.
	 */
	private boolean saveBitmap(final Bitmap bitmap) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CameraStory/CameraStories/";
		File file1 = new File(root);
		if (!file1.exists())
			file1.mkdir();
		File file = new File(root, "MyStory" +prefs.getString("counter", "1")+".png");
		// The counter is stored as a string; "4" names the file MyStory4.png and stores "5" as the
		// next value.
		prefsEditor.putString("counter", String.valueOf(Integer.parseInt(prefs.getString("counter", "1"))+1));
		prefsEditor.commit();
		try {
			// If the file already exists it is deleted and created again, so an old story with the
			// same number is overwritten.
			if (!file.createNewFile()) {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect; the image is compressed
				// in memory and then written in one call.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				fOut.write(stream.toByteArray());
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked so the catch in finishStory closes the screen instead of starting
			// FinalScreenActivity.
			throw new RuntimeException(e);
		}
		return false;
	}
	
	/**
	 * Prefills the current title with the cursor at its end. OK stores the text and redraws the
	 * canvas, and Cancel keeps the old title.
	 */
	private void showTextDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Write Text");
	    final EditText input = new EditText(this);
	    if(canvasView.title != null)
	    	input.setText(canvasView.title);
	    builder.setView(input);
	    input.setSelection(input.getText().length());
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	            String value = input.getText().toString();
	            canvasView.title = value;
	            canvasView.invalidate();
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) { }
	    });
	    builder.show();
	}
	
	/**
	 * The states come in pairs: stageOne shows the effect strip and stageThree hides it. stageTwo
	 * shows the text submenu and hide button, and stageFour hides them along with both lists.
	 */
	private void setMenuState(int stage){
		switch(stage){
		case stageFour:
			findViewById(R.id.rlfont).findViewById(R.id.font_list).setVisibility(View.INVISIBLE);
			findViewById(R.id.rlsize).findViewById(R.id.size_list).setVisibility(View.INVISIBLE);
			findViewById(R.id.texteffect).setVisibility(View.VISIBLE);
			findViewById(R.id.rolltexteffect).setVisibility(View.INVISIBLE);
			findViewById(R.id.submenu).setVisibility(View.GONE);
			findViewById(R.id.hideButton).setVisibility(View.GONE);
			break;
		case stageThree:
			findViewById(R.id.rolleffect).setVisibility(View.INVISIBLE);
			findViewById(R.id.effects).setVisibility(View.VISIBLE);
			findViewById(R.id.scrollSubmenu).setVisibility(View.GONE);
			break;
		case stageTwo:
			findViewById(R.id.rolltexteffect).setVisibility(View.VISIBLE);
			findViewById(R.id.texteffect).setVisibility(View.INVISIBLE);
			findViewById(R.id.submenu).setVisibility(View.VISIBLE);
			findViewById(R.id.hideButton).setVisibility(View.VISIBLE);
			break;
		case stageOne:
			findViewById(R.id.rolleffect).setVisibility(View.VISIBLE);
			findViewById(R.id.effects).setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollSubmenu).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Built only when "done" is pressed; onDestroy checks it for null before recycling its
	 * bitmaps.
	 */
	SplittedView splitView;
	HorizontalScrollView scrollView;
	boolean[] appliedFlags = new boolean[6];
	boolean hasSelection;
	StoryLayout layoutConfig;
	/**
	 * Set to null after "done", and onDestroy relies on that check.
	 */
	MyView canvasView;
	boolean firstTextEdit = true;
	Vector<Integer> selectedIndexes = new Vector<Integer>();
	/**
	 * The thumbnails registered in setupViews; these are the same ids that fall through with no
	 * action in the onClick switch.
	 */
	int[] effectImageIds = { R.id.effectimage1, R.id.effectimage2, R.id.effectimage3, R.id.effectimage4, R.id.effectimage5, R.id.effectimage6, R.id.effectimage7, R.id.effectimage8, R.id.effectimage9, R.id.effectimage10
							,R.id.effectimage12, R.id.effectimage13, R.id.effectimage14, R.id.effectimage15,
							 R.id.effectimage22,R.id.effectimage23, R.id.effectimage25,R.id.effectimage26,R.id.effectimage27,R.id.effectimage28,R.id.effectimage29,R.id.effectimage30};
	private String fontName;
	private int outputWidth;
	private int outputHeight;
	/**
	 * Each name must exist in assets as name plus ".ttf", because createFromAsset loads it by that
	 * path.
	 */
	static String[] fontNames = { "Strassman Script", "EmmysHandwriting", "HANDM", "JandaCurlygirlChunky", "Janepix_Hand", "Arista", "LearningCurve", "Ninoshandwriting", "NymphsHandwriting" };
	static Typeface fontTypeface ;
	/**
	 * Static defaults set in onCreate; the output layout falls back on them if building it from
	 * the paint fails.
	 */
	static float textSize;
	String[] colorHexes = new String[]{ "#626603", "#ffffff", "#fcff00", "#300000", "#fec255", "#ffffff", "#620303", "#ffffff", "#390106", "#ffffff" };
	String[] colorNames = new String[]{ "red", "green", "white", "black", "yello", "voilet" };
	/**
	 * Sizes in dp as strings; SizeItemClickListener parses the chosen one and converts it to
	 * pixels.
	 */
	String[] fontSizes = { "32", "34", "36", "38", "40", "42", "44", "46", "48" };
}
