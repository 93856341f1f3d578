/*
 * Sets up app-wide libraries when the process starts (Fresco, AQuery image limits, the drawer
 * image loader, Flurry, Mapbox and OneSignal), then serves activities as a shared navigator and
 * offline-map downloader. Menu selections arrive as holders or string identifiers: the listed
 * negative identifiers and 659 pick fixed screens, and any other identifier opens a points grid,
 * with screen fragments placed through setChildFragment. An offline download runs as a chain:
 * downloadOfflineMaps builds a progress notification and asks Mapbox for a region, the creation
 * callback stores the region and calls launchDownload, and the region observer drives
 * setPercentage and endProgress. The notification builder, manager, region and stop flag are
 * instance fields shared by these callbacks, so a new download call overwrites the previous one's
 * state.
 */
package com.jalvetro.biscayne;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.jalvetro.biscayne.profile.MyProfileActivity;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.login.LoginManager;
import com.jalvetro.models.ContentAreaMenuHolder;
import com.jalvetro.models.Park;
import com.jalvetro.views.ContentAreaListFragment;
import com.jalvetro.views.GearStoreFragment;
import com.jalvetro.views.HundredMileChallengeFragment;
import com.jalvetro.views.NotificationsGridFragment;
import com.jalvetro.views.PhotoGalleryFragment;
import com.jalvetro.views.PoisGridFragment;
import com.jalvetro.views.RangerEventsListFragment;
import com.jalvetro.views.RegionCarouselFragment;
import com.jalvetro.views.RouteListFragment;
import com.jalvetro.views.SignUpDialogFragment;
import com.jalvetro.views.TripPlanningGridFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.mapbox.mapboxsdk.MapboxAccountManager;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.telemetry.MapboxEventManager;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ParkApplication extends MultiDexApplication {
    /**
     * Built from the class's toString(), so log lines carry the "class " prefix and the full
     * package name rather than the simple class name.
     */
    public static final String TAG = ParkApplication.class.toString();

    // Map of Jalvetro app Db Ids / translation for linked apps
    private HashMap<String, String> linkedApps = new HashMap<String, String>();

    // Map of 100MileChallenge Db Ids / miles
    public HashMap<Double, Double> hundredMileChallengeMap = new HashMap<Double, Double>();

    /**
     * Rebuilt by every downloadOfflineMaps call and reused by startProgress, setPercentage and
     * endProgress, each of which does nothing while this is null.
     */
    protected NotificationCompat.Builder notificationBuilder;
    protected NotificationManagerCompat notificationManager;

    protected OfflineManager offlineManager;
    /**
     * Assigned only in the createOfflineRegion callback, so it is null until Mapbox reports the
     * region; launchDownload does nothing before then.
     */
    protected OfflineRegion offlineRegion;

    // Stop map download flag
    private boolean stopMapDownload = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(getApplicationContext());

        // Picasso/AQuery caches
        AjaxCallback.setNetworkLimit(8); // Limit amount of network connections
        BitmapAjaxCallback.setIconCacheLimit(20); // Limit image cache size to 20 items
        BitmapAjaxCallback.setCacheLimit(40); // Image cache size
        // 640 * 480 caps each cached bitmap entry at 307200 pixels.
        BitmapAjaxCallback.setPixelLimit(640 * 480); // Image cache entry size max
        BitmapAjaxCallback.setMaxPixelLimit(4000000); // Max image size

        // nav drawer image loader
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // Loads the drawer image by its URI string, showing the app logo both while
                // loading and if the load fails.
                Picasso.with(getApplicationContext()).load(uri.toString()).placeholder(R.drawable.logo).error(R.drawable.logo).into(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx) {
                // Placeholder the drawer library asks for on its own; this one differs from the
                // logo Picasso shows above.
                return ContextCompat.getDrawable(ctx, R.drawable.feature_placeholder);
            }
        });

        // Flurry analytics
        FlurryAgent.setLogEnabled(false);
        try {
            // Reads this app's own package info to report its version name to Flurry; if the
            // lookup fails, a fixed resource string is reported instead.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            FlurryAgent.setVersionName(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            FlurryAgent.setVersionName(getString(R.string.dev_unspecified));
        }
        // Runs after logging and the version name have been set on FlurryAgent.
        FlurryAgent.init(this, getString(R.string.private_flurry_api_key));

        // Mapbox token
        MapboxAccountManager.start(getApplicationContext(), getString(R.string.public_mapbox_access_token));

        // Turns Mapbox telemetry off right after the account manager starts with the access token.
        MapboxEventManager.getMapboxEventManager().setTelemetryEnabled(false);

        // OneSignal
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new notificationOpenedHandler())
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
            }
        });

        // The push preference is read once per process start: true subscribes and also shows
        // notifications while the app is in the foreground, false unsubscribes; later preference
        // changes are not applied here.
        boolean isPushEnabled = PrefsHelper.isPushEnabled(this);
        if (isPushEnabled) {
            OneSignal.setSubscription(true);
            OneSignal.enableNotificationsWhenActive(true);
        } else {
            OneSignal.setSubscription(false);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees only the AQuery bitmap cache; the Picasso and Fresco caches are not touched here.
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Fills linkedApps and hundredMileChallengeMap from raw JSON resources; onCreate does not call
     * it, so both maps stay empty until some caller runs it. Read failures are swallowed.
     */
    protected void loadJalvetroAppLinks(){
        // Parse out our linked apps
        String linkedAppJson = "";
        try {
            linkedAppJson = DbUtils.parseResource(this, R.raw.jalvetro_app_links);
        } catch (IOException e) {
            // ignored
        }
        if (linkedAppJson != null) {
            Gson gson = new Gson();
            // Gson parses into the runtime class HashMap with no type parameters, and the result
            // replaces the whole map; linkedAppIdentifier then looks entries up by string key.
            linkedApps = gson.fromJson(linkedAppJson, this.linkedApps.getClass());
        }

        // Parse out our 100 mile challenge map here
        if (ViewUtils.isHundredMileChallengeEnabled(this)) {
            String challengeJson = "";
            try {
                challengeJson = DbUtils.parseResource(this, R.raw.hundred_mile_challenge_map);
            } catch (IOException e) {
                // ignored
            }
            if (challengeJson != null) {
                Gson gson2 = new Gson();
                ArrayList<LinkedTreeMap<String, Double>> arr = new ArrayList<>();
                // With no element type, Gson turns each JSON object into a LinkedTreeMap and every
                // JSON number into a Double, which is why this map is keyed and valued by Double.
                arr = gson2.fromJson(challengeJson, arr.getClass());
                for (LinkedTreeMap<String, Double> item : arr) {
                    // Example: an entry {"id": 12, "miles": 3.5} stores 12.0 -> 3.5. A repeated id
                    // keeps the later miles, and entries pile up across calls because the map is
                    // never cleared.
                    hundredMileChallengeMap.put(item.get("id"), item.get("miles"));
                }
            }
        }
    }

    public void navigateToMenuItem(AppCompatActivity activity, ContentAreaMenuHolder item) {
        // Carousel items are opened by their numeric id; all others go through the string
        // dispatcher, so id 659 becomes "659" and opens the challenge screen.
        if (item.shouldCarousel())
            navigateToCarousel(activity, item.getId());
        else
            navigateToMenuItem(activity, String.valueOf(item.getId()));
    }

    public void navigateToCarousel(AppCompatActivity activity, long identifier) {
        Fragment f = RegionCarouselFragment.newInstance(identifier);
        setChildFragment(activity, f);
    }

    public void navigateToMenuItem(AppCompatActivity activity, String identifier) {
        if (identifier != null) {
            // Identifiers are matched as exact strings against the listed values; a null
            // identifier does nothing.
            if (identifier.equalsIgnoreCase("-20")) {
                // Navigate to Things to See and Do fragment
                Fragment f = ContentAreaListFragment.newInstance();
                setChildFragment(activity, f);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Pops every back-stack entry (null name with POP_BACK_STACK_INCLUSIVE); both this
                // pop and the commit in setChildFragment are queued on the same fragment manager.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else if (identifier.equalsIgnoreCase("-50")) {
                // Navigate to Map activity
                Intent intent = new Intent(activity, MapActivity.class);
                // Passes true, so the fade transition is used even when the theme is floating.
                ActivityCompat.startActivity(activity, intent, getActivityAnimation(activity.getApplicationContext(), true));
            }
            else if (identifier.equalsIgnoreCase("-30")) {
                // Navigate to Trip Planning fragment
                Fragment f = TripPlanningGridFragment.newInstance();
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("-35")) {
                // Open My Profile screen
                openMyProfileScreen(activity);
            }
            else if (identifier.equalsIgnoreCase("-110")) {
                // Navigate to NPT News Activity with a fade transition
                Intent intent = new Intent(activity, NPTNewsListActivity.class);
                // Uses the default flag, so the options bundle is null and no fade is applied when
                // the theme is floating.
                ActivityCompat.startActivity(activity, intent, getActivityAnimation(activity.getApplicationContext()));
            }
            else if (identifier.equalsIgnoreCase("-60")) {
                // Navigate to Photo Gallery fragment
                Fragment f = PhotoGalleryFragment.newInstance(null);
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("-70")) {
                // Navigate to Ranger Events fragment
                Fragment f = RangerEventsListFragment.newInstance();
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("-100")) {
                // Navigate to Gear Store Fragment
                Fragment f = GearStoreFragment.newInstance();
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("-120")) {
                // Navigate to Settings activity
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                // Starts with null options, so no custom transition is requested.
                ActivityCompat.startActivity(activity, settingsIntent, null);
            }
            else if (identifier.equalsIgnoreCase("-80")) {
                // Navigate to Routes fragment
                Fragment f = RouteListFragment.newInstance();
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("-90")) {
                // Navigate to Notifications fragment
                Fragment f = NotificationsGridFragment.newInstance(-1);
                setChildFragment(activity, f);
            }
            else if (identifier.equalsIgnoreCase("659")) {
                // Navigate to 100 mile challenge
                Fragment f = HundredMileChallengeFragment.newInstance();
                setChildFragment(activity, f);
            }
            else {
                // Navigate to Category fragment
                Fragment f = PoisGridFragment.newInstance(Long.parseLong(identifier), 0);
                // The fragment above is built from Long.parseLong(identifier), which throws
                // NumberFormatException for non-numeric text; for example, "42" builds
                // PoisGridFragment.newInstance(42, 0).
                setChildFragment(activity, f);
            }
        }
    }

    private void openMyProfileScreen(AppCompatActivity activity) {
        // A named user opens the profile, an anonymous user gets the sign-up dialog, and any other
        // login state leaves the call with no effect.
        if (LoginManager.isSignedInAsNamedUser(activity)) {
            activity.startActivity(new Intent(this, MyProfileActivity.class));
        } else if (LoginManager.isSignedInAsAnonymousUser(activity)) {
            showSignUpDialog(activity);
        }
    }

    private void showSignUpDialog(AppCompatActivity activity) {
        SignUpDialogFragment dialogFragment = new SignUpDialogFragment();
        // Shown through the platform fragment manager, not the support manager that
        // setChildFragment uses, and tagged with the dialog's class name.
        dialogFragment.show(activity.getFragmentManager(), SignUpDialogFragment.class.getName());
    }

    private Bundle getActivityAnimation(Context context) {
        return getActivityAnimation(context, false);
    }

    private Bundle getActivityAnimation(Context context, boolean forceOverrideAnimation) {
        Bundle mAnimate = null;
        // Returns a fade-in/fade-out options bundle unless the app theme floats and no override is
        // given; in that case it returns null, which startActivity treats as no options.
        if (forceOverrideAnimation || !shouldBeFloatingWindow()) {
            mAnimate = ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        }
        return mAnimate;
    }

    public boolean shouldBeFloatingWindow() {
        int[] attrs = {R.attr.windowIsFloating};
        // Reads windowIsFloating from the AppTheme style itself rather than from any activity's
        // current theme, and defaults to false when the attribute is not set.
        TypedArray ta = obtainStyledAttributes(R.style.AppTheme, attrs);
        boolean isFloating = ta.getBoolean(0, false);
        // The TypedArray must be recycled after reading, as the platform requires.
        ta.recycle();
        return isFloating;
    }

    public void setChildFragment(AppCompatActivity activity, Fragment f) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Replaces whatever sits in the place_holder container and records the change on the back
        // stack, so Back restores the previous screen with the same fades.
        ft.replace(R.id.place_holder, f).addToBackStack(null).commit();
    }

    public String linkedAppIdentifier(Long dbId) {
        // For example, dbId 42 looks up the key "42"; the result is null when that key is absent
        // or the maps were never loaded, and a null dbId throws NullPointerException.
        return linkedApps.get(dbId.toString());
    }

    public void downloadOfflineMaps(Park park, boolean local) {
        // Defaults give the full region at the configured max zoom; local=true swaps in the local
        // region label and the local max zoom.
        int maxZoom = getResources().getInteger(R.integer.config_max_offline_map_zoom);
        String mapName = getString(R.string.dev_region);
        if (local) {
            mapName = getString(R.string.dev_local_region);
            maxZoom = getResources().getInteger(R.integer.config_max_offline_map_zoom_local);
        }

        // Prefix the region name with the park name
        if (park != null) {
            // The notification title and region metadata use "<park name> <region label>"; with no
            // park, the bare label is used.
            mapName = park.getName() + " " + mapName;
        }
        // Set up the progress notification
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationBuilder = new NotificationCompat.Builder(this);
        Intent intent = new Intent();
        intent.setAction("CANCEL_MAP_DOWNLOAD_ACTION");
        // The Cancel action sends a broadcast carrying the CANCEL_MAP_DOWNLOAD_ACTION string;
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across downloads.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder
                .setContentTitle(mapName)
                .setContentText(getString(R.string.dev_downloading))
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                .setLocalOnly(true)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel), cancelIntent);

        // The progress notification is posted before the park check, so a null park shows a
        // download-error notification instead of starting a download.
        startProgress();
        if (park == null) {
            endProgress(getString(R.string.dev_download_error));
            return;
        }

        // Create a bounding box for the offline region
        float pixelRatio = this.getResources().getDisplayMetrics().density;
        // The tile pyramid covers the park bounds from the configured min zoom up to maxZoom; the
        // display density is passed so tiles match the screen's pixel ratio.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                getString(R.string.public_mapbox_map_style), park.getBounds(),
                getResources().getInteger(R.integer.config_min_offline_map_zoom), maxZoom,
                pixelRatio);

        // Build a JSONObject holding the region title and encode it as the region metadata.
        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FIELD_REGION_NAME", mapName);
            String json = jsonObject.toString();
            // Metadata is the UTF-8 bytes of {"FIELD_REGION_NAME": mapName}; if encoding fails,
            // the region is still created with null metadata.
            metadata = json.getBytes("UTF-8");
        } catch (Exception exception) {
            Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
            metadata = null;
        }
        offlineManager = OfflineManager.getInstance(this);
        // Region creation is asynchronous: success stores the region and starts the download,
        // while failure only logs and ends the notification with an error.
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                ParkApplication.this.offlineRegion = offlineRegion;
                launchDownload();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
                endProgress(getString(R.string.dev_download_error));
            }
        });

    }

    private void launchDownload() {
        // Attaches the observer first, then sets the region to STATE_ACTIVE, which starts the
        // transfer and the status callbacks.
        if (offlineRegion != null) {
            // Set an observer
            offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                @Override
                public void onStatusChanged(OfflineRegionStatus status) {
                    // Cancel if requested, otherwise compute a percentage
                    if (stopMapDownload) {
                        // The stop flag is checked only when a status update arrives, so a cancel
                        // request takes effect on the next update: the region is set inactive, the
                        // notification is ended and removed, and the flag is reset for the next
                        // download.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                        endProgress(getString(R.string.dev_canceled));
                        if (notificationManager != null) {
                            notificationManager.cancel(20100403);
                        }
                        stopMapDownload = false;
                    } else {
                        // Example: 50 of 200 resources completed gives 100.0 * 50 / 200 = 25.0,
                        // rounded to 25 before setPercentage.
                        double percentage = status.getRequiredResourceCount() >= 0
                                ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                0.0;

                        // Completion ends the notification. Otherwise, the bar updates only once
                        // the required count is precise, so early estimated counts do not move the
                        // bar.
                        if (status.isComplete()) {
                            // Download complete
                            endProgress(getString(R.string.dev_download_complete));
                        } else if (status.isRequiredResourceCountPrecise()) {
                            // Switch to determinate state
                            setPercentage((int) Math.round(percentage), getString(R.string.downloading));
                        }
                    }

                }

                @Override
                public void onError(OfflineRegionError error) {
                    // If an error occurs, print to logcat
                    Log.e(TAG, "onError reason: " + error.getReason());
                    Log.e(TAG, "onError message: " + error.getMessage());
                    // Region errors and an exceeded tile limit both end the same notification with
                    // the error text and no retry.
                    endProgress(getString(R.string.dev_download_error));
                }

                @Override
                public void mapboxTileCountLimitExceeded(long limit) {
                    // Notify if offline region exceeds maximum tile count
                    Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                    endProgress(getString(R.string.dev_download_error));
                }
            });

            // Change the region state
            offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
        }
    }

    private void startProgress() {
        // Start the progress bar
        if (notificationBuilder != null) {
            // Starts a determinate bar at 0 of 100 under the fixed notification id that
            // setPercentage and endProgress also post to, so all three update one notification.
            notificationBuilder.setProgress(100, 0, false);
            if (notificationManager != null) {
                notificationManager.notify(20100403, notificationBuilder.build());
            }
        }
    }

    private void setPercentage(final int percentage, String message) {
        // Update the progress bar
        if (notificationBuilder != null) {
            if (message != null) {
                // A null message keeps the existing text and updates only the bar.
                notificationBuilder.setContentText(message);
            }
            notificationBuilder
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setProgress(100, percentage, false);
            if (notificationManager != null) {
                notificationManager.notify(20100403, notificationBuilder.build());
            }
        }
    }

    private void endProgress(final String message) {
        // Finish the progress bar
        if (notificationBuilder != null) {
            notificationBuilder
                    .setContentText(message)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setSmallIcon(R.drawable.ic_map_black_24dp)
                    .setProgress(0, 0, false);
            // Clearing the builder's action list removes the Cancel button from the finished
            // notification.
            notificationBuilder.mActions.clear(); // Removes any notification actions
            if (notificationManager != null) {
                notificationManager.cancel(20100403);
                // Cancels and then reposts under the same id, so the finished state (map icon, no
                // bar, no actions) replaces the progress notification.
                notificationManager.notify(20100403, notificationBuilder.build());
            }
        }
    }

    public void setMapDownloadStopNotification(boolean stopMapDownload) {
        // Sets the flag that the region observer checks on its next status update; the observer
        // resets it to false after cancelling.
        this.stopMapDownload = stopMapDownload;
    }

    /**
     * Every opened push notification, whatever its message or data, opens the notifications grid.
     */
    private class notificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            try {
                Intent notificationsIntent = new Intent(getApplicationContext(), NotificationGridActivity.class);
                // NEW_TASK is required when starting an activity from the application context;
                // REORDER_TO_FRONT brings an existing grid activity forward instead of stacking a
                // new one.
                notificationsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationsIntent);
            } catch (Throwable t) {
                // Any failure to start the activity is only printed, so opening a notification can
                // never crash the app here.
                t.printStackTrace();
            }
        }
    }
}
