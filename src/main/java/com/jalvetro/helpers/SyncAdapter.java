/*
 * Keeps the locally stored park content in step with a content server. A small version file is
 * fetched first, and when the server reports a newer version, a zipped data.json is downloaded,
 * unpacked and merged record by record: audio, video, images, routes, regions, content areas,
 * points of interest, ranger events, park fields, tides and push notifications. Each set is added
 * or updated, and the ids seen are handed to the matching delete calls. Feed files and any media
 * not yet cached follow. Every stage adds to completedSteps against a precomputed totalSteps,
 * which updateProgressNotification turns into one progress notification.
 */
package com.jalvetro.helpers;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.jalvetro.models.Audio;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.jalvetro.models.Notification;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.models.Region;
import com.jalvetro.models.Route;
import com.jalvetro.models.Stop;
import com.jalvetro.models.Tide;
import com.jalvetro.models.Video;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the sync runs. The fields below carry state between this run's methods and,
 * for the HTTP client and data source, across runs too. onSyncCanceled reads those same two fields
 * to stop a run that is under way.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Created lazily on the first sync and kept afterwards. Every request in this class goes
     * through this client, which is what lets onSyncCanceled abort them all through its
     * dispatcher.
     */
    private OkHttpClient okHttpClient;
    /**
     * Obtained at the start of each run. updateProgressNotification and cancelNotificationDialog
     * do nothing while it is still null, so no notification can appear before onPerformSync sets
     * it.
     */
    NotificationManagerCompat notificationManager;
    /**
     * Null until the first progress update of a run posts a notification. It is reset to null at
     * the start of every run, so that first update builds a fresh notification instead of editing
     * the previous run's.
     */
    NotificationCompat.Builder builder;
    /**
     * Steps finished in the current run. It is reset to 0 before any stage, and each stage adds to
     * it by the same weight used to build totalSteps.
     */
    private int completedSteps = 0;
    /**
     * Denominator of the progress bar. It is recomputed at the start of each run from the enabled
     * stages and kept at least 1.
     */
    private int totalSteps = 1;
    /**
     * Reused across runs once created. onPerformSync opens it before reading the park, and
     * onSyncCanceled closes it.
     */
    ContentDataSource dataSource;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Cancelling the dispatcher makes an execute() that is blocked in onPerformSync or
     * executeFileDownload fail with an IOException. Those callers catch and log it, and
     * executeFileDownload deletes the file it was writing. The data source is closed only after
     * the calls are cancelled.
     */
    @Override
    public void onSyncCanceled() {
        if ( okHttpClient != null ) {
            okHttpClient.dispatcher().cancelAll();
        }
        if ( dataSource != null ){
            dataSource.close();
        }
        super.onSyncCanceled();
    }

    /**
     * Runs on the sync framework's worker thread and blocks for the whole run. The order is
     * connectivity gates, then data, news and store feeds, images, audio and video, and finally
     * removal of the notification. Stages do not stop each other: a failure in one is logged and
     * the next one still runs.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // One flag per stage. These flags also set the weights in totalSteps, so any stage
        // switched on here must add the same weight to completedSteps when it runs.
        boolean syncData = false, syncAudio = false, syncVideo = false, syncImages = false, syncMaps = false, syncNews = false;
        boolean syncStore = false;
        // SYNC_EXTRAS_MANUAL marks a sync that was requested explicitly. The branches differ only
        // in the two feeds. A manual run skips both. A periodic run fetches the store feed, and
        // also the news feed when ViewUtils reports the device as able.
        if (extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false)) {
            Log.d("ParkGuide Sync", "performing manually requested sync");
            syncData = true;
            syncAudio = true;
            syncVideo = true;
            syncImages = true;
            syncMaps = false;
            syncStore = false;  //default on demand sync to not sync the store information
        } else {
            Log.d("ParkGuide Sync", "performing periodic sync");
            syncData = true;
            syncAudio = true;
            syncVideo = true;
            syncImages = true;
            syncMaps = false;
            syncStore = true;   //periodic sync will sync the store information
            if ( ViewUtils.isNptNewsCapable(getContext()) ){
                syncNews = true;
            }
        }
        // Each weight equals the increments its stage makes. Data adds 11: nine per-set steps in
        // onDataFileReceived, one in cleanupTidesOlderThanFiveYears and one at its end, or 11 at
        // once when the version is already current. News adds 2, maps 10 and every other stage 1.
        // With the flags above, a manual run totals 11+1+1+1 = 14, and a periodic run 1+11+1+1+1 =
        // 15, or 17 with news.
        this.totalSteps = (syncStore ? 1 : 0) +
                (syncData ? 11 : 0)
                + (syncAudio ? 1 : 0)
                + (syncVideo ? 1 : 0)
                + (syncImages ? 1 : 0)
                + (syncMaps ? 10 : 0)
                + (syncNews ? 2 : 0);
        // Keeps the progress maximum positive. With the current flags the sum is at least 14, so
        // this guard only matters if every stage is switched off.
        if ( this.totalSteps == 0 ){
            this.totalSteps = 1;
        }
        if ( okHttpClient == null ) {
            okHttpClient = createOkHttpClient();
        }
        this.notificationManager = NotificationManagerCompat.from(getContext());
        // Forces the first updateProgressNotification of this run to post a new notification
        // rather than edit the builder left over from the last run.
        this.builder = null;

        // Three gates, checked in order: any connection at all, then either the mobile-data
        // preference or a high-speed link, then the lockout preference. A refusal at any gate only
        // removes a posted progress notification and returns, without touching syncResult.
        ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(getContext());
        if (connHelper.isConnected()) {
            if ( PrefsHelper.isMobileDataEnabled(getContext()) || connHelper.isHighSpeedConnected() ) {
                if ( PrefsHelper.isSyncLockedOut(getContext()) ) {
                    Log.d("ParkGuide Sync", "canceling sync, LOCKED OUT");
                    cancelNotificationDialog();
                }
                else {
                    // Created only once. Later runs reuse the same object and just open it again
                    // below.
                    if ( dataSource == null ) {
                        dataSource = new ContentDataSource(getContext());
                    }
                    // Starts a timer that removes the progress notification about 62 seconds from
                    // now, however far the run has got. A later updateProgressNotification that
                    // has not reached totalSteps posts the notification again, because the builder
                    // is still set.
                    new WaitTask().execute();
                    dataSource.open();
                    // Reset after the timer starts but before any stage, so the count always
                    // belongs to this run.
                    this.completedSteps = 0;
                    // The stored park supplies the id used in every content URL and the dbVersion
                    // that onVersionResponseReceived compares.
                    Park park = dataSource.getPark();
                    if (syncData) {
                        // The version file and, later, the data zip are both resolved against this
                        // base: the server root, then the park id, then a trailing slash.
                        String urlBase = getContext().getString(R.string.content_cdn_url) + park.getIdString() + "/";
                        String versionUrl = urlBase + getContext().getString(R.string.data_version_zip_file);

                        // FORCE_NETWORK makes OkHttp skip any cached copy, so a version newly
                        // published on the server is seen on this run.
                        Request getVersionRequest = new Request.Builder()
                                .url(versionUrl)
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();
                        try {
                            // Runs synchronously on the sync thread. string() reads the whole body
                            // into memory and closes it.
                            Response response = okHttpClient.newCall(getVersionRequest).execute();
                            if (response != null && response.body() != null) {
                                onVersionResponseReceived(urlBase, park, response.body().string());
                            } else {
                                Log.w("ParkGuide Sync", "failed to load: " + versionUrl);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            syncResult.stats.numIoExceptions++;
                        }
                    }
                    if ( syncNews ){
                        // The news and store feeds are written to the cache file AQUtility derives
                        // from each feed URL, replacing the copy from an earlier run. Their steps
                        // are added even when the download throws, so the bar still advances.
                        updateProgressNotification(R.string.sync_progress_downloading);
                        File requestedFile = AQUtility.getCacheFile(AQUtility.getCacheDir(getContext()), getContext().getString(R.string.news_feed_url));
                        try {
                            executeFileDownload(getContext().getString(R.string.news_feed_url), requestedFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.w("ParkGuide Sync", "failed to load: " + getContext().getString(R.string.news_feed_url));
                        }
                        // News counts as two steps, matching its weight in totalSteps.
                        completedSteps+=2;
                        updateProgressNotification(R.string.sync_progress_complete);
                    }
                    // Runs only on periodic syncs and counts one step whether or not the download
                    // succeeded.
                    if ( syncStore ){
                        updateProgressNotification(R.string.sync_progress_downloading);
                        File requestedFile = AQUtility.getCacheFile(AQUtility.getCacheDir(getContext()), getContext().getString(R.string.store_feed_url));
                        try {
                            executeFileDownload(getContext().getString(R.string.store_feed_url), requestedFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.w("ParkGuide Sync", "failed to load: " + getContext().getString(R.string.store_feed_url));
                        }
                        completedSteps++;
                        updateProgressNotification(R.string.sync_progress_complete);
                    }
                    // Media stages run after the data stage, so getAllImages already reflects rows
                    // that this run's data.json added or changed.
                    if ( syncImages ) {
                        List<Image> images = dataSource.getAllImages();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        if (images != null) {
                            for (Image image : images) {
                                String imageUrl = image.getUrl();

                                if (!ViewUtils.checkBlank(imageUrl)) {
                                    try {
                                        Uri imageUri = Uri.parse(imageUrl);
                                        // Blank URLs are skipped, and so are images ViewUtils
                                        // reports as already downloaded. LOW priority places these
                                        // prefetches behind higher-priority requests in the Fresco
                                        // pipeline.
                                        if ( ! ViewUtils.isImageDownloaded(imageUri) ) {
                                            updateProgressNotification(R.string.sync_progress_downloading);
                                            ImageRequest networkRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                                                    .setAutoRotateEnabled(true)
                                                    .setLocalThumbnailPreviewsEnabled(true)
                                                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                                                    .setProgressiveRenderingEnabled(false)
                                                    .setRequestPriority(Priority.LOW)
                                                    .build();
                                            // prefetchToDiskCache only queues the fetch and
                                            // returns at once. The step after this loop is
                                            // therefore counted when every request has been
                                            // queued, not when the images have arrived.
                                            imagePipeline.prefetchToDiskCache(networkRequest, getContext());
                                        }
                                    } catch (Exception ex) {
                                        //URL is invalid, skip!
                                        Log.w("ParkGuide Sync", "error attempting to retrieve " + image.getUrl());
                                    }

                                }
                            }
                        }
                        // One step for the whole image stage, however many images were queued. The
                        // notification is not refreshed here, so the new count shows at the next
                        // update.
                        completedSteps++;
                    }
                    if (syncAudio) {
                        List<Audio> audios = dataSource.getAllAudios();
                        if (audios != null) {
                            for (Audio audio : audios) {
                                // Audio and video files live in the AQUtility cache file derived
                                // from their URL, so a file already present is not fetched again.
                                // A changed URL maps to a new cache file and gets downloaded. A
                                // failed download leaves no file, because executeFileDownload
                                // deletes it, so the next run tries again.
                                File audioFile = AQUtility.getCacheFile(AQUtility.getCacheDir(getContext()), audio.getUrl());
                                if (!audioFile.exists()) {
                                    try {
                                        updateProgressNotification(R.string.sync_progress_downloading);
                                        executeFileDownload(audio.getUrl(), audioFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.w("ParkGuide Sync", "failed to load audio: " + audioFile.getName());
                                    }
                                }
                            }
                        }
                        completedSteps++;
                    }
                    // Same scheme as audio: cache file keyed by URL, skipped if present, one step
                    // for the whole stage.
                    if (syncVideo) {
                        List<Video> videos = dataSource.getAllVideos();
                        if (videos != null) {
                            for (Video video : videos) {
                                File videoFile = AQUtility.getCacheFile(AQUtility.getCacheDir(getContext()), video.getUrl());
                                if (!videoFile.exists()) {
                                    try {
                                        updateProgressNotification(R.string.sync_progress_downloading);
                                        executeFileDownload(video.getUrl(), videoFile);
                                    } catch (IOException e) {
                                        Log.w("ParkGuide Sync", "failed to load video: " + videoFile.getName());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        completedSteps++;
                    }
                    // Both branches above leave syncMaps false. When it is set, the offline map
                    // download counts 10 steps, whether or not the application object was
                    // available.
                    if ( syncMaps ){
                        ParkApplication app = (ParkApplication)getContext().getApplicationContext();
                        if ( app != null ) {
                            updateProgressNotification(R.string.sync_progress_maps);
                            app.downloadOfflineMaps(park, false);
                        }
                        completedSteps += 10;
                        updateProgressNotification(R.string.sync_progress_maps_complete);
                    }
                    // The count falls short when the data stage stopped early, for example on an
                    // id mismatch or a failed zip. The run still ends normally.
                    if (completedSteps >= totalSteps) {
                        Log.d("ParkGuide Sync", "sync complete");
                    } else {
                        Log.d("ParkGuide Sync", "sync completed with incomplete steps: " + completedSteps + " out of " + totalSteps + " steps");
                    }
                    // The builder is set to a full bar with the finished title, and the
                    // notification is then removed. The builder stays non-null until the next run
                    // resets it.
                    if (this.builder != null) {
                        this.builder.setProgress(completedSteps, completedSteps, false);
                        this.builder.setContentTitle(getContext().getString(R.string.sync_progress_downloaded));
                    }
                    cancelNotificationDialog();
                }
            }
            else {
                Log.d("ParkGuide Sync", "canceling sync, mobile data use is not allowed");
                cancelNotificationDialog();
            }
        } else {
            Log.d("ParkGuide Sync", "canceling sync, not connected");
            cancelNotificationDialog();
        }
    }

    /**
     * Builds and posts the first notification of a run, showing the current completed/total
     * fraction. Local-only keeps it off paired devices, and VISIBILITY_SECRET keeps it off the
     * lock screen. updateProgressNotification and cancelNotificationDialog use the same fixed id,
     * so those calls replace or remove this notification.
     */
    private void createAndShowProgressNotification(int titleResID) {
        this.builder = new NotificationCompat.Builder(getContext());
        this.builder.setContentTitle(getContext().getString(titleResID))
                .setLocalOnly(true)
                .setProgress(this.totalSteps, this.completedSteps, false)
                .setTicker(getContext().getString(R.string.data_sync_ticker))
                .setColor(ContextCompat.getColor(getContext(), R.color.jalvetroBlue))
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setSmallIcon(R.drawable.ic_stat_notification);
        this.notificationManager.notify(20100402, this.builder.build());
    }

    /**
     * A default client: no cache, interceptors or custom timeouts are configured.
     */
    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        return httpClientBuilder.build();
    }

    /**
     * Parses the version file as a JSON object with an id and a version, and acts only when that
     * id equals the stored park's id. A higher version triggers the zip download. An equal or
     * lower one counts the whole data weight of 11 and records the sync time. An empty body or a
     * different id adds no steps and leaves the sync time alone. Unparsable JSON leaves id at 0,
     * which only matches a park whose id is 0.
     */
    private void onVersionResponseReceived(String urlBase, Park park, String result){
        if (TextUtils.isEmpty(result)) {
            Log.w("ParkGuide Sync", "sync error: resultBody is null or empty");
        }
        else {
            //process server response
            JSONObject json = null;
            long id = 0;
            try {
                json = new JSONObject(result);
            } catch (JSONException je) {
                Log.w("ParkGuide Sync", "sync error: " + je.getMessage());
            }
            if (json != null) {
                id = json.optLong("id", 0);
            }
            boolean needsUpdate = false;
            if (park.getId() == id) {
                String dbVersion = "0.0";
                if (json != null) {
                    dbVersion = json.optString("version", "0.0");
                }
                // Versions are compared as floats. For example, stored "2.3" against served "2.4"
                // gives 2.3 < 2.4 and a download. A missing version key falls back to "0.0", which
                // never triggers a download for a non-negative stored version.
                if (Float.parseFloat(park.getDbVersion()) < Float.parseFloat(dbVersion)) {
                    needsUpdate = true;
                }
            }
            if (needsUpdate) {
                updateProgressNotification(R.string.sync_progress_downloading);
                fetchDataZipFile(urlBase, park);
            } else if (park.getId() == id) {
                //sync complete - already updated
                completedSteps+=11;

                // The last sync time is stamped here only when the version is already current.
                // After an update, syncParkData stamps it instead.
                Calendar cal = Calendar.getInstance();
                long now = cal.getTimeInMillis();
                PrefsHelper.setLastSyncTime(getContext(), now);
            }
        }
    }

    /**
     * Downloads the data zip into the cache file AQUtility derives from its URL and hands it
     * straight to onDataFileReceived. A failed download is only printed: the data stage then adds
     * no steps and the stored version stays old, so the next run tries again.
     */
    private void fetchDataZipFile(String urlBase, Park park){
        String dataUrl = urlBase + getContext().getString(R.string.data_json_zip_file);

        File requestedFile = AQUtility.getCacheFile(AQUtility.getCacheDir(getContext()), dataUrl);
        try {
            executeFileDownload(dataUrl, requestedFile);
            onDataFileReceived(park, requestedFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams a GET response into destFile, bypassing any cache. It throws IOException for an
     * unsuccessful status, a missing body, or a read or write failure, and callers rely on that
     * exception to log and move on.
     */
    private void executeFileDownload(String url, File destFile) throws IOException {
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .build();
        Response response = okHttpClient.newCall(request).execute();
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null) {
            long contentLength = body.contentLength();
            BufferedSource source = body.source();

            // Reading straight into the sink's own buffer and emitting after each chunk moves
            // bytes to the file without an extra copy. At most about 8 KiB stays pending in
            // memory.
            BufferedSink sink = Okio.buffer(Okio.sink(destFile));
            Buffer sinkBuffer = sink.buffer();

            long totalBytesRead = 0;
            int bufferSize = 8 * 1024;

            try {
                for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                    sink.emit();
                    totalBytesRead += bytesRead;
                    int progress = (int) ((totalBytesRead * 100) / contentLength);
                }

                sink.flush();
            } catch (IOException e) {
                destFile.delete(); // no part of a file is kept: the next sync fetches it again
                throw e;
            } finally {
                sink.close();
                source.close();
            }
        } else {
            // The body of a failed response is closed before throwing, which releases its
            // connection.
            AQUtility.close(body);
            Log.w("ParkGuide Sync", "failed to load: " + url);
            throw new IOException("failed to load: " + url);
        }
    }

    /**
     * Unpacks the zip beside itself, reads data.json from that folder and merges each top-level
     * array in a fixed order. Media, routes, regions and content areas are written before points
     * of interest and ranger events, whose records refer to those ids. A failed unpack returns at
     * once with no steps. An unreadable data.json counts only the final step.
     */
    private void onDataFileReceived(Park park, File file){
        if (!unpackZip(file.getParent(), file.getName())) {
            return;
        }

        JSONObject dataJson = null;
        try {
            // Only this path is read, so the zip must hold data.json at its root.
            String dataString = DbUtils.getStringFromFile(file.getParent()  + File.separator + "data.json");
            try {
                dataJson = new JSONObject(dataString);
            } catch (JSONException je) {
                Log.w("ParkGuide Sync", "sync error: " + je.getMessage());
            }
        } catch (Exception e1) {
            Log.e("ParkGuide Sync", "sync error: " + e1.getMessage());
        }
        if ( dataJson != null ) {
            // A missing key gives a null array. That set is then skipped with a warning, but its
            // step is still counted, which keeps the total at 11 whenever the JSON parsed.
            JSONArray audioJson = dataJson.optJSONArray("audios");
            JSONArray videoJson = dataJson.optJSONArray("videos");
            JSONArray imagesJson = dataJson.optJSONArray("images");
            JSONArray routesJson = dataJson.optJSONArray("routes");
            JSONArray regionsJson = dataJson.optJSONArray("regions");
            JSONArray contentAreasJson = dataJson.optJSONArray("content_areas");
            JSONArray poisJson = dataJson.optJSONArray("point_of_interests");
            JSONArray eventsJson = dataJson.optJSONArray("ranger_events");
            JSONObject parkJson = dataJson.optJSONObject("park");
            JSONArray tidesJson = dataJson.optJSONArray("tides");
            JSONArray notificationsJson = dataJson.optJSONArray("push_notifications");

            if (audioJson != null) {
                syncAudioFiles(audioJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: audios.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);
            if (videoJson != null) {
                syncVideo(videoJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: videos.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);

            if (imagesJson != null) {
                syncImages(imagesJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: images.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);
            if (routesJson != null) {
                syncRoutes(routesJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: routes.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);

            if (regionsJson != null) {
                syncRegions(regionsJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: regions.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);
            if (contentAreasJson != null) {
                syncContentAreas(contentAreasJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: content_areas.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);

            if (poisJson != null) {
                syncPois(poisJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: pois.json");
            }
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);

            // Called even when the array is null; syncRangerEvents logs that case itself and skips
            // its delete. Passing the adapter's open data source stops that method from opening
            // and closing one of its own.
            syncRangerEvents(eventsJson, getContext(), dataSource);
            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);

            // A missing park object leaves the stored dbVersion unchanged. The next version check
            // then still sees the server as newer and downloads the zip again. The step is counted
            // either way.
            if (parkJson != null) {
                syncParkData(park, parkJson);
            }

            completedSteps++;
            updateProgressNotification(R.string.sync_progress_complete);
            if (tidesJson != null) {
                syncTides(tidesJson);
            } else {
                Log.w("ParkGuide Sync", "failed to load: tides.json");
            }
            // Tides have no step of their own. This cleanup call supplies the tenth of the 11 data
            // steps, and it runs whether or not tides were present.
            this.cleanupTidesOlderThanFiveYears();

            // Notifications are matched by message text, not by id. A match gets the feed's id and
            // sent time; anything else is inserted. Unlike the other sets, no delete call follows,
            // so notifications absent from the feed stay stored.
            if ( notificationsJson != null ){
                for ( int i = 0; i < notificationsJson.length(); i++ ){
                    try {
                        JSONObject notificationJson = notificationsJson.getJSONObject(i);
                        String message = notificationJson.getString("message");

                        Notification notification = dataSource.findNotification(message);
                        if ( notification != null ){
                            notification.setId(notificationJson.optLong("id"));
                            notification.setSentAt(new Date(DbUtils.parseDate(notificationJson.optString("sent_at"), "sent_at")));
                            dataSource.updateNotification(notification);
                        }
                        else {
                            notification = new Notification(notificationJson.optLong("id", 0l),
                                    notificationJson.optString("message", ""),
                                    new Date(DbUtils.parseDate(notificationJson.optString("sent_at"), "sent_at")));
                            dataSource.createNotification(notification);
                        }
                    }
                    catch ( JSONException je ){
                        Log.d("ParkGuide Sync", "error syncing notifications: " + je.getLocalizedMessage());
                    }
                }
            }
            else {
                Log.w("ParkGuide Sync", "failed to load: push_notifications.json");
            }
        }
        // Counted even when data.json was unreadable, so that case still moves the bar by one.
        completedSteps++;
        updateProgressNotification(R.string.sync_progress_complete);
    }

    /**
     * Moves the calendar back five years from now, keeping day and time, and passes that instant
     * to deleteOldTides. Calendar is lenient by default, so a run on 29 February gets a cutoff of
     * 1 March five years back.
     */
    private void cleanupTidesOlderThanFiveYears(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.set(Calendar.YEAR, year - 5);
        dataSource.deleteOldTides(calendar.getTime());
        completedSteps++;
        updateProgressNotification(R.string.sync_progress_complete);
    }

    /**
     * Upserts tides by id. An existing tide is rewritten only when the feed's updated_at is
     * strictly later, so equal timestamps leave it untouched. No delete of ids missing from the
     * feed happens here; old tides are removed only through cleanupTidesOlderThanFiveYears. A
     * parse error skips just that one entry.
     */
    private void syncTides(JSONArray tidesJson) {
        for (int i = 0; i < tidesJson.length(); i++) {
            try {
                JSONObject jsonObj = tidesJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                Tide tide = dataSource.findTide(id);
                if (tide != null) {
                    Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                    if (tide.getUpdatedAt().before(updatedDate)) {
                        tide.setEventOn(new Date(DbUtils.parseDate(jsonObj.optString("event_on"), "event_on")));
                        tide.setTime(jsonObj.optString("time"));
                        tide.setHighlow(jsonObj.optString("highlow"));
                        tide.setHeight(jsonObj.optString("height"));
                        // The point of interest is attached as a stub that carries only its id. A
                        // missing poi object clears the link.
                        PointOfInterest pointOfInterest = null;
                        JSONObject poiJson = jsonObj.optJSONObject("poi");
                        if (poiJson != null) {
                            pointOfInterest = new PointOfInterest();
                            pointOfInterest.setId(poiJson.optLong("id", 0));
                        }
                        tide.setPointOfInterest(pointOfInterest);
                        tide.setUpdatedAt(updatedDate);
                        dataSource.updateTide(tide);
                    }
                }
                else {
                    // A new tide also takes updated_at as its created time.
                    Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                    tide = new Tide();
                    tide.setId(id);
                    tide.setEventOn(new Date(DbUtils.parseDate(jsonObj.optString("event_on"), "event_on")));
                    tide.setTime(jsonObj.optString("time"));
                    tide.setHighlow(jsonObj.optString("highlow"));
                    tide.setHeight(jsonObj.optString("height"));
                    PointOfInterest pointOfInterest = null;
                    JSONObject poiJson = jsonObj.optJSONObject("poi");
                    if (poiJson != null) {
                        pointOfInterest = new PointOfInterest();
                        pointOfInterest.setId(poiJson.optLong("id", 0));
                    }
                    tide.setPointOfInterest(pointOfInterest);
                    tide.setUpdatedAt(updatedDate);
                    tide.setCreatedAt(updatedDate);
                    dataSource.createTide(tide);
                }
            } catch (JSONException je) {
                Log.d("ParkGuide Sync", "error syncing tides: " + je.getLocalizedMessage());
            }
        }
    }

    /**
     * Overwrites the stored park from the feed, including dbVersion, which the next
     * onVersionResponseReceived compares against. Absent coordinates become 0 and absent strings
     * become empty. The last sync time is stamped after the update.
     */
    private void syncParkData(Park park, JSONObject parkJson){
        park.setTimeZoneString(parkJson.optString("time_zone"));
        park.setDbName(parkJson.optString("database"));
        park.setDbVersion(parkJson.optString("db_version"));
        park.setColor(parkJson.optString("color"));
        park.setName(parkJson.optString("name"));
        park.setBottomLatitude(parkJson.optDouble("bottom_latitude", 0));
        park.setCenterLatitude(parkJson.optDouble("center_latitude", 0));
        park.setTopLatitude(parkJson.optDouble("top_latitude", 0));
        park.setRightLongitude(parkJson.optDouble("right_longitude", 0));
        park.setCenterLongitude(parkJson.optDouble("center_longitude", 0));
        park.setLeftLongitude(parkJson.optDouble("left_longitude", 0));
        park.setPublishedAt(new Date(DbUtils.parseDate(parkJson.optString("published_at"), "published_at")));
        park.setUpdatedAt(new Date(DbUtils.parseDate(parkJson.optString("updated_at"), "updated_at")));
        dataSource.updatePark(park);

        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        PrefsHelper.setLastSyncTime(getContext(), now);
    }

    /**
     * Merges points of interest together with their nested stops and links. Every id goes into
     * idsFound before its lookup, so an entry that throws later still counts as present when
     * deletePOIs receives the list. Unlike the other sets, an existing POI is rewritten on every
     * run, whatever its updated_at.
     */
    private void syncPois(JSONArray poisJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(poisJson.length());
        for (int i = 0; i < poisJson.length(); i++) {
            try {
                JSONObject jsonObj = poisJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                PointOfInterest pointOfInterest = dataSource.findPOI(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if (pointOfInterest != null) {
                    pointOfInterest.setName(jsonObj.optString("name"));
                    pointOfInterest.setSummary(jsonObj.optString("summary"));
                    pointOfInterest.setContentDescription(jsonObj.optString("description"));
                    pointOfInterest.setLatitude(jsonObj.optDouble("latitude", 0.0));
                    pointOfInterest.setLongitude(jsonObj.optDouble("longitude", 0.0));
                    pointOfInterest.setAltitude(jsonObj.optDouble("altitude", 0.0));
                    pointOfInterest.setLayout(jsonObj.optString("layout"));
                    pointOfInterest.setCustomView(jsonObj.optString("custom_view"));
                    pointOfInterest.setAddress(jsonObj.optString("address"));
                    pointOfInterest.setDifficulty(jsonObj.optString("difficulty"));
                    pointOfInterest.setEstimatedTime(jsonObj.optString("estimated_time"));
                    pointOfInterest.setElevationGain(jsonObj.optString("elevation_gain"));
                    pointOfInterest.setDistance(jsonObj.optString("distance"));
                    pointOfInterest.setTrailType(jsonObj.optString("trail_type"));
                    pointOfInterest.setHours(jsonObj.optString("hours"));
                    pointOfInterest.setPhone(jsonObj.optString("phone"));
                    // Route and region are set only when present, as id-only stubs. When either is
                    // absent on an existing POI, the setter is not called, so the earlier link is
                    // kept.
                    JSONObject routeObject = jsonObj.optJSONObject("route");
                    if ( routeObject != null ) {
                        Route route = new Route();
                        route.setId(routeObject.optLong("id", 0));
                        pointOfInterest.setRoute(route);
                    }
                    JSONObject regionObject = jsonObj.optJSONObject("region");
                    if ( regionObject != null ) {
                        Region region = new Region();
                        region.setId(regionObject.optLong("id", 0));
                        pointOfInterest.setRegion(region);
                    }
                    pointOfInterest.setTags(jsonObj.optString("tags"));
                    // Tags are joined with commas, so ["beach", "family"] becomes "beach,family".
                    // When the key is absent, an existing POI keeps its earlier value.
                    JSONArray triPlanningTags = jsonObj.optJSONArray("trip_planning_tags");
                    if (triPlanningTags != null ) {
                        ArrayList<String> trip_tags = new ArrayList<String>();
                        for ( int j = 0; j < triPlanningTags.length(); j++ ){
                            trip_tags.add(triPlanningTags.getString(j));
                        }
                        String joinedTags = TextUtils.join(",", trip_tags);
                        pointOfInterest.setTripPlanningTags(joinedTags);
                    }
                    pointOfInterest.setDisplayOrder(jsonObj.optLong("display_order", 0));
                    pointOfInterest.setUpdatedAt(updatedDate);
                    dataSource.updatePOI(pointOfInterest);
                }
                else {
                    pointOfInterest = new PointOfInterest();
                    pointOfInterest.setId(id);
                    pointOfInterest.setName(jsonObj.optString("name"));
                    pointOfInterest.setSummary(jsonObj.optString("summary"));
                    pointOfInterest.setContentDescription(jsonObj.optString("description"));
                    pointOfInterest.setLatitude(jsonObj.optDouble("latitude", 0.0));
                    pointOfInterest.setLongitude(jsonObj.optDouble("longitude", 0.0));
                    pointOfInterest.setAltitude(jsonObj.optDouble("altitude", 0.0));
                    pointOfInterest.setLayout(jsonObj.optString("layout"));
                    pointOfInterest.setCustomView(jsonObj.optString("custom_view"));
                    pointOfInterest.setAddress(jsonObj.optString("address"));
                    pointOfInterest.setDifficulty(jsonObj.optString("difficulty"));
                    pointOfInterest.setEstimatedTime(jsonObj.optString("estimated_time"));
                    pointOfInterest.setElevationGain(jsonObj.optString("elevation_gain"));
                    pointOfInterest.setDistance(jsonObj.optString("distance"));
                    pointOfInterest.setTrailType(jsonObj.optString("trail_type"));
                    pointOfInterest.setHours(jsonObj.optString("hours"));
                    pointOfInterest.setPhone(jsonObj.optString("phone"));
                    JSONObject routeObject = jsonObj.optJSONObject("route");
                    if ( routeObject != null ) {
                        Route route = new Route();
                        route.setId(routeObject.optLong("id", 0));
                        pointOfInterest.setRoute(route);
                    }
                    JSONObject regionObject = jsonObj.optJSONObject("region");
                    if ( regionObject != null ) {
                        Region region = new Region();
                        region.setId(regionObject.optLong("id", 0));
                        pointOfInterest.setRegion(region);
                    }
                    pointOfInterest.setTags(jsonObj.optString("tags"));
                    JSONArray triPlanningTags = jsonObj.optJSONArray("trip_planning_tags");
                    if (triPlanningTags != null ) {
                        ArrayList<String> trip_tags = new ArrayList<String>();
                        for ( int j = 0; j < triPlanningTags.length(); j++ ){
                            trip_tags.add(triPlanningTags.getString(j));
                        }
                        String joinedTags = TextUtils.join(",", trip_tags);
                        pointOfInterest.setTripPlanningTags(joinedTags);
                    }
                    pointOfInterest.setDisplayOrder(jsonObj.optLong("display_order", 0));
                    pointOfInterest.setUpdatedAt(updatedDate);
                    pointOfInterest.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createPOI(pointOfInterest);
                }
                // Stops are merged per POI. Each stop gets a stub POI with this id and is upserted
                // only when its updated_at is strictly newer. The stop ids seen then go to
                // deleteStops together with the POI id. A stop without an id throws JSONException,
                // which abandons the rest of this POI, including its relationships.
                JSONArray stopsArray = jsonObj.optJSONArray("stops");
                if ( stopsArray != null ) {
                    ArrayList<Long> stopIdsFound = new ArrayList<Long>(stopsArray.length());
                    PointOfInterest poi = new PointOfInterest();
                    poi.setId(id);
                    for ( int k = 0; k < stopsArray.length(); k++ ) {
                        JSONObject stopJson = stopsArray.optJSONObject(k);
                        long idOfStop = stopJson.getLong("id");
                        stopIdsFound.add(idOfStop);
                        Date updatedDateForStop = new Date(DbUtils.parseDate(stopJson.optString("updated_at"), "updated_at"));
                        Stop stop = dataSource.findStop(idOfStop);
                        if ( stop != null ) {
                            if ( stop.getUpdatedAt().before(updatedDateForStop) ) {
                                stop.setPointOfInterest(poi);
                                stop.setTime(stopJson.optString("time"));
                                stop.setExpired(stopJson.optBoolean("expired", false));
                                stop.setSaturday(stopJson.optBoolean("saturday", false));
                                stop.setSunday(stopJson.optBoolean("sunday", false));
                                stop.setMonday(stopJson.optBoolean("monday", false));
                                stop.setTuesday(stopJson.optBoolean("tuesday", false));
                                stop.setWednesday(stopJson.optBoolean("wednesday", false));
                                stop.setThursday(stopJson.optBoolean("thursday", false));
                                stop.setFriday(stopJson.optBoolean("friday", false));
                                stop.setUpdatedAt(updatedDateForStop);
                                dataSource.updateStop(stop);
                            }
                        }
                        else {
                            stop = new Stop();
                            stop.setId(idOfStop);
                            stop.setPointOfInterest(poi);
                            stop.setTime(stopJson.optString("time"));
                            stop.setExpired(stopJson.optBoolean("expired", false));
                            stop.setSaturday(stopJson.optBoolean("saturday", false));
                            stop.setSunday(stopJson.optBoolean("sunday", false));
                            stop.setMonday(stopJson.optBoolean("monday", false));
                            stop.setTuesday(stopJson.optBoolean("tuesday", false));
                            stop.setWednesday(stopJson.optBoolean("wednesday", false));
                            stop.setThursday(stopJson.optBoolean("thursday", false));
                            stop.setFriday(stopJson.optBoolean("friday", false));
                            stop.setUpdatedAt(updatedDateForStop);
                            stop.setCreatedAt(new Date(DbUtils.parseDate(stopJson.optString("created_at"), "created_at")));
                            dataSource.createStop(stop);
                        }
                    }
                    dataSource.deleteStops(id, stopIdsFound);
                }
                // Relationship ids are gathered from five optional arrays. Entries that are not
                // objects are skipped, and an object without an id contributes 0. The lists are
                // passed even when empty: a POI with no images key gets an empty image list.
                ArrayList<Long> relatedPoisArray = new ArrayList<Long>();
                ArrayList<Long> imagesArray = new ArrayList<Long>();
                ArrayList<Long> audiosArray = new ArrayList<Long>();
                ArrayList<Long> videosArray = new ArrayList<Long>();
                ArrayList<Long> contentAreasArray = new ArrayList<Long>();
                JSONArray poisArray = jsonObj.optJSONArray("related_pois");
                if ( poisArray != null ) {
                    for ( int j = 0; j < poisArray.length(); j++ ){
                        JSONObject poiObject = poisArray.optJSONObject(j);
                        if ( poiObject != null ){
                            relatedPoisArray.add(poiObject.optLong("id", 0l));
                        }
                    }
                }
                JSONArray imgArray = jsonObj.optJSONArray("images");
                if ( imgArray != null ) {
                    for ( int j = 0; j < imgArray.length(); j++ ){
                        JSONObject imgObject = imgArray.optJSONObject(j);
                        if ( imgObject != null ){
                            imagesArray.add(imgObject.optLong("id", 0l));
                        }
                    }
                }
                JSONArray audioArray = jsonObj.optJSONArray("audios");
                if ( audioArray != null ) {
                    for ( int j = 0; j < audioArray.length(); j++ ){
                        JSONObject audioObject = audioArray.optJSONObject(j);
                        if ( audioObject != null ){
                            audiosArray.add(audioObject.optLong("id", 0l));
                        }
                    }
                }
                JSONArray videoArray = jsonObj.optJSONArray("videos");
                if ( videoArray != null ) {
                    for ( int j = 0; j < videoArray.length(); j++ ){
                        JSONObject videoObject = videoArray.optJSONObject(j);
                        if ( videoObject != null ){
                            videosArray.add(videoObject.optLong("id", 0l));
                        }
                    }
                }
                JSONArray caArray = jsonObj.optJSONArray("content_areas");
                if ( caArray != null ) {
                    for ( int j = 0; j < caArray.length(); j++ ){
                        JSONObject caObject = caArray.optJSONObject(j);
                        if ( caObject != null ){
                            contentAreasArray.add(caObject.optLong("id", 0l));
                        }
                    }
                }
                dataSource.bindPoiRelationships(id, relatedPoisArray, imagesArray, audiosArray, videosArray, contentAreasArray);
            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing points of interest: " + je.getLocalizedMessage());
            }
        }
        // Receives every id seen in this feed, including ids of entries that failed part-way. It
        // is called even when the array was empty or every entry failed, with whatever was
        // collected.
        dataSource.deletePOIs(idsFound);
    }

    /**
     * Same upsert pattern as the other flat sets. Each entry is looked up by id and rewritten only
     * when the feed's updated_at is strictly later, or created with both timestamps. The ids seen
     * then go to the delete call. hide defaults to false, so a missing key sets hidden to false.
     */
    private void syncContentAreas(JSONArray contentAreasJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(contentAreasJson.length());
        for ( int i = 0; i < contentAreasJson.length(); i++ ){
            try {
                JSONObject jsonObj = contentAreasJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                ContentArea contentArea = dataSource.findContentArea(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( contentArea != null ) {
                    if ( contentArea.getUpdatedAt().before(updatedDate) ) {
                        contentArea.setName(jsonObj.optString("name"));
                        contentArea.setDisplayOrder(jsonObj.optLong("display_order"));
                        contentArea.setIconUrl(jsonObj.optString("url"));
                        contentArea.setEmphasis(jsonObj.optString("emphasis"));
                        contentArea.setHidden(jsonObj.optBoolean("hide", false));
                        contentArea.setUpdatedAt(updatedDate);
                        dataSource.updateContentArea(contentArea);
                    }
                }
                else {
                    contentArea = new ContentArea();
                    contentArea.setId(id);
                    contentArea.setName(jsonObj.optString("name"));
                    contentArea.setDisplayOrder(jsonObj.optLong("display_order"));
                    contentArea.setIconUrl(jsonObj.optString("url"));
                    contentArea.setEmphasis(jsonObj.optString("emphasis"));
                    contentArea.setHidden(jsonObj.optBoolean("hide", false));
                    contentArea.setUpdatedAt(updatedDate);
                    contentArea.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createContentArea(contentArea);
                }
            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing content areas: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteContentAreas(idsFound);
    }

    /**
     * Same pattern; a region keeps only its name, display order and timestamps.
     */
    private void syncRegions(JSONArray regionsJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(regionsJson.length());
        for ( int i = 0; i < regionsJson.length(); i++ ){
            try {
                JSONObject jsonObj = regionsJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                Region region = dataSource.findRegion(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( region != null ) {
                    if ( region.getUpdatedAt().before(updatedDate) ) {
                        region.setName(jsonObj.optString("name"));
                        region.setDisplayOrder(jsonObj.optLong("display_order"));
                        region.setUpdatedAt(updatedDate);
                        dataSource.updateRegion(region);
                    }
                }
                else {
                    region = new Region();
                    region.setId(id);
                    region.setName(jsonObj.optString("name"));
                    region.setDisplayOrder(jsonObj.optLong("display_order"));
                    region.setUpdatedAt(updatedDate);
                    region.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createRegion(region);
                }
            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing regions: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteRegions(idsFound);
    }

    /**
     * Same pattern as regions, with a description added.
     */
    private void syncRoutes(JSONArray routesJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(routesJson.length());
        for ( int i = 0; i < routesJson.length(); i++ ){
            try {
                JSONObject jsonObj = routesJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                Route route = dataSource.findRoute(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( route != null ) {
                    if ( route.getUpdatedAt().before(updatedDate) ) {
                        route.setName(jsonObj.optString("name"));
                        route.setContentDescription(jsonObj.optString("description"));
                        route.setDisplayOrder(jsonObj.optLong("display_order"));
                        route.setUpdatedAt(updatedDate);
                        dataSource.updateRoute(route);
                    }
                }
                else {
                    route = new Route();
                    route.setId(id);
                    route.setName(jsonObj.optString("name"));
                    route.setContentDescription(jsonObj.optString("description"));
                    route.setDisplayOrder(jsonObj.optLong("display_order"));
                    route.setUpdatedAt(updatedDate);
                    route.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createRoute(route);
                }
            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing routes: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteRoutes(idsFound);
    }

    /**
     * Same pattern, storing the five size-variant URLs from the feed. The prefetch in
     * onPerformSync later reads these images back through getAllImages.
     */
    private void syncImages(JSONArray imagesJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(imagesJson.length());
        for ( int i = 0; i < imagesJson.length(); i++ ){
            try {
                JSONObject jsonObj = imagesJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                Image image = dataSource.findImage(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( image != null ) {
                    if ( image.getUpdatedAt().before(updatedDate) ) {
                        image.setTitle(jsonObj.optString("title"));
                        image.setAttribution(jsonObj.optString("attribution"));
                        image.setGallery(jsonObj.optBoolean("gallery", false));
                        image.setHint(jsonObj.optString("hint"));
                        image.setThumbUrl(jsonObj.optString("thumb"));
                        image.setIconUrl(jsonObj.optString("icon"));
                        image.setSmallUrl(jsonObj.optString("small"));
                        image.setMediumUrl(jsonObj.optString("medium"));
                        image.setLargeUrl(jsonObj.optString("large"));
                        image.setUpdatedAt(updatedDate);
                        dataSource.updateImage(image);
                    }
                }
                else {
                    image = new Image();
                    image.setId(id);
                    image.setTitle(jsonObj.optString("title"));
                    image.setAttribution(jsonObj.optString("attribution"));
                    image.setGallery(jsonObj.optBoolean("gallery", false));
                    image.setHint(jsonObj.optString("hint"));
                    image.setThumbUrl(jsonObj.optString("thumb"));
                    image.setIconUrl(jsonObj.optString("icon"));
                    image.setSmallUrl(jsonObj.optString("small"));
                    image.setMediumUrl(jsonObj.optString("medium"));
                    image.setLargeUrl(jsonObj.optString("large"));
                    image.setUpdatedAt(updatedDate);
                    image.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createImage(image);
                }

            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing images: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteImages(idsFound);
    }

    /**
     * Same pattern, with the URL taken from video_url. A changed URL maps to a new cache file, so
     * the video stage later in the same run downloads it.
     */
    private void syncVideo(JSONArray videoJson) {
        ArrayList<Long> idsFound = new ArrayList<Long>(videoJson.length());
        for ( int i = 0; i < videoJson.length(); i++ ){
            try {
                JSONObject jsonObj = videoJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                Video video = dataSource.findVideo(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( video!= null ) {
                    if ( video.getUpdatedAt().before(updatedDate) ) {
                        video.setTitle(jsonObj.optString("title"));
                        video.setAttribution(jsonObj.optString("attribution"));
                        video.setUrl(jsonObj.optString("video_url"));
                        video.setUpdatedAt(updatedDate);
                        dataSource.updateVideo(video);
                    }
                }
                else {
                    video = new Video();
                    video.setId(id);
                    video.setTitle(jsonObj.optString("title"));
                    video.setAttribution(jsonObj.optString("attribution"));
                    video.setUrl(jsonObj.optString("video_url"));
                    video.setUpdatedAt(updatedDate);
                    video.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createVideo(video);
                }

            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing video: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteVideos(idsFound);
    }

    /**
     * Same pattern as video, with the URL taken from audio_url.
     */
    private void syncAudioFiles(JSONArray audioJson){
        ArrayList<Long> idsFound = new ArrayList<Long>(audioJson.length());
        for ( int i = 0; i < audioJson.length(); i++ ){
            try {
                JSONObject jsonObj = audioJson.getJSONObject(i);
                long id = jsonObj.getLong("id");
                idsFound.add(id);
                Audio audio = dataSource.findAudio(id);
                Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                if ( audio!= null ) {
                    if ( audio.getUpdatedAt().before(updatedDate) ) {
                        audio.setTitle(jsonObj.optString("title"));
                        audio.setAttribution(jsonObj.optString("attribution"));
                        audio.setUrl(jsonObj.optString("audio_url"));
                        audio.setUpdatedAt(updatedDate);
                        dataSource.updateAudio(audio);
                    }
                }
                else {
                    audio = new Audio();
                    audio.setId(id);
                    audio.setTitle(jsonObj.optString("title"));
                    audio.setAttribution(jsonObj.optString("attribution"));
                    audio.setUrl(jsonObj.optString("audio_url"));
                    audio.setUpdatedAt(updatedDate);
                    audio.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                    dataSource.createAudio(audio);
                }

            }
            catch ( JSONException je ){
                Log.d("ParkGuide Sync", "error syncing audio: " + je.getLocalizedMessage());
            }
        }
        dataSource.deleteAudios(idsFound);
    }

    /**
     * Extracts every entry of path/zipname into path, creating directory entries and copying file
     * entries through a 1 KiB buffer. It returns true only when the whole archive was read. On any
     * IOException it closes what is open and returns false, which makes onDataFileReceived stop.
     * Existing files are overwritten, so data.json from an earlier run is replaced.
     */
    private boolean unpackZip(String path, String zipname){
        boolean result = false;
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;

        try {
            String filename;
            is = new FileInputStream(path + File.separator + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                if (ze.isDirectory()) {
                    File fmd = new File(path + File.separator + filename);
                    fmd.mkdirs();
                    continue;
                }

                // The parent folder must already exist. A file entry whose folder entry has not
                // come first makes this constructor throw, which fails the whole unpack.
                fout = new FileOutputStream(path + File.separator + filename);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                // Each entry's output is closed before the next entry starts, so only one file is
                // open at a time.
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            // Set only after every entry was written and the stream closed.
            result = true;
        } catch(IOException e) {
            e.printStackTrace();
            AQUtility.close(fout);
            AQUtility.close(zis);
        }
        return result;
    }

    /**
     * Public and static so callers outside a sync run can merge a ranger event array. A null
     * context does nothing at all. When no data source is passed, it opens its own and closes it
     * at the end; a source passed by the caller is left open.
     */
    public static void syncRangerEvents(JSONArray eventsJson, Context currentContext, ContentDataSource contentDataSource){
        if ( currentContext != null ) {
            // open a data source of our own when none is provided, and close it again afterwards
            boolean dataSourceProvided = true;
            if ( contentDataSource == null ) {
                dataSourceProvided = false;
                contentDataSource = new ContentDataSource(currentContext);
                contentDataSource.open();
            }

            if (eventsJson != null) {
                // Same upsert scheme as the other sets. Every id is recorded before its lookup,
                // rows change only when updated_at is strictly later, and the ids go to
                // deleteRangerEvents afterwards.
                ArrayList<Long> idsFound = new ArrayList<Long>(eventsJson.length());
                for (int i = 0; i < eventsJson.length(); i++) {
                    try {
                        JSONObject jsonObj = eventsJson.getJSONObject(i);
                        long id = jsonObj.getLong("id");
                        idsFound.add(id);
                        RangerEvent rangerEvent = contentDataSource.findRangerEvent(id);
                        Date updatedDate = new Date(DbUtils.parseDate(jsonObj.optString("updated_at"), "updated_at"));
                        if (rangerEvent != null) {
                            if (rangerEvent.getUpdatedAt().before(updatedDate)) {
                                rangerEvent.setName(jsonObj.optString("name"));
                                rangerEvent.setSummary(jsonObj.optString("summary"));
                                rangerEvent.setContentDescription(jsonObj.optString("description"));
                                rangerEvent.setLatitude(jsonObj.optDouble("latitude", 0.0));
                                rangerEvent.setLongitude(jsonObj.optDouble("longitude", 0.0));
                                rangerEvent.setAltitude(jsonObj.optDouble("altitude", 0.0));
                                rangerEvent.setFee(jsonObj.optString("fee"));
                                rangerEvent.setNpsRating(jsonObj.optString("nps_rating"));
                                rangerEvent.setAddress(jsonObj.optString("address"));
                                rangerEvent.setContactInformation(jsonObj.optString("contact_information"));
                                rangerEvent.setEventType(jsonObj.optString("event_type"));
                                rangerEvent.setTags(jsonObj.optString("tags"));
                                JSONArray triPlanningTags = jsonObj.optJSONArray("trip_planning_tags");
                                if (triPlanningTags != null) {
                                    ArrayList<String> trip_tags = new ArrayList<String>();
                                    for (int j = 0; j < triPlanningTags.length(); j++) {
                                        trip_tags.add(triPlanningTags.getString(j));
                                    }
                                    String joinedTags = TextUtils.join(",", trip_tags);
                                    rangerEvent.setTripPlanningTags(joinedTags);
                                }
                                rangerEvent.setDisplayOrder(jsonObj.optLong("display_order", 0));
                                rangerEvent.setStartAt(new Date(DbUtils.parseDate(jsonObj.optString("start_at"), "start_at")));
                                rangerEvent.setEndAt(new Date(DbUtils.parseDate(jsonObj.optString("end_at"), "end_at")));
                                rangerEvent.setUpdatedAt(updatedDate);
                                contentDataSource.updateRangerEvent(rangerEvent);
                            }
                        } else {
                            rangerEvent = new RangerEvent();
                            rangerEvent.setId(id);
                            rangerEvent.setName(jsonObj.optString("name"));
                            rangerEvent.setSummary(jsonObj.optString("summary"));
                            rangerEvent.setContentDescription(jsonObj.optString("description"));
                            rangerEvent.setLatitude(jsonObj.optDouble("latitude", 0.0));
                            rangerEvent.setLongitude(jsonObj.optDouble("longitude", 0.0));
                            rangerEvent.setAltitude(jsonObj.optDouble("altitude", 0.0));
                            rangerEvent.setFee(jsonObj.optString("fee"));
                            rangerEvent.setNpsRating(jsonObj.optString("nps_rating"));
                            rangerEvent.setAddress(jsonObj.optString("address"));
                            rangerEvent.setContactInformation(jsonObj.optString("contact_information"));
                            rangerEvent.setEventType(jsonObj.optString("event_type"));
                            rangerEvent.setTags(jsonObj.optString("tags"));
                            JSONArray triPlanningTags = jsonObj.optJSONArray("trip_planning_tags");
                            if (triPlanningTags != null) {
                                ArrayList<String> trip_tags = new ArrayList<String>();
                                for (int j = 0; j < triPlanningTags.length(); j++) {
                                    trip_tags.add(triPlanningTags.getString(j));
                                }
                                String joinedTags = TextUtils.join(",", trip_tags);
                                rangerEvent.setTripPlanningTags(joinedTags);
                            }
                            rangerEvent.setDisplayOrder(jsonObj.optLong("display_order", 0));
                            rangerEvent.setStartAt(new Date(DbUtils.parseDate(jsonObj.optString("start_at"), "start_at")));
                            rangerEvent.setEndAt(new Date(DbUtils.parseDate(jsonObj.optString("end_at"), "end_at")));
                            rangerEvent.setUpdatedAt(updatedDate);
                            rangerEvent.setCreatedAt(new Date(DbUtils.parseDate(jsonObj.optString("created_at"), "created_at")));
                            contentDataSource.createRangerEvent(rangerEvent);
                        }
                        // Links to symbols, related POIs and images are bound on every pass, even
                        // when the event itself was not rewritten. Entries without an id
                        // contribute 0.
                        ArrayList<Long> symbolArray = new ArrayList<Long>();
                        ArrayList<Long> relatedPoisArray = new ArrayList<Long>();
                        ArrayList<Long> imagesArray = new ArrayList<Long>();
                        JSONArray symArray = jsonObj.optJSONArray("symbols");
                        if (symArray != null) {
                            for (int j = 0; j < symArray.length(); j++) {
                                JSONObject symObject = symArray.optJSONObject(j);
                                if (symObject != null) {
                                    symbolArray.add(symObject.optLong("id", 0l));
                                }
                            }
                        }
                        JSONArray poisArray = jsonObj.optJSONArray("related_pois");
                        if (poisArray != null) {
                            for (int j = 0; j < poisArray.length(); j++) {
                                JSONObject poiObject = poisArray.optJSONObject(j);
                                if (poiObject != null) {
                                    relatedPoisArray.add(poiObject.optLong("id", 0l));
                                }
                            }
                        }
                        JSONArray imgArray = jsonObj.optJSONArray("images");
                        if (imgArray != null) {
                            for (int j = 0; j < imgArray.length(); j++) {
                                JSONObject imgObject = imgArray.optJSONObject(j);
                                if (imgObject != null) {
                                    imagesArray.add(imgObject.optLong("id", 0l));
                                }
                            }
                        }
                        contentDataSource.bindRangerEventRelationships(id, relatedPoisArray, imagesArray, symbolArray);
                    } catch (JSONException je) {
                        Log.d("ParkGuide Sync", "error syncing ranger events: " + je.getLocalizedMessage());
                    }
                }
                // Skipped when the array is null, so a feed without ranger events leaves the
                // stored events in place.
                contentDataSource.deleteRangerEvents(idsFound);
            } else {
                Log.w("ParkGuide Sync", "failed to load: ranger_events.json");
            }
            if ( ! dataSourceProvided ) {
                contentDataSource.close();
            }
        }
    }

    /**
     * Posts, refreshes or ends the single progress notification. With no builder yet, it creates
     * one showing the current fraction. Otherwise it refreshes the bar and title and reposts, or
     * removes the notification once completedSteps reaches totalSteps. For example, a manual run
     * whose data is current sits at 11 of 14; each media step adds one, and onPerformSync's final
     * cancel removes the notification at 14.
     */
    private void updateProgressNotification(int titleResID){
        if ( this.notificationManager != null ) {
            if ( this.builder == null ) {
                createAndShowProgressNotification(titleResID);
            }
            else {
                // Reaching the total cancels instead of posting, so any later call in the same run
                // keeps cancelling rather than showing a full bar.
                if ( this.completedSteps >= this.totalSteps ) {
                    Log.d("ParkGuide Sync", "sync complete");

                    this.builder.setProgress(completedSteps, completedSteps, false);
                    this.builder.setContentTitle(getContext().getString(R.string.sync_progress_downloaded));

                    cancelNotificationDialog();
                }
                else {
                    this.builder.setProgress(this.totalSteps, this.completedSteps, false);
                    this.builder.setContentTitle(getContext().getString(titleResID));
                    this.builder.setSmallIcon(R.drawable.ic_stat_notification);
                    this.notificationManager.notify(20100402, this.builder.build());
                }
            }
        }
    }

    /**
     * Removes the notification by the shared fixed id. Calling it when nothing is posted has no
     * visible effect.
     */
    private void cancelNotificationDialog(){
        if ( this.notificationManager != null ) {
            this.notificationManager.cancel(20100402);
        }
    }

    /**
     * Sleeps about 62 seconds on an AsyncTask background thread, then removes the progress
     * notification in onPostExecute on the main thread. It runs apart from the sync thread and
     * does not stop the sync.
     */
    private class WaitTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            SystemClock.sleep(62000); //wait for 62 seconds or so
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            cancelNotificationDialog();
        }
    }

    /**
     * Asks AQuery to trim its cache directory in the background, passing 80,000,000 as the size
     * that starts a clean and 40,000,000 as the size to clean down to. The media, feeds and data
     * zip written above live in that directory.
     */
    public void clean() {
        AQUtility.cleanCacheAsync(getContext(), 80*1000*1000, 40*1000*1000);
    }
}
