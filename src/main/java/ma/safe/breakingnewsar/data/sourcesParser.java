/*
 * Keeps the user's chosen news sources in the local dbUser store. It answers whether a source id
 * is active, switches a source on or off, and renders the active ids as the filter string that
 * news requests send.
 */
package ma.safe.breakingnewsar.data;

import android.content.Context;

import java.util.ArrayList;

import ma.safe.breakingnewsar.mySql.dbUser;

public class sourcesParser {
    private dbUser db;

    public sourcesParser(Context context)
    {
        db = new dbUser(context);
    }

    public Boolean isActive(int id) throws  Exception
    {
        return db.isActiveSource(id);
    }

    public void updateSource(int id , Boolean val) throws  Exception
    {
        // The id is always removed first and re-added only when val is true.
        db.deleteSource(id);
        if (val){
            db.addSource(id);
        }
    }

    public Boolean isEmpty(){
        return !db.anySource();
    }

    /**
     * Prefixes each id with a star, giving *3*7 for ids 3 and 7, and an empty string when no
     * source is active.
     */
    public String getActives()
    {
        ArrayList<Integer> sources = db.getActives();
        String sourcesString="";
        for (Integer i : sources)
        {
            sourcesString+="*"+i;
        }
        return sourcesString;
    }
}
