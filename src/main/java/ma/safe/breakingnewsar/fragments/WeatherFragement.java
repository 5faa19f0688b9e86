/*
 * Shows a refreshable list of weather topics in a fragment. On view creation it sets the column
 * count from the screen width, starts a background load of page 0, and sets up swipe-to-refresh, a
 * screen-view hit and an interstitial ad. The initial load task fills myDataset and, in
 * single-column mode, inserts ad placeholders; on the UI thread it then builds the staggered grid,
 * the adapter and an endless-scroll listener. That listener starts a load-more task, which appends
 * the next page to the same list and notifies the adapter. The tasks share page, myDataset and
 * mAdapter, and mAdapter and mFirebaseAnalytics are set only in the first load's onPostExecute,
 * before the listener that leads to load-more is attached.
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

public class WeatherFragement extends Fragment {
    private RelativeLayout error_no_internet_lay;
    private TopicAdapter mAdapter;
    private ArrayList<Topic> myDataset;
    private View error_empty_sources;
    private ProgressBar progressBar;
    private Context thisContext;
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;
    private RecyclerView mRecyclerView;
    /**
     * categorie and searchw are the filters passed to every DAO.getTopics call and built into the
     * tracker screen name.
     */
    private int categorie = 0;
    private String searchw = "weather";
    private boolean firstLoaded = false;
    /**
     * Index of the last page fetched; the initial load and refreshItems reset it to 0, and
     * load-more raises it after each answered fetch.
     */
    private int page = 0;
    private StaggeredGridLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TabsActivity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private sourcesParser parser;
    private User me;
    private InterstitialAd interstitial;
    /**
     * Column count for the grid, and the switch for inserting ad placeholders, which happens only
     * at 1.
     */
    private int resVal = 1;
    private int dataType;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private int imgwidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_news, container, false);
        thisContext = getActivity();
        activity = ((TabsActivity) getActivity());

        // getResVal also sets imgwidth as a side effect, so it must run before imgwidth is handed
        // to the activity on the next line.
        resVal = getResVal();
        activity.setGimgwidth(imgwidth);
        activity.setResVal(resVal);
        parser = new sourcesParser(getActivity());
        error_no_internet_lay = (RelativeLayout) view.findViewById(R.id.error_no_internet_lay);


        error_empty_sources = view.findViewById(R.id.error_empty_sources);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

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
        // With the defaults the screen name reads "MainActivity : 0 | weather".
        mTracker.setScreenName("MainActivity : "+categorie+" | "+searchw);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // The interstitial is loaded here and passed to each TopicAdapter built after a load.
        AdRequest iadRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.loadAd(iadRequest);
        return view;

    }

    /**
     * Pull-to-refresh handler: shows the spinner, restarts at page 0 and starts a fresh load task,
     * because an AsyncTask instance can execute only once.
     */
    private void refreshItems() {
        mSwipeRefreshLayout.setRefreshing(true);
        page = 0;
        // Null before the first load finishes. The new task replaces the list anyway, so clearing
        // only empties the one the current adapter holds, which is told of it.
        if (myDataset !=null) {
            myDataset.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
    }

    /**
     * Only hides the swipe spinner; the load-more listener calls it before starting each page
     * fetch.
     */
    private void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * One column per full 320 dp of width, at least one; imgwidth is the pixel width of a column.
     * Example: 1080 px at density 3.0 gives 360 dp, so 1 column with imgwidth 1080; 1600 px at
     * density 2.0 gives 800 dp, so 2 columns with imgwidth 800.
     */
    private int getResVal(){

        int resVal = 1;
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            resVal = (int) (dpWidth / 320.0f);
            if (resVal < 1)
                resVal = 1;

            // widthPixels / resVal is integer division, so Math.round receives an already whole
            // number.
            imgwidth = Math.round(outMetrics.widthPixels / resVal);

        } catch (Exception e) {
            // Falls back to one column, with imgwidth read from a metrics object that was never
            // filled from a display.
            DisplayMetrics outMetrics = new DisplayMetrics();
            imgwidth = outMetrics.widthPixels;
            resVal = 1;
        }
        return resVal;
    }

    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts as an empty list, so when the fetch throws, onPostExecute appends and announces
         * zero items.
         */
        private ArrayList<Topic> more = new ArrayList<>();


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Increments once the fetch has answered, so the first load-more after the initial
                // page 0 requests page 1 and a failed page is requested again.
                more = DAO.getTopics(thisContext,page + 1,categorie,searchw,0);
                page++;

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The size is taken before addAll so the insert range starts at the first new item:
            // with 12 items and 10 fetched, positions 12 to 21 are announced.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());

            Bundle bundle = new Bundle();
            // The key contains a trailing space as written; the value is the page just loaded.
            bundle.putString("Count ", page+"");
            mFirebaseAnalytics.logEvent("Index Loading More page", bundle);
        }
    }

    private class TopicsLoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            error_empty_sources.setVisibility(View.GONE);
            error_no_internet_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // thisContext holds the hosting activity; the cast is needed for runOnUiThread, since
            // doInBackground runs off the UI thread and must not touch views directly.
            final Activity thisActivity = (Activity)thisContext;
            page = 0;
            try {
                // Assigns a new list reference; the list cleared in refreshItems is the previous
                // one, still held by the old adapter.
                myDataset =  DAO.getTopics(thisContext,page,categorie,searchw,0);
            } catch (final Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_no_internet_lay.setVisibility(View.VISIBLE);
                    }
                });
                e.printStackTrace();
                // On failure myDataset keeps its previous value (the cleared list on a refresh,
                // null before any load), and onPostExecute builds the adapter from that.
                return null;
            }

            if (myDataset == null)
            {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_empty_sources.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    }
                });
            }
            else if (myDataset.size() == 0) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling here can make AsyncTask skip onPostExecute if it lands before
                        // the task completes, which is why this branch hides the progress bar and
                        // the refresh spinner itself.
                        topicsLoadingTask.cancel(true);
                        error_empty_sources.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
            else
            {
                firstLoaded = true;
                if (resVal == 1) {
                    try {
                        // Insert ad placeholders into the single-column list
                        Topic topicAd = new Topic();
                        // Placeholders go in only for a single-column layout, at positions 1 and
                        // 5 (the second only with at least 4 fetched topics), and share the same
                        // Topic instance.
                        topicAd.setViewType(1);
                        myDataset.add(1,topicAd);
                        if (myDataset.size() >= 5) myDataset.add(5,topicAd);
                    }
                    catch (Exception e)
                    {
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
            // Stop refresh animation
            mSwipeRefreshLayout.setRefreshing(false);

            if(myDataset!= null) {
                if (myDataset.size() == 0){


                }
            }

            // resVal columns, e.g. 2 on an 800 dp wide screen, so placeholders are inserted only
            // when this is a single column.
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The adapter gets the same list instance that load-more later extends with addAll, so
            // the notify calls cover those appends.
            mAdapter = new TopicAdapter(myDataset,thisContext,imgwidth,categorie,interstitial);
            mRecyclerView.setAdapter(mAdapter);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");

            // One scroll listener at a time: a refresh replaces the previous one.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                // The listener's page argument goes unused; the load-more task reads and advances
                // the fragment's page field instead.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list
                    onItemsLoadComplete();
                    // A new task object is created for each trigger, since an AsyncTask instance
                    // can execute only once.
                    topicsLoadingMoreTask = new TopicsLoadingMoreTask();
                    topicsLoadingMoreTask.execute();
                }
            });

        }

    }
}
