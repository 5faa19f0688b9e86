/*
 * Lists the topics of one news source in a staggered grid with pull-to-refresh, using the "id"
 * intent extra to find the source and titling the toolbar with its name from the local database.
 * onCreate sizes the grid from the screen width, hooks the swipe gesture to refreshItems and
 * starts TopicsLoadingTask for page 0. That task inserts ad placeholders in one-column mode and
 * then installs a fresh adapter and endless scroll listener. Reaching the end of the list runs
 * TopicsLoadingMoreTask, which appends page + 1 to the same myDataset. A full load stops the
 * refresh spinner either in onPostExecute through onItemsLoadComplete or in its empty-result and
 * insertion-failure branches.
 */
package ma.safe.breakingnewsar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import ma.safe.breakingnewsar.adapters.TopicAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.sourcesParser;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mtools.EndlessRecyclerViewScrollListener;
import ma.safe.breakingnewsar.mySql.dbUser;

public class SourceNewsActivity extends AppCompatActivity {

    private int categorie = 0;
    private String searchw = "";
    private boolean firstLoaded = false;

    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private ArrayList<Topic> myDataset;
    /**
     * Last page appended so far; a full load sets it to 0, and TopicsLoadingMoreTask increments it
     * after each fetch that answers.
     */
    private int page = 0;
    private sourcesParser parser;
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;
    private ProgressBar progressBar;
    /**
     * Column count from getResVal; only a value of 1 gets ad placeholders.
     */
    private int resVal = 1;
    private int imgwidth;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context thisContext;
    private RelativeLayout error_no_internet_lay;
    private int dataType;
    private Toolbar toolbar;
    private dbUser db;
    private NewsSource newsSource;
    private String idSource;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_news);
        thisContext = this;
        // A missing extra or an unknown source only skips the toolbar setup; topics still load for
        // idSource.
        try {
            idSource = getIntent().getStringExtra("id");
            db = new dbUser(this);
            newsSource = db.getSavedNewsSource(idSource);
            toolbar = (Toolbar) findViewById(R.id.sources_toolbar);
            toolbar.setTitle(newsSource.getName());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the load task's onPostExecute, which reads both resVal and imgwidth.
        resVal = getResVal();
        parser = new sourcesParser(this);
        error_no_internet_lay = (RelativeLayout) findViewById(R.id.error_no_internet_lay);
        mRecyclerView = (RecyclerView) findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull gesture restarts the full load from page 0 rather than fetching only newer items.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        return true;
    }

    /**
     * Shows the spinner, resets paging, empties the list and tells the current adapter before it
     * starts a new full load; with the list emptied, lastNewsId sends 0. The new task is stored in
     * topicsLoadingTask, so the cancel calls in its branches act on it.
     */
    private void refreshItems() {
        // Load items
        mSwipeRefreshLayout.setRefreshing(true);
        page = 0;
        if (myDataset != null) {
            myDataset.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
    }


    /**
     * Columns are the dp width divided by 320, truncated and at least 1. For example, 720px at
     * density 2 is 360dp, giving 1 column of 720px; 2560px at density 2 is 1280dp, giving 4
     * columns of 640px. Any exception falls back to one column.
     */
    private int getResVal() {
        int res = 1;
        try {
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;

            res = (int) (dpWidth / 320f);
            if (res < 1) {
                res = 1;
            }
            imgwidth = Math.round(outMetrics.widthPixels / res);
        } catch (Exception e) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            imgwidth = displaymetrics.widthPixels;
            res = 1;
        }
        return res;
    }

    /**
     * Id of the last entry, or 0 when myDataset is null or empty; it is sent with each request
     * alongside the page number.
     */
    public int lastNewsId() {
        int lastNewsId = 0;
        try {
            lastNewsId = myDataset.get(myDataset.size() - 1).getId();
        } catch (Exception e) {
        }
        return lastNewsId;
    }


    /**
     * Fetches the next page on the worker thread and adds it to the shared list on the UI thread.
     * page advances only once the fetch has answered.
     */
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts as an empty list, so a failed fetch appends nothing in onPostExecute.
         */
        private ArrayList<Topic> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Asks for the page after the last one appended, together with the current last
                // entry id.
                more = DAO.getSpecificTopics(thisContext, page + 1, idSource, lastNewsId());
                page++;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The old size is taken before the append so the notified range starts at the first
            // new row; for example, 22 entries plus 10 new ones are notified as positions 22 to
            // 31.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());
        }
    }


    /**
     * Full load of page 0: replaces myDataset, reports errors or emptiness through runOnUiThread,
     * then rebuilds the grid in onPostExecute.
     */
    private class TopicsLoadingTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            error_no_internet_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            final Activity thisActivity = (Activity) thisContext;
            page = 0;
            try {

                // The returned list replaces myDataset outright instead of being merged.
                myDataset = DAO.getSpecificTopics(thisContext, page, idSource, lastNewsId());
            } catch (Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        error_no_internet_lay.setVisibility(View.VISIBLE);
                    }
                });
                e.printStackTrace();
                return null;
            }
            if (myDataset == null) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else if (myDataset.size() == 0) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute
                        // if the flag is set when the work ends, so the spinner is also stopped
                        // here.
                        topicsLoadingTask.cancel(true);
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                firstLoaded = true;
                // In one-column mode only, a shared ad placeholder is inserted at index 1 and,
                // with at least 4 topics, at index 5.
                if (resVal == 1) {
                    try {
                        Topic topicAd = new Topic();
                        topicAd.setViewType(1);
                        myDataset.add(1, topicAd);
                        if (myDataset.size() >= 5) myDataset.add(5, topicAd);
                    } catch (Exception e) {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                topicsLoadingTask.cancel(true);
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
            // Stops the pull-to-refresh spinner for the initial load and for a swipe-started one.
            onItemsLoadComplete();
            if (myDataset != null && myDataset.size() == 0) {
            }

            // A fresh layout manager and adapter are built on each full load, so they always match
            // the current resVal and myDataset.
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, categorie, interstitial);
            mRecyclerView.setAdapter(mAdapter);

            // Listeners from an earlier load are cleared so that only the one tied to the new
            // layout manager starts more-loads.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    onItemsLoadComplete();
                    topicsLoadingMoreTask = new TopicsLoadingMoreTask();
                    topicsLoadingMoreTask.execute();
                }
            });
        }
    }

    /**
     * Stops only the swipe spinner; it is also called at the start of each scroll load, where it
     * hides any spinner still showing.
     */
    private void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
