/*
 * Shows the signed-in user's profile: a welcome line, a score, a level badge, a progress bar
 * toward the next score, and four tappable tiles for parks, check-ins, how-it-works and bookmarks.
 * onCreate binds the views, fills them with zero placeholders and resolves the user's
 * accomplishments database reference. onStart attaches a listener to that reference and onStop
 * removes it, so live updates arrive only while the screen is visible. Each data change recounts
 * check-ins, distinct parks and total points, and rebuilds the accomplishments list that is handed
 * out for sharing. It then pushes the counts into the tiles and the score into the badge and
 * progress bar; the sign-out button signs out through AuthUI and closes the screen on success.
 */
package com.jalvetro.biscayne.profile;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvetro.biscayne.CheckInListActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.firebase.ui.auth.AuthUI;
import com.jalvetro.biscayne.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyProfileActivity extends JalvetroShareableActivity
{
    /**
     * The views below are filled by ButterKnife.bind in onCreate, so any use before that call
     * finds them null.
     */
    @BindView(R.id.full_name_tv)
    TextView fullNameTv;
    @BindView(R.id.progressBar)
    SeekBar progressBar;
    @BindView(R.id.points_tv)
    TextView pointsTv;
    @BindView(R.id.next_score_tv)
    TextView nextScoreTv;
    @BindView(R.id.park_visits_grid_item)
    FrameLayout parkVisitsGridItem;
    @BindView(R.id.check_ins_grid_item)
    FrameLayout checkInsGridITem;
    @BindView(R.id.join_the_game_grid_item)
    FrameLayout joinTheGameGridItem;
    @BindView(R.id.bookmarks_grid_item)
    FrameLayout bookmarksGridItem;
    @BindView(R.id.badge_image_view)
    ImageView badgeImageView;
    @BindView(R.id.badge_label_tv)
    TextView badgeLabelTv;

    /**
     * Set once in onCreate; onStart and onStop use it to attach and remove the listener.
     */
    private DatabaseReference accomplishmentsDbReference;
    /**
     * Non-null only between onStart and onStop, and onStop uses it to tell whether a listener
     * still has to be removed.
     */
    private ValueEventListener accomplishmentsValueEventListener;

    /**
     * Cleared and refilled in place on every data change, so the same list object returned for
     * sharing always holds the latest snapshot.
     */
    private List<Accomplishment> accomplishments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.profile);
        this.setContentView(R.layout.activity_my_profile);
        // Binding has to come before initView, which writes into the bound views.
        ButterKnife.bind(this);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.initView();

        this.accomplishmentsDbReference = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        // Asks the Firebase client to keep this location downloaded and in sync even while no
        // listener is attached, so data is at hand when onStart attaches one again.
        this.accomplishmentsDbReference.keepSynced(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // this tracks anytime the user logs a check in
        this.accomplishmentsValueEventListener = this.accomplishmentsDbReference.addValueEventListener(
                new ValueEventListener()
                {
                    // Firebase calls this on the main thread with the whole accomplishments
                    // subtree whenever anything under it changes, so every total is recomputed
                    // from scratch rather than adjusted.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        ContentDataSource ds = new ContentDataSource(
                                MyProfileActivity.this
                        );
                        ds.open();
                        ds.getPark();

                        ds.close();

                        // The totals start at zero on each callback, so an empty snapshot resets
                        // both tiles and the score to 0.
                        int score = 0;
                        int numCheckIns = 0;

                        accomplishments.clear();

                        // A set, so a park id that appears under more than one park node is
                        // counted once; its size becomes the parks tile value.
                        Set<Long> parkIdSet = new HashSet<>();

                        // Each child is one park node holding one node per year, and each year
                        // node counts as one check-in. Example: one park node with two year nodes
                        // plus another with one gives 3 check-ins and, if their park ids differ, 2
                        // parks.
                        for(DataSnapshot accomplishmentPerPark : dataSnapshot.getChildren())
                        {
                            // Reset for each park node so that only its first year node adds the
                            // park id.
                            boolean isParkIdAddedForThisAccomplishment = false;

                            for (DataSnapshot accomplishmentPerParkPerYear : accomplishmentPerPark.getChildren())
                            {
                                // counts the number of checkIns
                                numCheckIns += 1;

                                // Reads the year node through the Firebase mapper; the parkId,
                                // points and accomplishment used below all come from this object.
                                FirebaseAccomplishment fbAccomplishment = accomplishmentPerParkPerYear.getValue(FirebaseAccomplishment.class);

                                if (!isParkIdAddedForThisAccomplishment)
                                {
                                    // collects the unique park ids, once per accomplishment
                                    // regardless of the year it was achieved in
                                    Long parkId = fbAccomplishment.parkId;
                                    parkIdSet.add(parkId);

                                    isParkIdAddedForThisAccomplishment = true;
                                }

                                accomplishments.add(fbAccomplishment.getAccomplishment());

                                // Points from every year node are added up, so repeat visits to
                                // one park each raise the score. Example: year nodes worth 10, 10
                                // and 25 give 45.
                                score += fbAccomplishment.points;
                            }
                        }

                        // Pushes the three totals to the screen; each call rewrites only its own
                        // views.
                        MyProfileActivity.this.onNumberOfCheckInsCounted(numCheckIns);
                        MyProfileActivity.this.onNumberOfParksCounted(parkIdSet.size());
                        MyProfileActivity.this.onScoreUpdate(score);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                }
        );
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The guard makes an onStop without a listener do nothing, and nulling the field lets the
        // next onStart register a new listener.
        if (this.accomplishmentsValueEventListener != null)
        {
            this.accomplishmentsDbReference.removeEventListener(this.accomplishmentsValueEventListener);
            this.accomplishmentsValueEventListener = null;
        }
    }

    /**
     * Returns the live list rather than a copy, so its contents change whenever a new snapshot
     * arrives.
     */
    @Override
    protected List<Accomplishment> getAccomplishmentsForSharing()
    {
        return this.accomplishments;
    }

    /**
     * Fills the header, badge and four tiles with placeholder values, zero counts and a default
     * badge, which the first data callback overwrites.
     */
    private void initView()
    {
        pointsTv.setText("0 pts");
        fullNameTv.setText(String.format(getString(R.string.welcome_back), getUserName()));
        // Consuming every touch keeps the SeekBar from being dragged, so it works only as a
        // read-only progress display.
        progressBar.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                }
        );

        badgeImageView.setImageDrawable(getResources().getDrawable(R.drawable.badge_wilderness_ranger));
        badgeLabelTv.setText(R.string.wilderness_ranger);

        // The two count tiles show numbers, and the two text tiles show a string resource over a
        // background image.
        this.initCountGridItem(this.parkVisitsGridItem, R.color.light_background_parks, R.color.dark_background_parks,
                R.string.n_parks, 0);
        this.initCountGridItem(this.checkInsGridITem, R.color.light_background_check_ins, R.color.dark_background_check_ins,
                R.string.n_checkins, 0);
        this.initTextGridItem(this.joinTheGameGridItem, R.color.light_background_how_it_works, getResources().getDrawable(R.drawable.ic_videogame_asset_button),
                R.color.dark_background_how_it_works, R.string.icon_of_avatar, R.string.how_it_works);
        this.initTextGridItem(this.bookmarksGridItem, R.color.light_background_bookmarks, getResources().getDrawable(R.drawable.ic_bookmark_button),
                R.color.dark_background_bookmarks, R.string.icon_of_bookmark, R.string.bookmarks);
    }

    /**
     * Shows an integer on a tile, for example value 3 becomes the text "3". It passes no drawable,
     * so the tile's current image is left as it is.
     */
    private void initCountGridItem(View parentView, int lightColorResId, int darkColorResId,
                                   int titleResId, int value)
    {
        String stringValue = String.valueOf(value);
        this.initGridItem(parentView, lightColorResId, null, darkColorResId, titleResId, stringValue);
    }

    /**
     * Shows a string resource on a tile over a background image after enlarging the icon text.
     * getDimension already returns pixels, so the size is applied in px to avoid scaling it twice.
     */
    private void initTextGridItem(View parentView, int lightColorResId, Drawable backgroundDrawable,
                                  int darkColorResId, int textResId, int titleResId)
    {
        TextView imageThumbIconTextView = ButterKnife.findById(parentView, R.id.image_thumb_icon_tv);
        float textSize = this.getResources().getDimension(R.dimen.imageThumbIconTextViewTextSize_X3);
        imageThumbIconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.initGridItem(parentView, lightColorResId, backgroundDrawable, darkColorResId, titleResId, this.getString(textResId));
    }

    /**
     * Each tile layout must contain the four child ids looked up here, or a null view fails on
     * use. The title goes in the label, the value in the icon text view, the light color behind
     * the image and the dark color behind the label strip.
     */
    private void initGridItem(View parentView, int lightColorResId, Drawable backgroundDrawable, int darkColorResId,
                              int titleResId, String textValue)
    {
        TextView imageThumbLabelTextView = ButterKnife.findById(parentView, R.id.image_thumb_label_tv);
        imageThumbLabelTextView.setText(titleResId);
        ImageView backgroundImageView = ButterKnife.findById(parentView, R.id.background_image_view);
        backgroundImageView.setBackgroundColor(this.getResources().getColor(lightColorResId));
        if (backgroundDrawable != null)
        {
            backgroundImageView.setImageDrawable(backgroundDrawable);
        }
        LinearLayout imageThumbLabelContainer = ButterKnife.findById(parentView, R.id.image_thumb_label_container);
        imageThumbLabelContainer.setBackgroundColor(this.getResources().getColor(darkColorResId));
        TextView imageThumbIconTextView = ButterKnife.findById(parentView, R.id.image_thumb_icon_tv);
        imageThumbIconTextView.setText(textValue);
    }

    /**
     * ButterKnife binds this to the parks tile, and it opens the visited-parks list.
     */
    @OnClick(R.id.park_visits_grid_item)
    public void goToCheckInsByParkScreen()
    {
        Intent visitedParksActivity = new Intent(this, VisitedParksListActivity.class);
        this.startActivity(visitedParksActivity);
    }

    /**
     * ButterKnife binds this to the check-ins tile, and it opens the full check-in list.
     */
    @OnClick(R.id.check_ins_grid_item)
    public void goToCheckInsScreen()
    {
        Intent myCheckInsActivity = new Intent(this, CheckInListActivity.class);
        this.startActivity(myCheckInsActivity);
    }

    /**
     * Sign-out is asynchronous: the toast appears at once, and the screen reacts only when
     * AuthUI's task completes.
     */
    @OnClick(R.id.sign_out_btn)
    public void signOut()
    {
        Toast.makeText(this, "Signing Out...", Toast.LENGTH_SHORT).show();

        AuthUI
                .getInstance()
                .signOut(this)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // A failed task goes to the failure path whatever its cause, and
                                // the user stays on this screen.
                                if (task.isSuccessful()) {
                                    // user is now signed out
                                    onSignOutSuccess();
                                } else {
                                    onSignOutFailure();
                                }
                            }
                        }
                );
    }

    @OnClick(R.id.join_the_game_grid_item)
    public void openHowItWorksScreen()
    {
        Intent howItWorksActivity = new Intent(this, HowItWorksActivity.class);
        this.startActivity(howItWorksActivity);
    }

    @OnClick(R.id.bookmarks_grid_item)
    public void openBookmarksScreen()
    {
        Intent bookmarksActivity = new Intent(this, BookmarksListActivity.class);
        this.startActivity(bookmarksActivity);
    }

    /**
     * The toast uses the application context because finish closes this activity right after. The
     * helper's current-user data is refreshed before the screen closes.
     */
    private void onSignOutSuccess()
    {
        Toast.makeText(this.getApplicationContext(),
                R.string.successfully_signed_out, Toast.LENGTH_LONG)
                .show();

        FirebaseHelper.refreshCurrentUserData(this.getApplicationContext());

        this.finish();
    }

    private void onSignOutFailure()
    {
        //notify user we failed to sign them out and have them try again
        Toast.makeText(this.getApplicationContext(),
                R.string.unable_to_sign_out, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Reuses the count tile setup with the live value, which also rewrites the tile's colors and
     * title.
     */
    private void onNumberOfParksCounted(int count)
    {
        this.initCountGridItem(this.parkVisitsGridItem, R.color.light_background_parks, R.color.dark_background_parks,
                R.string.n_parks, count);
    }

    private void onNumberOfCheckInsCounted(int count)
    {
        this.initCountGridItem(this.checkInsGridITem, R.color.light_background_check_ins, R.color.dark_background_check_ins,
                R.string.n_checkins, count);
    }

    /**
     * Maps the score onto the bar, with the maximum set to the next threshold from
     * BadgeDataSource; for example, score 40 with next score 100 fills 40 of 100. A progress of 0
     * is raised to 1 so the bar always shows a sliver. Both numbers use the same number format
     * resource.
     */
    private void onScoreUpdate(int score)
    {
        this.updateBadgeAndPoints(score);

        long nextScore = BadgeDataSource.nextScore(score);

        if (this.progressBar != null)
        {
            // The long threshold is narrowed to int because SeekBar limits are ints.
            this.progressBar.setMax((int) nextScore);
            this.progressBar.setProgress(score);

            if (this.progressBar.getProgress() == 0)
            {
                this.progressBar.setProgress(1);
            }
        }

        String scoreTxt = String.format(this.getString(R.string.number), score);
        this.pointsTv.setText(scoreTxt);

        this.nextScoreTv.setText(String.format(this.getString(R.string.number), nextScore));
    }

    /**
     * The label text, the label background and the badge image all come from the level name that
     * BadgeDataSource returns for the score.
     */
    private void updateBadgeAndPoints(long score)
    {
        String level = BadgeDataSource.levelFromScore(
                this, score
        );
        this.badgeLabelTv.setText(level);
        // setBackground is only available from API 16 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            badgeLabelTv.setBackground(BadgeDataSource.getLevelColorBackgroundShape(this, level));
        }
        else
        {
            badgeLabelTv.setBackgroundColor(
                    BadgeDataSource.getLevelColorInt(MyProfileActivity.this, level)
            );
        }

        Drawable badgeImage = null;
        // Builds a resource name from the level, lowercased with spaces and hyphens removed; for
        // example "Trail-Blazer One" becomes "drawable/badge_trailblazerone". Locale.ENGLISH keeps
        // the lowercasing the same on every device locale.
        String resourceId = "drawable/badge_" + level.toLowerCase(Locale.ENGLISH).replaceAll("[\\s\\-]", "").toLowerCase(Locale.ENGLISH);
        Resources resources = this.getResources();
        // getIdentifier returns 0 when no drawable has that name; badgeImage then stays null, and
        // the badge image is cleared instead of keeping the placeholder.
        final int resId = resources.getIdentifier(resourceId, null, this.getPackageName());
        if (resId != 0) {
            badgeImage = ResourcesCompat.getDrawable(resources, resId, this.getTheme());
        }
        this.badgeImageView.setImageDrawable(badgeImage);
    }

    /**
     * Falls back from the display name to the email to "Anonymous user". A missing user and null
     * or empty strings all reach the fallback, so the result is never empty.
     */
    private String getUserName()
    {
        FirebaseUser user = FirebaseHelper.getUser();

        String userName = "Anonymous user";

        if (user == null)
        {
            return userName;
        }

        userName = user.getDisplayName();

        if (TextUtils.isEmpty(userName))
        {
            userName = user.getEmail();
            if (TextUtils.isEmpty(userName))
            {
                userName = "Anonymous user";
            }
        }

        return userName;
    }
}
