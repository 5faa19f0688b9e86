/*
 * Shows a full-width dialog where the user types a message that goes out through DAO.contactus.
 * Both send buttons call sendproposition, which swaps the input for the thanks text, sends on a
 * background thread, waits, then closes the dialog from the UI thread. The cancel button closes it
 * at once with nothing sent.
 */
package ma.safe.breakingnewsar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ma.safe.breakingnewsar.data.DAO;

public class contactusPopup extends DialogFragment {
    Context context;
    EditText proposition;
    Button buttonCancelComment;
    Button buttonAddComment;
    Button buttonAddComment2;
    TextView thanks;


    /**
     * Keeps the given context; the dialog itself is built from getActivity().
     */
    public void init(Context _context) {
        context = _context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        // requestFeature must precede setContentView; the transparent window background leaves
        // only the inflated layout drawn.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.popup_contact);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The message box uses the comment_text id inside popup_contact.
        proposition = (EditText) dialog.findViewById(R.id.comment_text);
        buttonCancelComment = (Button) dialog.findViewById(R.id.buttonCancelComment);
        buttonAddComment = (Button) dialog.findViewById(R.id.buttonAddComment);
        buttonAddComment2 = (Button) dialog.findViewById(R.id.buttonAddComment2);
        thanks = (TextView) dialog.findViewById(R.id.thanks);

        buttonAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendproposition();
            }
        });
        buttonAddComment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendproposition();
            }
        });
        buttonCancelComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public void sendproposition() {
        // The input is hidden and the thanks text is shown right away, before the send has run.
        // The send buttons are disabled so that the text goes only once.
        proposition.setVisibility(View.GONE);
        thanks.setVisibility(View.VISIBLE);
        buttonAddComment.setEnabled(false);
        buttonAddComment2.setEnabled(false);

        // AsyncTask.execute runs the send on the serial background executor, off the UI thread;
        // the text is read there after the input was hidden, which leaves its contents in place.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DAO.contactus(proposition.getText().toString());
                try {
                    // The sleep keeps the thanks text on screen about 2.5 seconds after contactus
                    // returns; an interrupt only shortens that wait.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
                // The dialog closes on the UI thread, and only while it is still shown: a posted
                // runnable of a view no longer attached never runs. Its state may already be saved.
                thanks.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

    }

}
