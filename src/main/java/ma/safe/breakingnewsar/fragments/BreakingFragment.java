/*
 * Shows the "_hot_topics" feed as a pull-to-refresh grid that keeps loading as the user scrolls,
 * with a column count that follows the screen width. onCreateView measures the screen with
 * getResVal and then starts TopicsLoadingTask. That task fetches page 0 through DAO.getTopics off
 * the UI thread, adds ad rows on one-column screens, and in onPostExecute builds a fresh adapter
 * and scroll listener. Scrolling near the end runs TopicsLoadingMoreTask, which fetches the next
 * page and appends it to the myDataset list the adapter holds. The page field and myDataset are
 * shared by both tasks and by refreshItems, which resets them before a new first-page load.
 */
package ma.safe.breakingnewsar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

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

public class BreakingFragment extends Fragment {
    /**
     * Topics shown in the grid. Each first-page load replaces this list, and load-more then grows
     * it in place, so the adapter sees the new rows because it was given this same list.
     */
    private ArrayList<Topic> myDataset;

    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private sourcesParser parser;
    /**
     * The host activity. The background tasks use it for DAO calls and post their UI work through
     * its runOnUiThread.
     */
    private Context thisContext;

    private TabsActivity activity;
    private int categorie = 0;
    private int dataType;
    /**
     * Query key passed to DAO.getTopics, together with categorie, for every page; it also appears
     * in the analytics screen name.
     */
    private String searchw = "_breaking";
    private boolean firstLoaded = false;
    private RelativeLayout error_no_internet_lay;
    private View error_empty_sources;
    private User me;
    /**
     * Last page fetched. It is 0 after a first load or refresh and goes up by one after each
     * load-more fetch that returns.
     */
    private int page = 0;
    /**
     * Number of grid columns from getResVal; the value 1 also turns on ad-row insertion.
     */
    private int resVal = 1;
    /**
     * Pixel width of one column. getResVal sets it as a side effect, and it is passed to the
     * activity and the adapter.
     */
    private int imgwidth;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private InterstitialAd interstitial;
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        thisContext = getActivity();
        activity = (TabsActivity) getActivity();
        // Must run before the next line, because this call is what fills imgwidth.
        resVal = getResVal();
        activity.setGimgwidth(imgwidth);
        activity.setResVal(resVal);
        parser = new sourcesParser(getActivity());
        error_no_internet_lay = (RelativeLayout) view.findViewById(R.id.error_no_internet_lay);
        error_empty_sources = view.findViewById(R.id.error_empty_sources);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // The task starts before the interstitial below exists. Its onPostExecute is posted to
        // this same UI thread and cannot run until onCreateView returns, so interstitial is set by
        // the time the adapter receives it.
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The screen name joins category and query, e.g. "MainActivity : 0 | _breaking".
        mTracker.setScreenName("MainActivity : "+this.categorie+" | "+this.searchw);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AdRequest iadRequest = new AdRequest.Builder().build();
// Prepare an intersitial ad
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.loadAd(iadRequest);
        return view;
    }

    /**
     * Pull-to-refresh handler. It empties the current list and tells the adapter before fetching
     * again, so stale rows disappear at once and the next load-more resumes from page 1.
     */
    private void refreshItems() {
        // Load items
        mSwipeRefreshLayout.setRefreshing(true);
        page = 0;
        if (myDataset!= null) {
            myDataset.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();


    }


    /**
     * Stops the refresh spinner; called when a load-more starts.
     */
    private void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Loads the first page and shows either one of the two error views or the list, then wires up
     * endless scrolling.
     */
    private class TopicsLoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Both error views are hidden before every load so that a result from an earlier
            // attempt does not linger.
            error_empty_sources.setVisibility(View.GONE);
            error_no_internet_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Views may only be touched on the UI thread, so every visibility change made from
            // doInBackground goes through this activity.
            final Activity thisActivity = (Activity) thisContext;
            // Reset here as well as in refreshItems, so any first-page load restarts paging.
            page = 0;
            try {
                // Any exception here, such as a network failure, shows the no-internet view and
                // returns early; onPostExecute still runs and builds an adapter.
                myDataset = DAO.getTopics(thisContext, page, categorie, searchw,  0);
            } catch (Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_no_internet_lay.setVisibility(View.VISIBLE);
                    }
                });
                e.printStackTrace();
                return null;
            }
            // A null result and an empty list both show the empty-sources view. Only the empty
            // case also cancels the task and stops the refresh spinner.
            if (myDataset == null)
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_empty_sources.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            else if (myDataset.size() == 0) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topicsLoadingTask.cancel(true);
                        error_empty_sources.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

            } else {
                firstLoaded = true;
                // Ad rows are added only in the one-column layout. For example, 10 fetched topics
                // become 11 after the insert at 1 and 12 after the insert at 5; 3 fetched topics
                // reach only 4 and get a single ad row.
                if (resVal == 1) {
                    try {
                        Topic topicAd = new Topic();
                        // View type 1 marks this entry as an ad rather than a news topic when the
                        // adapter reads the list.
                        topicAd.setViewType(1);

                        // The same object goes in at index 1 and, with at least 4 fetched topics, at
                        // index 5.
                        myDataset.add(1, topicAd);
                        if (myDataset.size() >= 5) myDataset.add(5, topicAd);
                    }
                    catch (Exception e)
                    {
                        // If the insert fails, the empty-sources view is shown in place of the
                        // list.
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
            // Runs on the UI thread after every return from doInBackground, including the error
            // paths.
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (myDataset != null)
                if (myDataset.size() == 0) {

                }
            // Every completed load, including a refresh, replaces the layout manager and adapter
            // and replaces the scroll listener.
            mRecyclerView.clearOnScrollListeners();
            // Gives resVal columns in vertical staggered rows: 1 column on a 360 dp wide screen, 2
            // on an 800 dp one.
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, categorie, interstitial);
            mRecyclerView.setAdapter(mAdapter);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");

            // The listener's own page argument is not used; TopicsLoadingMoreTask reads and
            // advances the page field instead.
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list
                    onItemsLoadComplete();
                    topicsLoadingMoreTask= new TopicsLoadingMoreTask();
                    topicsLoadingMoreTask.execute();
                }
            });
        }
    }

    /**
     * Fetches the next page in the background and appends it on the UI thread to the same list
     * the adapter holds.
     */
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts as an empty list, so onPostExecute appends nothing when the fetch throws.
         */
        private ArrayList<Topic> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Advanced only once the fetch has answered, so the first load-more asks for page 1
                // and a failed page is asked for again.
                more = DAO.getTopics(thisContext, page + 1, categorie,  searchw,  0);
                page++;
            } catch (Exception e) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // Insertion is reported from the old size. For example, 12 rows plus 10 new ones
            // reports positions 12 to 21, which leaves existing rows and the scroll position in
            // place.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());
            Bundle bundle = new Bundle();
            // Logs which page was reached; page already holds the new value at this point.
            bundle.putString("Count ", page + "");
            mFirebaseAnalytics.logEvent("Index Loading More page", bundle);
        }
    }
    /**
     * Works out how many 320 dp columns fit the screen width, with a minimum of 1, and sets
     * imgwidth to the screen width split among them.
     */
    private int getResVal()
    {
        int resVal=1;
        try
        {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density  = getResources().getDisplayMetrics().density;
            float dpWidth  = outMetrics.widthPixels / density;
            // For example, 1080 px at density 3 is 360 dp, giving 1 column and imgwidth 1080; 1600
            // px at density 2 is 800 dp, giving 2 columns of 800 px.
            resVal = (int) (dpWidth / 320);
            if (resVal < 1)
                resVal = 1;

            // The integer division happens before Math.round, so imgwidth is the floor of the
            // width divided by the column count.
            imgwidth = Math.round(outMetrics.widthPixels/resVal);



        }
        catch (Exception e)
        {
            // If measuring fails, the column count stays 1 and imgwidth is read from a
            // DisplayMetrics that was never filled from the display.
            DisplayMetrics outMetrics = new DisplayMetrics();
            imgwidth = outMetrics.widthPixels;
        }

        return resVal;

    }

}
