/*
 * Collects up to five photos for a story and then hands off to FourthActivity. Each photo is
 * either captured from a camera preview on a SurfaceView or picked from the gallery, and each
 * accepted one appears as a thumbnail in one of five slots. A capture runs from pictureCallback
 * into PictureSaveTask, which decodes, scales, rotates, crops and saves the picture as a PNG on
 * external storage. A gallery pick runs from onActivityResult through ImageLoadTask, loadFromUri
 * and savePhotoToSd. The camera is opened by surfaceCreated, released in onPause and reopened in
 * onResume. Both task types and the click handler share currentBitmap, photoCount, story and the
 * "storypreference" editor, and every accepted photo rewrites the "Story"+storyNumber entry that
 * restoreStory parses.
 */
package com.gl.twincamera.picstory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.prineren.utility.SplitSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {


    /**
     * Null whenever released; releaseCamera resets it, and openCamera replaces it after releasing
     * any previous instance.
     */
    Camera camera = null;

    SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * Degrees passed to setDisplayOrientation for the open camera, or 90 before Gingerbread.
     * processPicture uses it to choose the scale sizes and the rotation of each capture.
     */
    private int displayRotation;
    /**
     * Written by processPicture for each capture: cropHeight is the bitmap height minus an eighth
     * at top and bottom, and cropWidth is half of cropHeight.
     */
    public static int cropWidth;
    public static int cropHeight;
    /**
     * Three quarters of the latest photo's cropped or requested size, passed to FourthActivity
     * with the photo count.
     */
    int customWidth;
    int customHeight;

    /**
     * False until the first save in this activity instance, which creates CameraStory and deletes
     * its plain files; later saves skip that step.
     */
    private boolean storageDirChecked;


    /**
     * The latest decoded picture, written by the background tasks and read by the OK handler. It
     * is null after a failed processing or save, which keeps OK hidden.
     */
    private Bitmap currentBitmap;
    private Camera.Parameters cameraParams;
    ImageView flashIcon;

    ImageView retakeButton;
    ImageView okButton;
    ImageView captureButton;
    ImageView switchCameraButton;

    /**
     * Set by onActivityResult and read by ImageLoadTask on its background thread.
     */
    private Uri imageUri;

    /**
     * Set in onPause so onResume knows the camera was released and must be reopened.
     */
    boolean paused;
    /**
     * True once an opened camera reported a flash mode; only then is flashIcon hidden and shown
     * around a capture.
     */
    boolean hasAutoFlash;
    boolean hasMultipleCameras;


    ProgressDialog captureDialog;
    ProgressDialog clipDialog;
    private ProgressDialog loadingDialog;

    /**
     * Number of accepted photos, which is also the index of the next thumbnail slot; advanceStory
     * keeps it equal to the story level.
     */
    int photoCount = 0;
    boolean frontCamera;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Suffix of the "Story" preference key and the first part of each saved file name; read from
     * the "storyNumber" preference with default 0.
     */
    int storyNumber;
    SplitSettings story;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_third);
        // First-run check: if "icon_created" is still false, the help screen is started on top,
        // while this activity still completes its setup.
        SharedPreferences prf = getSharedPreferences("one_time", Context.MODE_WORLD_READABLE);
        if (!prf.getBoolean("icon_created", false)) {
            startActivity(new Intent(ThirdActivity.this, HelpScreenActivity.class));
        }
        Intent in = getIntent();
        // "newstory" starts a fresh story and "oldstory" restores one; any other value leaves
        // story unset.
        String mode = in.getStringExtra("identifier");
        prefs = getSharedPreferences("storypreference", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A fresh SplitSettings at position storyNumber; the position and number are written back
        // so the preferences describe the new story.
        if (mode.equals("newstory")) {
            storyNumber = prefs.getInt("storyNumber", 0);
            story = new SplitSettings();
            story.setPosition(storyNumber);
            prefsEditor.putString("savedStories", story.getPosition() + "");
            prefsEditor.putInt("storyNumber", storyNumber);
            prefsEditor.commit();
        } else if (mode.equals("oldstory")) {
            // Restoring needs external storage mounted read-write; a read-only mount counts as not
            // mounted.
            if (isSdCardMounted()) {
                try {
                    restoreStory();
                } catch (Exception e) {
                    // Any failure in restoreStory, such as a missing photo file, wipes every key
                    // in "storypreference" and closes the activity.
                    prefsEditor.clear();
                    prefsEditor.commit();
                    finish();
                }
            } else {
                // Both buttons only close the activity, since nothing can be restored without
                // storage.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ThirdActivity.this);
                builder.setTitle("SD card not mounted !!!");
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                builder.show();
            }
            // A restored story that already holds five or more photos goes straight to
            // FourthActivity.
            if (photoCount >= 5) {
                Intent cs = new Intent(getBaseContext(), FourthActivity.class);
                cs.putExtra("photos", photoCount);
                cs.putExtra("cutomizedHeight", customHeight);
                cs.putExtra("cutomizedWidth", customWidth);
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                }
                startActivity(cs);
                finish();
            }
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading Camera..");
        loadingDialog.setCancelable(false);


        surfaceView = (SurfaceView) findViewById(R.id.surface);
        SurfaceHolder holder = surfaceView.getHolder();
        // Registering the callback makes surfaceCreated open the camera once the surface exists.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

        retakeButton = (ImageView) findViewById(R.id.retake);
        okButton = (ImageView) findViewById(R.id.ok);
        captureButton = (ImageView) findViewById(R.id.clickpic);

        switchCameraButton = (ImageView) findViewById(R.id.choosecamera);


        findViewById(R.id.onflash).setOnClickListener(this);
        findViewById(R.id.offflash).setOnClickListener(this);
        // flashIcon starts as the auto-flash view; toggleFlash later points it at whichever of the
        // three flash views is visible.
        try {
            flashIcon = (ImageView) findViewById(R.id.autoflash);
            flashIcon.setOnClickListener(this);
        } catch (Exception e) {
        }

        okButton.setClickable(true);
        retakeButton.setClickable(true);
        switchCameraButton.setClickable(true);
        captureButton.setClickable(true);
        okButton.setOnClickListener(this);
        // A tap on the preview asks the camera to autofocus.
        findViewById(R.id.surface).setOnClickListener(this);
        captureButton.setOnClickListener(this);

        try {
            switchCameraButton.setOnClickListener(this);
        } catch (Exception e) {
        }

        retakeButton.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
        findViewById(R.id.countinue).setOnClickListener(this);
        findViewById(R.id.selectGallary).setOnClickListener(this);
    }


    //===================Check Availability of SD Card=============
    private static boolean isSdCardMounted() {
        // Returns true only for MEDIA_MOUNTED; every other state, read-only included, returns
        // false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return false;
        } else {
            // Something else is wrong. It may be one of many other states
            return false;
        }
    }

    //==================Restore Story=================
    private void restoreStory() throws Exception {
        // The entry is "level size name background state" separated by spaces, as the OK and
        // gallery paths write it. For example "3 3 s bg st" restores a story of size 3 and reloads
        // three photos.
        String data = prefs.getString("Story0", "");
        String fields[] = data.split(" ");
        int photos = 0;
        try {
            // fields[1] is both the size passed in and the number of photo files to reload.
            story = new SplitSettings(fields[2], Integer.parseInt(fields[1]),
                    Integer.parseInt(fields[0]), fields[4], fields[3]);
            photos = Integer.parseInt(fields[1]);
        } catch (Exception e) {
            storyNumber = prefs.getInt("storyNumber", 0);
            story = new SplitSettings();
            story.setPosition(storyNumber);
            prefsEditor.putString("savedStories", story.getPosition() + "");
            prefsEditor.putInt("storyNumber", storyNumber);
            prefsEditor.commit();
        }
        // Reloads files "Story0" + i + ".png" for i from 0 up to the count, so a count of 2 reads
        // Story00.png and Story01.png into slots one and two. A missing file decodes to null and
        // the size read throws back to onCreate.
        while (photos > 0) {

            final ImageView iv = getPhotoView(photoCount);
            iv.setVisibility(View.VISIBLE);
            int i = photoCount;
            String filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/CameraStory/TempSplitPhotos/";
            File myFile = new File(filepath, "Story" + 0 + i + ".png");
            Bitmap bit = BitmapFactory.decodeFile(myFile.getAbsolutePath());
            // The custom size comes from the last reloaded file: a 720x1440 PNG gives 540x1080.
            customHeight = ((bit.getHeight() * 3) / 4);
            customWidth = ((bit.getWidth() * 3) / 4);
            // Thumbnails are a tenth of the screen width scaled by 94 and of the height by 114. On
            // a 1080x1920 screen that is 10800/94 = 114 by 19200/114 = 168 pixels.
            iv.setImageBitmap(Bitmap.createScaledBitmap(bit, getWindowManager()
                            .getDefaultDisplay().getWidth() * 10 / 94,
                    getWindowManager().getDefaultDisplay().getHeight() * 10 / 114,
                    false));
            photoCount++;
            photos--;
        }
        // Shows the empty slot where the next photo will go.
        final ImageView iv = getPhotoView(photoCount);
        iv.setVisibility(View.VISIBLE);
    }

    //===================Clear Story Dir=============
    private static boolean clearStoryDir() {
        // Deletes only plain files directly under CameraStory, so TempSplitPhotos and its PNGs
        // stay. It returns true whatever each delete returns, and savePhotoToSd calls it only
        // after creating the folder.
        boolean success = true;
        String filepath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/CameraStory/";
        File dirPath = new File(filepath);
        String[] names = dirPath.list();
        for (String name : names) {
            File temp = new File(filepath + name);
            if (!temp.isDirectory()) {
                temp.delete();
            }
        }
        return success;
    }

    //===================Click Event Handling=============
    public void onClick(View view) {
        Intent cs;
        switch (view.getId()) {

            // Autofocus is requested without a callback; an exception, for example with no open
            // camera, is ignored.
            case R.id.surface:
                try {
                    camera.autoFocus(null);
                } catch (Exception e) {

                }
                break;
            // Continue closes this activity without saving anything further.
            case R.id.countinue:
                this.finish();
                break;
            case R.id.finish:
                // Finishing needs at least two accepted photos; below that the tap does nothing.
                if (photoCount >= 2) {
                    cs = new Intent(this.getBaseContext(), FourthActivity.class);
                    cs.putExtra("photos", photoCount);
                    cs.putExtra("cutomizedHeight", customHeight);
                    cs.putExtra("cutomizedWidth", customWidth);
                    startActivity(cs);
                    finish();
                }
                break;
            // frontCamera is flipped and findCameraId picks the first camera with that facing.
            // Before Gingerbread camera 0 is always reopened.
            case R.id.choosecamera:
                releaseCamera();
                frontCamera = !frontCamera;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    openCamera(findCameraId(), surfaceHolder);
                } else {
                    openCamera(0, surfaceHolder);
                }
                break;
            case R.id.clickpic:
                // Finish, continue, switch, flash and capture are hidden while the picture is
                // processed, so no second capture or switch can start; PictureSaveTask shows OK
                // and retake when done.
                findViewById(R.id.finish).setVisibility(View.INVISIBLE);
                findViewById(R.id.countinue).setVisibility(View.INVISIBLE);
                if (hasMultipleCameras) {
                    switchCameraButton.setVisibility(View.INVISIBLE);
                }
                try {
                    if (hasAutoFlash) {
                        flashIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                }
                captureButton.setVisibility(View.INVISIBLE);
                try {
                    // A failed capture reopens the selected camera and shows the capture and
                    // switch controls again.
                    camera.takePicture(null, null, pictureCallback);
                } catch (Exception e) {
                    openCamera(findCameraId(), surfaceHolder);
                    captureButton.setVisibility(View.VISIBLE);
                    if (hasMultipleCameras) {
                        switchCameraButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.autoflash:
                toggleFlash();
                break;
            case R.id.onflash:
                toggleFlash();
                break;
            case R.id.offflash:
                toggleFlash();
                break;
            case R.id.ok:
                // Accepts the processed picture: its thumbnail fills the current slot and
                // advanceStory moves to the next. OK is only visible when currentBitmap is not
                // null.
                getPhotoView(photoCount).setImageBitmap(
                        Bitmap.createScaledBitmap(currentBitmap, getWindowManager()
                                        .getDefaultDisplay().getWidth() * 10 / 94,
                                getWindowManager().getDefaultDisplay().getHeight() * 10 / 114,
                                false));
                advanceStory();
                getPhotoView(photoCount).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.picture)).setImageBitmap(null);
                // The fifth photo ends capture. Otherwise the preview is restarted, because it
                // stops after takePicture.
                if (photoCount >= 5) {
                    cs = new Intent(this.getBaseContext(), FourthActivity.class);
                    cs.putExtra("photos", photoCount);
                    cs.putExtra("cutomizedHeight", customHeight);
                    cs.putExtra("cutomizedWidth", customWidth);
                    startActivity(cs);
                    finish();
                } else {
                    camera.startPreview();
                }
                if (photoCount >= 2) {
                    findViewById(R.id.finish).setVisibility(View.VISIBLE);
                }
                if (photoCount > 0) {
                    findViewById(R.id.countinue).setVisibility(View.VISIBLE);
                }
                if (hasMultipleCameras) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                try {
                    if (hasAutoFlash) {
                        flashIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
                captureButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                retakeButton.setVisibility(View.INVISIBLE);
                // Saved in the order restoreStory parses: level, size, name, background, state.
                prefsEditor.putString("Story" + storyNumber, story.getLevel()
                        + " " + story.getSize() + " " + story.getName() + " "
                        + story.getBackground() + " " + story.getState());
                prefsEditor.commit();
                break;
            case R.id.retake:
                ((ImageView) findViewById(R.id.picture)).setImageBitmap(null);
                if (photoCount >= 2) {
                    findViewById(R.id.finish).setVisibility(View.VISIBLE);
                }
                if (photoCount > 0) {
                    findViewById(R.id.countinue).setVisibility(View.VISIBLE);
                }
                if (hasMultipleCameras) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                try {
                    if (hasAutoFlash) {
                        flashIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
                captureButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                retakeButton.setVisibility(View.INVISIBLE);
                camera.startPreview();
                break;
            case R.id.selectGallary:
                // Request code 0; the chosen image arrives in onActivityResult.
                Intent getImageFromGallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getImageFromGallery, 0);

        }
    }

    //===================After picture selection from Gallery===========
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("check", "onactivityresult in custom Adapter" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives null data, so getData throws and no load task starts; the result
        // code is not checked.
        try {
            imageUri = data.getData();
            new ImageLoadTask().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the image subsampled, turns it upright, then scales and centre-crops it to exactly
     * reqWidth by reqHeight. loadPicture asks for screen height times 3/8 by 6/8, a 1:2 shape.
     */
    private Bitmap loadFromUri(Uri photoUri, int reqWidth, int reqHeight) {

        Log.i("after", "decode");
        // Three quarters of the requested size: on a 1920-high screen the request is 720x1440 and
        // the custom size 540x1080.
        customHeight = ((reqHeight * 3) / 4);
        customWidth = ((reqWidth * 3) / 4);
        int rotation = (int) getImageRotation(this, photoUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds, giving outWidth without allocating pixels.
        options.inJustDecodeBounds = true;

        try {
            InputStream bounds = getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
        } catch (IOException e) {

            e.printStackTrace();

        }
        // Each halving that stays at or above reqWidth adds one to the sample size. For 4000 wide
        // and reqWidth 720: 2000 gives 2, 1000 gives 3, and 500 stops, so the sample size is 3.
        int inSampleSize = 1;

        int needSampleSize = options.outWidth;
        while (needSampleSize / 2 >= reqWidth) {
            inSampleSize++;
            needSampleSize /= 2;

        }

        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
        sampledOptions.inSampleSize = inSampleSize;
        try {
            InputStream pixels = getContentResolver().openInputStream(photoUri);
            currentBitmap = BitmapFactory.decodeStream(pixels, null, sampledOptions);
            pixels.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // The photo is turned upright first, so the aspect ratio is that of the shape shown.
        currentBitmap = rotateBitmap(currentBitmap, rotation);
        // Aspect ratios as width over height decide whether the excess is cut from the sides or
        // from top and bottom.
        float reqAR = ((float) reqWidth) / ((float) reqHeight);
        float currAR = ((float) currentBitmap.getWidth())
                / ((float) currentBitmap.getHeight());
        Log.i("AfterGallary ", " reqAR " + reqAR + " currAR " + currAR);
        Log.i("AfterGallary ", " reqw " + reqWidth + " reqH " + reqHeight);
        Log.i("rotation", "rot " + rotation);

        int x = 0;
        int y = 0;

        if (inSampleSize > 1) {
            // Wider than requested: scale to the requested height, then cut the centre. For
            // 1333x1000 and 720x1440, the new width is 1.333*1440 = 1920 and the offset
            // (1920-720)/2 = 600.
            if (currAR == reqAR) {
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, reqWidth,
                        reqHeight, false);
            } else if (currAR > reqAR) {

                int newWidth = (int) (currAR * reqHeight);
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        newWidth, reqHeight, false);
                int offset = (currentBitmap.getWidth() - reqWidth) / 2;
                x = offset;
                currentBitmap = Bitmap.createBitmap(currentBitmap, x, y,
                        reqWidth, reqHeight, null, false);

            } else if (currAR < reqAR) {
                // Taller than requested: scale to the requested width, then cut the vertical
                // centre by the same offset rule.
                int newHeight = (int) (reqWidth / currAR);
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        reqWidth, newHeight, false);
                int offset = (currentBitmap.getHeight() - reqHeight) / 2;
                y = offset;
                currentBitmap = Bitmap.createBitmap(currentBitmap, x, y,
                        reqWidth, reqHeight, null, false);
            }
        } else {
            // Without subsampling the image is scaled straight to the requested size, so a
            // differing aspect ratio stretches it.
            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, reqWidth,
                    reqHeight, false);
        }
        Log.i("AfterGallary ", " Width" + currentBitmap.getWidth() + " Height"
                + currentBitmap.getHeight());
        return currentBitmap;
    }

    /**
     * Returns degrees clockwise. Content URIs read the MediaStore orientation column, file URIs
     * read the EXIF tag, and any other scheme gives 0.
     */
    private static float getImageRotation(Context context, Uri selectedImage) {
        int orientation = 0;

        final String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        if (selectedImage.getScheme().equals("content")) {
            Cursor cur = context.getContentResolver().query(selectedImage,
                    orientationColumn, null, null, null);
            if (cur.moveToFirst()) {
                orientation = cur.getInt(0);
            }
            cur.close();
        } else if (selectedImage.getScheme().equals("file")) {
            try {
                ExifInterface ei = new ExifInterface(selectedImage.getPath());
                int orient = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are mapped; flipped or transposed EXIF values
                // count as 0.
                switch (orient) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;

                    default:
                        orientation = 0;
                }
            } catch (IOException e) {
                Log.e("Image", "Error checking exif", e);
            }
        }
        return orientation;
    }

    //========Flash Logic========================
    private void toggleFlash() {
        // Cycles auto, on, off, auto, showing the icon for the new mode and pointing flashIcon at
        // it. Any other current mode leaves the icons alone and reapplies the parameters
        // unchanged. A missing camera or an unsupported mode throws and shows the toast.
        try {

            String flashMode = cameraParams.getFlashMode();
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                findViewById(R.id.autoflash).setVisibility(View.GONE);
                flashIcon = (ImageView) findViewById(R.id.onflash);
                flashIcon.setVisibility(View.VISIBLE);

            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                findViewById(R.id.onflash).setVisibility(View.GONE);
                flashIcon = (ImageView) findViewById(R.id.offflash);
                flashIcon.setVisibility(View.VISIBLE);
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                findViewById(R.id.offflash).setVisibility(View.GONE);
                flashIcon = (ImageView) findViewById(R.id.autoflash);
                flashIcon.setVisibility(View.VISIBLE);

            }
            camera.setParameters(cameraParams);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Sorry Your Device Don't Support Flash Change !!!",
                    Toast.LENGTH_LONG).show();
        }
    }

    //=========================Save Photo===============
    private void savePhotoToSd() {
        try {
            // Only the first save creates CameraStory and clears its plain files.
            if (!storageDirChecked) {
                String filepath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/CameraStory/";
                File f = new File(filepath);
                if (!(f.exists() && f.isDirectory())) {
                    boolean success = f.mkdir();
                    Log.i("dirchk", success + "");
                }
                clearStoryDir();
                storageDirChecked = true;
            }

            // TempSplitPhotos is made with mkdir, which needs CameraStory to exist, which the
            // block above ensures.
            String filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/CameraStory/TempSplitPhotos/";
            File dirPath = new File(filepath);
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }
            // The name joins storyNumber and the level before advancing, so story 0 at level 2
            // writes Story02.png, the name restoreStory reads for slot three.
            File myFile = new File(filepath, "Story" + storyNumber
                    + story.getLevel() + ".png");
            // createNewFile returns false when the file exists; deleting and recreating replaces
            // an earlier photo for the same slot.
            boolean success = myFile.createNewFile();

            if (!success) {
                myFile.delete();
                myFile.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(myFile);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // The whole PNG is built in memory first and then written to the file in one call.
                currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                fOut.write(bos.toByteArray());
                fOut.flush();
            } finally {
                fOut.close();
            }

        } catch (Exception e) {
            // Saving runs in a background task, so the toast is shown from the UI thread. The
            // unsaved picture is dropped, so it can't be accepted as a photo of the story.
            currentBitmap = null;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "SD Card Not Found",
                            Toast.LENGTH_LONG).show();
                }
            });

        }

    }

    //================Get PhotoView==================
    private ImageView getPhotoView(int photoCount) {
        // Maps slots 0 to 4 onto imageView1 to imageView5; any other count, above 4 or negative,
        // maps to imageView5.
        ImageView iv = null;
        switch (photoCount) {
            case 0:
                iv = (ImageView) findViewById(R.id.imageView1);
                break;
            case 1:
                iv = (ImageView) findViewById(R.id.imageView2);
                break;
            case 2:
                iv = (ImageView) findViewById(R.id.imageView3);
                break;
            case 3:
                iv = (ImageView) findViewById(R.id.imageView4);
                break;
            case 4:
                iv = (ImageView) findViewById(R.id.imageView5);
                break;
            default:
                iv = (ImageView) findViewById(R.id.imageView5);
                break;
        }
        return iv;
    }

    /**
     * The level goes up by one and photoCount takes its value, then size goes up by one. If story
     * is null the exception is swallowed and photoCount stays the same.
     */
    private void advanceStory() {
        try {
            story.setLevel(story.getLevel() + 1);
            photoCount = story.getLevel();
            story.setSize(story.getSize() + 1);
        } catch (Exception e) {
        }
    }

    /**
     * Registered as the JPEG callback of takePicture, so it receives compressed bytes and hands
     * them to a background task.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {
            new PictureSaveTask(data).execute();

        }
    };

    /**
     * Nothing is done on size changes; the camera is set up once in surfaceCreated.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int findCameraId() {
        int c = 0;
        try {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                if (frontCamera) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        return i;

                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
        }
        return c;
    }


    /**
     * The holder is kept because onResume and the switch button reopen the camera on it later.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        int cameraId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraId = findCameraId();

        } else {
            cameraId = 0;
        }
        surfaceHolder = holder;
        openCamera(cameraId, holder);
    }

    /**
     * Combines the sensor mounting angle with the screen rotation. A back camera at 90 degrees in
     * portrait (0) gives (90-0+360)%360 = 90. A front camera at 270 gives 270 and then
     * (360-270)%360 = 90 to undo the mirrored preview. Any exception returns 0 without setting the
     * orientation.
     */
    private static int computeDisplayOrientation(Activity activity,
                                                 int cameraId, android.hardware.Camera camera) {
        int degrees;
        int result;
        try {
            android.hardware.Camera.CameraInfo info = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();

            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                System.out.println("Value of screen orientation needed......"
                        + info.orientation + "  Degrees : " + degrees);
                result = (info.orientation - degrees + 360) % 360;

            }
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }


    /**
     * Decodes the JPEG subsampled against the screen width, then scales it. For 3264 wide and a
     * 1080-wide screen, 1632 passes and 816 stops, so the sample size is 2.
     */
    private Bitmap decodeCapture(byte bytes[]) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int reqWidth = getWindowManager().getDefaultDisplay().getWidth();
        Log.i("req param", getWindowManager().getDefaultDisplay().getWidth()
                + "    "
                + getWindowManager().getDefaultDisplay().getHeight());
        int needSampleSize = options.outWidth;
        int inSampleSize = 1;
        while (needSampleSize / 2 >= reqWidth) {
            inSampleSize++;
            needSampleSize /= 2;
        }

        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
        sampledOptions.inSampleSize = inSampleSize;
        currentBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                sampledOptions);
        reqWidth = getWindowManager().getDefaultDisplay().getWidth();
        int reqHeight = getWindowManager().getDefaultDisplay().getHeight();

        float reqAR = ((float) getWindowManager().getDefaultDisplay()
                .getWidth())
                / ((float) getWindowManager().getDefaultDisplay().getHeight());

        float currAR = ((float) currentBitmap.getWidth())
                / ((float) currentBitmap.getHeight());
        Log.i("AfterGallary ", " reqAR " + reqAR + " currAR " + currAR);
        Log.i("rotation", "rot " + displayRotation);
        // A subsampled picture is scaled to cover the screen while keeping its aspect ratio, with
        // nothing cut. 1632x1224 on a 1080x1920 screen becomes 2560x1920, and processPicture
        // rescales it afterwards.
        if (inSampleSize > 1) {
            if (currAR == reqAR) {

                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        reqWidth, reqHeight, false);
            } else if (currAR > reqAR) {

                int newWidth = (int) (currAR * reqHeight);
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        newWidth, reqHeight, false);
            } else if (currAR < reqAR) {
                int newHeight = (int) (reqWidth / currAR);
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        reqWidth, newHeight, false);
            }
        } else {
            try {
                // An unsampled picture is scaled straight to the screen size; if that throws, the
                // activity is restarted with the same intent.
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap,
                        reqWidth, reqHeight, false);
            } catch (Exception e) {
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
        return currentBitmap;
    }

    /**
     * Zero degrees or a null bitmap come back unchanged. Rotating about the centre with
     * createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swap width and
     * height.
     */
    private static Bitmap rotateBitmap(Bitmap mBitmap, int degree) {
        if (degree == 0 || mBitmap == null) {
            return mBitmap;
        }
        Matrix mat = new Matrix();
        // Setup matrix object
        mat.setRotate(degree, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        // Perform rotation
        try {
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight(), mat, true);
        } catch (OutOfMemoryError exception) {
            throw exception;
        }
        return mBitmap;
    }

    private static Bitmap mirrorBitmap(Bitmap mBitmap) {
        try {
            Matrix mat = new Matrix();
            // A scale of -1 on x flips the picture left to right; on failure the input bitmap is
            // returned.
            mat.preScale(-1, 1);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight(), mat, true);
        } catch (Exception e) {
            Log.i("rotate", e.toString());
        }
        return mBitmap;
    }

    @Override
    public void onBackPressed() {
        // With no accepted photo, every key in "storypreference" is cleared, storyNumber included,
        // so the empty story leaves no entry.
        if (photoCount == 0) {
            prefsEditor.clear();
            prefsEditor.commit();
        }
        try {
            // A null currentBitmap throws here and is ignored.
            currentBitmap.recycle();
            currentBitmap = null;
        } catch (Exception e) {
        }
        finish();
        super.onBackPressed();
    }

    protected void onDestroy() {
        releaseCamera();
        // The same cleanup as a back press, so an empty story leaves no saved entry however the
        // activity ends.
        if (photoCount == 0) {
            prefsEditor.clear();
            prefsEditor.commit();
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // The camera is released on every pause; paused makes onResume reopen it.
        releaseCamera();
    }

    //======================open Camera===========
    private boolean openCamera(int i, SurfaceHolder holder) {
        try {
            releaseCamera();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(i);
            } else {
                camera = Camera.open();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                displayRotation = computeDisplayOrientation(this, i, camera);
            } else {
                camera.setDisplayOrientation(90);
                displayRotation = 90;

            }
            cameraParams = camera.getParameters();
            try {
                String flashMode = cameraParams.getFlashMode();
                // A null flash mode means the camera has no flash, so the flash icon is hidden.
                if (flashMode != null) {
                    hasAutoFlash = true;
                    cameraParams
                            .setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashIcon.setVisibility(View.VISIBLE);
                } else {
                    flashIcon.setVisibility(View.GONE);
                }

            } catch (Exception e) {
            }

            // hasMultipleCameras is only ever set true here; the switch button is hidden before
            // Gingerbread or when there is exactly one camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    && Camera.getNumberOfCameras() != 1) {
                hasMultipleCameras = true;
            } else {
                switchCameraButton.setVisibility(View.GONE);
            }
            camera.setParameters(cameraParams);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            return camera != null;
        } catch (Exception exp) {
            Log.e(getString(R.string.app_name), "failed to open Camera");
            exp.printStackTrace();
        }
        return false;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void releaseCamera() {
        // The preview is stopped before release, and the field is nulled so repeated calls do
        // nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    protected void onResume() {
        // Finish is hidden below two photos and continue below two; the click handlers show
        // continue again once one photo is accepted.
        if (photoCount < 2) {
            findViewById(R.id.finish).setVisibility(View.INVISIBLE);
        }
        if (photoCount <= 1) {
            findViewById(R.id.countinue).setVisibility(View.INVISIBLE);
        }
        // onPause released the camera, so it is reopened here. surfaceCreated handles the first
        // open.
        if (paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                openCamera(findCameraId(), surfaceHolder);
            } else {
                openCamera(0, surfaceHolder);
            }
            paused = false;
        }
        super.onResume();
        // Both dialogs are rebuilt on every resume. PictureSaveTask shows and dismisses
        // captureDialog, and ImageLoadTask dismisses clipDialog if it is showing.
        captureDialog = new ProgressDialog(this);
        captureDialog.setMessage("Capturing...");
        captureDialog.setCancelable(false);

        clipDialog = new ProgressDialog(this);
        clipDialog.setMessage("Clipping Image..");
        clipDialog.setCancelable(false);
    }

    //==========================Pciture Save Task===============
    private final class PictureSaveTask extends AsyncTask<Void, Void, Void> {
        byte jpegData[];

        public PictureSaveTask(byte bytes[]) {
            jpegData = bytes;
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            if (!captureDialog.isShowing()) {
                captureDialog.show();
            }
        }

        protected final Void doInBackground(Void... params) {
            return processPicture();
        }

        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            captureDialog.dismiss();

            // OK appears only when processing left a picture to accept; retake always appears.
            if (currentBitmap != null) {
                okButton.setVisibility(View.VISIBLE);
            }
            retakeButton.setVisibility(View.VISIBLE);
        }

        /**
         * Decodes the capture, scales it to the screen, rotates it by displayRotation, cuts a band
         * from it, mirrors front-camera shots, and saves the result.
         */
        private Void processPicture() {
            try {
                currentBitmap = decodeCapture(jpegData);
                // For 90 or 270 degrees the scale uses height by width, so after rotation the
                // picture matches the portrait screen: 1920x1080 rotated becomes 1080x1920.
                if (displayRotation == 90 || displayRotation == 270) {
                    currentBitmap = rotateBitmap(
                            Bitmap.createScaledBitmap(
                                    currentBitmap,
                                    (getWindowManager().getDefaultDisplay()
                                            .getHeight()),
                                    (getWindowManager().getDefaultDisplay()
                                            .getWidth()), false),
                            displayRotation);
                } else {
                    currentBitmap = rotateBitmap(
                            Bitmap.createScaledBitmap(
                                    currentBitmap,
                                    (getWindowManager().getDefaultDisplay()
                                            .getWidth()),
                                    (getWindowManager().getDefaultDisplay()
                                            .getHeight()), false),
                            displayRotation);
                }

                // Cuts an eighth from top and bottom and keeps a 1:2 strip from the left edge. A
                // 1920-high picture gives y = 240, cropHeight 1440, cropWidth 720 and a custom
                // size of 540x1080. A picture narrower than cropWidth makes createBitmap throw,
                // which nulls currentBitmap.
                int x = 0;
                int y = currentBitmap.getHeight() / 8;
                cropHeight = currentBitmap.getHeight()
                        - (currentBitmap.getHeight() / 8) * 2;
                customHeight = ((cropHeight * 3) / 4);
                cropWidth = cropHeight / 2;
                customWidth = ((cropWidth * 3) / 4);
                currentBitmap = Bitmap.createBitmap(currentBitmap, x, y,
                        cropWidth, cropHeight);

                // A 180-degree turn followed by a left-right mirror amounts to flipping
                // front-camera shots top to bottom.
                if (frontCamera) {
                    currentBitmap = rotateBitmap(currentBitmap, 180);
                    currentBitmap = mirrorBitmap(currentBitmap);
                }
                // The alert is built here in the background task and shown from the UI thread.
                if (isSdCardMounted()) {
                    savePhotoToSd();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            ThirdActivity.this);
                    builder.setTitle("SD card not mounted !!!");
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            builder.show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure nulls currentBitmap so onPostExecute shows only retake.
                e.printStackTrace();
                currentBitmap = null;
            }
            return null;
        }
    }

    //====================Picture Load Task================
    private final class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        protected final void onPreExecute() {
            super.onPreExecute();
        }

        protected final Void doInBackground(Void... params) {
            return loadPicture();
        }

        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // A failed load leaves currentBitmap null, so this throws, the toast appears and
                // the story does not advance.
                getPhotoView(photoCount).setImageBitmap(
                        Bitmap.createScaledBitmap(currentBitmap, getWindowManager()
                                        .getDefaultDisplay().getWidth() * 10 / 94,
                                getWindowManager().getDefaultDisplay().getHeight() * 10 / 114,
                                false));
                advanceStory();
            } catch (Exception error) {
                Toast.makeText(getApplicationContext(),
                        "Image not loaded successfully...try again !!!", Toast.LENGTH_LONG).show();
            }
            // Reaching five photos through the gallery goes straight to FourthActivity.
            if (photoCount == 5) {
                Intent cs = new Intent(ThirdActivity.this.getBaseContext(),
                        FourthActivity.class);
                cs.putExtra("photos", photoCount);
                cs.putExtra("cutomizedHeight", customHeight);
                cs.putExtra("cutomizedWidth", customWidth);
                startActivity(cs);
                finish();
            }
            getPhotoView(photoCount).setVisibility(View.VISIBLE);
            if (clipDialog.isShowing()) {
                clipDialog.dismiss();
            }
            // Saved in the same order as the OK handler, so restoreStory can parse either.
            prefsEditor.putString("Story" + storyNumber, story.getLevel()
                    + " " + story.getSize() + " " + story.getName() + " "
                    + story.getBackground() + " " + story.getState());
            prefsEditor.commit();
            if (photoCount >= 2) {
                findViewById(R.id.finish).setVisibility(View.VISIBLE);
            }
            if (photoCount > 0) {
                findViewById(R.id.countinue).setVisibility(View.VISIBLE);
            }
        }

        /**
         * The previous bitmap is recycled before decoding the pick at screen height times 3/8 by
         * 6/8, for example 720x1440 on a 1920-high screen, and the result is saved like a capture.
         */
        private Void loadPicture() {
            try {
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                }
                currentBitmap = loadFromUri(imageUri, (getWindowManager()
                        .getDefaultDisplay().getHeight() * 3 / 8),
                        (getWindowManager().getDefaultDisplay().getHeight() * 6 / 8));

                savePhotoToSd();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
