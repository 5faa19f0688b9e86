/*
 * Feeds a RecyclerView with news topics, showing each one as an article card, a breaking-news card
 * or an inline native ad row. getItemViewType picks the layout, and breaking topics always get
 * type 2. onCreateViewHolder inflates the matching holder, and onBindViewHolder fills article
 * cards from the Topic and from the local dbUser store, which decides the like, comment, share and
 * save icons. Card taps and the comment button both go through openNews, which starts
 * Readnews_Activity; a card tap may also show the shared interstitial once per adapter. The
 * context passed in must be an Activity, because openNews and the like and save bursts cast it.
 */
package ma.safe.breakingnewsar.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ma.safe.breakingnewsar.R;
import ma.safe.breakingnewsar.Readnews_Activity;
import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Topic;
import ma.safe.breakingnewsar.mySql.dbUser;

import xyz.hanks.library.SmallBang;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Topics in display order; if this is null, getItemCount reports no rows.
     */
    private ArrayList<Topic> mDataset;
    private Context context;
    /**
     * Target width in pixels for the main article image; the height follows the image's aspect
     * ratio.
     */
    private int imgwidth;
    /**
     * Category id that openNews forwards to the reading screen as a string extra.
     */
    private int categorie;
    private InterstitialAd interstitial;
    /**
     * Set once the interstitial has been shown, so card taps show it at most once for the life of
     * this adapter.
     */
    private boolean interstitialDisplayed=false;

    public TopicAdapter(ArrayList<Topic> myDataset, Context context, int imgwidth,int categorie,InterstitialAd interstitial) {
        mDataset = myDataset;
        this.context = context;
        this.imgwidth=imgwidth;
        this.categorie=categorie;
        this.interstitial=interstitial;
    }

    /**
     * Holds the views of both content_row and content_row_breaking, so both layouts are expected
     * to define every id looked up below.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView topicCategorie;
        public TextView textViewContentRow;
        public ImageView imageViewContentRow;
        public ImageView imageViewSourceDefault;
        public TextView CommentsLikesCount;
        public TextView textViewTimeAgo;
        public CardView cview;
        public TextView breaking_name;

        public ImageButton RowContent_LikeAction;
        public ImageButton RowContent_ShareAction;
        public ImageButton RowContent_CommentAction;
        public ImageButton RowContent_SaveAction;

        public myViewHolder(View itemView) {
            super(itemView);
            this.topicCategorie = (TextView)itemView.findViewById(R.id.topicCategorie);
            this.textViewContentRow = (TextView)itemView.findViewById(R.id.textViewContentRow);
            this.imageViewContentRow = (ImageView) itemView.findViewById(R.id.imageViewContentRow);
            this.imageViewSourceDefault=(ImageView)itemView.findViewById(R.id.imageViewSourceDefault);
            this.CommentsLikesCount =(TextView)itemView.findViewById(R.id.CommentsLikesCount);
            this.textViewTimeAgo= (TextView)itemView.findViewById(R.id.textViewTimeAgo);
            this.RowContent_LikeAction= (ImageButton)itemView.findViewById(R.id.RowContent_LikeAction);
            this.RowContent_ShareAction= (ImageButton)itemView.findViewById(R.id.RowContent_ShareAction);
            this.RowContent_CommentAction= (ImageButton)itemView.findViewById(R.id.RowContent_CommentAction);
            this.RowContent_SaveAction= (ImageButton)itemView.findViewById(R.id.RowContent_SaveAction);
            this.cview=(CardView)itemView.findViewById(R.id.cview);
            this.breaking_name=(TextView)itemView.findViewById(R.id.breaking_name);
        }
    }

    /**
     * Ad row holder. It requests its ad once, when it is created, so a recycled ad row keeps the
     * ad it already loaded instead of fetching a new one on each bind.
     */
    public static class adsViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView mAdView;
        public adsViewHolder(View view) {
            super(view);
            mAdView =  (NativeExpressAdView)view.findViewById(R.id.adViewInList);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder=null;
        // Type 0 is a normal article, 1 an ad and 2 a breaking article; any other value leaves the
        // holder null.
        switch (viewType){
            case 0:
                // Regular and breaking articles share myViewHolder but inflate different layouts.
                View contentView = inflater.inflate(R.layout.content_row, parent, false);
                viewHolder=new myViewHolder(contentView);
                break;
            case 1:
                View adsView = inflater.inflate(R.layout.ads_row, parent, false);
                viewHolder=new adsViewHolder(adsView);
                break;
            case 2:
                contentView = inflater.inflate(R.layout.content_row_breaking, parent, false);
                viewHolder=new myViewHolder(contentView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mvHolder, int position) {
        final Topic gridItem = mDataset.get(position);
        // Both typefaces are loaded from assets again on every bind.
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/sky.ttf");
        final Typeface typeFaceSTC = Typeface.createFromAsset(context.getAssets(),"fonts/stc.otf");
        // Only types 0 and 2 are bound here; ad rows need nothing because adsViewHolder loads its
        // ad in its constructor.
        final int iViewType=gridItem.getViewType();
        if (mvHolder != null) {
            if (iViewType==0 || iViewType==2) {
                final myViewHolder holder =(myViewHolder)mvHolder;

                final TextView topicCategorie=holder.topicCategorie;
                final TextView textViewContentRow = holder.textViewContentRow;
                final ImageView imageViewContentRow = holder.imageViewContentRow;
                final ImageView imageViewSourceDefault = holder.imageViewSourceDefault;
                final TextView CommentsLikesCount =holder.CommentsLikesCount;
                final TextView textViewTimeAgo=holder.textViewTimeAgo;
                final ImageButton RowContent_LikeAction=holder.RowContent_LikeAction;
                final ImageButton RowContent_ShareAction=holder.RowContent_ShareAction;
                final ImageButton RowContent_CommentAction=holder.RowContent_CommentAction;
                final ImageButton RowContent_SaveAction=holder.RowContent_SaveAction;
                final TextView breaking_name=holder.breaking_name;

                textViewContentRow.setText(gridItem.getTitle());
                // Builds the counter line as the likes count, a fixed Arabic label, the comments
                // count and a second label, in that order.
                CommentsLikesCount.setText(gridItem.getLikes() +" معجبون , " + gridItem.getComs() + " تعليق");
                topicCategorie.setText(gridItem.getCategorie());
                textViewTimeAgo.setText(gridItem.getAgo());
                textViewContentRow.setTypeface(typeFace);
                CommentsLikesCount.setTypeface(typeFace);
                textViewTimeAgo.setTypeface(typeFace);
                topicCategorie.setTypeface(typeFaceSTC);
                breaking_name.setTypeface(typeFace);
                // The source logo is forced to 25x25 pixels.
                Picasso.with(context).load(gridItem.getSourcePhoto()).resize(25, 25).into(imageViewSourceDefault);

                // One dbUser per bind; the click listeners below capture it, so they query the
                // same store the icons were set from.
                final dbUser db=new dbUser(context);

                // Each action icon is set both ways on every bind, since a recycled holder would
                // otherwise keep the coloured icon of its previous topic.
                if(db.isNewsLiked(gridItem.getId()))
                {
                    RowContent_LikeAction.setImageResource(R.drawable.ic_red_heart);
                }else {
                    RowContent_LikeAction.setImageResource(R.drawable.ic_favorite_black_24dp);
                }

                if(db.isNewsCommented(gridItem.getId()))
                {
                    RowContent_CommentAction.setImageResource(R.drawable.ic_blue_comment);
                }else {
                    RowContent_CommentAction.setImageResource(R.drawable.ic_comment_black_24dp);
                }

                if(db.isNewsShared(gridItem.getId())) {
                    RowContent_ShareAction.setImageResource(R.drawable.ic_green_share);
                }else {
                    RowContent_ShareAction.setImageResource(R.drawable.ici_share);
                }

                // The saved state is looked up with the whole Topic, while the other three checks
                // use only its id.
                if(db.isNewsSaved(gridItem)){
                    RowContent_SaveAction.setImageResource(R.drawable.ic_yellow_save);
                }else {
                    RowContent_SaveAction.setImageResource(R.drawable.ic_save_black_24dp);
                }

                // The main image loads only for a non-empty URL and when the "photos" preference
                // is on. The preference defaults to true when it has never been set. Otherwise the
                // recycled view keeps no picture of the row it showed before.
                Picasso.with(context).cancelRequest(imageViewContentRow);
                imageViewContentRow.setImageDrawable(null);
                if (gridItem.getImage() != null && !gridItem.getImage().isEmpty()) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    Boolean isPhoto=preferences.getBoolean("photos",true);
                    if(isPhoto) {
                            // A height of 0 tells Picasso to keep the aspect ratio: with an
                            // imgwidth of 720, a 1440x900 image is scaled to 720x450.
                            Picasso.with(context).load(gridItem.getImage()).resize(imgwidth,0).into(imageViewContentRow);
                    }
                }

                holder.cview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The interstitial is shown only when one was supplied, it has finished
                        // loading and none has been shown yet; the article opens in every case.
                        if ((interstitial != null) && interstitial.isLoaded() && !interstitialDisplayed) {
                            interstitial.show();
                            interstitialDisplayed=true;
                        }
                        openNews(gridItem);
                    }
                });

                RowContent_LikeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After DAO.likeTopic the icon follows whatever the database then reports,
                        // rather than assuming the tap toggled it: liked gives the red heart and a
                        // red burst, otherwise the plain heart.
                        DAO.likeTopic(gridItem, context);
                        Boolean isLiked=db.isNewsLiked(gridItem.getId());
                        if(isLiked){
                            // attach2Window needs an Activity, so this cast throws if the adapter
                            // was built with another kind of Context.
                            SmallBang mSmallBang = SmallBang.attach2Window((Activity) context);
                            mSmallBang.bang(RowContent_LikeAction);
                            // set dots colors
                            final int[] cs = {Color.parseColor("#EB212E"),Color.parseColor("#EB212E")};
                            mSmallBang.setColors(cs);
                            RowContent_LikeAction.setImageResource(R.drawable.ic_red_heart);
                        }else {
                            RowContent_LikeAction.setImageResource(R.drawable.ic_favorite_black_24dp);
                        }
                    }
                });
                RowContent_SaveAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // addNews reports whether the topic ended up stored; true gives the yellow
                        // icon and a yellow burst, false restores the plain icon.
                        Boolean saved=db.addNews(gridItem);
                        if(saved){
                            SmallBang mSmallBang = SmallBang.attach2Window((Activity) context);
                            mSmallBang.bang(RowContent_SaveAction);
                            // set dots colors
                            final int[] cs = {Color.parseColor("#f1c40f"),Color.parseColor("#f1c40f")};
                            mSmallBang.setColors(cs);
                            RowContent_SaveAction.setImageResource(R.drawable.ic_yellow_save);
                        }else {
                            RowContent_SaveAction.setImageResource(R.drawable.ic_save_black_24dp);
                        }


                    }
                });
                RowContent_CommentAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment button only animates and opens the article; it writes
                        // nothing to dbUser itself.
                        Animation shake= AnimationUtils.loadAnimation(context,R.anim.action_btns_click);
                        RowContent_CommentAction.startAnimation(shake);
                        // Same path as a card tap, but without the interstitial.
                        openNews(gridItem);
                    }
                });
                RowContent_ShareAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share is recorded and the icon turned green before any app is
                        // launched, so both stay even if the user cancels the send.
                        db.shareNews(gridItem.getId());
                        Animation shake= AnimationUtils.loadAnimation(context,R.anim.action_btns_click);
                        RowContent_ShareAction.startAnimation(shake);
                        RowContent_ShareAction.setImageResource(R.drawable.ic_green_share);
                            // First tries a direct ACTION_SEND pinned to one app package, carrying
                            // the title plus a fixed Arabic trailer. If startActivity throws for
                            // any reason, such as no app handling the intent, a general chooser
                            // with the same text and the title as subject is shown instead.
                            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, gridItem.getTitle()
                                    +" : التفاصيل على تطبيق أخبار المغرب العاجلة https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
                            try {
                                context.startActivity(whatsappIntent);

                            } catch (Exception ex) {

                                //                    if whatsApp is not Installed
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_SUBJECT, gridItem.getTitle());
                                i.putExtra(Intent.EXTRA_TEXT,gridItem.getTitle()
                                        +" : التفاصيل على تطبيق أخبار المغرب العاجلة https://play.google.com/store/apps/details?id=ma.safe.breakingnewsar");
                                context.startActivity(Intent.createChooser(i, "مشاركة الخبر"));
                            }
                    }
                });
            }
        }

    }

    /**
     * Opens Readnews_Activity for a topic, passing its id, the adapter's category and the topic's
     * page scroll as string extras, so an id of 42 becomes "42". It then replaces the transition
     * with a fade. The context must be an Activity because of the cast and
     * overridePendingTransition.
     */
    public void openNews(Topic topic){
        Activity a = (Activity) context;
        Intent i = new Intent(context, Readnews_Activity.class);
        i.putExtra("idTopic", ""+topic.getId());
        i.putExtra("categorie",""+ categorie);
        i.putExtra("scroll",""+ topic.getPageScroll());
        context.startActivity(i);
        a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public int getItemCount() {
        // A null dataset is treated as empty.
        return (null != mDataset ? mDataset.size() : 0);
    }
    @Override
    public int getItemViewType(int position) {
        Topic topic = mDataset.get(position);
        int viewType;
        // The breaking flag wins over the stored view type, so a breaking topic always uses the
        // breaking layout.
        if(topic.getBreaking()){
            viewType = 2;
        }else{
            viewType = topic.getViewType();
        }
        return viewType;}

}
