/*
 * Serves as the story menu, with buttons to start a new story, continue a saved one, or open the
 * gallery. onResume rereads two preference files each time the screen returns, so button
 * visibility follows whatever the other screens have saved. The cached savedStory value then
 * decides whether starting a new story asks for confirmation. Both story buttons open
 * ThirdActivity and tell it which mode to use through the "identifier" extra.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SecondActivity extends Activity implements View.OnClickListener {
	private String savedStory = "";
	/**
	 * This is the same R.id.old view as oldStory, kept in a field so onResume can toggle it.
	 */
	ImageView oldStoryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		ImageView newStory = (ImageView) findViewById(R.id.newstory);
		newStory.setClickable(true);
		newStory.setOnClickListener(this);

		ImageView oldStory = (ImageView) findViewById(R.id.old);
		oldStory.setClickable(true);
		oldStory.setOnClickListener(this);

		findViewById(R.id.gallerybutton).setOnClickListener(this);
		oldStoryButton = (ImageView) findViewById(R.id.old);

	}

	/**
	 * Visibility is refreshed here rather than in onCreate, so returning from ThirdActivity shows
	 * the current saved state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("storypreference",
				MODE_PRIVATE);

		// take count
		SharedPreferences savePrefs = getSharedPreferences("savestorypreference",
				MODE_PRIVATE);
		// The counter is stored as a string. A stored value that is not numeric makes parseInt
		// throw NumberFormatException.
		String counterText = savePrefs.getString("counter", "1");
		int counter = Integer.parseInt(counterText);

		// With no saved counter the default "1" hides the gallery button, and any other number
		// such as 2 shows it.
		if (counter == 1) {
			findViewById(R.id.gallerybutton).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.gallerybutton).setVisibility(View.VISIBLE);
		}

		// An empty string means there is no unfinished story. The value is cached for onClick.
		savedStory = sp.getString("savedStories", "");
		if (savedStory.equals("")) {
			oldStoryButton.setVisibility(View.INVISIBLE);

		} else {
			oldStoryButton.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newstory:
			// A new story starts directly only when nothing is saved. Otherwise the user must
			// confirm that the unfinished story will not be continued.
			if (savedStory.equals("")) {
				Intent intent = new Intent(getBaseContext(),
						ThirdActivity.class);
				intent.putExtra("identifier", "newstory");
				startActivity(intent);

			} else {
				// setCancelable(false) leaves Yes or No as the only ways to leave the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"Your previous story was not completed. Are you sure to countinue.")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent(
												getBaseContext(),
												ThirdActivity.class);
										intent.putExtra("identifier",
												"newstory");
										startActivity(intent);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		// This button is shown only when savedStory is non-empty.
		case R.id.old:
			Intent intent1 = new Intent(getBaseContext(), ThirdActivity.class);
			intent1.putExtra("identifier", "oldstory");
			startActivity(intent1);
			break;
		case R.id.gallerybutton:
			Intent intent = new Intent(getBaseContext(),
					GallaryScreenActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
