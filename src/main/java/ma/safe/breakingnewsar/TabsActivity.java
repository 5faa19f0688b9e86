/*
 * Hosts the main screen: a toolbar, a navigation drawer and five swipeable fragment tabs. onCreate
 * builds the drawer first, including a submenu of the user's sources read from dbUser, whose item
 * ids are the source ids. It then shows a one-time tutorial, wires the ViewPager to the tab strip
 * and counts launches in preferences. A drawer click either opens a fixed screen or dialog by
 * resource id or, for ids in the source range, opens SourceNewsActivity for that source. Back
 * closes the app's activities rather than only this one.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.github.florent37.tutoshowcase.TutoShowcase;

import java.util.ArrayList;
import java.util.List;

import ma.safe.breakingnewsar.data.Tools;
import ma.safe.breakingnewsar.fragments.BreakingFragment;
import ma.safe.breakingnewsar.fragments.HotFragment;
import ma.safe.breakingnewsar.fragments.NewsFragment;
import ma.safe.breakingnewsar.fragments.SavedFragment;
import ma.safe.breakingnewsar.fragments.WeatherFragement;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.mySql.dbUser;

public class TabsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ViewPager viewPager;
    private CustomFontTabLayout tabLayout;
    /**
     * Plain value slots that other code reads and writes through the accessors below. resVal
     * starts at 1 and gimgwidth at 0.
     */
    private int resVal=1;
    private int gimgwidth;
    private Menu m;
    //##Navigation drawer
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private SharedPreferences preferences;
    /**
     * Assigned once for the tutorial flag and again later in onCreate. resetOnemin uses whichever
     * was set last, so it needs onCreate to have run.
     */
    private SharedPreferences.Editor editor;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        mContext=this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // Needs toolbar assigned first, because the drawer toggle is built around it.
        initNavigationDrawer();
        SharedPreferences preferencestuto = PreferenceManager.getDefaultSharedPreferences(this);
        // The "tuto" key is written before the showcase is shown, so the tutorial appears on the
        // first launch only, even if it is dismissed early.
        if (!preferencestuto.contains("tuto")) {
            editor = preferencestuto.edit();
            editor.putInt("tuto", 1);
            editor.commit();
            TutoShowcase.from(this).setContentView(R.layout.tuto_select_sources).on(R.id.appbar)
            .addCircle().withBorder()
            .on(R.id.appbar).displaySwipableLeft().show();

        }

        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);

        tabLayout = (CustomFontTabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor=preferences.edit();

        // Count app launches; ask for support on the 10th one
        int onemin=preferences.getInt("onemin",0);
        onemin++;
        // The test is equality, not >=. The counter keeps growing past 10, so the prompt fires
        // once, unless resetOnemin sets it back to 0; then it fires again on the tenth launch
        // after that (1, 2, … 10).
        if(onemin==10){
            launchSupportus();
        }
        editor.putInt("onemin",onemin);
        editor.commit();
        Typeface.createFromAsset(getAssets(), "fonts/stc.otf");
    }
    private void launchSupportus(){
        oneMinPlzPopup fragment = new oneMinPlzPopup();
        fragment.init(this);
        fragment.show(getFragmentManager(), "");
    }
    public void initNavigationDrawer(){
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.getHeaderView(0);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        navigationView.setNavigationItemSelectedListener(this);


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close)
        {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //setting the actionbarToggle to draw layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
        m=navigationView.getMenu();

        // Items added below get group 1 and the source's id as their item id.
        // onNavigationItemSelected uses that id to open the source.
        SubMenu catsMenu=m.addSubMenu("مصادري المفضلة");
        // If reading sources fails, the drawer keeps only its fixed items and the stack trace is
        // printed.
        try{
            dbUser db=new dbUser(this);
            //get sources
            ArrayList<NewsSource> newsSources=db.getSourcesWithCats();
            for (NewsSource ns:newsSources){
                catsMenu.add(1, ns.getId(), 1, ns.getName()).setIcon(R.drawable.ic_categorie_item);

            }
                MenuItem mi = m.getItem(m.size()-1);
                mi.setTitle(mi.getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Restarts the launch counter that onCreate checks, so the support prompt shows again after
     * ten more launches.
     */
    public void resetOnemin(){
        editor.putInt("onemin",0);
        editor.commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tabs, menu);
        Boolean areNotifsActive=Tools.areNotifsActive(this);
        if(!areNotifsActive){
            // Assumes the notifications action is the second item of menu_tabs.
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_notif_nonactive));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(id==R.id.action_sources){
            Intent i = new Intent(
                    this,
                    SourcesCategoriesActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else if(id==R.id.action_notifs){
            // The new value is the inverse of what Tools.areNotifsActive reports, and the stored
            // key, icon and toast all follow it.
            Boolean areNotifsActive=Tools.areNotifsActive(this);
            areNotifsActive=!areNotifsActive;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("notifs", areNotifsActive);
            editor.commit();

            if(areNotifsActive){
                item.setIcon(R.drawable.ic_notifs_active);
                Toast.makeText(this, "تم تفعيل التنبيهات بنجاح", Toast.LENGTH_SHORT).show();
            }else{
                item.setIcon(R.drawable.ic_notif_nonactive);
                Toast.makeText(this, "تم الغاء التنبيهات بنجاح", Toast.LENGTH_SHORT).show();
            }
        }

        // Returns the superclass result rather than true, so items not handled here go on to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setupTabIcons() {

        int[] tabIcons = {
                R.drawable.icw_news,
                R.drawable.icw_weather,
                R.drawable.icw_saved,
                R.drawable.icw_help,
                R.drawable.icw_star,
        };

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);


    }

    /**
     * Tab order follows the addFrag calls: index 0 is NewsFragment through index 4 SavedFragment.
     * All five are added before setAdapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new NewsFragment(), "آخر الأخبار");
        adapter.addFrag(new HotFragment(), "الأكثر قراءة");
        adapter.addFrag(new BreakingFragment(), "عاجل");
        adapter.addFrag(new WeatherFragement(), "الطقس");
        adapter.addFrag(new SavedFragment(), "المحفوظة");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists that addFrag fills together, so index i
     * gives both the page and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id=menuItem.getItemId();
        System.out.println("### Click menu : "+id);
        switch (id) {
            case R.id.nav_choosesources:
                Intent i = new Intent(
                        mContext,
                        SourcesCategoriesActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_proposer:
                //launch popup proposerPopup
                proposerPopup fragmentProposer=new proposerPopup();
                fragmentProposer.init(mContext);
                fragmentProposer.show(getFragmentManager(), "");
                break;
            case R.id.nav_contact:
                //launch popup contactusPopup
                contactusPopup fragmentContact=new contactusPopup();
                fragmentContact.init(mContext);
                fragmentContact.show(getFragmentManager(), "");
                break;
            case R.id.nav_supportus:
                launchSupportus();
                break;
            case R.id.nav_logout:
                //close app
                quitApp();
                break;
            default:
                break;
        }

        //Sub menu items of user sources
        if(id>0&&id<99999){
            try {
                Intent i2 = new Intent(this, SourceNewsActivity.class);
                i2.putExtra("id", id + "");
                startActivity(i2);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch(Exception e){}
        }

        return true;
    }

    //Opens the app URL in a browser
    public void goToPlayStore(View view){
        // app_url is opened by whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
        startActivity(browserIntent);
    }
    public int getResVal() {
        return resVal;
    }
    public void setResVal(int resVal) {
        this.resVal = resVal;
    }
    public int getGimgwidth() {
        return gimgwidth;
    }
    public void setGimgwidth(int gimgwidth) {
        this.gimgwidth = gimgwidth;
    }


    /**
     * Retry replaces this activity with a fresh instance. That rebuilds the tabs and also counts
     * as one more launch for the support prompt.
     */
    public void reloadNews(View view) {
        Intent i=new Intent(this,TabsActivity.class);
        startActivity(i);
        finish();
    }

    public void chooseSources(View view)
    {
        // Unlike the drawer and toolbar entries, this opens the categories screen without a fade
        // transition.
        Intent i = new Intent(this, SourcesCategoriesActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed()
    {
        // Back exits the app instead of going to the previous screen.
        quitApp();
    }

    private void quitApp()
    {
        // finishAffinity, available from API 16, finishes this activity and those below it with
        // the same affinity. Older versions fall back to finishing just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else
            super.onBackPressed();
    }
}
