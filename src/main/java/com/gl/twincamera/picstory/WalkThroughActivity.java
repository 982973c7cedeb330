/*
 * Plays a first-run walkthrough of swipeable full-screen images in a PageScrollView and finishes
 * when the pager reports its end page. It writes the same "one_time" flag that HelpScreenActivity
 * writes. Five page views are added, three with pictures and two blank. The pager's page index
 * stops at 3, so the walkthrough closes as the user swipes onto the first blank page.
 */
package com.gl.twincamera.picstory;

import android.annotation.SuppressLint;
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

public class WalkThroughActivity extends Activity {
	private LinearLayout container;
	private PageScrollView pager;
	/**
	 * This is the same preferences file HelpScreenActivity writes, so either screen sets the same
	 * "icon_created" flag.
	 */
	private final String preferenceName = "one_time";

	/**
	 * The only newer-API call, setOverScrollMode, is guarded by the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walkthrough);
		// record the first launch of the app

		SharedPreferences pref = getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("icon_created", true);
		editor.commit();
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		pager = new PageScrollView(this, width);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		pager.setHorizontalScrollBarEnabled(false);
		pager.setVerticalScrollBarEnabled(false);
		pager.setOnEndListener(new PageScrollView.OnEndListener() {
			@Override
			public final void onEnd() {
				Log.i("check", "onend");
				finish();

			}
		});
		container = (LinearLayout) findViewById(R.id.layer);
		container.addView(pager);

		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ImageView image = new ImageView(this);
		LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.w1);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);
		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.w2);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);

		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.w3);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);

		// This page has no drawable. It sits at page index 3, the pager's last index, so swiping
		// onto it fires onEnd and finishes the activity.
		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.FIT_XY);
		linear.addView(image);
		// This fifth view is also blank and has no FIT_XY. Swipes never scroll to it because the
		// pager's page index cannot pass 3.
		image = new ImageView(this);
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		linear.addView(image);

		// The single LinearLayout is the HorizontalScrollView's only direct child, holding all
		// pages side by side.
		pager.addView(linear);
	}

}
