/*
 * Shows the stored trip plans as cards in a vertical grid and launches the planning screen from a
 * floating add button. onCreateView opens the data source, builds the grid and its adapter, and
 * wires the button. onResume reopens the source and reloads the adapter's list, and onPause closes
 * it again. The empty view and the grid swap visibility depending on whether the adapter's list
 * has any plans. When dialogs are not floating windows, a circular reveal covers the screen before
 * the new activity starts, and the covering view is hidden again shortly after the launch.
 */
package com.jalvetro.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanDetailActivity;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.TripPlanListAdapter;
import com.jalvetro.models.TripPlan;
import com.jalvetro.models.TripPlanDataSource;
import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

/**
 * Fragment that displays the view that list all trip plans and allows user to
 * add new trip plans as well.
 */
public class TripPlanningGridFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = TripPlanningGridFragment.class.toString();

    private RecyclerView gridView;
    private View emptyView;
    /**
     * Overlay that the circular reveal grows over the screen before the planning activity is
     * launched; if the layout has no such view, taps launch without the animation.
     */
    private View revealView;

    /**
     * Opened in onCreateView and onResume and closed in onPause; both reads of the plans happen
     * right after an open.
     */
    private TripPlanDataSource tripDataSource;

    /**
     * true if device is capable of using a floating message window
     * for the TripPlan dialog, otherwise, false.
     */
    private boolean isFloatingWindowCapable = false;

    public static TripPlanningGridFragment newInstance() {
        return new TripPlanningGridFragment();
    }

    public TripPlanningGridFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new data source is created each time the view is built, and it is opened before the
        // adapter loads the plans from it.
        tripDataSource = new TripPlanDataSource(getActivity());
        tripDataSource.open();

        View rootView = inflater.inflate(R.layout.fragment_trip_planning_grid, container, false);

        // theme flag telling whether dialogs are shown as floating windows
        android.content.res.Resources.Theme theme = getActivity().getTheme();
        TypedValue typedValue = new TypedValue();
        // Stays false when there is no theme or the attribute does not resolve; otherwise it is
        // true only for a nonzero resolved value.
        isFloatingWindowCapable = theme != null
                && theme.resolveAttribute(2130772655, typedValue, true)
                && typedValue.data != 0;

        this.revealView = rootView.findViewById(R.id.reveal_view);

        final AddFloatingActionButton fab = (AddFloatingActionButton) rootView.findViewById(R.id.fab);

        if (fab != null) {

            fab.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // ignore further taps until the activity has been launched
                            v.setClickable(false);

                            // With floating-capable themes the activity starts at once, with no
                            // reveal and no fade; the other branches animate when they can.
                            if (isFloatingWindowCapable) {
                                startNewTripPlan(v);

                            } else {
                                if (revealView != null) {

                                    // Circular reveal needs API 21, so older devices launch
                                    // immediately.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                        revealView.setAlpha(1);
                                        revealView.setVisibility(View.VISIBLE);

                                        // The diagonal is the largest distance between two points
                                        // of the view, so a circle with that radius centred inside
                                        // it covers it fully; for example, 300 by 400 gives 500.
                                        int radius = (int) Math.hypot(revealView.getWidth(), revealView.getHeight());

                                        // Centre of the button in its parent's coordinates; for
                                        // example, a left of 600 and a width of 112 give a cx of
                                        // 656.
                                        int cx = fab.getLeft() + fab.getWidth() / 2;
                                        int cy = fab.getTop() + fab.getHeight() / 2;

                                        Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                                        anim.setDuration(325);
                                        anim.addListener(
                                                new AnimatorListenerAdapter() {

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);

                                                        // Launching only when the reveal ends means the
                                                        // covering layer is fully drawn when the activity
                                                        // appears; the button is passed so that
                                                        // startNewTripPlan makes it clickable again.
                                                        startNewTripPlan(fab);
                                                    }
                                                }
                                        );
                                        anim.start();

                                    } else {
                                        startNewTripPlan(v);
                                    }

                                } else {
                                    startNewTripPlan(v);
                                }
                            }

                        }
                    }
            );
        }

        /**
         * Trip Plan Cards
         */
        gridView = (RecyclerView) rootView.findViewById(R.id.grid_view);

        // setup grid + layout
        GridLayoutManager llm = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.card_grid_columns));
        llm.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(llm);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        gridView.setHasFixedSize(false);

        // setup adapter
        final TripPlanListAdapter adapter = new TripPlanListAdapter(tripDataSource.getAllTripPlans());
        // Binding and holder creation are supplied as callbacks instead of through a subclass;
        // both read through adapter.getData(), so the list the adapter currently holds decides
        // what is shown.
        adapter.implementRecyclerAdapterMethods(
            new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

                    // The position indexes directly into the adapter's current list, which is set
                    // by the constructor or later by setList in onResume.
                    TripPlan tripPlan = (TripPlan) adapter.getData().get(position);
                    ((TripPlanViewHolder) viewHolder).bindTripPlan(tripPlan);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_trip_plan, viewGroup, false);
                    final TripPlanViewHolder viewHolder = new TripPlanViewHolder(view);

                    view.setClickable(true);
                    view.setFocusable(true);
                    viewHolder.itemView.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The position is looked up at click time rather than captured
                                    // here, because the grid reuses this holder for other rows as
                                    // it scrolls.
                                    TripPlan tripPlan = (TripPlan)adapter.getData().get(viewHolder.getAdapterPosition());

                                    Intent intent = new Intent(TripPlanningGridFragment.this.getActivity(), TripPlanDetailActivity.class);
                                    // The detail screen receives only the plan's id under this
                                    // key, not the plan itself.
                                    intent.putExtra("plan_id", tripPlan.getId());
                                    android.support.v4.app.ActivityCompat.startActivity(TripPlanningGridFragment.this.getActivity(), intent, null);
                                }
                            });

                    return viewHolder;
                }
            }
        );
        // The adapter is attached before the empty view is registered, so the check inside
        // setEmptyView sees the loaded list.
        gridView.setAdapter(adapter);

        // setup empty view
        setEmptyView(rootView.findViewById(R.id.empty_view));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a page view to the analytics agent each time the fragment starts.
        FlurryAgent.onPageView();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (tripDataSource != null) {
            // Reopens the source that onPause closed, so the reload below can query it.
            tripDataSource.open();
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setupTitleBar(getString(R.string.label_maps), false);
        }

        if (gridView != null) {
            TripPlanListAdapter listAdapter = (TripPlanListAdapter) gridView.getAdapter();
            // A non-null grid means onCreateView has run, so the data source exists. Replacing the
            // list with a fresh query picks up plans changed while the fragment was paused, and
            // the empty-state visibility is then recomputed.
            listAdapter.setList(tripDataSource.getAllTripPlans());
            checkIfEmpty();
        }
    }

    @Override
    public void onPause() {
        if (tripDataSource != null) {
            // Closed before super.onPause, pairing with the open in onResume.
            tripDataSource.close();
        }

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favoriteMenu = menu.findItem(R.id.menu_show_favorites);
        if (favoriteMenu != null) {
            // The favorites item is hidden whenever the menu is prepared while this fragment is
            // active.
            favoriteMenu.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Displays empty view if data is empty, otherwise, displays list
     */
    public void checkIfEmpty() {

        // Does nothing until the grid, the empty view and the adapter all exist, so early calls
        // during setup have no effect. With 0 plans the empty view is shown and the grid is gone;
        // with 3 plans it is the reverse.
        if (gridView != null && emptyView != null && gridView.getAdapter() != null) {
            boolean emptyViewVisible = ((TripPlanListAdapter) gridView.getAdapter()).getData().size() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            gridView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets empty view container
     *
     * @param v view container to use as empty view
     */
    public void setEmptyView(View v) {
        // The view is stored before the check so checkIfEmpty can toggle it; its detail text, if
        // present, is set to the pull-to-refresh message.
        this.emptyView = v;
        TextView detail = (TextView) emptyView.findViewById(R.id.detail);

        if (detail != null) {
            detail.setText(R.string.message_pull_to_refresh);
        }

        checkIfEmpty();
    }

    /**
     * Starts the planning activity, with a fade when dialogs are not floating and no options
     * bundle otherwise, then makes v clickable again after the tap handler disabled it.
     */
    public void startNewTripPlan(View v) {

        Intent intent = new Intent(getActivity(), com.jalvetro.biscayne.TripPlanningActivity.class);

        android.os.Bundle bundle = null;

        if (!isFloatingWindowCapable) {
            android.support.v4.app.ActivityOptionsCompat compat = android.support.v4.app.ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out);
            bundle = compat.toBundle();
        }

        android.support.v4.app.ActivityCompat.startActivity(getActivity(), intent, bundle);
        v.setClickable(true);

        // The covering view is hidden after a 200 ms delay rather than at once, because hiding it
        // immediately would uncover the grid before the new activity has appeared.
        if (!isFloatingWindowCapable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            v.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (revealView != null) {
                                revealView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 200
            );
        }
    }

    /**
     * Holds one card's title and image views, looked up once when the holder is created and filled
     * from a plan on each bind.
     */
    public static final class TripPlanViewHolder extends RecyclerView.ViewHolder {

        private TripPlan tripPlan;

        private TextView titleView;
        private ImageView imageView;

        public TripPlanViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }

        /**
         * A null plan is stored but leaves the views showing what the previous bind set; a missing
         * title view or image view is skipped on its own.
         */
        public void bindTripPlan(TripPlan tripPlan) {
            this.tripPlan = tripPlan;

            if (tripPlan != null) {

                if (titleView != null) {
                    titleView.setText(this.tripPlan.getName());
                }

                if (imageView != null) {
                    // The plan resolves its own image resource id using the image view's context.
                    imageView.setImageResource(tripPlan.getImageResource(imageView.getContext()));
                }
            }
        }
    }
}
