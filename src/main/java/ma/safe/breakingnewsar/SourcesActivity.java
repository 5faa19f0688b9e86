/*
 * Shows the news sources of one category, picked by the "id" string extra, as a single-column
 * list, and lets the user turn all of them active or inactive at once. onCreate starts
 * SourcesLoadingTask, which loads the list off the main thread and then builds the adapter.
 * finishedLoad marks the point when sources is ready. The select-all icon and its toggle read
 * sources and the shared dbUser, so they do nothing before that point. The icon check runs from
 * both the load's end and menu creation, so it works whichever finishes last.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import ma.safe.breakingnewsar.adapters.sourcesAdapter;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.mySql.dbUser;

public class SourcesActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context thisContext;
    /**
     * The loading task replaces this whole list. It starts empty, so the adapter gets an empty
     * list if loading fails.
     */
    private ArrayList<NewsSource> sources=new ArrayList<>();
    private int sourcescat =0;
    private View loading_layout;
    private dbUser db;
    /**
     * Set only in the task's main-thread callbacks. Both markSelectAll and the select-all action
     * check it before touching sources.
     */
    private Boolean finishedLoad=false;
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources);
        thisContext=this;
        // The intent must carry "id" as a decimal string. A missing or non-numeric value makes
        // parseInt throw, and onCreate stops there.
        sourcescat= Integer.parseInt(getIntent().getStringExtra("id"));
        db=new dbUser(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sources_toolbar);
        toolbar.setTitle("اختيار مصادر الأخبار");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.sourcesListRecyclerView);
        loading_layout=findViewById(R.id.loading_layout);

        SourcesLoadingTask task = new SourcesLoadingTask();
        task.execute();
    }
    //Fetch sources in separate task
    private class SourcesLoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            finishedLoad=false;
            loading_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // This reassigns the list rather than filling the old one. On any exception the
                // previous list stays as it was, and no trailing null is added.
                sources= DAO.loadSources(thisContext,sourcescat);
                // The adapter receives this trailing null as one extra entry after the sources.
                // unifySources skips nulls because of it.
                sources.add(null);
            }catch(Exception e){}
            return null;
        }
        @Override
        protected void onPostExecute(String result) {

            finishedLoad=true;
            loading_layout.setVisibility(View.GONE);

            // One span gives a single-column vertical list.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new sourcesAdapter(sources,thisContext);
            mRecyclerView.setAdapter(mAdapter);
            // The menu may already exist by now, so the icon check is retried here once the data
            // is in.
            markSelectAll();

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sources, menu);
        mMenu=menu;
        markSelectAll();
        return true;
    }

    /**
     * The select-all icon shows ic_check_circle_empty_18dp exactly while every source is active.
     * It waits for both the menu and the sources, whichever comes last; onOptionsItemSelected keeps
     * the same pairing.
     */
    private void markSelectAll() {
        if(mMenu != null && finishedLoad && db.areAllActive(sources)){
            mMenu.findItem(R.id.action_selectall).setIcon(R.drawable.ic_check_circle_empty_18dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(id==android.R.id.home)
        {
            super.onBackPressed();
            overridePendingTransition (R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        else if (id == R.id.action_selectall)
        {
            // Taps made before the load finishes are ignored, because sources is not filled yet.
            if(finishedLoad){
                //action tt selectionner
                if(db.areAllActive(sources)){
                    // The database and the in-memory objects change together, so the rows match
                    // the stored state without a reload.
                    db.unsetAllActives(sources);
                    unifySources(false);
                    mMenu.findItem(R.id.action_selectall).setIcon(R.drawable.ic_checked_white);
                }else{
                    db.setAllActives(sources);
                    unifySources(true);
                    mMenu.findItem(R.id.action_selectall).setIcon(R.drawable.ic_check_circle_empty_18dp);
                }
                // Rows redraw from the same NewsSource objects that unifySources just changed.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

        }

        return true;
    }
    /**
     * Sets the flag on every non-null entry, which skips the list's trailing null.
     */
    public void unifySources(Boolean active){
        for(NewsSource n:sources){
            if(n!=null){
                n.setActive(active);
            }
        }
    }
    public void proposerSource(View v)
    {
        // Shows proposerPopup as a dialog through the platform FragmentManager, after init hands
        // it this activity.
        proposerPopup fragment=new proposerPopup();
        fragment.init(this);
        fragment.show(getFragmentManager(), "");
    }

}
