/*
 * Wraps the app's calls to the news server. Each method builds a URL on the shared root, fetches
 * it through Tools, and turns the JSON reply into model objects or a like count. Read calls go
 * through Tools.loadDecryptedUrl, so the body is decrypted before parsing. Fire-and-forget calls
 * such as proposals, contact messages and comments use Tools.loadUrl and ignore the reply. Local
 * state from dbUser, reached directly or through sourcesParser, does several jobs: it sets each
 * source's active flag, supplies the active-source filter for news queries, guards likes and
 * duplicate comments, and provides a saved copy when a topic cannot be fetched. Every network call
 * blocks the calling thread until the reply is read.
 */
package ma.safe.breakingnewsar.data;

import android.content.Context;
import android.provider.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import ma.safe.breakingnewsar.models.Categorie;
import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.models.NewsSource;
import ma.safe.breakingnewsar.models.SourceCategorie;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mySql.dbUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class DAO {
    /**
     * Base URL for every endpoint, which mgcm also builds on; it can be overridden through the
     * system property newsapi.root.
     */
    public static String root = System.getProperty("newsapi.root", "http://www.newsapi.example/api/kiosque/");

    /**
     * Fetches the sources for the value c, sent as the query parameter c, and marks each one
     * active or not from the local database. A null reply gives an empty list, while a malformed
     * reply or a missing field throws a JSON exception to the caller.
     */
    public static ArrayList<NewsSource> loadSources(Context context , int c) throws Exception {
        ArrayList<NewsSource> sources = new ArrayList<NewsSource>();

        String sourcesFullUrl = root+"getsources.php?c="+c;
        String data = Tools.loadDecryptedUrl(sourcesFullUrl);

        if (data!=null)
        {
            JSONArray jSources = new JSONArray(data);
            for (int i=0;i<jSources.length();i++)
            {
                JSONObject jSource  = jSources.getJSONObject(i);

                NewsSource source = new NewsSource();
                source.setId(jSource.getInt("id"));
                source.setName(jSource.getString("name"));
                source.setUrl(jSource.getString("url"));
                source.setLogo(jSource.getString("logo"));

                // A fresh sourcesParser, and so a fresh dbUser, is made for every element, and the
                // active flag comes from the local store rather than from the server.
                sourcesParser sp = new sourcesParser(context);
                source.setActive(sp.isActive(source.getId()));

                sources.add(source);
            }
        }
        return sources;
    }


    /**
     * Fetches the full source list with follower counts and each source's category id and order.
     * Unlike loadSources, followers, catid and catorder arrive as strings and are parsed with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException out of this method.
     */
    public static ArrayList<NewsSource> syncSources(Context context) throws Exception {
        ArrayList<NewsSource> sources = new ArrayList<NewsSource>();

        String sourcesFullUrl = root+"allsources.php";
        String data = Tools.loadDecryptedUrl(sourcesFullUrl);

        if (data!=null)
        {
            JSONArray jSources = new JSONArray(data);
            for (int i=0;i<jSources.length();i++)
            {
                JSONObject jSource  = jSources.getJSONObject(i);

                NewsSource source = new NewsSource();
                source.setId(jSource.getInt("id"));
                source.setName(jSource.getString("name"));
                source.setUrl(jSource.getString("url"));
                source.setLogo(jSource.getString("logo"));
                source.setFollowers(Integer.parseInt(jSource.getString("followers")));

                // Only the category id and order are set here; the name and logo stay unset, and
                // loadSourcesCategories is the call that fills those fields.
                SourceCategorie sourceCategorie = new SourceCategorie();
                sourceCategorie.setId(Integer.parseInt(jSource.getString("catid")));
                sourceCategorie.setOrder(Integer.parseInt(jSource.getString("catorder")));
                source.setCat(sourceCategorie);

                sourcesParser sp = new sourcesParser(context);
                source.setActive(sp.isActive(source.getId()));

                sources.add(source);
            }
        }
        return sources;
    }


    /**
     * Sends a user proposal as the p parameter. The server reply is ignored, and any encoding or
     * network failure is swallowed, so callers get no sign that the send failed.
     */
    public static  void proposer(String propos)
    {
        try
        {
            propos = URLEncoder.encode(propos,"UTF-8");
            String sourceUrl =  root+"proposer.php?p="+propos;
            Tools.loadUrl(sourceUrl);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Same pattern as proposer, sent to the contact endpoint instead.
     */
    public static  void contactus(String propos)
    {
        try
        {
            propos = URLEncoder.encode(propos,"UTF-8");
            String sourceUrl =  root+"contact.php?p="+propos;
            Tools.loadUrl(sourceUrl);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Reports cx and key together with the device's time zone. Key and cx go into the URL as
     * given, so they must already be URL-safe. The zone's short standard-time name is encoded,
     * turning for example GMT+01:00 into GMT%2B01%3A00. Failures are swallowed.
     */
    public static void updateCxSources(String cx , String key)
    {
        try
        {
            String sourceUrl = root+"updatecxsources.php?key="+key+"&cx="+cx+"&tz="+ URLEncoder.encode(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT),"UTF-8");
            Tools.loadUrl(sourceUrl);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Loads source categories with id, name and logo. Null and error handling match loadSources,
     * but no local state is consulted.
     */
    public static ArrayList<SourceCategorie> loadSourcesCategories(Context context) throws Exception {
        ArrayList<SourceCategorie> sources = new ArrayList<SourceCategorie>();

        String sourcesFullUrl = root+"getsourcescategories.php";
        String data = Tools.loadDecryptedUrl(sourcesFullUrl);

        if (data!=null)
        {
            JSONArray jSources = new JSONArray(data);
            for (int i=0;i<jSources.length();i++)
            {
                JSONObject jSource  = jSources.getJSONObject(i);

                SourceCategorie source = new SourceCategorie();
                source.setId(jSource.getInt("id"));
                source.setName(jSource.getString("name"));
                source.setLogo(jSource.getString("logo"));

                sources.add(source);
            }

        }

        return sources;
    }

    /**
     * Loads news categories. Here the id arrives as a string and is parsed, and the bg field
     * becomes the background.
     */
    public static ArrayList<Categorie> loadCategories() throws Exception {
        ArrayList<Categorie> cats = new ArrayList<Categorie>();

        String catsUrl = root+"getcats.php";
        String data = Tools.loadDecryptedUrl(catsUrl);

        if (data!=null)
        {
            JSONArray jCats = new JSONArray(data);
            for (int i=0;i<jCats.length();i++)
            {
                JSONObject jcat = jCats.getJSONObject(i);

                Categorie cat = new Categorie();
                cat.setId(Integer.parseInt(jcat.getString("id")));
                cat.setNom(jcat.getString("name"));
                cat.setBackground(jcat.getString("bg"));

                cats.add(cat);

            }
        }
        return cats;
    }



    /**
     * Loads one page of topics for a category, an optional search term and the active-source
     * filter. A network or decryption failure is rethrown as a plain Exception carrying only the
     * message. A reply that fails to parse yields an empty list instead, so callers cannot tell a
     * bad reply from an empty page.
     */
    public static ArrayList<Topic> getTopics(Context context, int page , int categorie ,String search ,  int lastnews) throws Exception {
        String data = "";
        ArrayList<Topic> list = new ArrayList<>();

        if (search!=null)
            search = URLEncoder.encode(search,"UTF-8");
        try
        {
            sourcesParser sp = new sourcesParser(context);
            // The no parameter is the local active-source list in the form built by
            // sourcesParser.getActives, so with active ids 3 and 7 the URL carries no=*3*7. The
            // last parameter is passed through from lastnews.
            String dataUrl = root+"news.php?id="+categorie+"&page="+page+"&srch="+search+"&no="+sp.getActives()+"&last="+lastnews;
            data = Tools.loadDecryptedUrl(dataUrl);
            // Appending an empty string turns a null result into the text null.
            data = data + "";
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }

        if (data == "null")
        {
            list = null;
        }
        else
        {
            try
            {
                JSONArray jTopic = new JSONArray(data);
                for (int i=0;i<jTopic.length();i++)
                {
                    JSONObject jtopic = jTopic.getJSONObject(i);
                    Topic aTopic = new Topic();
                    aTopic.setId(Integer.parseInt(jtopic.getString("id")));
                    aTopic.setTitle(jtopic.getString("title"));
                    aTopic.setLikes(Integer.parseInt(jtopic.getString("likes")));
                    aTopic.setComs(Integer.parseInt(jtopic.getString("coms")));
                    aTopic.setCategorie(jtopic.getString("cat"));
                    aTopic.setImage(jtopic.getString("img"));
                    aTopic.setAgo(jtopic.getString("ago"));
                    // Each topic records the page number it was loaded with.
                    aTopic.setPageScroll(page);
                    aTopic.setSourcePhoto(jtopic.getString("sourcephoto"));
                    aTopic.setBreaking(Boolean.parseBoolean(jtopic.getString("breaking")));

                    list.add(aTopic);
                }
            }catch (Exception e)
            {
                // Any parse error, even partway through the array, discards the topics already
                // read and returns an empty list.
                list = new ArrayList<>();
            }
        }
        return list;
    }
    /**
     * Same as getTopics but restricted to one source. The id is sent in the same star-prefixed
     * form the filter uses, so id 5 gives no=*5, and no category or search term is sent.
     */
    public static ArrayList<Topic> getSpecificTopics(Context context, int page ,String id  , int lastnews) throws Exception {
        String data = "";
        ArrayList<Topic> list = new ArrayList<>();

        try
        {
            sourcesParser sp = new sourcesParser(context);
            String dataUrl = root+"news.php?page="+page+"&no=*"+id+"&last="+lastnews;
            data = Tools.loadDecryptedUrl(dataUrl);
            data = data + "";
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }

        if (data == "null")
        {
            list = null;
        }
        else
        {
            try
            {
                JSONArray jTopic = new JSONArray(data);
                for (int i=0;i<jTopic.length();i++)
                {
                    JSONObject jtopic = jTopic.getJSONObject(i);
                    Topic aTopic = new Topic();
                    aTopic.setId(Integer.parseInt(jtopic.getString("id")));
                    aTopic.setTitle(jtopic.getString("title"));
                    aTopic.setLikes(Integer.parseInt(jtopic.getString("likes")));
                    aTopic.setComs(Integer.parseInt(jtopic.getString("coms")));
                    aTopic.setCategorie(jtopic.getString("cat"));
                    aTopic.setImage(jtopic.getString("img"));
                    aTopic.setAgo(jtopic.getString("ago"));
                    aTopic.setBreaking(Boolean.parseBoolean(jtopic.getString("breaking")));
                    aTopic.setPageScroll(page);
                    aTopic.setSourcePhoto(jtopic.getString("sourcephoto"));


                    list.add(aTopic);
                }
            }catch (Exception e)
            {
                list = new ArrayList<>();
            }
        }
        return list;
    }


    /**
     * Loads a topic's full details, its source and its comments. If no title was loaded, the topic
     * saved locally under idTopic is used instead, and only when that is also missing does the
     * method throw.
     */
    public static Topic getTopic(String idTopic , Context context) throws Exception{

         Topic topic = new Topic();

        try
        {
           String  link = root+"details.php?id="+idTopic;
            String data = Tools.loadDecryptedUrl(link);

            JSONObject jtopic = new JSONObject(data);
            topic.setId(Integer.parseInt(jtopic.getString("id")));
            topic.setTitle(jtopic.getString("title"));
            topic.setTexte(jtopic.getString("desc"));
            topic.setImage(jtopic.getString("img"));
            topic.setLikes(Integer.parseInt(jtopic.getString("likes")));
            topic.setAgo(jtopic.getString("ago"));

            NewsSource source = new NewsSource();
            source.setId(Integer.parseInt(jtopic.getString("sourceid")));
            source.setName(jtopic.getString("sourcename"));
            source.setLogo(jtopic.getString("sourcelogo"));
            source.setUrl(jtopic.getString("source"));

            sourcesParser sp = new sourcesParser(context);
            // The source's active flag reflects the local database, as in loadSources.
            source.setActive(sp.isActive(source.getId()));

            topic.setSource(source);

            ArrayList<Comment> commentsList = new ArrayList<>();
            JSONArray jComment = jtopic.getJSONArray("comments");
            for (int i = 0 ; i < jComment.length() ; i++)
            {
                JSONObject jcom = jComment.getJSONObject(i);
                Comment aComment = new Comment();
                aComment.setId(Integer.parseInt(jcom.getString("id")));
                aComment.setNom(jcom.getString("name"));
                aComment.setComment(jcom.getString("comment"));
                aComment.setLikes(Integer.parseInt(jcom.getString("likes")));
                commentsList.add(aComment);
            }

            if (commentsList.size()>0)
            {
                topic.setComments(commentsList);
            }
            else
            {
                topic.setComments(new ArrayList<Comment>());
            }

        }
        catch (Exception e)
        {
            // A failure after the title was read keeps the partly filled topic with no comments. A
            // failure before it leaves the title null and triggers the local fallback below.
            topic.setComments(new ArrayList<Comment>());
        }

        // Fall back to the locally saved copy when the topic could not be loaded
        if (topic.getTitle()==null)
        {
            dbUser dbTopics = new dbUser(context);
            topic = dbTopics.getSavedTopic(idTopic);
            if (topic == null){
                throw new Exception("Topic not loaded");
            }
            else{
                // The saved copy carries no live counts or source, so likes, comments and age are
                // reset. A placeholder source named null is attached so that getSource still
                // returns an object.
                topic.setLikes(0);
                topic.setComments(new ArrayList<>());
                topic.setAgo("");
                NewsSource none = new NewsSource();
                none.setName("null");
                topic.setSource(none);
            }
        }

        return  topic;
    }



    /**
     * Records the like locally first and calls the server only when dbUser.likeNews returns true.
     * Otherwise, or if the request or parsing fails, the topic's current like count is returned
     * unchanged. On success the count is read from the reply's nbr field, so {"nbr":"12"} returns
     * 12.
     */
    public static int likeTopic(Topic topic , Context context)
    {
        int likes = 0;
        dbUser dbLike = new dbUser(context);

        Boolean liked = dbLike.likeNews(topic.getId());
        if (liked){
            try
            {
                String  link = root+"liketopic.php?id="+topic.getId();
                String data = Tools.loadUrl(link);
                // This reply comes from loadUrl and is parsed without decryption, unlike the list
                // endpoints.
                JSONObject jString = new JSONObject(data);
                likes = Integer.parseInt(jString.getString("nbr"));
            }
            catch (Exception e)
            {
                likes = topic.getLikes();
            }
        }
        else{
            likes = topic.getLikes();
        }
        return likes;
    }


    /**
     * Likes a comment on the server with no local guard, so every call sends a request. The new
     * count is read from nbr, falling back to the comment's current likes on any failure.
     */
    public static int likeComment(Comment comment)
    {
        int likes = 0;
        try
        {
            String  link = root+"likecomment.php?id="+comment.getId();
            String data = Tools.loadUrl(link);

            JSONObject jString = new JSONObject(data);
            likes = Integer.parseInt(jString.getString("nbr"));
        }
        catch (Exception e)
        {
            likes = comment.getLikes();
        }
        return  likes;
    }


    /**
     * Posts a comment unless dbUser.isTheSameComment returns true. The local copy is saved before
     * the request, so a failed upload still leaves it stored, and all errors are swallowed.
     */
    public static void addComment(Comment comment , Context context)
    {
        try
        {
            dbUser db = new dbUser(context);
            if (!db.isTheSameComment(comment)){
                db.addComment(comment);
                User me = db.getMe();
                // With no stored user yet, the device is named by its id, as the default profile does.
                String device = me != null ? me.getDeviceId() : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String  link = root+"commenttopic.php?id="+comment.getTopicid()+"&nom="+URLEncoder.encode(comment.getNom(),"UTF-8")+"&text="+URLEncoder.encode(comment.getComment(),"UTF-8")+"&device="+device;
                // URLEncoder has already turned spaces in the name and text into +, so this
                // replacement only touches spaces left in unencoded parts such as the device
                // value.
                link = link.replace(" ","%20");
                Tools.loadUrl(link);
            }
        }
        catch (Exception e)
        {
        }
    }
}
