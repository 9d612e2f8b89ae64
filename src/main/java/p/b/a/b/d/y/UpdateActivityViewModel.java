/*
 * Fetches a small JSON document, reads its lastVersion string and compares it part by part with
 * CURRENT_VERSION, then posts the result in newVersion. The same system property that
 * DownloadController uses can point the request at another host.
 */
package p.b.a.b.d.y;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

/**
 * Update check of UpdateActivity.
 */
public final class UpdateActivityViewModel extends ViewModel {
    private static final String VERSION_URL = "https://updates.example/assets/version.json";
    // The version the screens show
    private static final String CURRENT_VERSION = "2.0";

    /** The newer version, "" when there is none, null when the check failed. */
    public final MutableLiveData<String> newVersion = new MutableLiveData<>();

    /** Blocking; runs on IO through UpdateCheckCoroutine. */
    public void checkUpdate(int updateCheckMode) {
        try {
            // smsactivate.update.url, when set, replaces scheme://host of the update host
            String base = System.getProperty("smsactivate.update.url");
            URL url = new URL(base == null ? VERSION_URL : VERSION_URL.replaceFirst("^[^:/]+://[^/]+", Matcher.quoteReplacement(base)));
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // A reply that is not an object, or one without lastVersion, throws and ends in
                // the null result below.
                String lastVersion = JsonParser.parseReader(reader).getAsJsonObject().get("lastVersion").getAsString();
                // Example: a lastVersion of 2.0.1 against 2.0 posts 2.0.1; an equal or older
                // version posts an empty string.
                newVersion.postValue(isNewer(lastVersion, CURRENT_VERSION) ? lastVersion : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // null, as distinct from the empty string, tells observers that the check itself
            // failed.
            newVersion.postValue(null);
        }
    }

    /**
     * Compares the dot-separated parts as numbers, with missing parts counting as 0: 2.10 beats
     * 2.9, and 2.0.0 equals 2.0. A part that is not a number throws NumberFormatException, which
     * checkUpdate turns into null.
     */
    private static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
