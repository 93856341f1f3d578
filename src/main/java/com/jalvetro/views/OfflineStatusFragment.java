/*
 * Shows how much of the park's content is stored on the device, with one row each for app data,
 * images, audio, video and offline maps. onCreateView hides rows whose content count is zero, and
 * hides the maps row when the device cannot hold offline maps. It then wires the settings button
 * and the delete-maps button and sets placeholder texts. On each resume, three AsyncTasks,
 * ImageStatusTask and updateMapStatus each compute a 0–100 score. Every score is drawn by
 * updateStatusText as one of three icon and color states. Map status lives in the shared fields
 * mapScore, mapSize and mapStatusUpdate, which the map callbacks update in turn.
 */
package com.jalvetro.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.Audio;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.jalvetro.models.Park;
import com.jalvetro.models.Video;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class OfflineStatusFragment extends Fragment {
    protected static final String TAG = OfflineStatusFragment.class.toString();
    Typeface iconTypeface;
    ContentDataSource dataSource;
    Park park;

    /**
     * Running map score, total downloaded map bytes, and a generation counter. updateMapStatus
     * resets the first two and increments the third, so callbacks from an older pass can recognise
     * they are stale.
     */
    int mapScore = 0;
    long mapSize = 0;
    int mapStatusUpdate = 0;

    TextView dataDetailsText;
    TextView imagesDetailsText;
    TextView audioDetailsText;
    TextView videoDetailsText;
    TextView mapsDetailsText;

    TextView dataStatusText;
    TextView imagesStatusText;
    TextView audioStatusText;
    TextView videoStatusText;
    TextView mapsStatusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968679, container, false);

        // The icon font is applied to every status TextView, so their string resources render as
        // icons.
        iconTypeface = FontLoader.fontAwesomeTypeface(getActivity());
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        // The park is used later to name its tile database files and to allow map deletion. It may
        // be null.
        park = dataSource.getPark();

        // Rows with no content of a given type are hidden, and their status text is still updated
        // later even though it is not visible.
        if(dataSource.getAudiosCount(null, null) == 0){
            View audioContainer = rootView.findViewById(2131952044);
            if(audioContainer != null)
                audioContainer.setVisibility(View.GONE);
        }

        if(dataSource.getImageCount(null, null) == 0){
            View imageContainer = rootView.findViewById(2131952048);
            if(imageContainer != null)
                imageContainer.setVisibility(View.GONE);
        }

        if(dataSource.getVideosCount(null, null) == 0){
            View videoContainer = rootView.findViewById(2131952052);
            if(videoContainer != null)
                videoContainer.setVisibility(View.GONE);
        }

        AppCompatButton appCacheButton = (AppCompatButton) rootView.findViewById(2131952043);
        if(appCacheButton != null) {
            appCacheButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show android settings for this app, that makes it easy to clear it's cache
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // A "package:" URI selects this app's details page in system settings.
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    ActivityCompat.startActivity(getActivity(), i, null);
                }
            });
        }

        if(ViewUtils.isOfflineMapCapable(getActivity())) {
            AppCompatButton mapCacheButton = (AppCompatButton) rootView.findViewById(2131952060);
            if (mapCacheButton != null) {
                mapCacheButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ask for confirmation before deleting all offline map regions
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(2131427630).setMessage(2131427629)
                                .setPositiveButton(2131427628, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With no park, confirming deletes nothing.
                                        if (park != null) {
                                            OfflineManager offlineManager = OfflineManager.getInstance(getActivity());

                                            // Query the DB asynchronously
                                            offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                                                @Override
                                                public void onList(OfflineRegion[] offlineRegions) {
                                                    // Deletions run asynchronously and independently.
                                                    // Each success reruns updateMapStatus, so N regions
                                                    // trigger N refreshes, and only the last one's
                                                    // status callbacks are applied.
                                                    for (final OfflineRegion offlineRegion : offlineRegions) {
                                                        offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                                            @Override
                                                            public void onDelete() {
                                                                updateMapStatus();
                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                                Log.e(TAG, "Error: " + error);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onError(String error) {
                                                    Log.e(TAG, "Error: " + error);
                                                }
                                            });
                                        }
                                    }
                                })
                                .setNegativeButton(2131427620, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }else{
            View mapsContainerView = rootView.findViewById(2131952056);
            if(mapsContainerView != null)
                mapsContainerView.setVisibility(View.GONE);
        }

        dataDetailsText = (TextView) rootView.findViewById(2131952042);
        if(dataDetailsText != null)
            dataDetailsText.setText(2131427619);

        audioDetailsText = (TextView) rootView.findViewById(2131952047);
        if(audioDetailsText != null)
            audioDetailsText.setText(2131427619);

        imagesDetailsText = (TextView) rootView.findViewById(2131952051);
        if(imagesDetailsText != null)
            imagesDetailsText.setText(2131427619);

        videoDetailsText = (TextView) rootView.findViewById(2131952055);
        if(videoDetailsText != null)
            videoDetailsText.setText(2131427619);

        mapsDetailsText = (TextView) rootView.findViewById(2131952059);
        if(mapsDetailsText != null)
            mapsDetailsText.setText(2131427619);

        dataStatusText = (TextView) rootView.findViewById(2131952041);
        if (dataStatusText != null) {
            dataStatusText.setTypeface(iconTypeface);
            // Initial icons for data, audio and images. The video and maps rows get only the font
            // here, and their text is set when a result arrives.
            dataStatusText.setText(2131427767);
        }

        audioStatusText = (TextView) rootView.findViewById(2131952046);
        if (audioStatusText != null) {
            audioStatusText.setTypeface(iconTypeface);
            audioStatusText.setText(2131427766);
        }

        imagesStatusText = (TextView) rootView.findViewById(2131952050);
        if (imagesStatusText != null) {
            imagesStatusText.setTypeface(iconTypeface);
            imagesStatusText.setText(2131427768);
        }

        videoStatusText = (TextView) rootView.findViewById(2131952054);
        if (videoStatusText != null) {
            videoStatusText.setTypeface(iconTypeface);
        }

        mapsStatusText = (TextView) rootView.findViewById(2131952058);
        if (mapsStatusText != null) {
            mapsStatusText.setTypeface(iconTypeface);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dataSource != null) {
            dataSource.open();
        }

        (new DataStatusTask()).execute();
        (new AudioStatusTask()).execute();
        (new VideoStatusTask()).execute();
        updateMapStatus();
        calculateImageStatus();
    }

    @Override
    public void onPause() {

        if (dataSource != null) {
            dataSource.close();
        }

        super.onPause();
    }

    private void updateMapStatus(){
        Log.d(TAG, "updating map status");
        // Captured for the region-name suffix checks in the status callbacks.
        final Context context = getActivity();
        OfflineManager offlineManager = OfflineManager.getInstance(context);
        mapScore = 0;
        mapSize = 0;
        // only the last update's statuses count
        final int update = ++mapStatusUpdate;

        // The listing is asynchronous, so the reset values above are what the first UI update
        // shows.
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                // the row as it stands, also when there are no regions
                updateStatusText(mapsStatusText, mapScore);
                if (mapsDetailsText != null)
                    mapsDetailsText.setText(ViewUtils.humanReadableByteCount(mapSize, true));

                // Each region reports its status in a separate callback, so the score and size
                // build up one region at a time.
                for (final OfflineRegion offlineRegion : offlineRegions) {
                    offlineRegion.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                        @Override
                        public void onStatus(OfflineRegionStatus status) {
                            // Drops status from an earlier pass, so it cannot add to the current
                            // mapSize or raise the current mapScore.
                            if (update != mapStatusUpdate) {
                                return;
                            }
                            String regionName;
                            try {
                                byte[] metadata = offlineRegion.getMetadata();

                                String json = new String(metadata, "UTF-8");
                                JSONObject object = new JSONObject(json);
                                // Region names are read from UTF-8 JSON metadata under the key
                                // "FIELD_REGION_NAME". Any failure, including a missing key or
                                // invalid JSON, falls back to "Region <id>".
                                regionName = object.getString("FIELD_REGION_NAME");
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to decode metadata: " + e.getMessage());
                                regionName = String.format("Region %s", offlineRegion.getID());
                            }

                            // Determine if the region is completely downloaded, else we should wait
                            if (status.isComplete()) {
                                // Only complete regions raise the score, and it never goes down
                                // within a pass. A name with the first suffix lifts any score
                                // below 80 to 85. A name with the second suffix lifts it to 100.
                                // If the 100 region arrives first, a later 85 region leaves it at
                                // 100.
                                if (regionName.endsWith(context.getString(2131428146))) {
                                    if(mapScore < 80)
                                        mapScore = 85;
                                } else if (regionName.endsWith(context.getString(2131428145))) {
                                    if(mapScore < 100)
                                        mapScore = 100;
                                }
                            }

                            // Partial downloads still count toward the size.
                            mapSize += status.getCompletedResourceSize();
                            updateStatusText(mapsStatusText, mapScore);

                            if (mapsDetailsText != null)
                                mapsDetailsText.setText(ViewUtils.humanReadableByteCount(mapSize, true));
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "ERROR on offline region status: " + error);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "ERROR listing offline regions: " + error);
            }
        });
    }

    /**
     * Maps a score to one of three states: 100 or more is the top state, 80 to 99 the middle, and
     * below 80 the lowest. For example, 85 gives the middle state and 79 the lowest.
     */
    private void updateStatusText(TextView textView, int progress){
        if(textView != null){
            if(progress >= 100){
                textView.setText(2131427768);
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131821071));
            }else if(progress >= 80){
                textView.setText(2131427766);
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131821069));
            }else{
                textView.setText(2131427767);
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131821070));
            }
        }
    }

    /**
     * Called from ImageStatusTask's onPostExecute on the main thread.
     */
    private void updateImageStatus(int progress){
        if(imagesDetailsText != null)
            imagesDetailsText.setText(2131427554);

        updateStatusText(imagesStatusText, progress);
    }

    private void calculateImageStatus(){
        ImageStatusTask task = new ImageStatusTask();
        task.execute();
    }

    private class ImageStatusTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Taken when the task is constructed on the main thread, so doInBackground never calls
         * getActivity.
         */
        final Context appContext = getActivity().getApplicationContext();

        @Override
        protected Integer doInBackground(Void... params) {
            // Uses its own source, opened and closed on the background thread, independent of the
            // fragment's dataSource that onPause closes.
            ContentDataSource ds = new ContentDataSource(appContext);
            ds.open();
            int cacheCount = 0;

            List<Image> images = ds.getAllImages();

            for(Image i : images){
                // Images with a blank URL are never counted as cached but stay in the denominator.
                // For example, 10 images with 2 blank and 6 downloaded give 60.
                if(!ViewUtils.checkBlank(i.getUrl())){
                    try {
                        Uri url = Uri.parse(i.getUrl());
                        if(ViewUtils.isImageDownloaded(url)){
                            cacheCount++;
                        }
                    }catch(Exception e){
                        // A URL that throws while being parsed or checked counts as not cached.
                        Log.w(TAG, "error attempting to check cache for " + i.getUrl());
                    }
                }
            }

            ds.close();

            // No images counts as fully cached and avoids dividing by zero.
            if(images.size() == 0)
                return 100;


            // Integer division rounds down. For example, 7 of 9 gives 700/9 = 77, which is below
            // the 80 threshold.
            return (cacheCount * 100) / images.size();
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);

            updateImageStatus(status.intValue());
        }
    }

    private class VideoStatusTask extends AsyncTask<Void, Void, Integer> {
        final Context appContext = getActivity().getApplicationContext();

        @Override
        protected Integer doInBackground(Void... params) {
            ContentDataSource ds = new ContentDataSource(appContext);
            ds.open();
            int cacheCount = 0;

            List<Video> videos = ds.getAllVideos();

            for(Video v : videos){
                // Looks up each video's URL in the AQuery cache directory, and counts it only if
                // the file exists. With no videos the result is 100. Otherwise it is the cached
                // share rounded down, for example 3 of 4 giving 75.
                File cachedFile = AQUtility.getCacheFile(AQUtility.getCacheDir(appContext), v.getUrl());
                if(cachedFile != null && cachedFile.exists()){
                    // we have a cached file
                    cacheCount++;
                }
            }

            ds.close();

            if(videos.size() == 0)
                return 100;


            return (cacheCount * 100) / videos.size();
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if(videoDetailsText != null)
                videoDetailsText.setText(2131427554);

            // Sets the details text and the icon state from the percentage.
            updateStatusText(videoStatusText, status);
        }
    }

    private class AudioStatusTask extends AsyncTask<Void, Void, Integer> {
        final Context appContext = getActivity().getApplicationContext();

        @Override
        protected Integer doInBackground(Void... params) {
            ContentDataSource ds = new ContentDataSource(appContext);
            ds.open();
            int cacheCount = 0;

            List<Audio> files = ds.getAllAudios();

            for(Audio a : files){
                // Counted the same way as videos: the share of audio URLs with an existing AQuery
                // cache file, or 100 when there are none.
                File cachedFile = AQUtility.getCacheFile(AQUtility.getCacheDir(appContext), a.getUrl());
                if(cachedFile != null && cachedFile.exists()){
                    // we have a cached file
                    cacheCount++;
                }
            }

            ds.close();

            if(files.size() == 0)
                return 100;


            return (cacheCount * 100) / files.size();
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if(audioDetailsText != null)
                audioDetailsText.setText(2131427554);
            updateStatusText(audioStatusText, status);
        }
    }

    private class DataStatusTask extends AsyncTask<Void, Void, Long> {
        final Context appContext = getActivity().getApplicationContext();

        @Override
        protected Long doInBackground(Void... params) {
            long size = 0;
            // Derives the databases directory from the files directory path by replacing "files"
            // with "databases". For example, a path ending in /files becomes one ending in
            // /databases.
            File dir = new File(appContext.getFilesDir().getPath().replace("files", "databases"));
            if(dir.exists() && dir.isDirectory()) {
                size = folderSize(dir);
            }

            // offline map tile databases are not counted as app data
            if(park != null){
                // Tile files are found by the park name plus "_min.mbtiles" and "_full.mbtiles".
                // Missing files are skipped.
                File f = appContext.getDatabasePath(park.getName() + "_min.mbtiles");
                if(f.exists()){
                    size -= f.length();
                }

                f = appContext.getDatabasePath(park.getName() + "_full.mbtiles");
                if(f.exists()){
                    size -= f.length();
                }
            }


            // Clamps the result at zero in case the subtracted sizes exceed the measured total.
            if(size < 0)
                size = 0;

            return size;
        }

        @Override
        protected void onPostExecute(Long status) {
            super.onPostExecute(status);
            if(dataDetailsText != null)
                dataDetailsText.setText(ViewUtils.humanReadableByteCount(status.longValue(), true));

            // Data is always shown in the top state. Only the byte count varies.
            updateStatusText(dataStatusText, 100);
        }


        /**
         * Sums file sizes recursively through subdirectories, so nested database files are
         * included.
         */
        private long folderSize(File directory) {
            long length = 0;
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
            return length;
        }
    }
}
