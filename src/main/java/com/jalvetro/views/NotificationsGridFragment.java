/*
 * Lists stored notifications, newest first, in a grid below a parallax header, and opens one
 * notification in a dialog when the fragment is created for a given id. onCreateView opens a
 * ContentDataSource and loads the notification list once into a ParallaxRecyclerAdapter. Each
 * NotificationViewHolder stores the message as its share button's tag, and the click listener
 * reads that tag to build the share intent. onStart shows the dialog only once per id. onResume
 * and onPause open and close the data source.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Notification;
import com.jalvetro.biscayne.R;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.views.ButtonFlat;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.HashMap;

public class NotificationsGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView gridView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ContentDataSource dataSource;
    /**
     * Id of the notification to show in a dialog. It is read from the arguments in onCreateView
     * and consumed in onStart. -1 means none was given, and 0 means it has already been shown.
     */
    private long selectedId = -1;

    /**
     * Passes the id through the arguments Bundle under "notification_id", so it is still there
     * when the system recreates the fragment.
     */
    public static NotificationsGridFragment newInstance(long selectedNotificationId) {
        NotificationsGridFragment fragment = new NotificationsGridFragment();
        Bundle args = new Bundle();
        args.putLong("notification_id", selectedNotificationId);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationsGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968677, container, false);
        gridView = (RecyclerView) rootView.findViewById(2131952015);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(2131952019);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(2131821079,
                2131821081, 2131821080);

        // Converts 2 sp to pixels with the activity's display metrics before setting it as the
        // elevation. On a density of 2.0 with default font scale this gives 4 px.
        ViewCompat.setElevation(refreshLayout, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, getActivity().getResources().getDisplayMetrics()));
        // Turns off the swipe gesture, so onRefresh is never triggered by the user.
        refreshLayout.setEnabled(false);

        // The source must be open before the adapter is built, because the next statement queries
        // it.
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        // Queries the notifications once, ordered by "sent_at DESC", so index 0 is the most
        // recent. The list is not reloaded while the view exists.
        ParallaxRecyclerAdapter<Notification> adapter = new ParallaxRecyclerAdapter<Notification>(dataSource.getNotifications(null, null, null, null, "sent_at DESC")) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Notification> parallaxRecyclerAdapter, int i) {
                Notification n = parallaxRecyclerAdapter.getData().get(i);
                NotificationViewHolder vh = (NotificationViewHolder) viewHolder;
                // Only position 0 is flagged as first, which is the newest notification given the
                // query's ordering.
                vh.bindNotification(n, i == 0);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Notification> parallaxRecyclerAdapter, int i) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(2130968714, viewGroup, false);
                NotificationViewHolder vh = new NotificationViewHolder(view);
                view.setClickable(true);
                view.setFocusable(true);

                // Set once per holder rather than on every bind. The message comes from the
                // button's tag, which bindNotification overwrites, so a recycled holder shares its
                // current item's text.
                vh.getShareButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // log the event
                        HashMap<String, String> params = new HashMap<>();
                        // The tag holds the message text, so the analytics event carries the whole
                        // message as its parameter value.
                        params.put(getString(2131427720), String.valueOf(v.getTag()));
                        FlurryAgent.logEvent(getString(2131427751), params);

                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Picks the task flag by API level. The else branch uses the deprecated
                        // constant only on pre-Honeycomb devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        } else {
                            //noinspection deprecation
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        }
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(2131428347));
                        // Share text is the message, a blank line, then a fixed string resource.
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, v.getTag() + "\n\n" + getString(2131427804));
                        // Wraps the send intent in a chooser so the user always picks the target
                        // app, titled with a string resource.
                        shareIntent = Intent.createChooser(shareIntent, getString(2131428170));
                        ActivityCompat.startActivity(getActivity(), shareIntent, null);
                    }
                });

                return vh;
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<Notification> parallaxRecyclerAdapter) {
                return parallaxRecyclerAdapter.getData().size();
            }
        };
        // The column count comes from an integer resource. bindNotification checks the same
        // resource to decide between one-column and multi-column styling.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), getResources().getInteger(2131689479));
        llm.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(llm);
        gridView.setHasFixedSize(false);
        View header = inflater.inflate(2130968725, gridView, false);
        adapter.setShouldClipView(false);
        // The header is inflated against gridView but not attached. The adapter adds it as its
        // parallax header, without clipping it.
        adapter.setParallaxHeader(header, gridView);
        gridView.setAdapter(adapter);
        // Falls back to -1 when the argument is absent or was removed by onStart.
        selectedId = getArguments().getLong("notification_id", -1);
        // Runs after setAdapter, so checkIfEmpty sees the adapter and can toggle the empty view
        // right away.
        setEmptyView(rootView.findViewById(2131951898));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
        // Only positive ids open a dialog. Both the -1 default and the consumed value 0 skip this
        // block.
        if (selectedId > 0) {
            // a notification was selected, show the notification dialog
            Notification n = dataSource.findNotification(selectedId);
            // An id with no matching row shows nothing, but it is still cleared below.
            if (n != null) {
                // show the notification
                NotificationDialogFragment dialog = new NotificationDialogFragment();
                Bundle args = new Bundle();
                args.putString("msg_string", n.getMessage());
                dialog.setArguments(args);
                // Tags the dialog with the notification id so each shown dialog has a distinct
                // fragment tag.
                dialog.show(getActivity().getSupportFragmentManager(), "notification_" + n.getId());
            }

            // clear the id so if we restart from the stack it won't show again
            selectedId = 0L;
            // onCreateView reads the id from the arguments again when the view is recreated.
            // Removing it there stops the dialog from reappearing.
            getArguments().remove("notification_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the source that onPause closed.
        if (dataSource != null) {
            dataSource.open();
        }
        // The title bar is set only when the host is MainActivity; other hosts are left unchanged.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupTitleBar(getString(2131427591), false);
        }
    }

    @Override
    public void onPause() {
        // Closes the data source while the fragment is not in the foreground.
        if (dataSource != null) {
            dataSource.close();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides this menu item while the fragment is shown, if the menu contains it.
        MenuItem item = menu.findItem(2131952459);
        if (item != null)
            item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // nothing to refresh, refreshing is disabled
    }

    /**
     * Shows emptyView and hides the grid when the adapter's list has zero items, and the reverse
     * otherwise. It does nothing until the grid, the empty view and the adapter are all set.
     */
    public void checkIfEmpty() {
        if (gridView == null || emptyView == null || gridView.getAdapter() == null)
            return;

        boolean isEmpty = ((ParallaxRecyclerAdapter<?>) gridView.getAdapter()).getData().size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        gridView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
    }

    public void setEmptyView(View v) {
        emptyView = v;
        checkIfEmpty();
    }

    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView messageTextView;
        private TextView firstItemTextView;
        private TextView dateTextView;
        private ButtonFlat shareButton;
        private Notification notification;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            messageTextView = (TextView) itemView.findViewById(R.id.text2);
            dateTextView = (TextView) itemView.findViewById(R.id.text1);
            firstItemTextView = (TextView) itemView.findViewById(2131952153);
            shareButton = (ButtonFlat) itemView.findViewById(2131951877);
        }

        /**
         * Fills each view only when it was found in the item layout. A null notification leaves
         * the views showing whatever they held before.
         */
        public void bindNotification(Notification n, boolean isFirst) {
            this.notification = n;

            // fill in all the values we know about this notification
            if (notification != null) {
                if (messageTextView != null) {
                    messageTextView.setText(notification.getMessage());
                    // With more than one column, messages get at least four lines, which evens out
                    // cell heights in a row.
                    if(firstItemTextView.getContext().getResources().getInteger(2131689479) > 1)
                        messageTextView.setMinLines(4);
                }
                if (dateTextView != null) {
                    // Formats the sentAt timestamp in milliseconds with abbreviated month and
                    // weekday names, using the device locale and settings.
                    String dateStr = DateUtils.formatDateTime(dateTextView.getContext(), notification.getSentAt().getTime(), DateUtils.FORMAT_ABBREV_ALL);
                    dateTextView.setText(dateStr);
                }

                if (shareButton != null) {
                    // The click listener set in onCreateViewHolderImpl reads this tag when the
                    // button is pressed.
                    shareButton.setTag(notification.getMessage());
                }

                if (firstItemTextView != null) {
                    // check if we are the first
                    if(isFirst && firstItemTextView.getContext().getResources().getInteger(2131689479) > 1) {
                        firstItemTextView.setVisibility(View.VISIBLE);
                    } else {
                        firstItemTextView.setVisibility(View.GONE);
                    }
                }
            }
        }

        public ButtonFlat getShareButton() {
            return shareButton;
        }
    }
}
