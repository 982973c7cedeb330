/*
 * Stand-in for the Facebook SDK's error, which can't be had here: an unchecked error with a
 * message.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
