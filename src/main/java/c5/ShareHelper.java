package c5;

import android.content.Context;

import com.garvevik.audiosoundsprojects.R;

/**
 * The text shared after a title: the share message and the app's link.
 */
public class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public String getShareText() {
        return context.getString(R.string.image_share_url) + " \n\n" + context.getString(R.string.download_app_message) + context.getPackageName();
    }
}
