/*
 * Starts the StartApp SDK and its splash, slider and interstitial ads, opens a walkthrough on
 * first launch, and routes four buttons through onClick. The buttons start SecondActivity, open
 * the developer's store page, open this app's store listing for rating, and share a text
 * invitation when a network is available.
 */
package com.gl.twincamera.picstory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class FirstActivity extends Activity implements View.OnClickListener
{
    private SharedPreferences prefs;
    /**
     * Read from the "walk" key of the "add" preferences file; false until the walkthrough has been
     * started once.
     */
    private boolean walkedThrough;
    private StartAppAd startAppAd = null;
    private SharedPreferences.Editor prefsEditor;
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        StartAppSDK.init(this, this.getString(R.string.dev_id), this.getString(R.string.app_id), false);
        StartAppAd.showSplash(this, bundle);
        this.setContentView(R.layout.activity_first);
        StartAppAd.showSlider(this);
        this.startAppAd = new StartAppAd(this);
        this.startAppAd.showAd();
        this.startAppAd.loadAd();
        this.prefs = this.getSharedPreferences("add", MODE_PRIVATE);
        this.walkedThrough = this.prefs.getBoolean("walk", false);
        // On first run the walkthrough opens above this activity and the flag is committed at
        // once, so later launches skip it; this screen still finishes setting up its buttons
        // beneath.
        if (!this.walkedThrough) {
            this.startActivity(new Intent(this, WalkThroughActivity.class));
            this.prefsEditor = this.prefs.edit();
            this.prefsEditor.putBoolean("walk", true);
            this.prefsEditor.commit();
        }
        else {
            // Later launches call showAd and loadAd a second time, after the calls made just
            // above.
            this.startAppAd.showAd();
            this.startAppAd.loadAd();
        }
        this.findViewById(R.id.tap_to_start).setOnClickListener(this);
        this.findViewById(R.id.more_apps).setOnClickListener(this);
        this.findViewById(R.id.rate_app).setOnClickListener(this);
        this.findViewById(R.id.share_app).setOnClickListener(this);
    }
    
    @Override
    public void onClick(final View view) {
        // Each of the four buttons registered in onCreate maps to one case; other ids do nothing.
        switch (view.getId()) {
            case R.id.tap_to_start: {
                this.startActivity(new Intent(this, SecondActivity.class));
                this.startAppAd.showAd();
                this.startAppAd.loadAd();
                break;
            }
            case R.id.more_apps: {
                // Opens the developer's store page with a generic VIEW intent for whatever app
                // handles the link.
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer")));
                break;
            }
            case R.id.rate_app: {
                try {
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // is caught and a toast explains it.
                    this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No app found to open the store.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.share_app: {
                // Sharing needs a connection; the break inside the branch skips the offline toast.
                if (isNetworkAvailable(this)) {
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    // The message carries the app name from resources and a store link built from
                    // the package name.
                    final String shareText = "Hey,\n I found this awesome photography app " + this.getString(R.string.app_name) + " on Google Play, "
                            + "It has awesome features and is a very useful app. You can download it for free from:"
                            + "\n https://play.google.com/store/apps/details?id=" + this.getPackageName()
                            + "\n Check it out & Enjoy!";
                    intent.putExtra("android.intent.extra.SUBJECT", "Awesome Application");
                    intent.putExtra("android.intent.extra.TEXT", shareText);
                    // The chooser shows the app picker every time instead of reusing a default.
                    this.startActivity(Intent.createChooser(intent, "Choose"));
                    break;
                }
                Toast.makeText(this, "Please connect to Internet for further Action....", Toast.LENGTH_LONG).show();
                break;
            }
        }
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
        super.onBackPressed();
    }
    
    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null active network, or any exception while querying, yields false.
     */
    private static boolean isNetworkAvailable(final Context context) {
        try {
            // The string is the value of Context.CONNECTIVITY_SERVICE.
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isAvailable() || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
