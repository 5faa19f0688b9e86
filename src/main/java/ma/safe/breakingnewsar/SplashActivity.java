/*
 * Picks the first screen by which preference keys exist. Without "intro" it opens MyIntro; without
 * "notifs" it opens StartSettingsActivity; otherwise it opens TabsActivity. Each branch finishes
 * the splash, so Back cannot return to it.
 */
package ma.safe.breakingnewsar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import ma.safe.breakingnewsar.mySql.dbUser;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Open the local database once at startup
        new dbUser(SplashActivity.this);

        if (!preferences.contains("intro")) {
            Intent i = new Intent(SplashActivity.this,
                    MyIntro.class);
            startActivity(i);
            finish();
        }else{

            // Only the key's presence is tested, so a stored false still counts as answered and
            // skips the settings screen.
            if(!preferences.contains("notifs")){
                Intent i = new Intent(SplashActivity.this,
                        StartSettingsActivity.class);
                startActivity(i);
                finish();
            }else{
                Intent i = new Intent(SplashActivity.this,
                        TabsActivity.class);
                startActivity(i);
                finish();
            }



        }
    }
}
