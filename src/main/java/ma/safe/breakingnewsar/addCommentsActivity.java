/*
 * Runs a full-screen form for commenting on the topic whose id arrives as the idTopic string
 * extra. onCreate fills the name field from the stored user and logs an "Add Comment" screen view.
 * addCommentClick builds the comment and sends it on a new thread, writes the name back when it
 * changed, then opens Readnews_Activity on the same topic.
 */
package ma.safe.breakingnewsar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mtools.AnalyticsApplication;
import ma.safe.breakingnewsar.mySql.dbUser;

public class addCommentsActivity extends AppCompatActivity {

    private User me;
    private EditText comment_username;
    private Button buttonCancelComment;
    private EditText comment_text;
    private Button buttonAddComment;

    /**
     * Kept as the extra's string, parsed to an int only when a comment is built and passed on
     * unchanged to Readnews_Activity.
     */
    private String idTopic;
    private Context thisContext;
    private View globalV;
    private boolean addClicked=false;
    private ProgressBar progressBar2;
    private dbUser db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comments);

        thisContext = this;
        idTopic = getIntent().getStringExtra("idTopic");

        db = new dbUser(this);
        me = db.getMe();

        comment_username = (EditText) findViewById(R.id.comment_username);
        comment_text = (EditText) findViewById(R.id.comment_text);
        buttonAddComment = (Button) findViewById(R.id.buttonAddComment);
        buttonCancelComment = (Button) findViewById(R.id.buttonCancelComment);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

        if (me != null) {
            comment_username.setText(me.getNom());
        }

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Add Comment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }


    /**
     * onBackPressed leaves this screen as the back key would, with nothing sent.
     */
    public void buttonCancelCommentClick(View v) {
        super.onBackPressed();
    }

    public void addCommentClick(View v) {

        progressBar2.setVisibility(View.VISIBLE);
        globalV = v;
        new Thread(new Runnable() {
            @Override
            public void run() {

                Comment comment = new Comment();
                // idTopic must hold a decimal integer: "42" becomes 42, while a missing extra
                // makes parseInt throw on this worker thread.
                comment.setTopicid( Integer.parseInt(idTopic));
                comment.setComment(""+comment_text.getText());
                comment.setNom(""+comment_username.getText());

                if (addClicked == false) {
                    addClicked=true;
                    DAO.addComment(comment, thisContext);
                }

                // Only a changed name is written: when the typed name equals the stored one the
                // database is left alone, and with no stored user nothing is written.
                if (me != null && !comment.getNom().equals(me.getNom())) {
                    db.remove();
                    me.setNom(comment.getNom());
                    db.add(me);
                }

                // The next screen starts from the clicked view's context and gets the topic id
                // back as the same string.
                Intent dintent = new Intent(globalV.getContext(), Readnews_Activity.class);
                dintent.putExtra("idTopic", idTopic);
                globalV.getContext().startActivity(dintent);
            }
        }).start();
        addClicked = false;


    }
}
