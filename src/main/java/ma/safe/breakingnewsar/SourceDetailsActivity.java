/*
 * Shows one news source's header (logo, name, follower count), looked up in the local database by
 * the "id" intent extra, and lists that source's topics in a staggered grid. onCreate picks the
 * column count from the screen width and starts TopicsLoadingTask. That task fetches page 0
 * through DAO.getSpecificTopics, inserts ad placeholders in one-column mode, and then builds the
 * adapter and an endless scroll listener on the UI thread. Each scroll to the end starts
 * TopicsLoadingMoreTask, which requests page + 1 and appends to the same list. The tasks share
 * page, myDataset and mAdapter as activity fields.
 */
package ma.safe.breakingnewsar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ma.safe.breakingnewsar.adapters.TopicAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.sourcesParser;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mtools.EndlessRecyclerViewScrollListener;
import ma.safe.breakingnewsar.mySql.dbUser;

public class SourceDetailsActivity extends AppCompatActivity {


    private int categorie = 0;
    private String searchw = "";
    private boolean firstLoaded = false;

    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private ArrayList<Topic> myDataset;
    /**
     * Index of the last page appended; each full load resets it to 0 and TopicsLoadingMoreTask
     * advances it after a page answers.
     */
    private int page = 0;
    private sourcesParser parser;
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;
    private ProgressBar progressBar;
    /**
     * Grid column count from getResVal; a value of 1 also turns on ad placeholders in
     * TopicsLoadingTask.
     */
    private int resVal = 1;
    /**
     * Pixel width of one column, passed to TopicAdapter; it is set as a side effect of getResVal.
     */
    private int imgwidth;
    private Context thisContext;
    private RelativeLayout error_no_internet_lay;
    private ImageView source_icon;
    private int dataType;
    private Toolbar toolbar;
    private dbUser db;
    private NewsSource newsSource;
    private String idSource;
    private TextView source_name;
    private TextView source_followers;
    private View zoneheader;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        thisContext = this;
        source_icon = (ImageView) findViewById(R.id.source_icon);
        source_name = (TextView) findViewById(R.id.source_name);
        source_followers = (TextView) findViewById(R.id.source_followers);
        zoneheader = findViewById(R.id.zoneheader);
        // The header setup is wrapped so that a missing extra or a source absent from the database
        // leaves the header unfilled while topics still load for idSource.
        try {
            idSource = getIntent().getStringExtra("id");
            db = new dbUser(this);
            newsSource = db.getSavedNewsSource(idSource);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(newsSource.getName());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            setSupportActionBar(toolbar);
            Picasso.with(this).load(newsSource.getLogo()).into(source_icon);
            source_name.setText(newsSource.getName());
            source_followers.setText(newsSource.getFollowers() + " متابع ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resVal and imgwidth are computed before the load starts because the task's onPostExecute
        // builds the layout manager and the adapter from them.
        resVal = getResVal();
        parser = new sourcesParser(this);
        error_no_internet_lay = (RelativeLayout) findViewById(R.id.error_no_internet_lay);
        mRecyclerView = (RecyclerView) findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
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
     * Resets paging and empties the current list, then runs a fresh full load; with the list
     * empty, lastNewsId sends 0.
     */
    private void refreshItems() {
        // Load items
        page = 0;
        if (myDataset != null)
            myDataset.clear();
        new TopicsLoadingTask().execute();
    }


    /**
     * One column per full 320dp of width, at least 1, and imgwidth is the screen pixel width
     * divided by that count. For example, 1080px at density 3 is 360dp, giving 1 column of 1080px;
     * 1600px at density 2 is 800dp, giving 2 columns of 800px. On any exception it falls back to
     * one column and the width of a fresh DisplayMetrics.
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
     * Id of the last entry in myDataset, or 0 when the list is null or empty, because the
     * exception is swallowed. It goes with every request, so a first load, where the list is still
     * null, sends 0.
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
     * Fetches the next page on the worker thread and appends it to the shared list on the UI
     * thread. A failed request is ignored, and page stays where it was.
     */
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Topic> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Incremented once the request has answered, so the first scroll load asks for
                // page 1 after the initial page 0.
                more = DAO.getSpecificTopics(thisContext, page + 1, idSource, lastNewsId());
                page++;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the append and the range notification happen together.
            // curSize is read first so the inserted range starts right after the old last item;
            // for example, 12 entries plus 10 new ones are notified as positions 12 to 21.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());
        }
    }


    /**
     * Full load: fetches page 0 in the background and reports failure or an empty result through
     * runOnUiThread. Its onPostExecute then replaces the layout manager, the adapter and the
     * scroll listener.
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

                // myDataset is replaced by the returned list, not appended to.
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
                // cancel(true) marks topicsLoadingTask as cancelled, and AsyncTask then calls
                // onCancelled instead of onPostExecute if the flag is set when the background work
                // ends.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        topicsLoadingTask.cancel(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                firstLoaded = true;
                // Ad placeholders (view type 1) go in only for a single column, at positions 1 and
                // 5, sharing one Topic instance. For example, 10 topics become 12 entries. With
                // fewer than 4 topics only the first ad goes in.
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
            if (myDataset != null && myDataset.size() == 0) {
            }

            // Built anew on each full load, so the column count and the adapter follow the latest
            // resVal and myDataset.
            mLayoutManager = new StaggeredGridLayoutManager(resVal, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, categorie, interstitial);
            mRecyclerView.setAdapter(mAdapter);

            // Earlier listeners are removed first; each EndlessRecyclerViewScrollListener is
            // constructed with one layout manager, and clearing them leaves exactly one listener
            // starting more-loads after a reload.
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

    private void onItemsLoadComplete() {

    }
}
