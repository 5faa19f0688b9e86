/*
 * Lists source categories in a single-column list loaded off the main thread, and at the same time
 * syncs the local database through dbUser with what DAO.syncSources returns. SourcesLoadingTask
 * shows the loading view and fetches the categories through DAO. It then always builds the
 * adapter, and also shows the no-internet view if the fetch threw. The sync uses its own dbUser
 * and never touches the views. reloadNews, the retry action, replaces this activity with a fresh
 * one.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import ma.safe.breakingnewsar.adapters.sourcesCatsAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.SourceCategorie;
import ma.safe.breakingnewsar.mySql.dbUser;

public class SourcesCategoriesActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context thisContext;
    /**
     * Holds categories despite its name. It stays empty if the fetch fails, so the adapter then
     * gets an empty list.
     */
    private ArrayList<SourceCategorie> sources=new ArrayList<SourceCategorie>();
    private View loading_layout;
    private View error_no_internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources_categories);
        thisContext=this;

        error_no_internet=findViewById(R.id.error_no_internet_lay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sources_toolbar);
        toolbar.setTitle("اختيار مصادر الأخبار");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.sourcesCatsListRecyclerView);
        loading_layout=findViewById(R.id.loading_layout);

        SourcesLoadingTask task = new SourcesLoadingTask();
        task.execute();

        //Sync sources
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //Sync sources cats & sources
                    dbUser dbx = new dbUser(thisContext);
                    dbx.syncSources(DAO.syncSources(thisContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(id==android.R.id.home)
        {
            // Home starts a new TabsActivity instead of returning to the previous screen, and this
            // activity is not finished.
            Intent i = new Intent(this,
                    TabsActivity.class);
            startActivity(i);
            overridePendingTransition (R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        return true;
    }
    //Fetch source categories in separate task
    private class SourcesLoadingTask extends AsyncTask<String, Integer, String> {
        /**
         * Set by any exception from the fetch, not only by network errors.
         */
        private Boolean nointernet=false;

        @Override
        protected void onPreExecute() {
            error_no_internet.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                sources= DAO.loadSourcesCategories(thisContext);
            }catch(Exception e){
                nointernet=true;
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // The adapter is set even after a failure, and the error view is then shown in
            // addition.
            loading_layout.setVisibility(View.GONE);
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new sourcesCatsAdapter(sources,thisContext);
            mRecyclerView.setAdapter(mAdapter);

            if(nointernet){
                error_no_internet.setVisibility(View.VISIBLE);
            }

        }
    }
    public void reloadNews(View view) {
        // Retry starts a fresh instance of this activity in place of the current one.
        Intent i=new Intent(this,SourcesCategoriesActivity.class);
        startActivity(i);
        finish();
    }


}
