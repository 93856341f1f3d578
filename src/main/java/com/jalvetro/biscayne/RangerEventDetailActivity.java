package com.jalvetro.biscayne;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import com.jalvetro.helpers.TypefaceSpan;
import com.jalvetro.models.ContentArea;
import com.jalvetro.views.PoiDetailFragment;
import com.jalvetro.views.RangerEventDetailFragment;

import java.util.List;

/**
 * Shows one ranger event. The id is resolved like a point of interest: last path segment, then the
 * "id" query parameter, then the "event_id" extra.
 */
public class RangerEventDetailActivity extends ReferrerTrackingActivity {
    public final static String TAG = RangerEventDetailActivity.class.toString();

    long rangerEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, where createFragment reads rangerEventId, so the id
        // must be resolved first.
        boolean shouldBeFloatingWindow = shouldBeFloatingWindow();

        if(shouldBeFloatingWindow ) {
            setupFloatingWindow();
        }


        Intent intent = getIntent();

        //look for this id as a query string parameter
        Uri myURI = intent.getData();
        if(myURI != null)
        {
            List<String> params = myURI.getPathSegments();
            // A null id makes parseLong throw NumberFormatException, so an empty path falls back
            // to the query parameter.
            String id = params.isEmpty() ? null : params.get(params.size()-1);

            try {
                rangerEventId = Long.parseLong(id);
            }
            catch(NumberFormatException ex) {
                //unable to parse
                String queryId = myURI.getQueryParameter("id");
                try {
                    rangerEventId = Long.parseLong(queryId);
                }
                catch(NumberFormatException ex2) {
                    rangerEventId = 0;
                }
            }
        }

        // we made it here if there was a bundle attached or if we got an http request containing an id
        // in the query string
        Bundle bundle = getIntent().getExtras();
        // The extra is used only when the URI gave no positive id; a missing extra gives 0.
        if(rangerEventId <= 0 && bundle != null) {
            rangerEventId = bundle.getLong("event_id");
        }

        // Record what is being viewed for referrer tracking
        setTrackingData(getString(R.string.referrer_data_type_ranger_event),rangerEventId);

        // Do the normal androiding
        super.onCreate(savedInstanceState);

        // change the name of the action bar
        String label = ContentArea.getIconText(this, "ranger events");
        ActionBar myActionBar = getSupportActionBar();

        // The title is set after super.onCreate has put the layout in place. The span makes the
        // whole label use the icon font.
        SpannableString s = new SpannableString(label);
        s.setSpan(new TypefaceSpan(this, "jalvetro-content-areas.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myActionBar.setTitle(s);
    }

    @Override
    protected Fragment createFragment() {
        return RangerEventDetailFragment.newInstance(rangerEventId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // forward this to the fragment instead
        Fragment myFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if(myFrag instanceof PoiDetailFragment)
        {
            return myFrag.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }
}
