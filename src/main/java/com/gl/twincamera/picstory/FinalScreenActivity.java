package com.gl.twincamera.picstory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.prineren.utility.SplittedView;
import com.prineren.utility.StoryLayout;

import java.io.File;

/**
 * Shows the finished story from the config that FourthActivity hands on, and starts the Facebook
 * share of the image that it saved.
 */
public class FinalScreenActivity extends Activity implements View.OnClickListener {
	private SplittedView storyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_screen);
		// text size, font name, text colour, output width, output height and title, as
		// FourthActivity.finishStory joins them
		String[] config = getIntent().getStringExtra("config").split("break", 6);
		// The split limit of 6 keeps a title containing "break" whole in config[5]; with fewer
		// parts, the indexing throws. Margins are 20 dp, the text area 70 dp and spacing 15 dp,
		// and the font is read from assets as config[1] plus ".ttf".
		StoryLayout layout = new StoryLayout(Integer.parseInt(config[3]), Integer.parseInt(config[4]), dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(70), dpToPx(15), getIntent().getIntExtra("photos", 0), Float.parseFloat(config[0]), Typeface.createFromAsset(getAssets(), config[1] + ".ttf"), Integer.parseInt(config[2]));
		// The title is set after construction, and applyEffects runs only once it is in place.
		storyView = new SplittedView(this, layout);
		storyView.title = config[5];
		storyView.applyEffects();
		((ViewGroup) findViewById(R.id.story_holder)).addView(storyView);
		findViewById(R.id.fb_share).setOnClickListener(this);
	}

	/**
	 * The cast truncates; for example, 20 dp at density 1.5 gives 30, and 0.7 dp at density 1
	 * gives 0.
	 */
	final int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		// FourthActivity raised "counter" after saving MyStory<counter>.png, so the story is one less.
		int story = Integer.parseInt(getSharedPreferences("savestorypreference", MODE_PRIVATE).getString("counter", "1")) - 1;
		// With no counter saved, the default "1" points at MyStory0.png.
		File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CameraStory/CameraStories/", "MyStory" + story + ".png");
		Intent intent = new Intent(this, FBShareActivity.class);
		// The share screen receives the path as a file Uri string, not as a File.
		intent.putExtra("ImagePath", Uri.fromFile(image).toString());
		intent.putExtra("Caption", storyView.title);
		intent.putExtra("FBAppId", getString(R.string.fb_app_id));
		startActivity(intent);
	}
}
