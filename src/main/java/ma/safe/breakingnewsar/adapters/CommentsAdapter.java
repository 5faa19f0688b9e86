/*
 * Feeds a RecyclerView with one row per Comment from a list the caller holds. onCreateViewHolder
 * inflates comment_row into a myViewHolder, and onBindViewHolder fills that row from the comment
 * at the bound position and makes the row tappable. A tap sends a like through DAO.likeComment and
 * shows the count it returns, without touching the list. getItemCount reports the list size, so
 * the list must not change size without the adapter being notified.
 */
package ma.safe.breakingnewsar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Comment;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.myViewHolder> {
    /**
     * The caller's list itself, not a copy: rows read from it at bind time, so changes made
     * through the caller's reference appear once the adapter is notified.
     */
    private ArrayList<Comment> mDataset;
    private Context context;

    // COMMENTS
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView comment_cardview_name;
        public TextView comment_cardview_text;
        public RelativeLayout userCommentRow;
        public TextView nbUsercommentLikes;
        public LinearLayout commentLike;
        public ImageView usercommentLikeBtn;

        /**
         * Each findViewById runs once, when the row is inflated, so binding a recycled row only
         * touches these cached references; an id missing from the layout leaves its field null.
         */
        public myViewHolder(View itemView) {
            super(itemView);
            comment_cardview_name = (TextView) itemView.findViewById(R.id.comment_cardview_name);
            comment_cardview_text = (TextView) itemView.findViewById(R.id.comment_cardview_text);
            userCommentRow = (RelativeLayout) itemView.findViewById(R.id.userCommentRow);
            nbUsercommentLikes = (TextView) itemView.findViewById(R.id.nbUsercommentLikes);
            commentLike = (LinearLayout) itemView.findViewById(R.id.commentLike);
            usercommentLikeBtn = (ImageView) itemView.findViewById(R.id.usercommentLikeBtn);
        }

    }

    public CommentsAdapter(ArrayList<Comment> myDataset, Context _context) {
        mDataset = myDataset;
        context = _context;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        myViewHolder viewHolder = null;
        // The adapter does not override getItemViewType, whose default is 0, so every row takes
        // case 0; any other type would return a null holder.
        switch (viewType) {

            case 0: {
                // attachToRoot is false: the RecyclerView adds the row itself, while parent still
                // supplies the layout params.
                View userRow = inflater.inflate(R.layout.comment_row, parent, false);

                viewHolder = new myViewHolder(userRow);
            }
            break;

            default:
                viewHolder = null;
                break;

        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        final Comment gridItem = mDataset.get(position);
        if (holder != null) {
            TextView comment_cardview_text = holder.comment_cardview_text;
            final TextView comment_cardview_name = holder.comment_cardview_name;
            final TextView nbUsercommentLikes = holder.nbUsercommentLikes;
            final ImageView usercommentLikeBtn = holder.usercommentLikeBtn;

            //Set text
            comment_cardview_name.setText(gridItem.getNom());
            comment_cardview_text.setText(gridItem.getComment());
            // Concatenating with an empty string hands setText text, whatever type the like count
            // has.
            nbUsercommentLikes.setText("" + gridItem.getLikes());
            // A recycled row may still show the liked icon of the comment it held before.
            usercommentLikeBtn.setImageResource(R.drawable.ic_favorite_black_24dp);

            // The whole row, not only the like button, takes the tap. Each bind replaces the
            // previous listener, so a recycled row acts on the comment now bound to it.
            holder.userCommentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The count shown comes from the value likeComment returns, not from the
                        // Comment's own likes field; the icon then stays ic_dislike until the row
                        // is bound again.
                        int clikes = DAO.likeComment(gridItem);
                        nbUsercommentLikes.setText("" + clikes);
                        usercommentLikeBtn.setImageResource(R.drawable.ic_dislike);

                }
            });

        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
