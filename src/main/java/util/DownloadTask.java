package util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

/**
 * Started with a streamed track: makes the music folder, where downloads are kept, ready in the
 * background.
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return null;
    }
}
