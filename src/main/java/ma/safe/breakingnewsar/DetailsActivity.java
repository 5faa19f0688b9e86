/*
 * Shows one news topic, chosen by the "idTopic" intent extra, with its image, HTML body, like
 * count and comments. onCreate finds the views, reads the stored user's text size and starts
 * TopicLoadingTask. That task fetches the topic off the main thread, then fills the views and sets
 * up banners and analytics. Remote Config is fetched in parallel, and canShowInterstitial checks
 * its "intershow" value to decide whether a full-screen ad is loaded. Share, WhatsApp and the body
 * renderer all need loadedTopic, which stays null until loading succeeds.
 */
package ma.safe.breakingnewsar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;

import ma.safe.breakingnewsar.adapters.CommentsAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.Tools;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mtools.AnalyticsApplication;
import ma.safe.breakingnewsar.mySql.dbUser;

public class DetailsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Context thisContext;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    private Button buttonToAddComment;
    private TextView textDetailsTitle;
    private ImageView textDetailsImage;
    private ImageView imageViewLikeBtn;

    private ProgressBar progressBar3;
    private LinearLayout detailscontentload;
    private RelativeLayout linearLayoutLikeTopic;
    private TextView textViewNbrLikes;

    private Topic loadedTopic;
    private String idTopic;
    private String categorie = "0";
    private String scroll = "0";
    private dbUser db;
    private User me;
    /**
     * Pixel size written into the HTML body's style, 18 unless the stored user supplies a size.
     */
    private int fontSize  = 18;
    private WebView WVDetailsContent;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private InterstitialAd interstitial;


    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        thisContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("التفاصيل");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        idTopic = intent.getStringExtra("idTopic");
        categorie = intent.getStringExtra("categorie");
        scroll = intent.getStringExtra("scroll");

        db = new dbUser(this);
        me = db.getMe();
        try{
            fontSize =  me.getTextSize();
        }catch(Exception e){
            // keep the default font size when no user is stored
        }
        textDetailsImage = (ImageView) findViewById(R.id.contentDetailsImage);
        WVDetailsContent = (WebView) findViewById(R.id.webViewContentDetailsTxt);
        textViewNbrLikes = (TextView) findViewById(R.id.textViewNbrLikes);
        buttonToAddComment = (Button) findViewById(R.id.buttonToAddComment);

        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        mRecyclerView = (RecyclerView) findViewById(R.id.commentsListRecyclerView);


        // Started only after every view it fills has been found above, so onPostExecute never sees
        // an unassigned view.
        new TopicLoadingTask().execute();

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        // An expiration of zero seconds makes each visit request fresh values instead of reusing
        // cached ones.
        mFirebaseRemoteConfig.fetch(0)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("###", "Fetch Succeeded");
                        // Once the config is successfully fetched it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                        Log.d("#####", mFirebaseRemoteConfig.getString("intershow"));

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // There has been an error fetching the config
                        Log.d("###", "Fetch failed");
                    }
                });




        // This runs right after the fetch starts, before its success callback activates anything,
        // so it sees the defaults or values activated on an earlier visit.
        if (this.canShowInterstitial()) {
            // Create the interstitial.
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id_interstitial));
            interstitial.loadAd(adRequest);

            // The ad is shown as soon as it finishes loading, with no user action in between; the
            // isLoaded check guards the show call.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }

    // Declaring an AsyncTask
    private class LikeTopicTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            int clikes = DAO.likeTopic(loadedTopic,thisContext);

            loadedTopic.setLikes(clikes);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            textViewNbrLikes.setText(""+loadedTopic.getLikes());
            imageViewLikeBtn.setImageResource(R.drawable.ic_dislike);
        }
    }

    private class TopicLoadingTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            progressBar3.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // On an exception loadedTopic keeps its previous value, so after a failed first
                // load it stays null.
                loadedTopic = DAO.getTopic(idTopic,thisContext);


            } catch (Exception e) {
                e.printStackTrace();
                Tools.loadError(thisContext,"المرجو الاتصال بالأنترنيت أو أن هذا الخبر تم حذفه");
            }
            // The result string is not used; onPostExecute detects failure by checking loadedTopic
            // for null instead.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // loading failed; the error screen has already been requested
            if (loadedTopic == null) {
                return;
            }

            //GET HEIGHT AND WIDTH OF SCREEN
            Display disp = getWindowManager().getDefaultDisplay();
            disp.getHeight();
            int width = disp.getWidth();

            //SET TOPIC DATA TO IT COMPONENTS
            Picasso.with(thisContext).load(loadedTopic.getImage()).resize(width, 0).into(textDetailsImage);

            // JavaScript is enabled before loadSizedText loads the body, so scripts inside the
            // topic text can run.
            WVDetailsContent.getSettings().setJavaScriptEnabled(true);
            loadSizedText();


            textViewNbrLikes.setText(""+loadedTopic.getLikes());


            // use a single-column vertical layout manager
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); // (int spanCount, int orientation)

            // With a span count of 1, the staggered grid behaves as a plain vertical list of
            // comments.
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new CommentsAdapter(loadedTopic.getComments(),thisContext);
            mRecyclerView.setAdapter(mAdapter);

            // The spinner is hidden only on success; after a failure it stays visible while the
            // error screen opens.
            progressBar3.setVisibility(View.GONE);

            // Add admob banner;

            MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id_top));
            AdView mAdView =  (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The two banners each get their own request and load independently.
            mAdView.loadAd(adRequest);


            MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id_under));
            AdView mAdView2 =  (AdView) findViewById(R.id.adView2);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest2);


            // LOGGING IN FIREBASE
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            // The property carries the requested id, for example "ID : 42", while the screen name
            // below uses the loaded topic's own id.
            mFirebaseAnalytics.setUserProperty("DetailsTopic","ID : "+idTopic);

            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker()
                    ;
            mTracker.setScreenName("DetailsActivity : " + loadedTopic.getId());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
    }

    public void buttonToAddCommentClick(View view) {
        Intent intent = new Intent(this,addCommentsActivity.class);
        // The id comes from this screen's own extra, so the button works before the topic is in.
        intent.putExtra("idTopic",""+idTopic);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void buttonRateClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar"));
        startActivity(browserIntent);
    }

    public void buttonShareClick(View view) {
        // Nothing to share until the topic has loaded.
        if (loadedTopic == null) return;
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, loadedTopic.getTitle());
        // The same text is used by the WhatsApp menu action, so both share paths send identical
        // messages.
        i.putExtra(android.content.Intent.EXTRA_TEXT, loadedTopic.getTitle()+" : التفاصيل على تطبيق أخبار المغرب العاجلة https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
        startActivity(Intent.createChooser(i, "مشاركة الخبر"));
    }

    /**
     * Wraps the topic text in a right-to-left Arabic page whose body font uses fontSize in pixels,
     * e.g. 18 gives font-size:18px. It reads loadedTopic, so it is only called after the null
     * check in onPostExecute.
     */
    private void loadSizedText(){
        WVDetailsContent.loadDataWithBaseURL("",
                "<html dir=\"rtl\" lang=\"ar\"><body style='font-size:"+fontSize+"px'>"
                        + loadedTopic.getTexte()
                        + "</body></html>", "text/html", "UTF-8","");

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        WVDetailsContent.getSettings().setBuiltInZoomControls(true);
        WVDetailsContent.getSettings().setDisplayZoomControls(false);
    }
    // Whatsapp Share
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_refresh && loadedTopic != null) {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, loadedTopic.getTitle()+" : التفاصيل على تطبيق أخبار المغرب العاجلة https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                // Without WhatsApp installed, startActivity throws, and the generic share chooser
                // is used instead; passing null is harmless because buttonShareClick ignores its
                // view.
                this.buttonShareClick(null);
            }
        }
        // Returns the superclass result even after the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the back key and this method's callers leave the screen with a fade instead of the
     * default transition.
     */
    private void goBack(){
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
    }


    public boolean canShowInterstitial() {
        // mFirebaseRemoteConfig must already be assigned, which onCreate does before the only
        // call.
        String str  = mFirebaseRemoteConfig.getString("intershow");
        Log.d("## intershow ", str );
        // Only the exact value "ok" enables the interstitial; any other value, including an empty
        // one, disables it.
        return str.equals("ok");
    }

}
