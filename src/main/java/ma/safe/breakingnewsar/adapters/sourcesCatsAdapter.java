/*
 * Shows source categories as rows with a name and a logo, and tapping a row opens SourcesActivity
 * for that category. There is a single view type, so every row inflates source_cats_row and binds
 * the same way.
 */
package ma.safe.breakingnewsar.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.SourcesActivity;
import ma.safe.breakingnewsar.models.SourceCategorie;

public class sourcesCatsAdapter extends RecyclerView.Adapter<sourcesCatsAdapter.myViewHolder> {
    private ArrayList<SourceCategorie> mDataset;
    private Context context;
    public sourcesCatsAdapter(ArrayList<SourceCategorie> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        myViewHolder viewHolder=null;

        View categoryView = inflater.inflate(R.layout.source_cats_row, parent, false);
        viewHolder=new myViewHolder(categoryView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final myViewHolder viewHolder, int position) {

        // The name, logo and click listener are all set again on each bind, so a recycled row
        // opens its current category.
        final SourceCategorie gridItem = mDataset.get(position);
        final TextView sourcename=viewHolder.sourcename;
        final ImageView sourceicon=viewHolder.sourceicon;

        if (viewHolder != null) {
            sourcename.setText(gridItem.getName());
            Picasso.with(context).load(gridItem.getLogo()).into(sourceicon);

            viewHolder.sourcerow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category id is passed as the string extra "id", so 5 becomes "5". The
                    // context must be an Activity for the cast and the fade transition.
                    Activity a = (Activity) context;
                    Intent i = new Intent(context, SourcesActivity.class);
                    i.putExtra("id", ""+ gridItem.getId());
                    context.startActivity(i);
                    a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // mDataset must not be null here.
        return mDataset.size();
    }

    /**
     * Holder for source_cats_row; that layout must define sourcename, sourceicon and sourcerow.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView sourcename;
        public ImageView sourceicon;
        public View sourcerow;
        public myViewHolder(View itemView) {
            super(itemView);
            this.sourcename = (TextView)itemView.findViewById(R.id.sourcename);
            this.sourceicon=(ImageView)itemView.findViewById(R.id.sourceicon);
            this.sourcerow=itemView.findViewById(R.id.sourcerow);
        }
    }
}
