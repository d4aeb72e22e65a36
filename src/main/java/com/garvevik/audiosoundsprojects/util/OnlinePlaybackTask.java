package com.garvevik.audiosoundsprojects.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garvevik.audiosoundsprojects.R;

/**
 * Checks off the main thread whether the device is online and, when it is not, tells the user
 * that the sound cannot be streamed.
 */
public class OnlinePlaybackTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public OnlinePlaybackTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onPostExecute(Boolean online) {
        if (!online) {
            Toast.makeText(context, R.string.stream_offline_message, Toast.LENGTH_LONG).show();
        }
    }
}
