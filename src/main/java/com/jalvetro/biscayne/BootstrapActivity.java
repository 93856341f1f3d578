/*
 * Splash screen that holds back MainActivity until three conditions hold: a background data task
 * has finished, a background wait has elapsed, and the onboarding tour is complete or not needed.
 * Each of those paths, plus onStart, calls canContinue, so whichever finishes last calls startApp,
 * which launches MainActivity and finishes this screen. While waiting it decodes the splash image
 * off the UI thread and loads a sponsor logo with Picasso. When onboarding is required, onStart
 * shows the tour's fragments, and advanceTour, the back button or setTourComplete end it.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.adapters.OnboardingPagerAdapter;
import com.jalvetro.legacy.FavoritesDbHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Park;
import com.jalvetro.models.TripPlanDataSource;
import com.jalvetro.views.OnboardingStepsFragment;
import com.jalvetro.views.OnboardingWelcomeFragment;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class BootstrapActivity extends JalvetroBaseActivity
{

    public static final String TAG = BootstrapActivity.class.toString();
    /**
     * Set on the UI thread by the two AsyncTask onPostExecute callbacks; both must be true before
     * canContinue can pass.
     */
    private boolean bootstrapDone = false, minTimeElapsed = false;
    /**
     * Kept from onCreate and handed to MainActivity as the start options in startApp.
     */
    Bundle savedBundle = null;

    private ImageView splash;
    private ImageView sponsorImageView;
    private View onboardingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bootstrap);

        this.splash = (ImageView) this.findViewById(R.id.splash_screen);
        this.sponsorImageView = (ImageView) this.findViewById(R.id.parkSponsor);

        if (this.splash != null)
        {
            this.loadBitmap(R.drawable.splash, this.splash);
        }

        this.onboardingContainer = this.findViewById(R.id.onboarding_container);

        savedBundle = savedInstanceState;

        if (this.sponsorImageView != null)
        {
            // Tries a park-specific image first, built as CDN base + permalink +
            // /sponsor_image.png; onError below retries with the CDN base alone, and both loads
            // show default_logo if they fail.
            String sponsorUrl = getString(R.string.sponsor_cdn_url) + getString(R.string.permalink) + "/sponsor_image.png";
            Picasso.with(this)
                    .load(sponsorUrl)
                    .error(R.drawable.default_logo)
                    .into(this.sponsorImageView, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {

                        }

                        @Override
                        public void onError()
                        {
                            Picasso.with(BootstrapActivity.this)
                                    .load(getString(R.string.sponsor_cdn_url) + "/sponsor_image.png")
                                    .error(R.drawable.default_logo)
                                    .into(BootstrapActivity.this.sponsorImageView);
                        }
                    });
        }

        // Both background tasks start here; the order they finish in does not matter because each
        // re-checks canContinue.
        performDataBootstrap();
        FirebaseHelper.initialize(this);
        FirebaseHelper.refreshCurrentUserData(this);

        performMinimumTime();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Re-checks on each start, so returning to this screen after all three conditions hold
        // moves straight on.
        if (canContinue())
        {
            startApp();
        }
        // show the onboarding tour if it has not been completed yet
        else if (PrefsHelper.shouldShowOnBoarding(this))
        {
            // only once: the tour's pages are kept when the user comes back to the app
            if (this.getSupportFragmentManager().findFragmentById(R.id.onboarding_container) == null)
            {
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                OnboardingWelcomeFragment onboardingWelcomeFragment = OnboardingWelcomeFragment.newInstance();
                // Added to the back stack so that a back press pops it, which onBackPressed treats
                // as ending the tour.
                ft.add(R.id.onboarding_container, onboardingWelcomeFragment)
                        .addToBackStack(null)
                        .commit();
            }

            if (this.onboardingContainer != null)
            {
                this.onboardingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0)
        {
            // With nothing on the back stack the tour is not showing, so back behaves normally.
            super.onBackPressed();
        }
        else
        {
            // backing out of the onboarding ends the tour
            getSupportFragmentManager().popBackStack();
            setTourComplete();
        }
    }
    private static final int REQUEST_LOCATION_PERMISSIONS = 300;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOCATION_PERMISSIONS)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // After a successful result the tour resumes on its steps page, starting at page
                // 2.
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                OnboardingStepsFragment fragment = new OnboardingStepsFragment();
                fragment.setPage(2);
                ft.add(R.id.onboarding_container, fragment).commit();
            }
        }
    }

    public void loadBitmap(int resId, ImageView imageView)
    {
        // Decoding runs on a background thread; the result is applied in onPostExecute on the UI
        // thread.
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        task.execute(resId);
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>
    {
        private final WeakReference<ImageView> imageViewReference;
        private int data = 0;

        public BitmapWorkerTask(ImageView imageView)
        {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params)
        {
            // The resource id is the single parameter passed by loadBitmap.
            data = params[0];

            Display display = BootstrapActivity.this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Passes the screen's width and height in pixels as the target size for the sampled
            // decode.
            return ViewUtils.decodeSampledBitmapFromResource(getResources(), data, size.x, size.y);
        }


        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // A failed decode returns null and leaves the view unchanged; a collected view is
            // skipped too.
            if (imageViewReference != null && bitmap != null)
            {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void performDataBootstrap()
    {
        new BootstrapDataTask().execute();
    }

    public void performMinimumTime()
    {
        new WaitTask().execute();
    }

    public void startApp()
    {

        Intent i = new Intent(this, MainActivity.class);
        Bundle options = new Bundle();
        // With no saved state the options are an empty Bundle.
        if (savedBundle != null)
        {
            options = savedBundle;
        }

        try
        {
            // If starting with options throws, the catch starts MainActivity without them; both
            // paths finish this activity so back does not return to the splash.
            ActivityCompat.startActivity(this, i, options);
            finish();
        } catch (Exception e)
        {
            startActivity(i);
            finish();
        }
    }

    public boolean canContinue()
    {
        // Example: with the data loaded and the wait over but the tour still showing, this is
        // false until setTourComplete records completion.
        return bootstrapDone && minTimeElapsed && !PrefsHelper.shouldShowOnBoarding(this);
    }

    public void setTourComplete()
    {
        // Hides the tour before recording completion; startApp runs only if both tasks have also
        // finished, otherwise the later task starts it.
        if (this.onboardingContainer != null)
        {
            this.onboardingContainer.setVisibility(View.GONE);
        }
        PrefsHelper.setOnBoardingComplete(BootstrapActivity.this, true);

        if (canContinue())
        {
            startApp();
        }
    }

    public void advanceTour(int page)
    {
        // Pages are zero-based: any page below the last index, NUM_ITEMS - 1, moves the first
        // OnboardingStepsFragment found to the next page, while the last page ends the tour.
        if (page < OnboardingPagerAdapter.NUM_ITEMS - 1)
        {
            FragmentManager fm = getSupportFragmentManager();

            for (Fragment frag : fm.getFragments())
            {
                if (frag instanceof OnboardingStepsFragment)
                {
                    ((OnboardingStepsFragment) frag).setPage(page + 1);
                    break;
                }
            }
        }
        else
        {
            setTourComplete();
        }
    }

    private class WaitTask extends AsyncTask<Void, Void, Boolean>
    {
        final Context appContext = getApplicationContext();

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // keep the splash screen up for a minimum time
            SystemClock.sleep(400);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            // If the data task has already finished and no tour is needed, this callback is the
            // one that starts the app.
            minTimeElapsed = true;

            if (canContinue())
            {
                startApp();
            }
        }
    }

    private class BootstrapDataTask extends AsyncTask<Void, Integer, Boolean>
    {
        final Context appContext = getApplicationContext();

        @Override
        protected Boolean doInBackground(Void... voids)
        {

            ((ParkApplication) getApplication()).loadJalvetroAppLinks();

            ContentDataSource datasource = new ContentDataSource(appContext);
            datasource.open();

            // When getPark gives null, no version property is added to the analytics session.
            Park park = datasource.getPark();
            if (park != null)
            {
                FlurryAgent.addSessionProperty(getString(R.string.app_version_key), park.getDbVersion());
            }

            datasource.close();

            // Each store is opened and closed straight away, so whatever work its open step does
            // runs here, off the UI thread, before MainActivity starts.
            BadgeDataSource badgeDataSource = new BadgeDataSource(appContext);
            badgeDataSource.open();
            badgeDataSource.close();

            FavoritesDbHelper fdb = FavoritesDbHelper.getInstance(appContext);
            fdb.close();

            TripPlanDataSource tpdb = new TripPlanDataSource(appContext);
            tpdb.open();
            tpdb.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            // Mirror of WaitTask: marks the data as ready and starts the app if the other two
            // conditions already hold.
            bootstrapDone = true;

            if (canContinue())
            {
                startApp();
            }
        }
    }
}
