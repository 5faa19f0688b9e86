/*
 * Keeps the app's local SQLite state: one user profile, liked, shared and commented news, saved
 * topics, the ids of the sources the user follows, and cached lists of source categories and news
 * sources. A single writable database is opened in the constructor and reused by every method, so
 * instances must be built with a context before any call. Most lookups are existence checks that
 * count cursor rows, and several pairs of methods combine them into toggles. The followed ids in
 * Sources are joined against the cached mNewsSources rows to give names.
 */
package ma.safe.breakingnewsar.mySql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import java.util.ArrayList;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.models.SourceCategorie;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;

public class dbUser extends SQLiteOpenHelper {

    public static final String dbname = "appDB";
    public Context thisContext;
    public SQLiteDatabase db;
    /**
     * Passed to SQLiteOpenHelper; opening a database stored under a lower number makes the helper
     * call onUpgrade before the first query.
     */
    public static final int dbversion = 7;

    /**
     * getWritableDatabase runs here, so creating or upgrading the tables happens inside the
     * constructor and db is ready for every other method.
     */
    public dbUser(Context context) {
        super(context, dbname, null, dbversion);
        this.thisContext = context;
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `Users` ( `id`INTEGER PRIMARY KEY AUTOINCREMENT, `nom`TEXT, `email`TEXT, `photo`TEXT, `deviceId`TEXT, `textSize`INTEGER )");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mLikes` (`id`INTEGER PRIMARY KEY AUTOINCREMENT,`news`INTEGER )");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mShares` (`id`INTEGER PRIMARY KEY AUTOINCREMENT,`news`INTEGER )");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mComments` ( `id`INTEGER PRIMARY KEY AUTOINCREMENT, `comment`TEXT, `topicid`INTEGER )");
        // The id is the topic's own id rather than a generated one, so a second insert of the same
        // topic is rejected by the key; addNews checks isNewsSaved first.
        database.execSQL("CREATE TABLE IF NOT EXISTS `Topics` ( `id`INTEGER PRIMARY KEY, `title`TEXT, `image`TEXT, `texte`TEXT, `categorie`TEXT)");
        // No key or uniqueness here, so the same source id can be stored twice; setAllActives
        // checks isActiveSource before inserting for that reason.
        database.execSQL("CREATE TABLE IF NOT EXISTS `Sources` ( `id`INTEGER)");

        database.execSQL("CREATE TABLE IF NOT EXISTS `mSourceCategorie` (`id`INTEGER,`name`TEXT,`logo`TEXT )");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mNewsSources` (`id`INTEGER,`name`TEXT,`url`TEXT,`logo`TEXT,`followers`INTEGER,`cat`INTEGER,`catorder`INTEGER)");

    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Rerunning onCreate adds any table that does not exist yet; because every statement uses
        // IF NOT EXISTS, existing tables keep their rows and their columns.
        onCreate(database);
    }




    /**
     * Inserts unconditionally; calling it twice for id 3 leaves two rows, which isActiveSource
     * still reports as one active source.
     */
    public void addSource(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        db.insert("Sources", null, contentValues);
    }

    /**
     * Removes every row with this id, including duplicates left by repeated addSource calls.
     */
    public void deleteSource(int id) {
        db.execSQL("DELETE FROM Sources WHERE id="+id);
    }

    public Boolean isActiveSource(int id) {
        Cursor rsPlace = db.rawQuery("SELECT * FROM Sources WHERE id="+id, new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }
        return false;
    }

    /**
     * Returns the followed ids in the order SQLite yields them, duplicates included; an empty
     * table gives an empty list.
     */
    public ArrayList<Integer> getActives() {
        ArrayList<Integer> sources = new ArrayList<Integer>();
        Cursor cursor = db.rawQuery("SELECT * FROM Sources ",new String[0]);
        while (cursor.moveToNext()) {
            sources.add(Integer.parseInt( cursor.getString(cursor.getColumnIndex("id")) ));
        }
        cursor.close();
        return sources;
    }

    public ArrayList<NewsSource> getAllActiveSources() {
        ArrayList<NewsSource> sources = new ArrayList<NewsSource>();
        // The names of the active sources are in mNewsSources.
        Cursor cursor = db.rawQuery("SELECT Sources.id, mNewsSources.name FROM Sources LEFT JOIN mNewsSources ON Sources.id=mNewsSources.id",new String[0]);
        while (cursor.moveToNext()) {
            NewsSource ns = new NewsSource();
            ns.setId(Integer.parseInt( cursor.getString(cursor.getColumnIndex("id")) ));
            ns.setName(cursor.getString(cursor.getColumnIndex("name")));
            sources.add(ns);
        }
        cursor.close();
        return sources;
    }


    /**
     * True as soon as the Sources table holds at least one followed id.
     */
    public Boolean anySource() {
        Cursor rsPlace = db.rawQuery("SELECT * FROM Sources", new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }











    /**
     * Always inserts a new row; getMe reads only the first row, so a second add does not replace
     * the profile seen by callers.
     */
    public void add(User user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nom", user.getNom());
        contentValues.put("deviceId", user.getDeviceId());
        contentValues.put("email", user.getEmail());
        contentValues.put("photo", user.getPhoto());
        contentValues.put("textSize", user.getTextSize());
        db.insert("Users", null, contentValues);
    }
    /**
     * Deletes every stored profile, after which getMe returns null and getOrAddMe stores a fresh
     * default.
     */
    public void remove() {
        db.delete("Users", null, null);
    }
    /**
     * Returns null when the table is empty; otherwise only the first row is mapped, and a null
     * textSize would make parseInt throw.
     */
    public User getMe() {
        User user = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Users",new String[0]);
        if (cursor.getCount() > 0) {
            user = new User();
            cursor.moveToFirst();
            user.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            user.setNom(cursor.getString(cursor.getColumnIndex("nom")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
            user.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            user.setTextSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex("textSize"))));
        }
        cursor.close();
        return user;
    }
    /**
     * The stored user. On first run, a default profile is stored first: an empty name, email and
     * photo, the device's ANDROID_ID and text size 18, so this never returns null.
     */
    public User getOrAddMe() {
        User me = getMe();
        if (me == null) {
            me = new User();
            me.setNom("");
            me.setEmail("");
            me.setDeviceId(Settings.Secure.getString(thisContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            me.setTextSize(18);
            me.setPhoto("");
            add(me);
        }
        return me;
    }






    /**
     * Works as a toggle: if the news is already liked its rows are deleted and false is returned,
     * otherwise one row is inserted and true is returned, so the result is the new liked state.
     */
    public Boolean likeNews(int idNews) {
        if (isNewsLiked(idNews)){
            dislikeNews(idNews);
            return false;
        }else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("news", idNews);
            db.insert("mLikes", null, contentValues);
            return true;
        }
    }
    public void dislikeNews(int idNews) {
        db.execSQL("DELETE FROM mLikes WHERE news="+ idNews);
    }
    public Boolean isNewsLiked(int idNews) {
        Cursor rsPlace = db.rawQuery("SELECT * FROM mLikes WHERE news=" + idNews, new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Not a toggle: each share inserts another row, and isNewsShared only asks whether at least
     * one exists.
     */
    public void shareNews(int idNews) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("news", idNews);
        db.insert("mShares", null, contentValues);
    }
    public Boolean isNewsShared(int idNews) {
        Cursor rsPlace = db.rawQuery("SELECT * FROM mShares WHERE news=" + idNews, new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Comments are stored locally per topic id; no duplicate check happens here, so callers use
     * isTheSameComment first when that matters.
     */
    public void addComment(Comment comment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("comment", comment.getComment());
        contentValues.put("topicid", comment.getTopicid());
        db.insert("mComments", null, contentValues);
    }
    public Boolean isNewsCommented(int idNews) {
        Cursor rsPlace = db.rawQuery("SELECT * FROM mComments WHERE topicid=" + idNews, new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }
    public Boolean isTheSameComment(Comment comment) {
        // The comment text is bound as a parameter, so quotes in it do not break the query, while
        // the topic id is an int concatenated into the SQL.
        Cursor rsPlace = db.rawQuery("SELECT * FROM mComments WHERE comment=? and topicid=" + comment.getTopicid(), new String[]{comment.getComment()});
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Toggles whether a topic is saved. The full topic from DAO is used when it returns one, so
     * the stored text is the complete article rather than the shown summary. A saved topic is
     * deleted and false returned; an unsaved one is inserted and true returned. Any exception also
     * yields false, so false means either removed or failed.
     */
    public Boolean addNews(Topic shownTopic) {
        try {
            // prefer the full topic from the data source when it is available
            Topic fullTopic = DAO.getTopic(""+shownTopic.getId(), thisContext);
            Topic topic = fullTopic != null ? fullTopic : shownTopic;
            if (isNewsSaved(topic)){
                deleteNews(topic);
                return false;
            }else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", topic.getId());
                contentValues.put("title", topic.getTitle());
                contentValues.put("image", topic.getImage());
                contentValues.put("texte", topic.getTexte());
                contentValues.put("categorie", topic.getCategorie());

                db.insert("Topics", null, contentValues);
                return true;
            }
        }catch (Exception e){
            return false;
        }
    }

    public void deleteNews(Topic topic) {
        db.execSQL("DELETE FROM Topics WHERE id="+topic.getId());
    }

    public Boolean isNewsSaved(Topic topic) {
        // The id is quoted as text, but the id column has integer affinity, so SQLite converts
        // '42' to 42 before comparing and the match still works.
        Cursor rsPlace = db.rawQuery("SELECT * FROM Topics WHERE id='"+topic.getId()+"'", new String[0]);
        int count = rsPlace.getCount();
        rsPlace.close();
        if (count > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Pages hold four topics, newest id first; page 2 gives offset 8, so LIMIT 8,4 returns the
     * ninth to twelfth saved topics. Only id, title, category and image are loaded, not the text,
     * which getSavedTopic supplies.
     */
    public ArrayList<Topic> getSavedTopics(int page) throws Exception {
        ArrayList<Topic> listTopic = new ArrayList<Topic>();
        int from =  page * 4;
        Cursor cursor = db.rawQuery("SELECT * FROM Topics order by id DESC limit " + from + ",4 ",new String[0]);
        while (cursor.moveToNext()) {
            Topic aTopic = new Topic();
            aTopic.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            aTopic.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            aTopic.setCategorie(cursor.getString(cursor.getColumnIndex("categorie")));
            aTopic.setImage(cursor.getString(cursor.getColumnIndex("image")));
            listTopic.add(aTopic);
        }
        cursor.close();
        return listTopic;
    }

    /**
     * The string id is bound and converted by the column's integer affinity; returns null when no
     * topic has that id. Title, text and image are loaded here, the category is not.
     */
    public Topic getSavedTopic(String id) throws Exception {
        Topic thisTopic = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Topics WHERE id= ?", new String[]{id});
        if (cursor.moveToNext()) {
            thisTopic = new Topic();
            thisTopic.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            thisTopic.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            thisTopic.setTexte(cursor.getString(cursor.getColumnIndex("texte")));
            thisTopic.setImage(cursor.getString(cursor.getColumnIndex("image")));
        }
        cursor.close();
        return thisTopic;
    }




    /**
     * Marks each listed source as followed, skipping null entries and ids already present so no
     * duplicate rows are created.
     */
    public void setAllActives(ArrayList<NewsSource> sources) {
        for (NewsSource ns : sources) {
            if (ns != null && !isActiveSource(ns.getId()) ) {
                addSource(ns.getId());
            }
        }
    }
    /**
     * Removes the follow for each listed source that is currently followed; null entries are
     * skipped.
     */
    public void unsetAllActives(ArrayList<NewsSource> sources) {
        for (NewsSource ns : sources) {
            if (ns != null && isActiveSource(ns.getId()) ) {
                deleteSource(ns.getId());
            }
        }
    }
    /**
     * Returns false at the first non-null source that is not followed; an empty list, or one
     * holding only nulls, gives true.
     */
    public Boolean areAllActive(ArrayList<NewsSource> sources) {
        for (NewsSource ns : sources) {
            if (ns != null && !isActiveSource(ns.getId()) ) {
                return false;
            }
        }
        return true;
    }










    /**
     * Deleting the old row first keeps at most one row per category id, so the last write for an
     * id wins.
     */
    public void addOrUpdateSourceCategorie(SourceCategorie sourceCategorie) {
        removeSourceCategories(sourceCategorie.getId());
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", sourceCategorie.getId());
        contentValues.put("name", sourceCategorie.getName());
        contentValues.put("logo", sourceCategorie.getLogo());
        db.insert("mSourceCategorie", null, contentValues);
    }
    public void removeSourceCategories(int id) {
        db.execSQL("DELETE FROM mSourceCategorie WHERE id=" + id);
    }
    public void clearSourceCategories() {
        db.execSQL("DELETE FROM mSourceCategorie");
    }
    public ArrayList<SourceCategorie> getSourceCategories() {
        ArrayList<SourceCategorie> sourceCategories = new ArrayList<SourceCategorie>();

        Cursor cursor = db.rawQuery("SELECT * FROM mSourceCategorie" ,new String[0]);
        SourceCategorie sourceCategorie;
        while (cursor.moveToNext()) {
            sourceCategorie = new SourceCategorie();
            sourceCategorie.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            sourceCategorie.setName(cursor.getString(cursor.getColumnIndex("name")));
            sourceCategorie.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            sourceCategories.add(sourceCategorie);
        }
        cursor.close();
        return sourceCategories;
    }
    /**
     * The table is emptied before refilling, so categories missing from the new list disappear; if
     * the list repeats an id, the later entry replaces the earlier one.
     */
    public void syncSourceCategorie(ArrayList<SourceCategorie> sourceCategories) {
        clearSourceCategories();
        for (SourceCategorie s: sourceCategories) {
            addOrUpdateSourceCategorie(s);
        }
    }


    /**
     * Same delete-then-insert pattern as categories; getCat() must return a category, since its id
     * and order are read for the cat and catorder columns.
     */
    public void addOrUpdateSource(NewsSource newsSource) {
        removeSource(newsSource.getId());
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", newsSource.getId());
        contentValues.put("name", newsSource.getName());
        contentValues.put("logo", newsSource.getLogo());
        contentValues.put("followers", newsSource.getFollowers());
        contentValues.put("url", newsSource.getUrl());
        contentValues.put("cat", newsSource.getCat().getId());
        contentValues.put("catorder", newsSource.getCat().getOrder());
        db.insert("mNewsSources", null, contentValues);
    }
    public void removeSource(int id) {
        db.execSQL("DELETE FROM mNewsSources WHERE id=" + id);
    }
    public void clearSources() {
        db.execSQL("DELETE FROM mNewsSources");
    }
    public ArrayList<NewsSource> getSourcesWithCats() {
        ArrayList<NewsSource> newsSources = new ArrayList<NewsSource>();
        try {
            // An inner join, so only followed ids that also have a cached mNewsSources row are
            // returned, sorted by follower count from highest. Both tables have an id column, but
            // the join condition makes them equal, so reading "id" gives the same value either
            // way. An exception is printed and the list built so far is returned.
            Cursor cursor = db.rawQuery("SELECT * FROM Sources,mNewsSources WHERE Sources.id=mNewsSources.id ORDER BY followers DESC" ,new String[0]);
            NewsSource newsSource;
            while (cursor.moveToNext()) {
                newsSource = new NewsSource();
                newsSource.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                newsSource.setName(cursor.getString(cursor.getColumnIndex("name")));
                newsSources.add(newsSource);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return newsSources;
    }
    /**
     * Replaces the whole cached source list; Sources, which holds the follows, is not touched, so
     * follows survive a resync.
     */
    public void syncSources(ArrayList<NewsSource> newsSources) {
        clearSources();
        for (NewsSource ns: newsSources) {
            addOrUpdateSource(ns);
        }
    }


    /**
     * Returns null both when no row matches and when reading fails, for example a null followers
     * value making parseInt throw.
     */
    public NewsSource getSavedNewsSource(String id) {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM mNewsSources WHERE id=?" ,new String[]{id});
            if (cursor.moveToNext()) {
                NewsSource source = new NewsSource();
                source.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                source.setName(cursor.getString(cursor.getColumnIndex("name")));
                source.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                source.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                source.setFollowers(Integer.parseInt(cursor.getString(cursor.getColumnIndex("followers"))));
                cursor.close();
                return source;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }












}
