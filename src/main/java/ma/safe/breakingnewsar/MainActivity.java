/*
 * Shows a grid of news topics filtered by category and search word, loading one page in a
 * background task and appending later pages as the user scrolls to the end. A search submission,
 * the titles drawer item and the no-result dialog each start a new instance of this activity with
 * a "recherche" extra. Choosing a category in the drawer, swiping down or the refresh action
 * reloads in place. The fields myDataset, pageScrollStart, category and searchw are shared by the
 * UI thread and the two AsyncTasks: TopicsLoadingTask replaces myDataset and builds a fresh
 * adapter over it, then TopicsLoadingMoreTask appends to that same list. onCreate also fills the
 * drawer header with the stored user, adds category menu entries, fetches remote config and sends
 * an analytics screen view.
 */
package ma.safe.breakingnewsar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

import ma.safe.breakingnewsar.adapters.TopicAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.Tools;
import ma.safe.breakingnewsar.models.Categorie;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mtools.AnalyticsApplication;
import ma.safe.breakingnewsar.mtools.EndlessRecyclerViewScrollListener;
import ma.safe.breakingnewsar.mySql.dbUser;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Profile set by dbLoadingUser before the drawer header reads its name and email.
     */
    private User me;
    private Context thisContext;
    /**
     * List handed to the adapter; each first-page load assigns a new list, and each extra-page
     * load appends to the current one.
     */
    private ArrayList<Topic> myDataset;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private int pagex;
    /**
     * Column width in pixels, computed by getResVal and passed to every new TopicAdapter.
     */
    private int imgwidth;
    /**
     * Category id sent with every fetch; 0 unless the "idCategorie" extra parses or a category
     * item is picked in the drawer.
     */
    private int category = 0;
    private String intershow;
    private Boolean startOk;

    private Menu m;
    private MenuItem searchMenuItem;
    private SearchView mSearchView;
    private ProgressBar progressBar;

    /**
     * Search word sent with every fetch; stays empty when the launching intent has no "recherche"
     * extra.
     */
    private String searchw = "";

    private SearchView.OnQueryTextListener listener;
    private NavigationView navigationView;
    private Boolean firstLoaded = false;
    private TopicsLoadingTask topicsLoadingTask;
    private TopicsLoadingMoreTask topicsLoadingMoreTask;

    /**
     * Page index for the first-page load, taken from the "scroll" extra; each successful
     * extra-page load advances it by one and refreshItems resets it to 0.
     */
    private int pageScrollStart = 0;


    private FirebaseAnalytics mFirebaseAnalytics;


    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        thisContext = this;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("اخبار المغرب العاجلة - العناوين");
        setSupportActionBar(toolbar);
        String recherche;
        // getStringExtra gives null when the extra is absent, and the null check keeps searchw at
        // "" in that case.
        try {
            // we get the searched word
            recherche = getIntent().getStringExtra("recherche");
            if (recherche != null)
                searchw = recherche;
        } catch (Exception e) {
        }
        // Kept in a field because the SearchView only exists once onCreateOptionsMenu runs, and
        // that method attaches this listener.
        listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is not applied in place; a new instance of this activity
                // starts with the query as its "recherche" extra, and returning false leaves the
                // SearchView's default handling in place.
                Intent intent = new Intent(thisContext, MainActivity.class);
                intent.putExtra("recherche", query);
                thisContext.startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
        // ------------------------------------------- Layouts stuff ---------------------------------------------------------
        mRecyclerView = (RecyclerView) findViewById(R.id.topicsListRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // interested category id and start page
        Intent intent = getIntent();
        // A missing or non-numeric extra makes parseInt throw, and the empty catch leaves the
        // default; for example "5" gives category 5, while no extra leaves 0.
        try {
            category = Integer.parseInt(intent.getStringExtra("idCategorie"));
        } catch (Exception e) {
        }
        try {
            pageScrollStart = Integer.parseInt(intent.getStringExtra("scroll"));
        } catch (Exception e) {
        }
        // The first load starts here, after category and pageScrollStart are read; its
        // onPostExecute runs on the UI thread, so it cannot run before onCreate returns and the
        // drawer is set up.
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();
        //-------- checking user -----------//
        dbLoadingUser();
        //------------------------------ set up navigation items and the activity events ---------------------------------
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        // Any failure filling the header, such as a missing view or a null name, is swallowed and
        // the header keeps its layout text.
        try {
            TextView usernameTextView = (TextView) headerView.findViewById(R.id.usernameTextView);
            TextView useremailTextView = (TextView) headerView.findViewById(R.id.useremailTextView);
            usernameTextView.setText(me.getNom());
            useremailTextView.setText(me.getEmail());
        } catch (Exception e) {
        }
        m = navigationView.getMenu();
        //------------------- Loading categories ------------------//
        SubMenu catsMenu = m.addSubMenu("الأقسام");
        try {
            // If loading categories throws, the trace is printed and the submenu keeps the items
            // added so far.
            ArrayList<Categorie> cats = DAO.loadCategories();
            for (Categorie aCat : cats) {
                catsMenu.add(1, aCat.getId(), 1, aCat.getNom()).setIcon(R.drawable.ic_categorie_item);
            }
            MenuItem mi = m.getItem(m.size() - 1);
            mi.setTitle(mi.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }


//      ----------- Getting remote config


        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is off for the remote config client.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // A cache expiration of 0 asks for freshly fetched values on every launch instead of
        // cached ones.
        long cacheexpire = 0;
        mFirebaseRemoteConfig.fetch(cacheexpire).addOnSuccessListener(new OnSuccessListener<Void>() {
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
            public void onFailure(@NonNull Exception exception) {
                // There has been an error fetching the config
                Log.d("###", "Fetch failed");
            }
        });
        // go for swipe service
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();

                    }
                }
        );
        //Analytics
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainActivity" + " : " + category + " | " + searchw);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Reloads from page 0 with the current category and search word, which is how a category
     * choice in the drawer takes effect.
     */
    private void refreshItems() {
        // Load items
        pageScrollStart =0;
        // The spinner is also turned on when the reload comes from the menu or drawer; the load's
        // onPostExecute turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        // cleaning the current set, if a load has filled one
        if (myDataset != null) {
            // Clearing the list the adapter holds and notifying empties the grid at once, before
            // the new task assigns a new list and adapter.
            myDataset.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        topicsLoadingTask = new TopicsLoadingTask();
        topicsLoadingTask.execute();

    }

    /**
     * Stops the swipe spinner; called after each first-page load and whenever an extra page is
     * requested.
     */
    private void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * On first run, stores the default profile, so me is never null after this call.
     */
    private void dbLoadingUser() {
        me = new dbUser(this).getOrAddMe();
    }

    /**
     * Column count is the screen width in dp divided by 320, rounded down and at least 1, and
     * imgwidth is the width in pixels split evenly among the columns. Example: 1080 px at density
     * 3 is 360 dp, giving 1 column of 1080 px; 1600 px at density 2 is 800 dp, giving 2 columns of
     * 800 px.
     */
    private int getResVal() {
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        final float density = getResources().getDisplayMetrics().density;

        int re;
        re = (int) (outMetrics.widthPixels / density / 320.0F);
        // at least one column
        if (re < 1) re = 1;
        // Integer division happens before rounding, so a remainder is dropped; 1081 px over 2
        // columns gives 540.
        imgwidth = Math.round(outMetrics.widthPixels / re);
        return re;

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item's action view must be a SearchView for this cast; it gets the listener
        // built in onCreate.
        searchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setQueryHint("عن ماذا تبحث في كلمة ؟");
        mSearchView.setOnQueryTextListener(listener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // An item id of 0 is consumed with no action.
        if (id==0){
            return true;
        }
        // After starting a refresh, the click still falls through to the superclass and its return
        // value is used.
        if (id == R.id.action_refresh) {
            refreshItems();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_titres) {
            Intent intent = new Intent(thisContext, MainActivity.class);
            // An empty search and no "idCategorie" extra open a new instance with no search and
            // category 0.
            intent.putExtra("recherche", "");
            thisContext.startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.nav_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "تطبيق أخبار المغرب العاجلة الرائع");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "أدعوك لتحميل أخبار المغرب العاجلة الرائع :  " + "https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
            startActivity(Intent.createChooser(i, "مشاركة التطبيق"));
        } else if (id == R.id.nav_rateindex) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar"));
            startActivity(browserIntent);

        } else if (id == R.id.nav_whatsappshare) {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            // The share is limited to one app's package; when that app is not installed,
            // startActivity throws, and the catch shows a toast instead.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "أدعوك لتحميل أخبار المغرب العاجلة الرائع :  " + "https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
            try {
                startActivity(whatsappIntent);
            } catch (Exception ex) {
                Toast.makeText(thisContext, "تطبيق واتساب غير متوفر على هاتفك", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other id, including the category entries added in onCreate, is taken as a
            // category id.
            category = id;
            refreshItems();
        }

        // The drawer closes after every choice, including the ones that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shown when the first-page load returns no topics; its button starts a new instance of this
     * activity with an empty search.
     */
    public void loadNoResult() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

        alertDialog.setTitle("لا توجد أي مواضيع لبحثك");
        alertDialog.setMessage(
                "المرجو اعادة المحاولة باختيار كلمة أخرى أو اختصار بحثك في كلمة أو كلمتين كأقصى تقدير");
        alertDialog.setIcon(R.drawable.ic_question);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(thisContext, MainActivity.class);
                intent.putExtra("recherche", "");
                thisContext.startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        alertDialog.show();
    }


    // ------------------------------  tasks TopicsLoadingTask ---------------------------------------//

    private class TopicsLoadingTask extends AsyncTask<String, Integer, String> {

        /**
         * Loads the first page: the progress bar and a toast show before the background fetch, and
         * onPostExecute builds the grid.
         */
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            Toast.makeText(thisContext, "جاري تحميل العناوين ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // doing this task we want all the given topics by the given key word.
            try {

                // The fetch runs off the UI thread and assigns myDataset directly, replacing the
                // list the previous adapter held.
                myDataset = DAO.getTopics(thisContext, pageScrollStart, category, searchw, 0);
                // On an empty page, the UI thread cancels this task and shows the dialog; the
                // runnable is posted before the result is delivered, so onCancelled runs instead
                // of onPostExecute and no adapter is built.
                if (myDataset.size() == 0) {
                    Activity thisActivity = (Activity) thisContext;
                    thisActivity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    topicsLoadingTask.cancel(true);
                                    loadNoResult();
                                }
                            }
                    );

                } else
                    firstLoaded = true;
            } catch (Exception e) {
                // A failed fetch is reported through Tools.loadError with a message, and the task
                // still returns, so onPostExecute runs.
                e.printStackTrace();
                Tools.loadError(thisContext, "المرجو الاتصال بالأنترنيت أو المحاولة بعد قليل");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // making it visibility gone and after that adding the content in the recycle view
            progressBar.setVisibility(View.GONE);
            onItemsLoadComplete();
            // The layout manager is rebuilt on every load, so the column count follows the current
            // screen width.
            mLayoutManager = new StaggeredGridLayoutManager(getResVal(), StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new TopicAdapter(myDataset, thisContext, imgwidth, category, null);
            mRecyclerView.setAdapter(mAdapter);


            // Obtain the Firebase Analytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisContext);
            // logging user
            mFirebaseAnalytics.setUserProperty("IndexTopic", "Count : 0");


            // Reaching the end of the list starts a task for the next page. The listener's page
            // argument is not used; the activity's own counter is. It replaces the listener of
            // the previous load.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    onItemsLoadComplete();
                    topicsLoadingMoreTask = new TopicsLoadingMoreTask();
                    // The counter's current value goes to the task as a string and ends up only in
                    // its analytics event.
                    topicsLoadingMoreTask.execute(pageScrollStart + "");
                }
            });

        }
    }

    // ------------------------------  tasks  TopicsLoadingMoreTask---------------------------------------//
    private class TopicsLoadingMoreTask extends AsyncTask<String, Integer, String> {
        /**
         * Counter value at the time the load was requested, reported in the analytics event.
         */
        private int page;
        /**
         * Starts empty, so after a failed fetch onPostExecute appends nothing and notifies a range
         * of 0 items.
         */
        private ArrayList<Topic> ts = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            Toast.makeText(thisContext, "تحميل المزيد من الأخبار ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The argument is the string built in onLoadMore, so it always parses.
            page = Integer.parseInt(strings[0]);
            try {
                // The first extra load asks for the page after the start page. The counter
                // advances once the fetch has answered; if it throws, the list is left as it was.
                ts = DAO.getTopics(thisContext, pageScrollStart + 1, category, searchw, 0);
                pageScrollStart++;

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // notify the adapter in group insertion
            // New topics are appended to the same list object the adapter was built with.
            int curSize = myDataset.size();
            myDataset.addAll(ts);
            // The inserted range starts at the old size; for example, 20 topics plus 10 new ones
            // notify positions 20 to 29.
            mAdapter.notifyItemRangeInserted(curSize, ts.size());
            // Firebase Analytics
            Bundle bundle = new Bundle();
            bundle.putString("Count ", page + "");
            // mFirebaseAnalytics is set by the first-page onPostExecute, which also adds the
            // scroll listener that starts this task, so it is set before this call.
            mFirebaseAnalytics.logEvent("Index Loading More page", bundle);

        }
    }


}
