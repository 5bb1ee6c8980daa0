/*
 * Fetches this installation's push token at construction, logs it with the given phone at debug
 * level, and passes it to the listener before the constructor returns.
 */
package com.lanbetro.location360.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Takes this installation's push token, logs it with the user's phone and hands it to the
 * listener. The token is kept for getToken().
 */
public class LogToken {

    private static final String TAG = "LogToken";
    private final String token;

    public interface AddTokenListener {
        void onTokenAdded(String token);
    }

    public LogToken(Context context, AddTokenListener listener, String phone) {
        // The token can be null if none has been issued yet; it is logged, passed on and stored as
        // it is.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "phone = " + phone + " token = " + token);
        listener.onTokenAdded(token);
    }

    public String getToken() {
        return token;
    }
}
