package ma.safe.breakingnewsar;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ma.safe.breakingnewsar.data.mgcm;

/**
 * Registers the device token with the server and keeps it in the preferences.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null when no token is ready yet.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the token to the server and saves it.
     *
     * @param refreshedToken The new token.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        // The token is sent to the server first and then stored under "fcm". commit writes
        // synchronously.
        mgcm.addFCM(refreshedToken);
        // saving the token
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        editor.putString("fcm", refreshedToken);
        editor.commit();
    }
}
