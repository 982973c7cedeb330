/*
 * Shows three full-screen help images as swipeable pages inside a PageScrollView and closes itself
 * when the pager reports its end page. Each image is exactly one screen wide, which matches the
 * page width handed to the pager, so every swipe lands on an image boundary. Creating the screen
 * also records a flag in the "one_time" preferences file, the same file and key that
 * WalkThroughActivity writes.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class HelpScreenActivity extends Activity {

	private LinearLayout container;
	private PageScrollView pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		// record the first launch of the app
		String PREFERENCE_NAME = "one_time";
		// The flag is written on every creation, and commit() saves it synchronously before the
		// views are built.
		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("icon_created", true);
		editor.commit();
		// The screen width serves both as the pager's page step and as each image's width, so page
		// n starts at n * width.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		pager = new PageScrollView(this, width);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		pager.setHorizontalScrollBarEnabled(false);
		pager.setVerticalScrollBarEnabled(false);
		// The pager counts four pages, with indices 0 to 3, while only three images are added
		// here. A swipe left from the third image moves the index to 3, which fires onEnd and
		// closes the screen.
		pager.setOnEndListener(new PageScrollView.OnEndListener() {
			@Override
			public final void onEnd() {
				Log.i("check", "onend");
				HelpScreenActivity.this.finish();

			}
		});

		container = (LinearLayout) findViewById(R.id.layer);

		container.addView(pager);
		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ImageView image = new ImageView(this);
		// FIT_XY below stretches each drawable to fill this full-width box.
		LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.help);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);
		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.help1);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);

		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.help2);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);

		// A HorizontalScrollView takes a single direct child, so all the pages go inside one
		// horizontal LinearLayout.
		pager.addView(linear);

	}
}
