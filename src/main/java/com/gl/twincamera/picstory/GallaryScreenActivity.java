package com.gl.twincamera.picstory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

public class GallaryScreenActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	String[] storyNames;
	private String storyDir;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("storypreference",
				MODE_PRIVATE);
		setContentView(R.layout.activity_gallary_screen);
		findViewById(R.id.adr);
		// The folder that listStories() scans, so a tapped item opens the story its thumbnail shows.
		storyDir = Environment.getExternalStorageDirectory()
				+ "/CameraStory/CameraStories/";
		// listStories() runs twice; the array from the first call is replaced at once, so only the
		// second listing reaches the grid.
		storyNames = new String[listStories().length];
		storyNames = listStories();

		GridView gallaryGrid = (GridView) findViewById(R.id.gallarygrid);

		gallaryGrid.setAdapter(new StoryGridAdapter());
		gallaryGrid.setOnItemClickListener(this);
		findViewById(R.id.backbutton)
				.setOnClickListener(GallaryScreenActivity.this);

	}

	/**
	 * Returns the file names in the stories folder; when that folder is absent or unreadable it
	 * returns one empty name, so the grid still shows a single cell.
	 */
	private static String[] listStories() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/CameraStory/CameraStories/";
		String[] dummy = new String[1];
		dummy[0] = "";
		File dir = new File(path);
		// File.list() returns null on an I/O error or without read access; that counts as absent.
		String[] names = dir.list();
		if (dir.isDirectory() && names != null) {
			return names;
		} else {
			return dummy;
		}
	}

	final class StoryGridAdapter extends BaseAdapter {

		@Override
		public final int getCount() {

			// One cell per name, including the single empty name from listStories() when the
			// folder is missing.
			return (storyNames.length);
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) GallaryScreenActivity.this
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			View gridView;

			if (convertView == null) {

				gridView = layoutInflater.inflate(R.layout.new_grid_view, null);

			} else {
				gridView = convertView;
			}

			// recycled cells are rebound to the current position as well
			ImageView imageView = (ImageView) gridView
					.findViewById(R.id.splitpicture);

			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/CameraStory/CameraStories/";

			File fileURL = new File(path + storyNames[position]);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled in; if the file
			// cannot be read they stay at -1 and scale stays 1.
			BitmapFactory.decodeFile(fileURL.getAbsolutePath(), o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 10;
			// Raise the sample size by one for each halving above the required size.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Example: a 400x300 image halves to 200x150, 100x75, 50x37, 25x18, then stops because
			// 9 < 10, giving scale 5.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// BitmapFactory rounds inSampleSize down to a power of two, so scale 5 decodes at 1/4
			// size.
			o2.inSampleSize = scale;
			Bitmap bmp = BitmapFactory.decodeFile(fileURL.getAbsolutePath(),
					o2);

			imageView.setImageBitmap(bmp);

			return gridView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbutton) {
			GallaryScreenActivity.this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(GallaryScreenActivity.this,
				ImageViewActivity.class);
		Log.i("nik", storyNames[position]);
		// The extra carries a plain file path; ImageViewActivity parses it back with Uri.parse.
		i.putExtra(
				"imgview",
				Uri.fromFile(new File(storyDir + "/" + storyNames[position]))
						.getPath());
		startActivity(i);

	}

}
