/*
 * Shows the topics the user has saved, read page by page from the local dbUser store. It uses the
 * same layout as NewsFragment, along with the column count and image width that NewsFragment
 * stored on TabsActivity. TopicsLoadingTask reads page 0 in the background and then, on the UI
 * thread, builds the grid and an adapter without an interstitial. It also adds an endless-scroll
 * listener, which starts TopicsLoadingMoreTask to append each next page. The page counter and
 * myDataset are shared by both tasks and the UI thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.TabsActivity;
import ma.safe.breakingnewsar.adapters.TopicAdapter;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mtools.AnalyticsApplication;
import ma.safe.breakingnewsar.mtools.EndlessRecyclerViewScrollListener;
import ma.safe.breakingnewsar.mySql.dbUser;

public class SavedFragment extends Fragment {

    private int categorie = 0;
    private String searchw = "";
    private TabsActivity activity;

    // Topics list
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;
    private boolean firstLoaded = false;
    private int page = 0;
    private ProgressBar progressBar;

    private RelativeLayout error_no_saved_lay;
    private ArrayList<Topic> myDataset;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TopicAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;

    private Context thisContext;
    private User me;

    private int imgwidth; //Width of Images
    private int dataType;

    // firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Database :
    private dbUser db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news, container, false);

        this.thisContext = getActivity();
        // db has to exist before TopicsLoadingTask starts, because both tasks query it in the
        // background.
        db = new dbUser(thisContext);

        this.activity = (TabsActivity) getActivity();

        // Only the no-saved-items layout is used for errors here. A local query does not need the
        // no-internet state.
        error_no_saved_lay = (RelativeLayout) view.findViewById(R.id.error_no_saved_lay);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Start Loading Task
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only stops the spinner. The saved list is not reloaded.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Google Analytics screen tracking
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainActivity : "+categorie+" | "+searchw);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    private void refreshItems() {
        // Load items
        mSwipeRefreshLayout.setRefreshing(true);
        page = 0;
        if(myDataset != null) {
            myDataset.clear();
        }
        // A new task instance is needed because an AsyncTask runs only once.
        new TopicsLoadingTask().execute();
    }

    private void onItemsLoadComplete() {

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Topic> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            try{
                // Page 0 comes from TopicsLoadingTask, so the first call here asks for page 1. The
                // counter advances only once the query has answered.
                more = db.getSavedTopics(page + 1);
                page++;
            } catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // New rows go in after the current ones, so only the added range is reported to the
            // adapter.
            int curSize = myDataset.size();
            myDataset.addAll(more);
            mAdapter.notifyItemRangeInserted(curSize, more.size());
        }
    }

    private class TopicsLoadingTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
            error_no_saved_lay.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception from the query is caught here. myDataset is then left as it was, and
            // onPostExecute still builds the adapter from it.
            try {
                page = 0;
                myDataset = db.getSavedTopics(page);
                // When there are no saved topics, the no-saved layout is shown and the running
                // task is cancelled. If the cancel lands before the task finishes, onPostExecute
                // is skipped.
                if(myDataset.size() == 0){
                    final Activity thisActivity = (Activity) thisContext;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            topicsLoadingTask.cancel(true);
                            error_no_saved_lay.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }else{
                    firstLoaded = true;
                }
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            // RecyclerView
            mLayoutManager = new StaggeredGridLayoutManager(activity.getResVal(), StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // null is passed in place of an interstitial, so the adapter has no ad for this list.
            mAdapter = new TopicAdapter(myDataset, thisContext, activity.getGimgwidth(), categorie, null);
            mRecyclerView.setAdapter(mAdapter);

            // Firebase Event
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");

            // The listener's own page argument is not used. TopicsLoadingMoreTask works from the
            // fragment's page field.
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    onItemsLoadComplete();
                    // Triggered only when new data needs to be appended to the list
                    topicsLoadingMoreTask = new TopicsLoadingMoreTask();
                    topicsLoadingMoreTask.execute();
                }
            });
        }

    }
}
