/*
 * Shows a full-width dialog where the user writes a comment on one topic, with the name field
 * filled from the user stored by dbUser. init must run before the dialog is created, since
 * onCreateDialog builds dbUser from the saved context and addComment stamps the saved topic id on
 * every comment. Both add buttons lead to addComment, which closes on empty text, or else sends
 * the comment through DAO, stores the name used, hands the comment to the host activity and
 * closes.
 */
package ma.safe.breakingnewsar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ma.safe.breakingnewsar.data.DAO;
import ma.safe.breakingnewsar.models.Comment;
import ma.safe.breakingnewsar.models.User;
import ma.safe.breakingnewsar.mySql.dbUser;

public class addCommentPopup extends DialogFragment {

    User me;
    Button buttonCancelComment;
    Button buttonAddComment;
    Button buttonAddComment2;
    TextView comment_username;
    TextView comment_text;
    TextView thankszone;
    View comzone;
    Comment comment;
    int topicId;
    Context context;
    private dbUser db;

    ProgressBar progressBar2;
    /**
     * Holds the context used for dbUser and DAO and the topic each comment from this dialog is
     * attached to; call it before the dialog is shown.
     */
    public void init(Context _context, int topicid)
    {
        context=_context;
        topicId=topicid;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature must come before setContentView, or the window throws once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.activity_add_comments);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        buttonCancelComment = (Button) dialog.findViewById(R.id.buttonCancelComment);
        buttonAddComment = (Button) dialog.findViewById(R.id.buttonAddComment);
        buttonAddComment2 = (Button) dialog.findViewById(R.id.buttonAddComment2);
        comment_username = (TextView) dialog.findViewById(R.id.comment_username);
        comment_text = (TextView) dialog.findViewById(R.id.comment_text);
        progressBar2 = (ProgressBar) dialog.findViewById(R.id.progressBar2);
        comzone= dialog.findViewById(R.id.comzone);
        thankszone= (TextView) dialog.findViewById(R.id.thankszone);

        // Any failure here is swallowed: the name field keeps its layout text, and me or db stay
        // unset.
        try {
            db = new dbUser(context);
            me = db.getMe();
            comment_username.setText(me.getNom());
        } catch (Exception exp) {
        }

        dialog.show();
        buttonAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               addComment();
            }
        });
        buttonAddComment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               addComment();
            }
        });
        buttonCancelComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return dialog;
    }

    //after close popup : comment added
    public void addComment()
    {
        progressBar2.setVisibility(View.VISIBLE);
        comment = new Comment();
        comment.setTopicid(topicId);
        comment.setNom("" + comment_username.getText());
        comment.setComment("" + comment_text.getText());

        // The concatenation above makes the text a String, never null; only an empty field closes
        // the dialog with nothing sent, while a single space still counts as a comment.
        if (comment.getComment() == null || comment.getComment().isEmpty()) {
            dismiss();
        } else {
            progressBar2.setVisibility(View.GONE);
            comzone.setVisibility(View.GONE);
            thankszone.setVisibility(View.VISIBLE);
                DAO.addComment(comment, context);

            // The stored user is replaced by the same user carrying the name typed here: the
            // record is removed, then added again.
            me.setNom(comment.getNom());
            db.remove();
            db.add(me);

            // The host activity must be a Readnews_Activity, or this cast throws; onClosePopup
            // receives the comment exactly as it was sent.
            Readnews_Activity callingActivity = (Readnews_Activity) getActivity();
            callingActivity.onClosePopup(comment);
            dismiss();

        }
    }

}
