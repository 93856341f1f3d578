package com.jalvetro.biscayne;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.jalvetro.helpers.TypefaceSpan;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.ContentArea;
import com.jalvetro.views.PoiDetailFragment;

import java.util.List;

/**
 * Shows one point of interest. The id is taken from the last path segment of a launch URI, then
 * from its "id" query parameter, then from the "poi_id" extra.
 */
public class PoiDetailActivity extends ReferrerTrackingActivity {
    public final static String TAG = PoiDetailActivity.class.toString();

    long poiId;
    String caString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This setup runs before super.onCreate, which builds the fragment through createFragment
        // and so needs poiId resolved first.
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
            // A null id makes parseLong throw NumberFormatException, so an empty path also falls
            // back to the query parameter.
            String id = params.isEmpty() ? null : params.get(params.size()-1);

            try {
                poiId = Long.parseLong(id);
            }
            catch(NumberFormatException ex) {
                //unable to parse
                String queryId = myURI.getQueryParameter("id");
                try {
                    poiId = Long.parseLong(queryId);
                }
                catch(NumberFormatException ex2) {
                    poiId  = 0;
                }
            }
        }

        // we made it here if there was a bundle attached or if we got an http request containing an id
        // in the query string
        Bundle bundle = intent.getExtras();
        // Extras are used only when the URI gave no positive id; a missing extra gives 0. The
        // content-area symbol comes only from extras, so a URI launch leaves caString null and the
        // title shows the point-of-interest icon text.
        if(poiId <= 0 && bundle != null) {
           poiId = bundle.getLong("poi_id");
            caString = bundle.getString("content_area_symbol");
        }

        // Record what is being viewed for referrer tracking
        setTrackingData(getString(R.string.referrer_data_type_poi),poiId);

        // Do the normal androiding
        super.onCreate(savedInstanceState);

        //setting the title
        setActionBarTitle(caString);
    }

    @Override
    protected Fragment createFragment() {
        return PoiDetailFragment.newInstance(poiId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // forward this back to the fragment instead
        Fragment myFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if(myFrag instanceof PoiDetailFragment)
        {
            return myFrag.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True when no content-area symbol was supplied.
     */
    public boolean needsContentAreaString()
    {
        if(ViewUtils.checkBlank(caString))
            return true;

        return false;
    }

    public void setActionBarTitle(String label)
    {
        // use poi as the label if there's no symbol
        if(ViewUtils.checkBlank(label))
        {
            label = ContentArea.getIconText(this, "point of interest");
        }

        ActionBar myActionBar = getSupportActionBar();

        // The span covers the whole label so every character renders in the icon font.
        SpannableString s = new SpannableString(label);
        s.setSpan(new TypefaceSpan(this, "jalvetro-content-areas.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myActionBar.setTitle(s);
    }

    /**
     * Sets the status bar to the darker shade for commercial or non-commercial items. This happens
     * only on API 21+, where setStatusBarColor exists and takes effect only with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
     */
    public void setupTitleBar(boolean isCommercial)
    {
        int darkerColor;

        if(isCommercial)
        {
            darkerColor = ContextCompat.getColor(this, R.color.commercial_event_color_primaryDarker);
        }
        else
        {
            darkerColor = ContextCompat.getColor(this, R.color.not_commercial_primaryDarker);
        }

        //apparently we also have to change the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(darkerColor);
        }

    }
}
