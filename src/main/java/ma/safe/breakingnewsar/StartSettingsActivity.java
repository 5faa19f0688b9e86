/*
 * Records the user's notification choice from two buttons: ok stores true under "notifs" and ko
 * stores false, then each opens TabsActivity with a fade. Writing the key, whatever its value, is
 * what makes SplashActivity skip this screen on later launches.
 */
package ma.safe.breakingnewsar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class StartSettingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor=preferences.edit();
    }

    public void ok(View v){
        editor.putBoolean("notifs",true);
        // commit writes synchronously, so the key exists before TabsActivity starts. This activity
        // is not finished.
        editor.commit();
        Intent intent = new Intent(this, TabsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
    public void ko(View v){
        editor.putBoolean("notifs",false);
        editor.commit();
        Intent intent = new Intent(this, TabsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
