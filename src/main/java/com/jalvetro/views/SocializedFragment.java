/*
 * Shows view, like and share counters kept in Firebase Realtime Database under
 * "<path>/<id>/social" for a subclass's content, and keeps them live while the fragment is
 * started. A subclass must call configureSocialView and createFirebaseReference before onStart.
 * onStart then attaches a live listener, reads once, and while connected writes the view count
 * back incremented by one. onStop removes the live listener. likeEntity, unLikeEntity and
 * registerShare write new totals based on the counts cached from the latest snapshot. A
 * GoogleApiClient is connected and disconnected alongside start and stop to capture the last known
 * location. The nested holder binds an accomplishment's badge into a RecyclerView row.
 */
package com.jalvetro.views;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.Badge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.samples.apps.iosched.ui.widget.CheckableFrameLayout;
import com.google.samples.apps.iosched.util.LUtils;

public class SocializedFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = SocializedFragment.class.toString();
    /**
     * Cached from the most recent snapshot in updateSocialUI, and used as the base for every
     * counter write.
     */
    private long likeCount = 0l, viewCount = 0l, shareCount = 0l;
    /**
     * Starts true, so an onStart that runs before the connection callback reports anything takes
     * the online branch.
     */
    private boolean firebaseConnected = true;
    protected GoogleApiClient mGoogleApiClient;
    protected Location mLastLocation;
    protected boolean mBadged;
    protected CheckableFrameLayout fabButton;
    protected TextView viewLabelText, likeLabelText, shareLabelText;
    protected TextView viewCountText, likeCountText, shareCountText;
    protected DatabaseReference firebaseRef, firebaseSocialRef;
    protected View socializedView;
    /**
     * Kept so the same listener instances can be removed in onStop and onDestroyView.
     */
    private ValueEventListener firebaseSocialListener, connectedListener;

    public SocializedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildGoogleApiClient();
        firebaseRef = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        // track the Firebase connection state
        DatabaseReference connectedRef = firebaseRef.child(".info/connected");
        // The special ".info/connected" location reports a boolean that changes whenever the
        // client connects to or disconnects from the database.
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                // The flag only changes after configureSocialView has set socializedView, so
                // reports before that leave it at its previous value.
                if (socializedView != null) {
                    if(connected) {
                        firebaseConnected = true;
                    } else {
                        firebaseConnected = false;
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(TAG, "Firebase connection check failed: " + error.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the connection listener together with the view, so it stops updating the flag
        // once the view is gone.
        firebaseRef.child(".info/connected").removeEventListener(connectedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mGoogleApiClient) {
            mGoogleApiClient.connect();
        }
        // The online branch attaches the live listener and counts this start as a view, while the
        // offline branch only reads and displays.
        if(firebaseConnected) {
            registerFirebaseListener();
            if(null != firebaseSocialRef) {
                firebaseSocialRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        updateSocialUI(snapshot);
                        // The viewCount used here was just set from this same snapshot. For
                        // example, a stored 41 is shown and 42 is written, and the live listener
                        // then shows 42.
                        firebaseSocialRef.child("views").setValue((viewCount+1l));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.w(TAG, "Firebase online view read failed: " + error.getMessage());
                    }
                });
            }
        } else {
            if(null != firebaseSocialRef) {
                // With keepSynced set, this read can be answered from the locally synced copy
                // while offline, and nothing is written.
                firebaseSocialRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        updateSocialUI(snapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.w(TAG, "Firebase offline view read failed: " + error.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
        }
        // Single-value listeners detach themselves after firing, so only the live listener needs
        // removing.
        if (null != firebaseSocialListener) {
            firebaseSocialRef.removeEventListener(firebaseSocialListener);
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Either fine or coarse permission is enough. Without both, mLastLocation keeps its
        // previous value, which is null until a location has been read.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission( getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission( getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // Asks the client to reconnect after a suspension rather than waiting for the next
        // onStart.
        if(null != mGoogleApiClient)
            mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Built in onCreate but connected only in onStart, and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Needs fabButton set by the subclass. It updates the checked state, the arrowhead icon and
     * the accessibility description together, so all three stay in step with mBadged.
     */
    protected void showBadged(boolean newBadgeValue, boolean animate) {
        // show Badged elements for this view
        mBadged = newBadgeValue;
        fabButton.setChecked(mBadged, animate);
        ImageView icon = (ImageView) fabButton.findViewById(R.id.arrowhead_fab_icon);
        LUtils lUtils = LUtils.getInstance((AppCompatActivity)getActivity());
        lUtils.setOrAnimateArrowheadIcon(icon, mBadged, animate);
        fabButton.setContentDescription(getString(mBadged ? R.string.iosched_badged : R.string.iosched_unbadged));
    }

    protected void createFirebaseReference(String path, long id) {
        // For example, path "events" and id 7 give "events/7/social".
        firebaseSocialRef = firebaseRef.child(path+"/"+String.valueOf(id)+"/social");
        // Keeps a local copy of this node synced, which is what serves the offline read in
        // onStart.
        firebaseSocialRef.keepSynced(true);
    }

    protected void registerFirebaseListener() {
        if(null != firebaseSocialRef) {
            // A value listener fires once with the current data and then again on each change, so
            // the counters refresh live.
            firebaseSocialListener = firebaseSocialRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (null != snapshot) {
                        updateSocialUI(snapshot);
                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(TAG, "Firebase updates failed: " + error.getMessage());
                }
            });
        }
    }

    protected void configureSocialView(View view) {
        // Setting this is also what lets the connection listener start updating firebaseConnected.
        socializedView = view;

        viewLabelText = (TextView) view.findViewById(R.id.viewlabel);
        if (null != viewLabelText) {
            viewLabelText.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));
        }
        likeLabelText = (TextView) view.findViewById(R.id.likelabel);
        if (null != likeLabelText) {
            likeLabelText.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));
        }
        shareLabelText = (TextView) view.findViewById(R.id.sharelabel);
        if (null != shareLabelText) {
            shareLabelText.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));
        }

        viewCountText = (TextView) view.findViewById(R.id.viewcount);
        likeCountText = (TextView) view.findViewById(R.id.likecount);
        shareCountText = (TextView) view.findViewById(R.id.sharecount);
    }
    /**
     * Each counter is read only when its TextView exists. If the child is absent or not a whole
     * number, the cast throws and the earlier cached count is shown again. Likes and shares are
     * clamped at zero, but views are not.
     */
    protected void updateSocialUI(DataSnapshot social) {
        if(null != viewCountText) {
            try {
                viewCount = (long) social.child("views").getValue();
            } catch(Exception e) {};
            viewCountText.setText(getHumanCount(viewCount));
        }
        if(null != likeCountText) {
            try {
                likeCount = (long) social.child("likes").getValue();
                if (likeCount < 0) likeCount = 0;
            } catch(Exception e) {};
            likeCountText.setText(getHumanCount(likeCount));
        }
        if(null != shareCountText) {
            try {
                shareCount = (long) social.child("shares").getValue();
                if (shareCount < 0) shareCount = 0;
            } catch(Exception e) {};
            shareCountText.setText(getHumanCount(shareCount));

        }
    }

    private String getHumanCount(long count)
    {
        String count_str = "";
        int unit = 1000;
        if (count < unit) {
            count_str = String.valueOf(count);
        } else {
            // The exponent is the integer part of log base 1000. For 1500 that is 1.06, giving exp
            // 1, "k" and "1.50 k". For 2,500,000 it gives exp 2, "M" and "2.50 M".
            int exp = (int) (Math.log(count) / Math.log(unit));
            String pre = String.valueOf(("kMGTPE").charAt(exp-1));
            count_str = String.format("%.2f %s", count / Math.pow(unit, exp), pre);
        }

        return count_str;
    }
    /**
     * Writes the cached count plus one, so the result depends on the last snapshot seen rather
     * than on the value currently stored.
     */
    public void likeEntity()
    {
        if(null != firebaseSocialRef) {
            if(likeCount < 0) likeCount = 0L;
            firebaseSocialRef.child("likes").setValue(likeCount+1l);
        }
    }
    public void unLikeEntity()
    {
        if(null != firebaseSocialRef) {
            // Raising a count of 0 to 1 before subtracting means the value written is 0, never
            // negative.
            if (likeCount < 1) likeCount = 1l;
            firebaseSocialRef.child("likes").setValue(likeCount - 1l);
        }
    }

    public void registerShare()
    {
        if(null != firebaseSocialRef) {
            if(shareCount < 0) shareCount = 0;
            firebaseSocialRef.child("shares").setValue(shareCount + 1l);
        }
    }

    // Badge model done as model & holder to work with RecyclerView
    public static final class BadgeViewHolder  extends RecyclerView.ViewHolder {
        /**
         * Any of these stays null if the row layout lacks its id, and the binding below skips it.
         */
        private ImageView overlay;
        private ImageView image;
        private TextView label;
        private Accomplishment accomplishment;

        public BadgeViewHolder(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.badge_label);
            overlay = (ImageView) view.findViewById(R.id.badge_overlay_image);
            image = (ImageView) view.findViewById(R.id.badge_image);
        }

        /**
         * When the accomplishment or its badge is null, nothing is rebound, so a recycled holder
         * keeps showing its previous badge. The overlay image is set in every bound case but is
         * visible only for verified accomplishments.
         */
        public void bindAccomplishment(Accomplishment newAccomplishment) {
            accomplishment = newAccomplishment;
            if(null != accomplishment && null != accomplishment.getBadge()) {
                Badge badge = accomplishment.getBadge();
                if(null != label) {
                    label.setText(badge.getText());
                }

                if(null != overlay) {
                    overlay.setImageDrawable(badge.getOverlayDrawable(this.itemView.getContext()));
                    if(accomplishment.isVerified()) {
                        overlay.setVisibility(View.VISIBLE);
                    } else {
                        overlay.setVisibility(View.GONE);
                    }
                }

                if(null != image) {
                    Drawable thisDrawable = badge.getImageDrawable(this.itemView.getContext());
                    image.setImageDrawable(thisDrawable);
                }
            }
        }
    }
}
