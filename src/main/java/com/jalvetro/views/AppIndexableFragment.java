/*
 * Reports a detail screen to Google App Indexing through the Google API client held by the parent
 * class, built here with both the location and App Index APIs. Each onStart asks the subclass to
 * set the app and web URIs and build the Thing, then starts a view action that onStop ends.
 * Check-ins and bookmarks are sent as actions on the same Thing, each started and ended at once.
 * When no Thing has been built, none of these calls reports anything.
 */
package com.jalvetro.views;

import android.net.Uri;

import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Detail screen whose content is reported to Google App Indexing: viewing it, checking in and bookmarking
 */
public abstract class AppIndexableFragment extends SocializedFragment {
    private static final String TYPE_CHECK_IN = "http://schema.org/CheckInAction";

    private Uri appIndexUri;
    private Uri webAppUri;
    private Thing appIndexThing;
    private Action viewAction;

    /**
     * Subclasses set the app and web URIs and create the indexed thing here
     */
    protected abstract void setUpDeepLinks();

    @Override
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(AppIndex.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start so the Thing matches the current content. Inside it, setAppIndexUri
        // and setWebAppUri must come before createAppIndexThing, because the builder reads both
        // fields.
        setUpDeepLinks();

        if (appIndexThing != null) {
            viewAction = buildAction(Action.TYPE_VIEW);
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
        }
    }

    @Override
    public void onStop() {
        if (viewAction != null) {
            // Ends the same Action object that was started, then clears it so a later onStop
            // doesn't end it a second time.
            AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
            viewAction = null;
        }

        super.onStop();
    }

    protected void setAppIndexUri(String uri) {
        appIndexUri = Uri.parse(uri);
    }

    protected void setWebAppUri(String uri) {
        webAppUri = Uri.parse(uri);
    }

    protected void createAppIndexThing(String name, String description, String type) {
        appIndexThing = new Thing.Builder()
                .setName(name)
                .setDescription(description)
                .setId(webAppUri != null ? webAppUri.toString() : null)
                .setUrl(appIndexUri)
                .setType("http://schema.org/" + type)
                .build();
    }

    protected String getAppIndexingString(RangerEvent rangerEvent) {
        return getAppIndexingString(rangerEvent.getSummary(), rangerEvent.getContentDescription());
    }

    protected String getAppIndexingString(PointOfInterest poi) {
        return getAppIndexingString(poi.getSummary(), poi.getContentDescription());
    }

    /**
     * The summary wins unless it is blank; then the description is returned even if it is blank
     * too.
     */
    private String getAppIndexingString(String summary, String description) {
        if (ViewUtils.checkBlank(summary)) {
            return description;
        }

        return summary;
    }

    protected void appIndexCheckIn() {
        recordAction(TYPE_CHECK_IN);
    }

    protected void appIndexBookmark() {
        recordAction(Action.TYPE_BOOKMARK);
    }

    private void recordAction(String type) {
        if (appIndexThing != null) {
            Action action = buildAction(type);
            // Starting and ending back to back records the action as one completed moment.
            AppIndex.AppIndexApi.start(mGoogleApiClient, action);
            AppIndex.AppIndexApi.end(mGoogleApiClient, action);
        }
    }

    private Action buildAction(String type) {
        return new Action.Builder(type)
                .setObject(appIndexThing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
}
