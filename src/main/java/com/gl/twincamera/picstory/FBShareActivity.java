/*
 * Shares one image with an optional caption to Facebook. onCreate reads the image path, an extra
 * caption and the app id from the launching intent and, when an app id is present, wires the share
 * button. A click restores a saved access token, authorizes with the publish permission if the
 * session is not valid, and then calls uploadImage. uploadImage re-encodes the image as JPEG,
 * posts it asynchronously and closes the screen, and FacebookRequestCallback reports the outcome
 * afterwards. StartApp ads are shown on creation, on each share click and on back press.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class FBShareActivity extends Activity
{
    private final String logTag;
    private EditText captionInput;
    private final String publishPermission;
    private Button shareButton;
    private ImageView imageView;
    private Facebook facebook;
    private final String tokenKey;
    private final String expiresKey;
    private String caption;
    /**
     * Static, so it is shared by every instance and replaced by each onCreate, including with
     * null.
     */
    private static String facebookAppId;
    private Uri imageUri;
    private String imagePath;
    private StartAppAd startAppAd;
    
    /**
     * Log tag, permission and preference key strings; the code below repeats the same values as
     * literals.
     */
    public FBShareActivity() {
        this.logTag = "FBShareActivity";
        this.publishPermission = "publish_stream";
        this.tokenKey = "fb_access_token";
        this.expiresKey = "fb_access_expires";
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fb_share);
        this.startAppAd = new StartAppAd(this);
        this.startAppAd.showAd();
        this.startAppAd.loadAd();
        this.shareButton = (Button)this.findViewById(R.id.share_btn);
        this.imageView = (ImageView)this.findViewById(R.id.share_image_view);
        this.captionInput = (EditText)this.findViewById(R.id.share_textBox);
        // The image path must be a URI string, since it is parsed and handed to both the ImageView
        // and the content resolver.
        this.imagePath = this.getIntent().getStringExtra("ImagePath");
        this.caption = this.getIntent().getStringExtra("Caption");
        this.imageUri = Uri.parse(this.imagePath);
        FBShareActivity.facebookAppId = this.getIntent().getStringExtra("FBAppId");
        // Without an app id no client is created and the button gets no listener, so only the
        // toast appears.
        if (FBShareActivity.facebookAppId != null) {
            this.facebook = new Facebook(FBShareActivity.facebookAppId);
            this.imageView.setImageURI(this.imageUri);
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                private SharedPreferences preferences;
                
                @Override
                public final void onClick(final View view) {
                    FBShareActivity.this.startAppAd.showAd();
                    FBShareActivity.this.startAppAd.loadAd();
                    // Activity-private preferences hold the token between runs; the listener keeps
                    // them in a field so the authorize callback below writes to the same file.
                    this.preferences = FBShareActivity.this.getPreferences(MODE_PRIVATE);
                    final String token = this.preferences.getString("fb_access_token", null);
                    // Zero is treated as no saved expiry, so the client's own expiry is left
                    // untouched.
                    final long expires = this.preferences.getLong("fb_access_expires", 0L);
                    if (token != null) {
                        FBShareActivity.this.facebook.setAccessToken(token);
                    }
                    if (expires != 0L) {
                        FBShareActivity.this.facebook.setAccessExpires(expires);
                    }
                    // Only an invalid session triggers the login dialog; otherwise the saved token
                    // is reused and the upload starts at once.
                    if (!FBShareActivity.this.facebook.isSessionValid()) {
                        FBShareActivity.this.facebook.authorize(FBShareActivity.this, new String[] { "publish_stream" }, new Facebook.DialogListener() {
                            @Override
                            public final void onComplete(final Bundle bundle) {
                                // Saving the new token and expiry lets the next click skip
                                // authorization while the session stays valid.
                                final SharedPreferences.Editor edit = preferences.edit();
                                edit.putString("fb_access_token", FBShareActivity.this.facebook.getAccessToken());
                                edit.putLong("fb_access_expires", FBShareActivity.this.facebook.getAccessExpires());
                                edit.commit();
                                FBShareActivity.this.uploadImage(FBShareActivity.this.imageUri);
                            }
                            
                            @Override
                            public final void onFacebookError(final FacebookError facebookError) {
                                facebookError.printStackTrace();
                            }
                            
                            @Override
                            public final void onError(final DialogError dialogError) {
                                dialogError.printStackTrace();
                            }
                            
                            // Cancelling, like the two error cases, uploads nothing and leaves the
                            // screen open.
                            @Override
                            public final void onCancel() {
                            }
                        });
                    }
                    else {
                        FBShareActivity.this.uploadImage(FBShareActivity.this.imageUri);
                    }
                }
            });
        }
        else {
            Toast.makeText(this, "Please set FB App id for Sharing on Facebook!", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    /**
     * Builds the caption from the typed text plus the intent's caption, e.g. "Nice" and "Tag" give
     * "Nice\nTag", then reads the image at the given URI through the content resolver and sends it
     * as JPEG bytes.
     */
    public final void uploadImage(final Uri uri) {
        final String text = this.captionInput.getText().toString();
        byte[] byteArray = null;
        String message;
        if (this.caption != null) {
            message = text + "\n" + this.caption;
        }
        else {
            message = text;
        }
        final ContentResolver contentResolver = this.getContentResolver();
        try {
            final InputStream input = contentResolver.openInputStream(uri);
            // A sample size of 1 decodes at full resolution, and the bitmap is then re-encoded at
            // JPEG quality 100.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // If decoding fails and returns null, the compress call throws and the generic catch
            // shows the failure toast.
            final Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byteArray = outputStream.toByteArray();
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unable to upload image", Toast.LENGTH_LONG).show();
            return;
        }
        catch (Exception ex2) {
            Toast.makeText(this, "Unable to upload image", Toast.LENGTH_LONG).show();
            return;
        }
        // Nothing is sent if reading the image failed; the screen stays open.
        final Bundle parameters = new Bundle();
        parameters.putString("access_token", this.facebook.getAccessToken());
        // With the null graph path passed below, the SDK sends this as a REST call named by the
        // method parameter.
        parameters.putString("method", "photos.upload");
        parameters.putString("caption", message);
        parameters.putByteArray("picture", byteArray);
        final AsyncFacebookRunner runner = new AsyncFacebookRunner(this.facebook);
        Toast.makeText(this, "Uploading image.", Toast.LENGTH_SHORT).show();
        // The request runs on a background thread and reports to FacebookRequestCallback; the
        // activity finishes right after queuing it, so the result arrives once the screen is gone.
        runner.request(null, parameters, "POST", new FacebookRequestCallback(), null);
        this.finish();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // The ad object is notified of the back press before the default handling closes the
        // activity.
        this.startAppAd.onBackPressed();
        super.onBackPressed();
    }
    
    /**
     * Receives the upload result on a background thread.
     */
    public final class FacebookRequestCallback implements AsyncFacebookRunner.RequestListener
    {
        /**
         * Any completed request counts as success, since the response text is not inspected; the
         * toast is posted to the UI thread with the application context, which outlives this
         * finished activity.
         */
        @Override
        public final void onComplete(final String response, final Object state) {
            try {
                FBShareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Toast.makeText(FBShareActivity.this.getApplicationContext(), "Successfully Posted on Facebook.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            catch (FacebookError facebookError) {
                Log.w("FBShareActivity", "Facebook Error: " + facebookError.getMessage());
            }
        }
        
        /**
         * This and the other failure callbacks only log under the activity's tag; the user sees no
         * message.
         */
        @Override
        public final void onIOException(final IOException ex, final Object state) {
            Log.d("FBShareActivity", "Response: IOException" + ex.getMessage());
        }
        
        @Override
        public final void onFileNotFoundException(final FileNotFoundException ex, final Object state) {
            Log.d("FBShareActivity", "Response: FileNotFoundException" + ex.getMessage());
        }
        
        @Override
        public final void onMalformedURLException(final MalformedURLException ex, final Object state) {
            Log.d("FBShareActivity", "Response: MalformedURLException" + ex.getMessage());
        }
        
        @Override
        public final void onFacebookError(final FacebookError facebookError, final Object state) {
            Log.d("FBShareActivity", "Response: FacebookError" + facebookError.getMessage());
        }
    }
}
