/*
 * Shows a list of acknowledgement groups that expand to reveal their entries. The list starts with
 * an empty adapter; once the view exists, a background task parses a bundled JSON resource into
 * groups, each with a name and a list of category objects. Back on the main thread, the task
 * replaces the adapter with one built from that data and expands the first group. The two view
 * holders bind a group's name and a child object's name and content fields.
 */
package com.jalvetro.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.adapters.AcknowledgementsExpandableAdapter;
import com.jalvetro.models.AcknowledgementItem;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcknowledgementsFragment extends Fragment {
    private static final String TAG = AcknowledgementsFragment.class.toString();
    private AcknowledgementsExpandableAdapter adapter;
    private RecyclerView expandableListView;

    public static AcknowledgementsFragment newInstance() {
        AcknowledgementsFragment fragment = new AcknowledgementsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                2130968662,
                container,
                false
        );

        expandableListView = (RecyclerView)rootView.findViewById(R.id.adminKeyGridView);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        expandableListView.setLayoutManager(llm);
        expandableListView.setHasFixedSize(true);

        // The list starts with an empty adapter so the RecyclerView has one before loading ends;
        // LoadDataTask later swaps in an adapter holding the parsed data.
        adapter = new AcknowledgementsExpandableAdapter(
                getActivity(),
                new ArrayList<AcknowledgementItem>()
        );
        expandableListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        expandableListView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts only after onCreateView has assigned expandableListView, which
        // onPostExecute sets the new adapter on.
        super.onViewCreated(view, savedInstanceState);
        (new LoadDataTask()).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }

    private class LoadDataTask extends AsyncTask<Void, Integer, ArrayList<AcknowledgementItem>> {
        /**
         * Captured when the task is created on the main thread. It is null if the fragment has no
         * activity at that moment, which onPostExecute checks.
         */
        final Context context = AcknowledgementsFragment.this.getActivity();

        /**
         * Parses the bundled acknowledgements json into groups
         */
        @Override
        protected ArrayList<AcknowledgementItem> doInBackground(Void... params) {
            ArrayList<AcknowledgementItem> list = new ArrayList<AcknowledgementItem>();
            try {
                // Expects a JSON array of objects, each with a "name" string and a "categories"
                // array. A group without "categories" is skipped, and entries in that array that
                // aren't objects are dropped. For example, [{"name":"A","categories":[{},{}]}]
                // gives one group named A with two children.
                JSONArray array = new JSONArray(DbUtils.parseResource(context, 2131361792));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject group = array.getJSONObject(i);
                    String name = group.optString("name", "");
                    JSONArray categoriesJson = group.optJSONArray("categories");

                    if (categoriesJson != null) {
                        ArrayList<JSONObject> categories = new ArrayList<JSONObject>();

                        for (int j = 0; j < categoriesJson.length(); j++) {
                            JSONObject obj = categoriesJson.optJSONObject(j);
                            if (obj != null) {
                                categories.add(obj);
                            }
                        }

                        list.add(new AcknowledgementItem(name, categories));
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure is logged, and the groups parsed before it are still
                // returned, so a partly valid file gives a partial list.
                Log.e(TAG, "error parsing acknowledgments json");
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AcknowledgementItem> data) {
            super.onPostExecute(data);

            // Skips the update when there is no context; otherwise a new adapter replaces the
            // empty one.
            if (data != null && context != null) {
                adapter = new AcknowledgementsExpandableAdapter(context, data);
                if (expandableListView != null) {
                    expandableListView.setAdapter(adapter);
                    // Opens the first group so its entries show without a tap.
                    adapter.expandParent(0);
                }
            }
        }
    }

    public static final class GroupViewHolder
            extends ParentViewHolder {
        TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
        }

        public void bind(AcknowledgementItem item) {
            if (titleView != null) {
                // Shows the group's name; when the JSON group had none, the parser stored an empty
                // string.
                titleView.setText(item.name);
            }
        }
    }

    public static final class ChildViewHolder
            extends com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder {
        TextView titleView;
        TextView descriptionView;
        View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * A missing "name" or "content" key shows as empty text rather than throwing.
         */
        public void bind(JSONObject child) {
            if (titleView != null) {
                titleView.setText(child.optString("name", ""));
            }
            if (descriptionView != null) {
                descriptionView.setText(child.optString("content", ""));
            }
        }
    }
}
