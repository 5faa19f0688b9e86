/*
 * Builds a borderless, full-width rating dialog from popup_onemin and wires its later button. The
 * host must call init with a TabsActivity before that button is tapped, because the click handler
 * casts the stored context. Without init the context is null; any other context fails the cast.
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

/**
 * Dialog asking the user to rate the app. Its rate button calls TabsActivity.goToPlayStore through
 * android:onClick (the dialog's context wraps the activity); "later" resets the launch counter.
 */
public class oneMinPlzPopup extends DialogFragment {
    Context context;
    Button buttonLater;


    public void init(Context _context) {
        context = _context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        // requestFeature must come before setContentView, because a window rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.popup_onemin);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonLater = (Button) dialog.findViewById(R.id.buttonLater);
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabsActivity) context).resetOnemin();
                // The counter is reset before the dialog closes.
                dismiss();
            }
        });
        return dialog;
    }

}
