/*
 * Lists news sources that the user can switch on or off, plus a button row. A null entry in the
 * dataset marks the button row: getItemViewType maps it to type 1, onCreateViewHolder inflates
 * btn_proposer_source for it, and onBindViewHolder skips it. Tapping a source row flips its active
 * flag in memory and through sourcesParser. It then sends the list of active sources, together
 * with the stored "fcm" preference, to DAO.updateCxSources on a background thread.
 */
package ma.safe.breakingnewsar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.data.sourcesParser;
import ma.safe.breakingnewsar.models.NewsSource;

public class sourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NewsSource> mDataset;
    private Context context;
    /**
     * Default shared preferences, read for the "fcm" value on each toggle.
     */
    private SharedPreferences preferences;
    /**
     * A new parser is created on each row tap, and the background update reads this field when it
     * runs.
     */
    private sourcesParser sourcesp;

    public sourcesAdapter(ArrayList<NewsSource> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView sourcename;
        public TextView sourceurl;
        public ImageView sourceicon;
        public ImageView sourceactive;
        public View sourcerow;

        public myViewHolder(View itemView) {
            super(itemView);
            this.sourcename = (TextView)itemView.findViewById(R.id.sourcename);
            this.sourceurl = (TextView) itemView.findViewById(R.id.sourceurl);
            this.sourceicon=(ImageView)itemView.findViewById(R.id.sourceicon);
            this.sourceactive =(ImageView)itemView.findViewById(R.id.sourceactive);
            this.sourcerow=itemView.findViewById(R.id.sourcerow);
        }
    }
    public static class btnViewHolder extends RecyclerView.ViewHolder {
        public Button btn;
        public btnViewHolder(View itemView) {
            super(itemView);
            this.btn=(Button) itemView.findViewById(R.id.btnprb);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType){
            case 0:
                View sourceView = inflater.inflate(R.layout.source_row, parent, false);
                viewHolder=new myViewHolder(sourceView);
                break;
            case 1:
                View buttonView = inflater.inflate(R.layout.btn_proposer_source, parent, false);
                viewHolder=new btnViewHolder(buttonView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewsSource gridItem = mDataset.get(position);
        // Null items are the button row, which needs no binding, so only non-null items reach the
        // myViewHolder cast.
        if(gridItem!=null){
            final myViewHolder viewHolder =(myViewHolder)holder;

            final ImageView sourceactive =viewHolder.sourceactive;
            final TextView sourcename=viewHolder.sourcename;
            final ImageView sourceicon=viewHolder.sourceicon;
            final TextView sourceurl=viewHolder.sourceurl;
            final View sourcerow = viewHolder.sourcerow;

            if (viewHolder != null) {
                sourcename.setText(gridItem.getName());
                sourceurl.setText(gridItem.getUrl());
                Picasso.with(context).load(gridItem.getLogo()).into(sourceicon);
                // The icon is set both ways so that a recycled row drops the state of its previous
                // source.
                if(gridItem.getActive()){
                    sourceactive.setImageResource(R.drawable.ic_source_active);
                }else{
                    sourceactive.setImageResource(R.drawable.ic_source_nonactive);
                }
                sourcerow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        sourcesp= new sourcesParser(context);

                        // The icon and the in-memory flag change first; if updateSource throws,
                        // the exception is only printed and the row keeps its new state.
                        if(gridItem.getActive()){
                            sourceactive.setImageResource(R.drawable.ic_source_nonactive);
                            gridItem.setActive(false);
                            try {
                                sourcesp.updateSource(gridItem.getId(),false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            sourceactive.setImageResource(R.drawable.ic_source_active);
                            gridItem.setActive(true);
                            try {
                                sourcesp.updateSource(gridItem.getId(),true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The server sync runs off the UI thread, and getActives is read only
                        // after updateSource has returned. Without an "fcm" preference, an empty
                        // string is sent.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                DAO.updateCxSources(sourcesp.getActives(),
                                        preferences.getString("fcm",""));
                            }
                        });

                    }
                });

            }
        }

    }

    @Override
    public int getItemCount() {
        // mDataset must not be null; the button row counts as one item.
        return mDataset.size();
    }
    @Override
    public int getItemViewType(int position) {
        NewsSource source = mDataset.get(position);
        // Non-null sources are type 0, and a null entry is type 1, the button row.
        int viewType = 0;
        if(source==null){
            viewType=1;
        }
        return viewType;
    }

}
