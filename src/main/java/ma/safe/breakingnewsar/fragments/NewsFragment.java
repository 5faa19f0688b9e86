/*
 * Shows a paged, staggered grid of news topics fetched through DAO for the fragment's category and
 * search word, with pull-to-refresh and endless scrolling. onCreateView works out the column count
 * and image width from the screen, publishes both to TabsActivity, starts TopicsLoadingTask, and
 * sets up the user, remote config, analytics and an interstitial ad. TopicsLoadingTask fetches
 * page 0 into myDataset in the background, adds ad placeholders when there is one column, then
 * builds the layout manager, adapter and scroll listener on the UI thread. That listener starts
 * TopicsLoadingMoreTask, which appends later pages. Both tasks share the page counter and
 * myDataset with the UI thread.
 */
package ma.safe.breakingnewsar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.TabsActivity;
import ma.safe.breakingnewsar.adapters.TopicAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.sourcesParser;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mtools.AnalyticsApplication;
import ma.safe.breakingnewsar.mtools.EndlessRecyclerViewScrollListener;
import ma.safe.breakingnewsar.mySql.dbUser;

public class NewsFragment extends Fragment {

    private int categorie = 0;
    private String searchw = "";
    private TabsActivity activity;

    // Topics list
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;
    private boolean firstLoaded = false;
    private int page = 0;
    private ProgressBar progressBar;

    private RelativeLayout error_no_internet_lay;
    private View error_empty_sources;
    private ArrayList<Topic> myDataset;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;

    private Context thisContext;
    private User me;

    private sourcesParser parser ;
    private int imgwidth; //Width of Images
    private int resVal = 1; // Value of cols to show on the Layout
    private int dataType;

    // firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;



    // Interstitial Ad
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news, container, false);
        this.thisContext = getActivity();
        this.activity = (TabsActivity) getActivity();
        // getResVal also sets imgwidth as a side effect, so it must run before setGimgwidth.
        // SavedFragment reads both values back from TabsActivity to size its own grid.
        resVal = getResVal();
        activity.setGimgwidth(imgwidth);
        activity.setResVal(resVal);

        parser = new sourcesParser(getActivity());

        error_no_internet_lay = (RelativeLayout) view.findViewById(R.id.error_no_internet_lay);
        error_empty_sources = view.findViewById(R.id.error_empty_sources);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Start Loading Task
        topicsLoadingTask = new TopicsLoadingTask();
        // The first load starts as soon as the views are found, because its onPreExecute and
        // onPostExecute touch progressBar, the error layouts, mRecyclerView and
        // mSwipeRefreshLayout.
        topicsLoadingTask.execute();

        //Load Current user
        dbLoadingUser();

        // Load Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // A cache expiry of 0 seconds makes every fetch go to the server. Until a fetch is
        // activated, getString returns the values from remote_config_defaults.
        mFirebaseRemoteConfig.fetch(0).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("###", "Fetch Succeeded");

                        // Once the config is successfully fetched it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();

                        Log.d("#####", mFirebaseRemoteConfig.getString("intershow"));
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("###", "Fetch failed");
                    }
                });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh throws away the loaded pages and loads again from page 0.
                refreshItems();
            }
        });

        // Google Analytics screen tracking
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The screen name is built from categorie and searchw, which keep their initial values of
        // 0 and an empty string here.
        mTracker.setScreenName("MainActivity : "+categorie+" | "+searchw);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Interstitial ad
        AdRequest iadRequest = new AdRequest.Builder().build();
        // The loaded interstitial is passed to TopicAdapter when the first page arrives, so the
        // adapter can show it later.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitial.loadAd(iadRequest);


        return view;
    }

    /**
     * Resets paging and empties the list before reloading from the first page.
     */
    private void refreshItems() {
        // Load items
        mSwipeRefreshLayout.setRefreshing(true);
        page = 0;
        if(myDataset != null) {
            myDataset.clear();
            // The adapter is notified right after the clear, so the RecyclerView does not keep
            // positions for rows that no longer exist while the reload runs.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        // A new task instance is needed because an AsyncTask can be executed only once.
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
    }

    /**
     * This is called when the scroll listener asks for more rows, so that a pull-to-refresh
     * spinner still showing is stopped.
     */
    private void onItemsLoadComplete() {

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * When no user is stored, the default profile is created and saved.
     */
    private void dbLoadingUser(){
        me = new dbUser(getContext()).getOrAddMe();
    }

    /**
     * Gives one column for every 320 dp of screen width, with at least one column. Each column's
     * image is that share of the pixel width. For example, 1080 px at density 3.0 is 360 dp, which
     * gives 1 column and an image width of 1080. At 1600 px and density 2.0 the width is 800 dp,
     * which gives 2 columns of 800 px.
     */
    private int getResVal(){
        int res_val = 1;
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth  = outMetrics.widthPixels / density;
            // The cast truncates, so any width below 640 dp gives a single column.
            res_val = (int)(dpWidth / 320);

            if(res_val < 1){ res_val = 1;}

            // The integer division happens before the rounding, so any leftover pixels are
            // dropped.
            imgwidth = Math.round(outMetrics.widthPixels / (res_val));
        }catch (Exception ex){
            DisplayMetrics outMetrics = new DisplayMetrics ();
            imgwidth = outMetrics.widthPixels;
            res_val = 1;
        }
        return res_val;
    }
    /**
     * Returns the id of the last loaded row. It returns 0 when myDataset is null or empty, because
     * the exception is caught. DAO.getTopics uses this id to continue after the rows already
     * shown.
     */
    public int lastNewsId(){
        int i =0;
        try {
            i = myDataset.get(myDataset.size() - 1).getId();
        }catch (Exception e){

        }
        return i;
    }

    /**
     * Fetches the next page in the background, then appends it to myDataset on the UI thread and
     * tells the adapter about the new rows.
     */
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * This list starts empty, so when the fetch throws, onPostExecute appends nothing and
         * reports an insert of 0 rows.
         */
        private ArrayList<Topic> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            try{
                // page advances only once the request has answered, so a failed page is asked
                // for again.
                more = DAO.getTopics(thisContext, page + 1, categorie, searchw, lastNewsId());
                page++;
            } catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The insert starts at the old size, so only the new rows are bound and the rows
            // already shown keep their positions.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());

            // Firebase Event
            Bundle bundle = new Bundle();
            bundle.putString("Count ", "" + page);
            // mFirebaseAnalytics is set in TopicsLoadingTask.onPostExecute. That method also adds
            // the scroll listener that starts this task, so the field is already set when this
            // line runs.
            mFirebaseAnalytics.logEvent("Index Loading More page", bundle);

        }
    }

    private class TopicsLoadingTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
            // prepare to call web service
            error_empty_sources.setVisibility(View.GONE);
            error_no_internet_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The error views must be changed on the UI thread, so the background code posts
            // Runnables through the hosting Activity.
            final Activity thisActivity = (Activity) thisContext;
                    // Resetting page here keeps a refresh in step with the next load-more, which
                    // asks for page + 1.
                    page = 0;
                        try {
                            // If the fetch throws, the no-internet layout is shown and the method
                            // returns early.
                            myDataset = DAO.getTopics(thisContext, page, categorie, searchw, 0);
                        }catch (Exception e){
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                    public void run() {
                                        error_no_internet_lay.setVisibility(View.VISIBLE);
                                    }
                            });
                            e.printStackTrace();
                            return null;
                        }
                    // A null result shows the empty-sources layout, and a list with no rows shows
                    // it as well.
                    if(myDataset == null){
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                error_empty_sources.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }else if(myDataset.size() == 0){
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // This cancels the task that is still running. If the cancel lands
                                // before the task finishes, AsyncTask calls onCancelled instead of
                                // onPostExecute. In that case the grid and the scroll listener are
                                // not built for an empty result.
                                topicsLoadingTask.cancel(true);
                                error_empty_sources.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });

                    }else{
                        firstLoaded = true;
                        // Ad placeholders are only added when there is one column. A staggered
                        // grid with several columns gets topics only.
                        if(resVal == 1){
                            // Insert ad placeholders into the single-column list
                            try {
                                Topic topicAd = new Topic();
                                topicAd.setViewType(1);
                                // The second index counts after the first insert. For topics
                                // T0..T9 the list becomes T0, ad, T1, T2, T3, ad, T4 and so on.
                                // With fewer than 4 topics only the first ad goes in.
                                myDataset.add(1, topicAd);
                                if (myDataset.size() >= 5) myDataset.add(5, topicAd);
                            }catch(Exception e){
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            topicsLoadingTask.cancel(true);
                                            error_empty_sources.setVisibility(View.VISIBLE);
                                            error_no_internet_lay.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                });
                            }
                        }
                    }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            // The size-0 case has already been handled in doInBackground. From here on, the layout
            // manager and adapter are built from the current myDataset.
            if(myDataset != null
                    && myDataset.size() == 0){

            }

            // RecyclerView
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter is created with the dataset and the same imgwidth and column count that
            // were published to TabsActivity.
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, categorie, interstitial);
            mRecyclerView.setAdapter(mAdapter);

            // Firebase Event
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");

            // Every completed load replaces the scroll listener. The listener's own page argument
            // is not used; the load-more task works from the fragment's page field.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    onItemsLoadComplete();
                    // Triggered only when new data needs to be appended to the list
                    topicsLoadingMoreTask = new TopicsLoadingMoreTask();
                    // Each onLoadMore starts a new TopicsLoadingMoreTask instance, because a task
                    // can only be executed once.
                    topicsLoadingMoreTask.execute();
                }
            });
        }

    }
}
