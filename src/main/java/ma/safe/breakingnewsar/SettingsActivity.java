/*
 * Shows two switches bound to the default SharedPreferences keys "notifs" and "photos", and reads
 * both with a default of true. onCreate loads the saved values into the switches before it
 * attaches listeners, and each toggle then writes its key at once through one shared editor. The
 * toolbar's home arrow leaves the screen with a fade.
 */
package ma.safe.breakingnewsar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * Created once in onCreate and reused by both switch listeners, each of which commits right
     * after its single put.
     */
    SharedPreferences.Editor editor;
    private Switch switchCompat;
    private Switch switchCompatPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        toolbar.setTitle("الاعدادات");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        switchCompat = (Switch) findViewById(R.id.mSwitchCompat);
        switchCompatPhotos = (Switch) findViewById(R.id.mSwitchCompatPhotos);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        Boolean isNotif = preferences.getBoolean("notifs", true);
        Boolean isPhotos = preferences.getBoolean("photos", true);

        // The switches are set before the listeners are attached, so restoring the saved values
        // does not write them back.
        switchCompat.setChecked(isNotif);
        switchCompatPhotos.setChecked(isPhotos);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("notifs", isChecked);
                // commit writes synchronously on the UI thread and returns a success flag, which
                // is not checked here.
                editor.commit();
            }
        });

        switchCompatPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("photos", isChecked);
                editor.commit();
            }
        });

    }

    /**
     * Only the toolbar home arrow is handled, by going back with a fade; every item still returns
     * true as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        return true;
    }
}
