/*
 * Lists every route stored in the local content database in a vertical RecyclerView with a
 * parallax header image, and opens a grid of a route's points of interest when its row is tapped.
 * onCreateView opens a ContentDataSource. The adapter uses it twice: once to read the full route
 * list when the adapter is built, and again as each row binds, to load that route's related
 * records. onResume reopens the same source and onPause closes it. As the list scrolls, the header
 * title moves at half the scroll offset. After the adapter is set, the empty-state view is shown
 * or hidden based on how many routes there are. The options menu is inflated, but its search item
 * is hidden.
 */
package com.jalvetro.views;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.jalvetro.models.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouteListFragment extends Fragment {
    private final static String TAG = RouteListFragment.class.toString();
    private RecyclerView listView;
    private View emptyView;
    private List<Route> routes = new ArrayList<Route>();
    /**
     * Created and opened in onCreateView and captured by the adapter callbacks; reopened in
     * onResume and closed in onPause.
     */
    private ContentDataSource dataSource;
    /**
     * Title view inside the parallax header, moved by the scroll callback; null if the header
     * layout has no title_view, which the callback checks for.
     */
    private View headerTitleView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RouteListFragment.
     */
    public static RouteListFragment newInstance() {
        RouteListFragment fragment = new RouteListFragment();
        return fragment;
    }

    public RouteListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The source is opened before the adapter is built, because the adapter constructor below
        // reads all routes from it straight away.
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();
        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);

        listView = (RecyclerView)rootView.findViewById(R.id.list);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(llm);

        // Rows are not assumed to share one fixed size.
        listView.setHasFixedSize(false);

        // The route list is read once, here, when the view is created. The anonymous adapter
        // supplies only the row callbacks, and the parallax adapter manages the header.
        ParallaxRecyclerAdapter<Route> adapter = new ParallaxRecyclerAdapter<Route>(dataSource.getAllRoutes()) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Route> parallaxRecyclerAdapter, int i) {
                final Route route = parallaxRecyclerAdapter.getData().get(i);

                // Loads the route's related records from the open data source at bind time, before
                // bindRoute reads getPointsOfInterest to show the count.
                route.lazyLoadRelations(dataSource);

                // The cast holds because onCreateViewHolderImpl only ever creates RouteViewHolder
                // instances.
                RouteViewHolder holder = (RouteViewHolder)viewHolder;
                holder.bindRoute(route);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Route> parallaxRecyclerAdapter, int i) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.route_list_row, viewGroup, false);
                final RouteViewHolder viewHolder = new RouteViewHolder(v);
                // Copied into a final local so the click listener below can reach the adapter.
                final ParallaxRecyclerAdapter<Route> parallaxAdapter = parallaxRecyclerAdapter;
                v.setClickable(true);
                v.setFocusable(true);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click can arrive after the fragment has left its activity, when
                        // getActivity() is null; the tap is then ignored.
                        if (getActivity() != null) {
                            // Adapter positions count the header as the first row when one is set.
                            // With a header, a tap on adapter position 3 therefore reads route
                            // index 2.
                            int adjustment = parallaxAdapter.hasHeader() ? 1 : 0;

                            // Asks the application to swap in a grid of this route's points of
                            // interest, keyed by the route id, as the activity's child fragment.
                            final Route route = parallaxAdapter.getData().get(viewHolder.getAdapterPosition() - adjustment);
                            ((ParkApplication) getActivity().getApplication()).setChildFragment((AppCompatActivity) (getActivity()), PoisGridFragment.newInstance(route.getId()));
                            // The title bar is renamed to the route only when the host is
                            // MainActivity.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).setupTitleBar(route.getName(), false);
                            }
                        }
                    }
                });

                return viewHolder;
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<Route> parallaxRecyclerAdapter) {
                // Counts routes only; the header is not part of this number.
                return parallaxRecyclerAdapter.getData().size();
            }
        };

        // Inflated with listView as parent so it gets layout params, but not attached here.
        View header = inflater.inflate(R.layout.header_view, listView, false);
        headerTitleView = header.findViewById(R.id.title_view);

        SimpleDraweeView headerDraweeView = (SimpleDraweeView)header.findViewById(R.id.drawee_view);
        if (headerDraweeView != null) {
            // Use a wider header aspect ratio on larger screens
            float ratio = 2.16f;
            // screen_size is an integer resource. Values above 6 select the wider 4.92 ratio, so 7
            // gives 4.92 while 6 keeps 2.16.
            if (getResources().getInteger(R.integer.screen_size) > 6) {
                ratio = 4.92f;
            }

            headerDraweeView.setAspectRatio(ratio);
            Image headerImage = null;

            if (headerImage != null) {
                headerDraweeView.setImageURI(Uri.parse(headerImage.getUrl()));
            }
        }

        adapter.setParallaxHeader(header, listView);
        adapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
            @Override
            public void onParallaxScroll(float percentage, float offset, View parallaxView) {
                // Calculate and move the centered header title
                if (headerTitleView != null) {
                    // Moving the title by half the scroll offset makes it trail the list: an
                    // offset of 100 sets translationY to -50.
                    ViewCompat.setTranslationY(headerTitleView, -offset * 0.5f);
                }
            }
        });

        // The adapter must be set before setEmptyView, because checkIfEmpty does nothing while the
        // list has no adapter.
        listView.setAdapter(adapter);

        setEmptyView(rootView.findViewById(R.id.empty_holder));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a Flurry page view each time the fragment starts.
        FlurryAgent.onPageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onCreateView has run; reopens the source that onPause closed.
        if (dataSource != null) {
            dataSource.open();
        }

        // Puts back the routes title, which a row tap replaced with a route name.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupTitleBar(getString(R.string.text_title_routes), false);
        }
    }

    @Override
    public void onPause() {
        if (dataSource != null) {
            dataSource.close();
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);
        // Menu items come from the shared main menu, so search has to be hidden separately below.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            // The search action from the shared menu is not offered on this screen.
            menu.findItem(R.id.action_search).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    public void checkIfEmpty() {
        // Does nothing until the list, empty view and adapter all exist. It reads the data size,
        // so zero routes shows the empty view and hides the list, whatever the header does.
        if(listView != null && emptyView != null  && listView.getAdapter() != null) {
            final boolean emptyViewVisible = (((ParallaxRecyclerAdapter<?>) listView.getAdapter()).getData().size() == 0);
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            listView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the view, then applies the empty check straight away.
     */
    public void setEmptyView(View v) {
        emptyView = v;
        checkIfEmpty();
    }

    /**
     * Looks up the row views once at creation. Any view missing from the layout stays null and is
     * skipped in bindRoute.
     */
    public final static class RouteViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView iconView;
        private TextView countView;
        private View backgroundView;
        private Route route;

        public RouteViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.title_view);

            iconView = (TextView)itemView.findViewById(R.id.icon_view);
            if (iconView != null) {
                // The icon is drawn as text in the content-area icon font.
                iconView.setTypeface(FontLoader.contentAreaFontTypeface(iconView.getContext()));
            }

            countView = (TextView)itemView.findViewById(R.id.count_view);
            backgroundView = itemView.findViewById(R.id.background_view);
        }

        /**
         * A null route leaves a recycled row showing whatever it showed before.
         */
        public void bindRoute(Route r) {
            route = r;
            if (route != null) {
                if (titleView != null) {
                    titleView.setText(route.getName());
                }

                if (iconView != null) {
                    // Every row shows the same icon, the one for the "Route" content area.
                    iconView.setText(ContentArea.getIconText(iconView.getContext(), "Route"));
                }

                if (countView != null) {
                    // This count depends on the lazyLoadRelations call made before this bind.
                    countView.setText(String.valueOf(route.getPointsOfInterest().size()));
                }

                if (backgroundView != null) {
                    // The row background takes the route's own color.
                    backgroundView.setBackgroundColor(route.getRouteColor(backgroundView.getContext()));
                }
            }
        }
    }
}
