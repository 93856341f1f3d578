package com.jalvetro.biscayne;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.AndroidAppUri;

import java.util.HashMap;
import java.util.Map;

// Logs where the user came from when this activity was launched
public class ReferrerTrackingActivity extends SingleFragmentActivity {
    /**
     * These defaults are logged when a subclass never calls setTrackingData.
     */
    private String trackingItemType = "unknown";
    private long trackingItemId = 0;

    @Override
    protected Fragment createFragment() {
        // Note that this is implemented in subclasses
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean logEvent = false;
        Map<String, String> referrerData = new HashMap<>();
        // The item pair is read here, so subclasses must call setTrackingData before
        // super.onCreate, as the detail activities do.
        referrerData.put(trackingItemType, String.valueOf(trackingItemId));

        // Were we launched via App Streaming? If so, track that fact
        Intent intent = this.getIntent();

        try
        {
            // A successful read sets logEvent, so the event is normally logged even without a
            // referrer. Only the crawler branch clears it.
            boolean appStreaming = intent.getBooleanExtra("com.google.android.appstreaming.intent.extra.ON_APP_STREAMING", false);
            referrerData.put(getString(R.string.referrer_data_on_app_streaming), appStreaming?"true":"false");
            logEvent = true;
        } catch(Exception ex) {
            // this failed
        }

        // So, look at the referrer and parse where the user came from
        Uri referrerUri = getReferrer();
        if (referrerUri != null) {
            referrerData.put(getString(R.string.referrer_data_uri), referrerUri.toString());

            if ("http".equals(referrerUri.getScheme())
                    || "https".equals(referrerUri.getScheme())) {
                // web referrer
                String hostName = referrerUri.getHost();
                referrerData.put(getString(R.string.referrer_data_referrer),
                        hostName);

                referrerData.put(getString(R.string.referrer_data_source_type),
                        getString(R.string.referrer_data_source_type_chrome_tab));

                logEvent = true;
            }
            else if ("android-app".equals(referrerUri.getScheme())) {
                // referrer is another app
                AndroidAppUri app_uri = AndroidAppUri.newAndroidAppUri(referrerUri);
                String referrer_hostname = app_uri.getPackageName();

                // Search-app referrals are recorded by their deep link's host. Other app packages
                // add only the URI, and launches from com.google.appcrawler clear logEvent.
                if ("com.google.android.googlequicksearchbox".equals(referrer_hostname) && app_uri.getDeepLinkUri() != null) {
                    referrer_hostname = app_uri.getDeepLinkUri().getHost();
                    referrerData.put(getString(R.string.referrer_data_referrer),
                            referrer_hostname);

                    referrerData.put(getString(R.string.referrer_data_source_type),
                            getString(R.string.referrer_data_source_type_assistant_app));

                    logEvent=true;
                }
                else if ("com.google.appcrawler".equals(referrer_hostname)) {
                    // don't track the app crawler
                    logEvent=false;
                }
            }
            else {
                // any other scheme is logged as well
                logEvent = true;
            }

        }

        // log this event only if we have data to report
        if(logEvent)
        {
            FlurryAgent.logEvent(getString(R.string.referrer_data_event_type), referrerData);
        }
    }

    // holds some metadata so that when we get the referrer info, for reporting via Flurry Analytics
    protected void setTrackingData(String type, long id)
    {
        trackingItemType = type;
        trackingItemId = id;
    }

    /*
     * Activity.getReferrer() is only available from API 22; older versions read the
     * referrer extras directly.
     */

    @Override
    public Uri getReferrer() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer(); //use baseclass implementation
        } else {
            return getReferrerCompatible();   //use our implementation
        }
    }

    /**
     * This is the pre-API-22 path. A Uri in EXTRA_REFERRER wins, then the EXTRA_REFERRER_NAME
     * string is parsed as a URI. It returns null when neither is present.
     */
    private Uri getReferrerCompatible() {
        Intent intent = getIntent();
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer != null) {
            return referrer;
        }
        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }
}
