/*
 * Lists the "_hot_topics" feed in a pull-to-refresh grid that keeps fetching pages as the user
 * scrolls, with one column per 320 dp of screen width. onCreateView first calls getResVal to size
 * columns and images, then launches TopicsLoadingTask. That task reads page 0 from DAO.getTopics
 * in the background, inserts ad rows when there is a single column, and on completion installs a
 * new adapter and endless-scroll listener. Reaching the end of the list starts
 * TopicsLoadingMoreTask, which requests page + 1 and adds the result onto the list the adapter
 * already holds. refreshItems, both tasks and the listener all share the page field and the
 * myDataset list.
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

public class HotFragment extends Fragment {
    /**
     * The list the adapter is built on. A first-page load assigns it, and load-more adds to it
     * without replacing it.
     */
    private ArrayList<Topic> myDataset;

    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private sourcesParser parser;
    /**
     * The host activity, used both as the DAO context and for posting view changes back to the UI
     * thread.
     */
    private Context thisContext;

    private TabsActivity activity;
    private int categorie = 0;
    private int dataType;
    /**
     * Sent to DAO.getTopics on every request alongside categorie, and included in the tracked
     * screen name.
     */
    private String searchw = "_hot_topics";
    private boolean firstLoaded = false;
    private RelativeLayout error_no_internet_lay;
    private View error_empty_sources;
    private User me;
    /**
     * Index of the last fetched page. First loads and refreshes set it to 0, and each completed
     * load-more fetch adds one.
     */
    private int page = 0;
    /**
     * Column count computed by getResVal; ad rows are inserted only when it is 1.
     */
    private int resVal = 1;
    /**
     * Width in pixels of one column. getResVal fills it, and it is later given to the activity and
     * the adapter.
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
        // Has to come before setGimgwidth, since imgwidth is only filled inside this call.
        resVal = getResVal();
        activity.setGimgwidth(imgwidth);
        activity.setResVal(resVal);
        parser = new sourcesParser(getActivity());
        error_no_internet_lay = (RelativeLayout) view.findViewById(R.id.error_no_internet_lay);
        error_empty_sources = view.findViewById(R.id.error_empty_sources);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // onPostExecute of this task is delivered on the UI thread, which is busy until
        // onCreateView returns, so the interstitial assigned below is ready when the adapter is
        // created.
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
        // Produces a name like "MainActivity : 0 | _hot_topics".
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
     * Called on a pull gesture. It drops the current rows and notifies the adapter before
     * reloading, and resets page so paging restarts after the new first page.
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
     * Turns off the refresh indicator; the endless-scroll listener calls it before fetching more.
     */
    private void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the first page, chooses between the error views and the list, and sets up endless
     * scrolling.
     */
    private class TopicsLoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Clears whichever error view an earlier attempt may have left showing.
            error_empty_sources.setVisibility(View.GONE);
            error_no_internet_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // doInBackground runs off the UI thread, so each view change below is posted through
            // this activity.
            final Activity thisActivity = (Activity) thisContext;
            // Reset here as well as in refreshItems, so the first page is always page 0.
            page = 0;
            try {
                // If this throws, only the no-internet view is shown before returning;
                // onPostExecute still runs afterwards.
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
            // Null and empty results both lead to the empty-sources view. The empty case
            // additionally cancels the task and clears the refresh indicator.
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
                // Single-column layouts only. For example, 8 fetched topics become 9 with the ad
                // at 1 and then 10 with the ad at 5, while 2 fetched topics become 3 and keep one
                // ad row.
                if (resVal == 1)
                {
                    try {
                        Topic topicAd = new Topic();
                        // View type 1 is how this entry differs from a news topic in the list
                        // given to the adapter.
                        topicAd.setViewType(1);

                        // The same object goes in at index 1 and, with at least 4 fetched topics, at
                        // index 5.
                        myDataset.add(1, topicAd);
                        if (myDataset.size() >= 5) myDataset.add(5, topicAd);
                    }
                    catch (Exception e)
                    {
                        // A failed insertion falls back to the empty-sources view and hides the
                        // spinners.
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
            // Called on the UI thread whichever path doInBackground returned through.
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (myDataset != null)
                if (myDataset.size() == 0) {

                }
            // Each finished load builds a new layout manager and adapter and replaces the scroll
            // listener.
            mRecyclerView.clearOnScrollListeners();
            // resVal vertical columns: 1 on a 360 dp screen, 2 on an 800 dp one.
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, categorie, interstitial);
            mRecyclerView.setAdapter(mAdapter);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");

            // The page value passed into onLoadMore is ignored; the next page number comes from
            // the field.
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
     * Fetches the next page in the background and adds it on the UI thread onto the list shared
     * with the adapter.
     */
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays an empty list when the fetch throws, so nothing is appended in that case.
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
            // The inserted range starts at the old size: with 10 rows and 10 new topics, positions
            // 10 to 19 are reported, leaving the rows above untouched.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());
            Bundle bundle = new Bundle();
            // page has already been advanced by doInBackground when this is logged.
            bundle.putString("Count ", page + "");
            mFirebaseAnalytics.logEvent("Index Loading More page", bundle);
        }
    }
    /**
     * Fits as many 320 dp columns as the screen width allows, with a minimum of 1, and sets
     * imgwidth to the screen's pixel width divided among them.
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
            // For example, 720 px at density 2 is 360 dp, giving 1 column of 720 px; 2048 px at
            // density 2 is 1024 dp, giving 3 columns of 682 px.
            resVal = (int) (dpWidth / 320);
            if (resVal < 1)
                resVal = 1;

            // The int division runs before Math.round, so the result is already truncated, as in
            // 2048 / 3 = 682.
            imgwidth = Math.round(outMetrics.widthPixels/resVal);



        }
        catch (Exception e)
        {
            // On failure the count stays 1 and imgwidth comes from a DisplayMetrics that was never
            // filled from the display.
            DisplayMetrics outMetrics = new DisplayMetrics();
            imgwidth = outMetrics.widthPixels;
        }

        return resVal;

    }

}
