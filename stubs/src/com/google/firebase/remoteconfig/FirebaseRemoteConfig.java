// Stand-in for Firebase Remote Config: values come from the defaults XML only; every fetch fails (no config server).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private final Context context;
    private final Map<String, String> defaults = new HashMap<String, String>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new object with empty defaults, unlike the real SDK's single shared
     * instance, so getString sees only defaults set through that same object.
     */
    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    // Reads <defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>.
    public void setDefaults(int resourceId) {
        defaults.clear();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML", e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IOException("Remote config fetch failed: no config server"));
    }

    public boolean activateFetched() {
        return false;
    }

    // Nothing is ever fetched, so the active value is the default; "" when the key has none.
    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
