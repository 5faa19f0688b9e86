/*
 * Shows the error text passed in the "error" extra, records a screen view with the shared
 * analytics tracker, and sends the user back to the main list from its button.
 */
package ma.safe.breakingnewsar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ma.safe.breakingnewsar.mtools.AnalyticsApplication;

public class ErreurActivity extends AppCompatActivity {

    private String errorMessage;
    private TextView errorMsgTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erreur);

        errorMsgTextView = (TextView) findViewById(R.id.errorMsgTextView);

        errorMessage = getIntent().getStringExtra("error");
        // A missing extra yields null, which TextView shows as empty text.
        errorMsgTextView.setText(errorMessage);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("ErreurActiviry");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void errorBackClick(View view) {
        // Starts a new MainActivity on top of this screen instead of finishing it, so the error
        // screen stays on the back stack.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
    }
}
