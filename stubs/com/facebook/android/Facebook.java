/*
 * Stand-in for the Facebook SDK's client, whose sign-in service can't be had here. It keeps the
 * access token and its expiry; authorize is a plain sign-in stand-in that grants a session for
 * an hour at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    private static final long SESSION_MILLIS = 60 * 60 * 1000L;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** A token that has not expired; an expiry of 0 never runs out. */
    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + UUID.randomUUID();
        accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        listener.onComplete(new Bundle());
    }

    /**
     * Empty here; the SDK's version completes a pending sign-in.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
