/*
 * Shows one news topic in full. onCreate counts openings in preferences, starts a remote config
 * fetch, may load an interstitial, reads the topic id and the stored user profile, then starts
 * TopicLoadingTask. That task fetches the topic off the main thread and either fills the views or
 * shows the error layout. Layout click handlers and menu items all act on loadedTopic, which only
 * that task assigns. fontSize lives both in this field and in the stored user, and loadSizedText
 * re-renders the WebView with it.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;

import ma.safe.breakingnewsar.adapters.CommentsAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.sourcesParser;
import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mySql.dbUser;

import xyz.hanks.library.SmallBang;

public class Readnews_Activity extends AppCompatActivity  {

    private ImageView ImageViewNewsPhoto;
    private TextView TextViewNewsTitle, agoDetailsNews;
    public TextView sourcename, sourceurl;
    private WebView WVDetailsContent;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Typeface typeFace;
    /**
     * Topic id taken from the "idTopic" intent extra and handed to DAO.getTopic on the background
     * thread.
     */
    private String idTopic;
    private Context thisContext;
    /**
     * Pixel size written into the HTML body style by loadSizedText; 18 unless the stored user
     * gives another value.
     */
    private int fontSize = 18;
    /**
     * Stays null until TopicLoadingTask.doInBackground assigns it, and stays null if that fetch
     * throws.
     */
    private Topic loadedTopic;
    /**
     * goBack compares this with "ok"; any other value, including a missing extra turned into "ko",
     * takes the normal back path.
     */
    private String fromNotif = "ko";
    /**
     * newsGood is written on the background thread and read in onPostExecute; ilikeit limits
     * like() to counting the first successful like while this screen lives.
     */
    private Boolean newsGood = true, ilikeit = false;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBarDetailNews;
    private LinearLayout newsDetailsFull;
    private RelativeLayout error_no_internet_lay;
    private View source_info;
    public ImageView sourceicon;
    private ImageButton sharezone_like, sharezone_save, sharezone_share
            , sharezone_messenger, sharezone_whatsapp;
    public ImageButton sourceactive;
    private User me;
    private dbUser db;
    private TextView warning_comment;
    private InterstitialAd interstitial;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Number of times this screen has been opened, read from the "reads" preference and
     * incremented once per onCreate; canShowInterstitial compares it with 2.
     */
    private int reads = 0;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readnews_);

        thisContext = this;
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/sky.ttf");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // The count is stored only while it stays below 10, so the stored value stops at 9 and the
        // in-memory value never goes past 10. Example: a stored 2 becomes 3 here and is written
        // back.
        reads = preferences.getInt("reads", 0);
        reads++;
        if (reads < 10) {
            editor.putInt("reads", reads);
            editor.commit();
        }


        // Remote config values are fetched and activated but only logged; whether the interstitial
        // shows depends on reads alone.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // The XML defaults answer getString until a fetched set is activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // An expiration of 0 asks for fresh values on every opening instead of reusing cached
        // ones.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("###", "Fetch Succeeded");
                        // Fetched values take effect only after this activation; the log line
                        // after it prints the now-active "intershow" value.
                        mFirebaseRemoteConfig.activateFetched();
                        Log.d("#####", mFirebaseRemoteConfig.getString("intershow"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("###", "Fetch failed");
                    }
                });


        // The ad is requested only from the third opening on, e.g. with a stored count of 2 that
        // becomes 3 here.
        if (canShowInterstitial()) {
            AdRequest iadRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(Readnews_Activity.this);
            interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id_interstitial));
            interstitial.loadAd(iadRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it finishes loading, over whatever this screen is
                    // displaying at that moment.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
        }

        newsDetailsFull = (LinearLayout) findViewById(R.id.newsDetailsFull);
        error_no_internet_lay = (RelativeLayout) findViewById(R.id.error_no_internet_lay);
        progressBarDetailNews = (ProgressBar) findViewById(R.id.progressBarDetailNews);
        Intent intent = getIntent();
        idTopic = intent.getStringExtra("idTopic");
        // Set to "ok" when the screen is opened from a notification; goBack uses it to pick where
        // to go.
        fromNotif = intent.getStringExtra("fromNotif");
        if (fromNotif == null) fromNotif = "ko";

        db = new dbUser(this);
        // Opened from a notification before any home screen ran, no profile is stored yet: the
        // default one is stored, which the font size items and the comment popup write to.
        me = db.getOrAddMe();
        // If reading the stored size throws, the default of 18 is kept.
        try {
            fontSize = me.getTextSize();
        } catch (Exception e) {
            fontSize = 18;
        }
        // The task is started before the share buttons are looked up below, but onPostExecute runs
        // on the main thread after onCreate returns, so those fields are set by the time it uses
        // sharezone_like and sharezone_save.
        new TopicLoadingTask().execute();


        sharezone_like = (ImageButton) findViewById(R.id.sharezone_like);
        sharezone_save = (ImageButton) findViewById(R.id.sharezone_save);
        sharezone_share = (ImageButton) findViewById(R.id.sharezone_share);

        sharezone_messenger = (ImageButton) findViewById(R.id.sharezone_messenger);
        sharezone_whatsapp = (ImageButton) findViewById(R.id.sharezone_whatsapp);
    }


    public void addCommentClicked(View v) {
        ShowDialog();
    }

    public void SZLike(View view) {
        // Plays a burst animation on the heart; both array entries use the same colour, so the
        // burst is single-coloured.
        SmallBang mSmallBang = SmallBang.attach2Window(this);
        mSmallBang.bang(sharezone_like);
        int[] cs = {Color.parseColor("#EB212E"),
                Color.parseColor("#EB212E")};

        mSmallBang.setColors(cs);
        sharezone_like.setImageResource(R.drawable.ic_red_heart);
        // The stored like is changed through DAO, and the heart is then checked against
        // db.isNewsLiked.
        DAO.likeTopic(loadedTopic, this);
        // A second tap takes the like back: the heart follows the stored like.
        if (!db.isNewsLiked(loadedTopic.getId())) sharezone_like.setImageResource(R.drawable.ic_favorite_black_24dp);

    }

    public void SZSave(View view) {
        saveNews();
    }

    public void SZShare(View view) {
        SmallBang mSmallBang = SmallBang.attach2Window(this);
        mSmallBang.bang(sharezone_share);
        int[] cs = {Color.parseColor("#c03e33"),
                Color.parseColor("#c03e33")};

        mSmallBang.setColors(cs);
        buttonShareClick();
    }

    public void SZMessenger(View view) {
        SmallBang mSmallBang = SmallBang.attach2Window(this);
        mSmallBang.bang(sharezone_messenger);
        int[] cs = {Color.parseColor("#0084ff"),
                Color.parseColor("#0084ff")};

        mSmallBang.setColors(cs);
        // The target app is found by asking PackageManager for its package info, which throws
        // NameNotFoundException when the app is absent; the catch then falls back to the general
        // share chooser.
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            // Same message format as buttonShareClick: the title, a fixed Arabic phrase, the app
            // name and the app URL.
            String text = loadedTopic.getTitle() + " : التفاصيل على تطبيق " + getString(R.string.app_name) + " : " + getString(R.string.app_url);
            pm.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.facebook.orca");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "مشاركة الخبر"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "جهازك لا يتوفر على تطبيق ماسنجر", Toast.LENGTH_SHORT).show();
            buttonShareClick();
        }
        // The share is recorded even when the app was missing and the general chooser was used
        // instead.
        db.shareNews(loadedTopic.getId());
    }

    public void SZWhatsapp(View view) {
        SmallBang mSmallBang = SmallBang.attach2Window(this);
        mSmallBang.bang(sharezone_whatsapp);
        int[] cs = {Color.parseColor("#0f9d58"),
                Color.parseColor("#0f9d58")};

        mSmallBang.setColors(cs);
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = loadedTopic.getTitle() + " : التفاصيل على تطبيق " + getString(R.string.app_name) + " : " + getString(R.string.app_url);
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "مشاركة الخبر"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "جهازك لا يتوفر على تطبيق واتساب", Toast.LENGTH_SHORT).show();
            buttonShareClick();
        }
        // As with Messenger, the share is recorded whether or not WhatsApp was found.
        db.shareNews(loadedTopic.getId());
    }

    /**
     * Toggles the saved state in the UI. The icon and toast are chosen from db.isNewsSaved as read
     * before the db.addNews call below, which runs in both branches.
     */
    public void saveNews() {
        if (db.isNewsSaved(loadedTopic)) {
            sharezone_save.setImageResource(R.drawable.ic_save_black_24dp);
            Toast.makeText(this, "تم الغاء حفظ الخبر بنجاح", Toast.LENGTH_SHORT).show();
        } else {
            SmallBang mSmallBang = SmallBang.attach2Window(this);
            mSmallBang.bang(sharezone_save);
            int[] cs = {Color.parseColor("#f1c40f"),
                    Color.parseColor("#f1c40f")};
            mSmallBang.setColors(cs);
            sharezone_save.setImageResource(R.drawable.ic_yellow_save);
            Toast.makeText(this, "تم حفظ الخبر لقراءته لاحقا بنجاح", Toast.LENGTH_SHORT).show();
        }
        // Called for both the save and the unsave case, so the stored state change is left to
        // dbUser.addNews.
        db.addNews(loadedTopic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selected = item.getItemId();
        // The toolbar's back arrow follows the same route as the hardware back button and returns
        // without calling super.
        if (selected == android.R.id.home) {
            goBack();
            return true;
        }
        if (selected == R.id.action_share) {
            buttonShareClick();
        } else if (selected == R.id.action_fontsizeP) {
            // The size grows by 1px per tap with no upper limit, e.g. 18 becomes 19. The page is
            // re-rendered, and the stored profile is replaced by removing it and adding the
            // updated user.
            fontSize++;
            loadSizedText();
            me.setTextSize(fontSize);
            // remove followed by add replaces the stored user row so the new size survives into
            // later openings.
            db.remove();
            db.add(me);
        } else if (selected == R.id.action_fontsizeM) {
            // The text stays at least 1px high.
            if (fontSize > 1) fontSize--;
            loadSizedText();
            me.setTextSize(fontSize);
            db.remove();
            db.add(me);
        } else if (selected == R.id.action_save) {
            saveNews();
            // The icon is read after saveNews has run, so it shows the state that results from
            // this tap.
            if (db.isNewsSaved(loadedTopic)) {
                item.setIcon(R.drawable.ic_yellow_save);
            } else {
                item.setIcon(R.drawable.icw_saved);
            }
        }

        // Items other than home, including the font-size and save items, still reach the
        // superclass handler after being handled here.
        return super.onOptionsItemSelected(item);
    }

    private void buttonShareClick() {

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, loadedTopic.getTitle());
        // The subject carries the bare title, and the body adds the app name and URL.
        i.putExtra(android.content.Intent.EXTRA_TEXT, loadedTopic.getTitle() + " : التفاصيل على تطبيق " + getString(R.string.app_name) + " : " + getString(R.string.app_url));
        startActivity(Intent.createChooser(i, "مشاركة الخبر"));

    }

    private void loadSizedText() {
        // Wraps the topic's HTML text in a right-to-left Arabic page with the current font size.
        // It relies on WVDetailsContent and loadedTopic, which are only set once the topic has
        // loaded.
        WVDetailsContent.loadDataWithBaseURL("", "<html dir=\"rtl\" lang=\"ar\">" + "<body style='font-size:" + fontSize + "px'>" + loadedTopic.getTexte() + "</body>" + "</html>", "text/html", "UTF-8", "");
    }

    public void sourceFollowing(View view) {

        // Follow state is read from and written to sourcesParser rather than the topic's own
        // source flag.
        sourcesParser sp = new sourcesParser(this);
        try {
            if (sp.isActive(loadedTopic.getSource().getId())) {
                sp.updateSource(loadedTopic.getSource().getId(), false);
                sourceactive.setImageResource(R.drawable.ic_source_nonactive);
                Toast.makeText(this, "تم الغاء جميع أخبار" + loadedTopic.getSource().getName() + " بنجاح", Toast.LENGTH_SHORT).show();
            } else {
                sp.updateSource(loadedTopic.getSource().getId(), true);
                sourceactive.setImageResource(R.drawable.ic_source_active);
                Toast.makeText(this, "تم تفعيل جميع أخبار" + loadedTopic.getSource().getName() + " بنجاح", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // If anything throws, the icon and toast are skipped and the error is only printed.
            e.printStackTrace();
        }
    }


    /**
     * True from the third opening on: a count of 1 or 2 gives false and 3 gives true. Because
     * reads tops out at 10, it stays true from then on.
     */
    public boolean canShowInterstitial() {
        return reads > 2;
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {

        // From a notification, TabsActivity is started and this screen is not finished. Otherwise
        // the normal back behaviour ends it.
        if (fromNotif.equals("ok")) {
            startActivity(new Intent(Readnews_Activity.this, TabsActivity.class));
        } else {
            super.onBackPressed();
        }
        // The fade transition is applied on both paths.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    public void like(View view) {
        // A successful db.likeNews bumps a local copy of the like count only once per screen,
        // guarded by ilikeit.
        Boolean ok = db.likeNews(loadedTopic.getId());
        if (ok) {
            if (!ilikeit) {
                int likes = loadedTopic.getLikes();
                likes++;
                ilikeit = true;
            }
        }
    }

    private class TopicLoadingTask extends AsyncTask<String, Integer, String> {
        /**
         * Hides the content and shows the progress bar while the topic loads.
         */
        protected void onPreExecute() {

            progressBarDetailNews.setVisibility(View.VISIBLE);
            newsDetailsFull.setVisibility(View.GONE);

        }

        protected String doInBackground(String... args) {
            try {
                // Any exception from DAO.getTopic marks the load as failed instead of crashing.
                // The returned string is always "ok", so the outcome travels through newsGood.
                loadedTopic = DAO.getTopic(idTopic, thisContext);
                newsGood = true;
            } catch (Exception e) {
                newsGood = false;
            }

            return "ok";
        }

        protected void onPostExecute(String result) {

            // On success, views are looked up here rather than in onCreate, so they are only bound
            // once a topic exists.
            if (newsGood) {

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle("");
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                setSupportActionBar(toolbar);

                ImageViewNewsPhoto = (ImageView) findViewById(R.id.ImageViewNewsPhoto);

                WVDetailsContent = (WebView) findViewById(R.id.webViewContentDetailsTxt);
                TextViewNewsTitle = (TextView) findViewById(R.id.TextViewNewsTitle);
                mRecyclerView = (RecyclerView) findViewById(R.id.commentsListRecyclerView);
                agoDetailsNews = (TextView) findViewById(R.id.agoDetailsNews);

                sourcename = (TextView) findViewById(R.id.sourcename);
                sourceurl = (TextView) findViewById(R.id.sourceurl);
                sourceicon = (ImageView) findViewById(R.id.sourceicon);
                sourceactive = (ImageButton) findViewById(R.id.sourceactive);
                source_info = findViewById(R.id.source_info);

                TextViewNewsTitle.setTypeface(typeFace);
                agoDetailsNews.setTypeface(typeFace);
                agoDetailsNews.setTypeface(typeFace);

                // JavaScript is enabled before the topic HTML is loaded, so scripts in the article
                // text can run.
                WVDetailsContent.getSettings().setJavaScriptEnabled(true);
                loadSizedText();

                // The photo is resized to the display width with height 0, which lets Picasso keep
                // its aspect ratio. For example, on a 1080px-wide screen, a 600×400 image becomes
                // 1080×720.
                Display disp = getWindowManager().getDefaultDisplay();
                disp.getHeight();
                int w = disp.getWidth();

                Picasso.with(thisContext).load(loadedTopic.getImage()).resize(w, 0).into(ImageViewNewsPhoto);
                TextViewNewsTitle.setText(loadedTopic.getTitle());

                agoDetailsNews.setText(loadedTopic.getAgo());

                NativeExpressAdView mAdViewTop = (NativeExpressAdView) findViewById(R.id.adViewNewsTop);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdViewTop.loadAd(adRequest);


                NativeExpressAdView mAdViewBottom = (NativeExpressAdView) findViewById(R.id.adViewNewsBottom);
                AdRequest adRequest2 = new AdRequest.Builder().build();
                mAdViewBottom.loadAd(adRequest2);


                // A staggered grid with one vertical column, so comments appear as a plain
                // vertical list.
                mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                // The adapter gets the topic's own comment list, so onClosePopup can append to it
                // and just notify the adapter.
                mAdapter = new CommentsAdapter(loadedTopic.getComments(), thisContext);
                mRecyclerView.setAdapter(mAdapter);

                progressBarDetailNews.setVisibility(View.GONE);
                newsDetailsFull.setVisibility(View.VISIBLE);

                // The heart and save icons start from the stored like and save state for this
                // topic.
                if (db.isNewsLiked(loadedTopic.getId())) {
                    sharezone_like.setImageResource(R.drawable.ic_red_heart);
                }
                if (db.isNewsSaved(loadedTopic)) {
                    sharezone_save.setImageResource(R.drawable.ic_yellow_save);
                }


                // A source name equal to the text "null" hides the source block, though its views
                // are still filled below.
                if (loadedTopic.getSource().getName().equals("null")) {
                    source_info.setVisibility(View.GONE);
                }
                sourcename.setText(loadedTopic.getSource().getName());
                sourceurl.setText(loadedTopic.getSource().getUrl());
                Picasso.with(thisContext).load(loadedTopic.getSource().getLogo()).into(sourceicon);
                // The initial follow icon comes from the topic's source flag, while
                // sourceFollowing later reads and updates sourcesParser.
                if (loadedTopic.getSource().getActive()) {
                    sourceactive.setImageResource(R.drawable.ic_source_active);
                } else {
                    sourceactive.setImageResource(R.drawable.ic_source_nonactive);
                }
            } else {
                // On failure, only the error layout stays visible; reloadNews restarts the screen
                // from it.
                progressBarDetailNews.setVisibility(View.GONE);
                newsDetailsFull.setVisibility(View.GONE);
                error_no_internet_lay.setVisibility(View.VISIBLE);

            }

        }
    }


    private void ShowDialog() {

        // The popup receives this activity and the topic id. onClosePopup is the method that adds
        // a new comment to the shown list.
        addCommentPopup fragment = new addCommentPopup();
        fragment.init(this, loadedTopic.getId());
        fragment.show(getFragmentManager(), "");

    }

    /**
     * Appends to the same list object held by CommentsAdapter, then redraws the whole list.
     */
    public void onClosePopup(Comment comment) {
        loadedTopic.getComments().add(comment);
        mAdapter.notifyDataSetChanged();
    }

    public void goToSource(View v) {
        String url = loadedTopic.getSource().getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Relaunches with the same intent, so the idTopic and fromNotif extras carry over to the new
     * attempt.
     */
    public void reloadNews(View v) {
        // The new try takes this failed screen's place.
        startActivity(getIntent());
        finish();
    }
}
