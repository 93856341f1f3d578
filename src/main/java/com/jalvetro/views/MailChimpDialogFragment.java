package com.jalvetro.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.felipecsl.asymmetricgridview.Utils;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asks for an email address and subscribes it to a MailChimp list; progress and the result are
 * reported through a notification, not the dialog.
 */
public class MailChimpDialogFragment extends DialogFragment {

    //Log
    protected static final String TAG = MailChimpDialogFragment.class.toString();

    // Id of the subscription progress notification
    private static final int NOTIFICATION_ID = 20100401;

    // Display
    private TextView messageTextView;

    // Edit Text
    private EditText mEditText;

    /**
     * Inflating with a null root is expected because AlertDialog supplies the parent, hence the
     * lint suppression.
     */
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.dialog_edit_text, null);

        // Create and format text view content
        messageTextView = (TextView) textEntryView.findViewById(R.id.text_message);
        if (messageTextView != null) {
            // Without arguments the default acknowledgement text is shown; with arguments, a
            // missing "msg_string" gives an empty message.
            if (this.getArguments() == null) {
                messageTextView.setText(getActivity().getString(R.string.ack_email));
            } else {
                messageTextView.setText(this.getArguments().getString("msg_string", ""));
            }
        }

        mEditText = (EditText) textEntryView.findViewById(R.id.edit_text);
        if (mEditText != null) {
            // Prefill with the stored user email if we have one
            String userEmail = PrefsHelper.getUser(getActivity());

            // The field is prefilled only when a non-blank address is stored.
            if (!ViewUtils.checkBlank(userEmail)) {
                mEditText.setText(userEmail);
            }
        }

        // The mail icon is a glyph from the icon font, drawn at 24dp converted to pixels.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.BLACK)
                .useFont(FontLoader.iconFontTypeface(getActivity()))
                .fontSize(Utils.dpToPx(getActivity(), 24))
                .toUpperCase()
                .endConfig()
                .buildRect(getString(R.string.str_icon_mail), Color.TRANSPARENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.FancyDialogTheme);
        AlertDialog dialog = builder.setTitle(R.string.str_title_newsletter)
                .setView(textEntryView)
                .setIcon(drawable)
                .setPositiveButton(2131428309, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog closes at once; the outcome appears only in the notification.
                        dialog.dismiss();
                        addToList(String.valueOf(mEditText.getText()));
                    }
                })
                .setNegativeButton(2131427667, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();

        return dialog;
    }

    private void addToList(String emailAddress) {
        // These parameters are for updating the notification
        // while the request is enqueued and while we are waiting fo a reply
        final Context context = getActivity();
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(getString(R.string.str_notify_title_subscribing))
                .setContentText(getString(R.string.str_notify_message_wait))
                .setLocalOnly(true)
                .setOngoing(false)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .setSmallIcon(R.drawable.ic_pester_note);

        // Progress is indeterminate while the request runs. Every later update reuses
        // NOTIFICATION_ID, so it replaces this notification instead of adding one.
        builder.setProgress(0, 0, true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        // Construct parameters for the POST request
        // built for the MailChimp API version 3
        String url = context.getString(R.string.mailchimp_api_url) + "lists/" + context.getString(R.string.mailchimp_list_id) + "/members/";
        // The body sent is {"email_address": <entered text>, "status": "subscribed"}. The
        // mailchimp_api_url resource must end with "/" because path segments are appended to it
        // directly.
        JsonObject parameters = new JsonObject();
        parameters.addProperty("email_address", emailAddress);
        parameters.addProperty("status", "subscribed");

        // Prepare the request
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, parameters.toString()))
                .build();
        // Add basic authentication headers
        request = addBasicAuthHeaders(request, "apikey", getString(R.string.mailchimp_api_key));

        // Enqueue and update notification when done
        client.newCall(request).enqueue(new SubscribeToNewsletterCallback(context, builder, notificationManager));
    }

    /**
     * Add basic authentication headers
     *
     * @param request   Basic auth needs Authorization header
     * @param username  Any string for username except empty string
     * @param password  Mailchimp API Key
     * @return          Actual request built with the additional header properties
     */
    private Request addBasicAuthHeaders(Request request, String username, String password) {
        // Credentials.basic encodes "username:password" in Base64 as a "Basic" header value.
        String credential = Credentials.basic(username, password);
        return request.newBuilder()
                .header("Authorization", credential)
                .build();
    }



    /**
     * Callback to run after the newsletter subscription request is completed
     */
    class SubscribeToNewsletterCallback implements com.squareup.okhttp.Callback {

        private final Context context;
        private final NotificationCompat.Builder builder;
        private final NotificationManagerCompat notificationManager;

        /**
         * OkHttp calls back on a background thread. The builder and manager are the ones that
         * posted the progress notification, so each update replaces it.
         */
        public SubscribeToNewsletterCallback(Context context, final NotificationCompat.Builder builder, final NotificationManagerCompat notificationManager) {
            super();
            this.context = context;
            this.builder = builder;
            this.notificationManager = notificationManager;
        }

        @Override
        public void onFailure(Request request, final IOException e) {
            // Posted to the main thread, like the success path.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showErrorNotification(e);
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Check if response object is null
            // or response.body is null
            // (no errors and no content)
            if (response == null || response.body() == null) {
                // This error path and the empty-body one below update the notification directly on
                // the callback thread.
                showErrorNotification(null);
                return;
            }

            // Get the string in the response body (duh)
            final String responseString = getResponseString(response);

            // Check if response string is empty
            // (errors and no content)
            if (TextUtils.isEmpty(responseString)) {
                showErrorNotification(null);
                return;
            }

            // Post method that handles the response
            // string parsing and updates the notification
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessResponse(responseString);
                }
            });
        }

        /**
         * Get the string contained in the response body
         * Return null on getting any errors
         */
        private String getResponseString(Response response) {
            String responseString = null;
            try {
                // string() reads the whole body, which can be read only once. A read failure
                // yields null, which the empty check turns into an error.
                responseString = response.body().string();
            } catch (IOException ignore) {

            }

            return responseString;
        }

        /**
         * Posts the runnable object on the main thread.
         */
        private void runOnMainThread(final Runnable runnable) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(runnable);
        }

        /**
         * Callback for onResponse
         * This is already run on the UI thread
         */
        private void onSuccessResponse(String responseString) {

            /*
            * An error message will be found on the "detail" property.
            * This method checks the detail property and updates the notification accordingly
            * */

            try {
                // The HTTP status is not consulted; a response counts as an error only when its
                // JSON carries a "detail" property.
                JsonObject json = new JsonParser().parse(responseString).getAsJsonObject();
                JsonElement detailsElement = json.get("detail");

                // If the detail element is found
                // we got an error. Yay.
                if (detailsElement != null) {
                    // Convert the html string to a displayed string
                    String details = json.get("detail").getAsString();

                    // Html.fromHtml turns markup in the server's message into plain display text.
                    builder.setContentText(context.getString(R.string.error_colon) + " " + Html.fromHtml(details));
                    builder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(context.getString(R.string.str_msg_error)).bigText(context.getString(R.string.error_colon) + " " + Html.fromHtml(details)));
                    builder.setProgress(0, 0, false);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
                // else no detail element is found
                // then we are ok.
                else {
                    builder.setContentText(context.getString(R.string.str_msg_newsletter_success));
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.str_msg_newsletter_success)));
                    FlurryAgent.logEvent(context.getString(R.string.flurry_subscribe));
                    // Turning progress off removes the bar but leaves the notification shown.
                    builder.setProgress(0, 0, false);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            } catch (Exception e) {
                // A body that is not JSON, or is not a JSON object, lands here and shows the
                // generic error.
                showErrorNotification(null);
                e.printStackTrace();
            }

        }

        /**
         * Update notification with error message
         */
        private void showErrorNotification(IOException e) {

            // Without an exception, the generic unknown-error text is used.
            String errorMessage = context.getString(R.string.str_err_unknown);
            if (e != null) {
                errorMessage = e.getLocalizedMessage();
            }

            builder.setContentText(context.getString(R.string.error_colon) + " " + errorMessage);
            builder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(context.getString(R.string.str_msg_error)).bigText(context.getString(R.string.error_colon) + " " + errorMessage));
            builder.setProgress(0, 0, false);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
