/*
 * Shows a message passed in the "msg_string" argument inside an alert dialog. The Share button
 * closes the dialog and opens a chooser to send the message as plain text. The Close button only
 * dismisses the dialog.
 */
package com.jalvetro.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalvetro.biscayne.R;
import com.jalvetro.models.ContentArea;

public class NotificationDialogFragment extends DialogFragment {
    /**
     * Kept as a field so the Share handler can read the text the dialog is showing.
     */
    private TextView messageTextView;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the container, which is why the
        // lint warning is suppressed; the layout's root view must be a TextView.
        messageTextView = (TextView)inflater.inflate(R.layout.item_dialog_text, null);
        if (messageTextView != null && getArguments() != null) {
            // A missing "msg_string" key shows an empty message; with no arguments at all, the
            // text is left as inflated.
            messageTextView.setText(getArguments().getString("msg_string", ""));
        }

        return new AlertDialog.Builder(getActivity(), R.style.AEDialog_Blue)
                .setTitle(R.string.display_notification_dialog_title)
                .setIcon(ContentArea.getIconDrawable(getActivity(), "notification", Color.BLACK, 28))
                .setView(messageTextView)
                .setPositiveButton(R.string.button_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is dismissed before the chooser opens, so it is not left
                        // showing behind the share screen.
                        dialog.dismiss();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_my_park_news_title));
                        // The shared text is the message, then a blank line, then the "created
                        // with" line.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, messageTextView.getText() + "\n\n" + getString(R.string.share_created_with));
                        Intent chooser = Intent.createChooser(sendIntent, getString(R.string.send_message_dialog_title));
                        // Null options start the chooser with no custom transition.
                        ActivityCompat.startActivity(getActivity(), chooser, null);
                    }
                })
                .setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
