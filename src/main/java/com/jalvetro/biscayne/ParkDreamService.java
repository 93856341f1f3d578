package com.jalvetro.biscayne;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

@SuppressLint("NewApi")
public class ParkDreamService extends DreamService {

    protected final static String TAG = ParkDreamService.class.toString();
    ImageView logoImageView, image1, image2;
    View brandingView;
    TextView taglineText;
    /**
     * 4950 = 3150 ms of fade plus the 1800 ms offset. Each incoming image is fully opaque for 1800
     * ms before the next cycle.
     */
    final long animation_clock = 4950; // The time between the last image landing and the next fading in.  Should be the duration + duration_offset
    final long duration_offset = 1800; // The time the next image waits before beginning its fade in
    final long branding_clock = 7103; // Time between branding moves
    int[] positions = {0, 2, 1, 3};
    ArrayList<Image> gallery = new ArrayList<>();
    ContentDataSource dataSource;
    private final Handler brandingHandler = new Handler();
    private final Handler fadeHandler = new Handler();

	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			crossfade();
            fadeHandler.postDelayed(this, animation_clock);
		}
	};

    private final Runnable brandingRunnable = new Runnable() {
        @Override
        public void run() {
            moveBranding();
            brandingHandler.postDelayed(this, branding_clock);
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dataSource = new ContentDataSource(getApplicationContext());
        dataSource.open();
        // Non-interactive, so any user input ends the dream.
        setInteractive(false);
        setFullscreen(true);
        setContentView(R.layout.dream_view);

        // find and assign views
		image1 = (ImageView) findViewById(R.id.feature_image1);
		image2 = (ImageView) findViewById(R.id.feature_image2);
        // start the sequences before positions 0 and 1: image1 shows the even positions, image2 the odd ones
        image1.setTag(-2);
        image2.setTag(-1);
        taglineText = (TextView) findViewById(R.id.branding_tagline);
        if (taglineText != null) {
        }
        logoImageView = (ImageView) findViewById(R.id.branding_logo);
        if (logoImageView != null) {
        }
        brandingView = findViewById(R.id.branding_view);
        if (brandingView != null) {
        }
        new LoadImagesTask().execute();
    }

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
        if (dataSource != null)
            dataSource.open();
        fadeHandler.postDelayed(fadeRunnable, 100);
        brandingHandler.postDelayed(brandingRunnable, 400);
	}

	@Override
	public void onDreamingStopped() {
        // Both runnables re-post themselves, so they must be removed here or they keep running
        // after the dream stops.
        if (brandingHandler != null)
            brandingHandler.removeCallbacks(brandingRunnable);
        if (fadeHandler != null)
            fadeHandler.removeCallbacks(fadeRunnable);
        if (dataSource != null)
            dataSource.close();
        super.onDreamingStopped();
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

	private int getRandomPosition() {
		// Seed random number generator with current time
        long seed = System.nanoTime();
        Random r = new Random(seed);
        // Returns 0 to 3, matching the four corner cases in moveBranding.
        return r.nextInt(positions.length);
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<Image>> {

        @Override
        protected ArrayList<Image> doInBackground(Void... params) {
            ArrayList<Image> images = new ArrayList<Image>();
            if (dataSource != null) {
                // Only images whose gallery column is non-zero are used. They are shuffled so each
                // session shows a different order.
                images = (ArrayList<Image>) dataSource.getImages("gallery != ?", new String[]{String.valueOf(0)}, null, null, null);
            }
            Collections.shuffle(images);
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<Image> images) {
            gallery = images;
        }
    }
	
	private void crossfade() {
        if (taglineText != null)
            taglineText.setText(""); // Clear this for safe-set.

        // Relies on the outgoing view being set GONE when its fade ends. The 3150 ms fade finishes
        // before the next 4950 ms tick.
        if (image1.isShown()) {
            // Image 1 is shown, so fade it out, bring in image 2
            crossfade(image2, image1);
            // Show the text of image2 location
            setAttribution(image2);
        } else {
            // Image 2 is shown, so fade it out, bring in 1
            crossfade(image1, image2);
            // Show the text of image1 location
            setAttribution(image1);
        }
    }

    private void setAttribution(View v) {
        if (v != null && v.getTag() != null) {
            int pos = (int) v.getTag();
            // Tags -2 and -1, or any tag from before the images load, fall outside the list, so no
            // name is shown.
            if (gallery != null && pos < gallery.size() && pos >= 0) {
                Image image = gallery.get(pos);
                if (taglineText != null) {
                    taglineText.setText(image.getName());
                }
            }
        }
    }

    private void crossfade(final ImageView fadeIn, final ImageView fadeOut) {
        // Hide and reset the incoming View
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);

        // Compute random scale
        long seed = System.nanoTime();
        Random r = new Random(seed);
		// The scale falls between 1.3 and 2.3.
		float scale = r.nextFloat() + 1.3f;
        // Fade over (animation_clock - duration_offset) so the fade finishes before the next cycle starts
        fadeIn.animate()
                .alpha(1f)
                .setDuration(animation_clock - duration_offset)
                .setListener(null)
                .start();
        fadeIn.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(animation_clock - 50)
                .start();
        fadeOut.animate()
                .alpha(0f)
                .setDuration(animation_clock - duration_offset)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOut.setVisibility(View.GONE);
                        // Reset the scale so the view starts its next fade-in at normal size.
                        fadeOut.setScaleX(1);
                        fadeOut.setScaleY(1);
                        // Preloads the next image into the hidden view so it is ready for its next
                        // fade-in.
                        int pos = nextInSequence((Integer) fadeOut.getTag());
                        // While the gallery is still empty, the tag is left unchanged, so the same
                        // step is retried on the next cycle.
                        if (pos < gallery.size() && pos >= 0) {
                            Image img = gallery.get(pos);
                            fadeOut.setTag(pos);
                            fadeOut.setBackgroundColor(img.getColor());
                            fadeOut.setImageURI(Uri.parse(img.getUrl()));
                        }
                    }
                })
                .start();
    }

    /**
     * With an odd size, for example 5, image1 shows 0, 2, 4, then 6 - 5 = 1. image2 shows 1, 3,
     * then 5 - 5 = 0. The two views therefore swap parity on each lap.
     */
    private int nextInSequence(Integer position) {
        // Base position so that at a minimum, we display position 0 first
        int pos = 0;

        // If an actual position is passed in, base our next position off of that
        if (position != null)
            pos = position.intValue();

        // Add 2 so it goes 0->2->4
        pos += 2;

        if (pos > (gallery.size() - 1)) {
            // If our next position is greater than the last element, go to the shifted first element
            // So if position = 9, (0,1) -> (2,3), (4,5) -> (6,7), (8, 9) -> (10,11) ->
            //          so we return 11 - size of array = 1 (because if the size of the array is 10, that means max position is 9, and we should display position 0 or 1
            pos -= gallery.size();
        }

        // Never return a negative position
        if (pos < 0) {
            pos = 0;
        }

        return pos;
    }

    private void moveBranding() {
        if (brandingView != null) {
            // Using RelativeLayout
            int position = getRandomPosition();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) brandingView.getLayoutParams();
            // Clear all four alignment rules so the previous corner does not linger. removeRule
            // needs API 17, which is why lint is suppressed on the class.
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            switch (position) {
                case 0: // top left
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 1: // bottom left
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 2: // top right
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3: // bottom right
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
            brandingView.setLayoutParams(lp);
        }
    }

}
