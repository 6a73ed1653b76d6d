/*
 * Receives the media scanner's completion callback for an image the app saved and only logs the
 * scanned path with the URI it was given; the activity passed in is kept in a field.
 */
package app.magnifier;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Told by the media scanner when a saved image has been scanned.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    public final Activity activity;

    public ScanCompletedListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner passes a null uri when the scan did not add the file to the media database,
        // so the log then shows "uri=null".
        Log.i("ExternalStorage", "Scanned " + path + ": -> uri=" + uri);
    }
}
