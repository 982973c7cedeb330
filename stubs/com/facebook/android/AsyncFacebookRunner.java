/*
 * Stand-in for the Facebook SDK's request runner, whose photo server can't be had here. It runs
 * each request on a background thread and answers from what it was handed: a request with an
 * access token and picture bytes succeeds and is logged; any other fails with a FacebookError.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
                        final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                final byte[] picture = parameters.getByteArray("picture");
                // Unlike the SDK, which posts to the server, this stub only checks for a token and
                // picture.
                if (parameters.getString("access_token") == null || picture == null) {
                    listener.onFacebookError(new FacebookError("access token or picture missing"), state);
                    return;
                }
                Log.i("AsyncFacebookRunner", httpMethod + " " + parameters.getString("method")
                        + " caption=" + parameters.getString("caption") + " picture=" + picture.length + " bytes");
                listener.onComplete("{\"id\":\"" + System.currentTimeMillis() + "\"}", state);
            }
        }.start();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
