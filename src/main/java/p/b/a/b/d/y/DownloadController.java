/*
 * Queues one DownloadManager request for the given url, which a system property can redirect to
 * another host; the system then performs the download and shows the notifications. The file takes
 * the url's last path segment as its name in the app-specific external Downloads folder.
 */
package p.b.a.b.d.y;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.util.regex.Matcher;

/**
 * Downloads the APK at url with DownloadManager into the app's download folder; the finished
 * download's notification opens the package installer.
 */
public final class DownloadController {
    private final Context context;
    private final String url;

    public DownloadController(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void download() {
        // smsactivate.update.url, when set, replaces scheme://host of the update host
        String base = System.getProperty("smsactivate.update.url");
        Uri uri = Uri.parse(base == null ? url : url.replaceFirst("^[^:/]+://[^/]+", Matcher.quoteReplacement(base)));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
