/*
 * Displays the single image whose path arrives in the "imgview" string extra, which the gallery
 * grid sets when a thumbnail is tapped.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		findViewById(R.id.adlayout);
		// Appending "" logs a missing extra as "null".
		Log.i("nik", getIntent().getStringExtra("imgview") + "");
		ImageView imgView = (ImageView) findViewById(R.id.img_img_view);
		imgView.setImageURI(Uri.parse(getIntent().getStringExtra("imgview")));
	}
}
