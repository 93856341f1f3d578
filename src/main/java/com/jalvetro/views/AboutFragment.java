package com.jalvetro.views;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetro.biscayne.AcknowledgementsActivity;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.jalvetro.biscayne.R;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AboutFragment extends Fragment {
    protected static final String TAG = AboutFragment.class.toString();

    /**
     * These placeholder values last only until onCreate replaces them with resource strings. Each
     * value is both the icon glyph text of a grid cell and the key the click handler compares
     * against, so both uses must stay the same string.
     */
    private static String EMAIL = "E";
    private static String MAILCHIMP = "S";
    private static String TWITTER = "T";
    private static String FACEBOOK = "F";
    private static String GOOGLE_PLUS = "G";
    private static String INSTAGRAM = "I";

    /**
     * Static, so the tap count is shared by every instance of this fragment and is kept when the
     * view is rebuilt; the click listener resets it to zero after each toast.
     */
    private static int touchCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView builds the item list, which reads these fields; the
        // click handler later compares view tags to these same values.
        EMAIL = getString(2131428450);
        MAILCHIMP = getString(2131428461);
        TWITTER = getString(2131428465);
        FACEBOOK = getString(2131428452);
        GOOGLE_PLUS = getString(2131428454);
        INSTAGRAM = getString(2131428459);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                2130968661,
                container, false
        );

        versionTextView = (TextView)rootView.findViewById(R.id.versionTextView);
        if (versionTextView != null) {
            // The format string receives the version name, or a fallback resource string when the
            // package lookup throws.
            String versionStringFormat = this.getResources().getString(2131428473);
            try {
                PackageInfo pi = this.getActivity().getPackageManager().getPackageInfo(
                        this.getActivity().getPackageName(),
                        0
                );
                versionTextView.setText(
                        String.format(versionStringFormat, pi.versionName)
                );
                // The version code is stored as the view's tag, so the tap listener and sendEmail
                // can read it without asking the package manager again.
                versionTextView.setTag(String.valueOf(pi.versionCode));
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                versionTextView.setText(String.format(
                        versionStringFormat,
                        this.getResources().getString(2131428469)
                ));
            }
            // tapping the version repeatedly shows the build number
            versionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pre-increment means the fifth tap brings the count to 5 and shows the toast,
                    // then the count restarts. For example, taps 1-4 do nothing, tap 5 shows the
                    // build number and tap 10 shows it again.
                    if (++touchCount >= 5) {
                        Toast.makeText(
                                getActivity(),
                                String.format(getString(2131427557), view.getTag()),
                                Toast.LENGTH_LONG
                        ).show();
                        touchCount = 0;
                    }
                }
            });
        }

        TextView copyrightTextView = (TextView) rootView.findViewById(R.id.copyrightTextView);
        if (copyrightTextView != null) {
            String copyrightStringFormat = this.getResources().getString(2131427647);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            String year = dateFormat.format(new Date());
            copyrightTextView.setText(String.format(copyrightStringFormat, year));
        }

        // Each entry is {icon string, label}. List order is grid order, and index 0 is the value
        // the click handler matches.
        ArrayList<String[]> items = new ArrayList<>(6);
        items.add(new String[]{EMAIL, getString(2131427645)});
        items.add(new String[]{MAILCHIMP, getString(2131428309)});
        items.add(new String[]{TWITTER, getString(2131427794)});
        items.add(new String[]{FACEBOOK, getString(2131428129)});
        items.add(new String[]{INSTAGRAM, getString(2131427794)});
        items.add(new String[]{GOOGLE_PLUS, getString(2131427794)});

        AppCompatButton visitButton = (AppCompatButton)rootView.findViewById(2131952013);
        if (visitButton != null) {
            visitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayWebSite(v);
                }
            });
        }

        AppCompatButton ackButton = (AppCompatButton)rootView.findViewById(R.id.ackButton);
        if (ackButton != null) {
            ackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayAcknowledgements(v);
                }
            });
        }

        // The column count comes from an integer resource rather than being fixed in code.
        socialGridView = (RecyclerView)rootView.findViewById(R.id.adminKeyGridView);
        if (socialGridView != null) {
            // Tells RecyclerView that adapter changes won't change its own size, so it can skip
            // some layout passes.
            socialGridView.setHasFixedSize(true);
            int columns = this.getResources().getInteger(2131689476);
            GridLayoutManager llm = new GridLayoutManager(this.getActivity(), columns);
            llm.setOrientation(GridLayoutManager.VERTICAL);
            socialGridView.setLayoutManager(llm);

            adapter = new BaseRecyclerViewAdapter<String[]>(items);
            adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                    // Reads back the same String[] that was added to items; index 0 is the icon
                    // and index 1 the label.
                    String[] item = (String[])adapter.getData().get(i);
                    ((SocialViewHolder)viewHolder).bindItem(item[0], item[1]);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                            2130968716,
                            viewGroup,
                            false
                    );
                    SocialViewHolder vh = new SocialViewHolder(v);

                    // Makes the cell respond to taps and focus, so the listener set below can
                    // fire.
                    v.setClickable(true);
                    v.setFocusable(true);
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(getActivity());
                            // bindItem set this tag to the cell's icon string, so it identifies
                            // which entry was tapped. Comparisons ignore case, and a tag matching
                            // none of the six does nothing.
                            String selected = (String)view.getTag();

                            if (EMAIL.equalsIgnoreCase(selected)) {
                                sendEmail();
                            }
                            else if (MAILCHIMP.equalsIgnoreCase(selected)) {
                                HashMap<String, String> params = new HashMap<>();
                                // The newsletter dialog opens only when online. An offline tap
                                // logs the same event with an unsuccessful=offline parameter and
                                // shows a short toast instead.
                                if (connHelper.isConnected()) {
                                    FlurryAgent.logEvent(getString(2131427688), params);
                                    MailChimpDialogFragment mcDialog = new MailChimpDialogFragment();
                                    mcDialog.show(getFragmentManager(), "mailchimp");

                                } else {
                                    params.put("unsuccessful","offline");
                                    FlurryAgent.logEvent(getString(2131427688), params);
                                    Toast.makeText(
                                            getActivity(),
                                            2131428196,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                            else if (TWITTER.equalsIgnoreCase(selected)) {
                                FlurryAgent.logEvent(getString(2131427690));
                                openBrowser("http://mobile.twitter.com/parkguideapp");
                            }
                            else if (FACEBOOK.equalsIgnoreCase(selected)) {
                                FlurryAgent.logEvent(getString(2131427685));
                                try {
                                    // getPackageInfo throws when the Facebook app isn't installed.
                                    // That failure, or any failure starting the app intent, falls
                                    // through to opening the web page in a browser.
                                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                    Intent i = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/parkguideapp")
                                    );
                                    ActivityCompat.startActivity(getActivity(), i, null);
                                } catch (Exception e) {
                                    openBrowser("https://www.facebook.com/parkguideapp");
                                }
                            }
                            else if (GOOGLE_PLUS.equalsIgnoreCase(selected)) {
                                FlurryAgent.logEvent(getString(2131427686));
                                openBrowser("https://plus.google.com/+ParkGuideApp");
                            }
                            else if (INSTAGRAM.equalsIgnoreCase(selected)) {
                                FlurryAgent.logEvent(getString(2131427687));
                                openBrowser("https://instagram.com/parkguideapp/");
                            }
                        }
                    });

                    return vh;
                }
            });
            socialGridView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a page view each time the fragment starts.
        FlurryAgent.onPageView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds this fragment's menu resource to the options menu.
        inflater.inflate(2132017152, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands every menu selection to the hosting activity, including items this fragment added.
        return getActivity().onOptionsItemSelected(item);
    }

    private RecyclerView socialGridView;
    /**
     * Assigned in onCreateView; the bind callback reads each item's data back through it.
     */
    BaseRecyclerViewAdapter adapter;
    /**
     * Kept as a field because sendEmail reads its text and tag to build the message body.
     */
    TextView versionTextView;

    public static final class SocialViewHolder
            extends RecyclerView.ViewHolder {
        private TextView iconView;
        private TextView labelView;

        public SocialViewHolder(View v) {
            super(v);
            this.iconView = (TextView) v.findViewById(R.id.admin_icon);
            this.labelView = (TextView) v.findViewById(R.id.action_text);
        }

        /**
         * The icon font is set before the text, so the icon string shows as a glyph. The same
         * string becomes the item view's tag, which the click handler uses to pick an action.
         */
        public void bindItem(String icon, String label) {
            if (this.iconView != null) {
                this.iconView.setTypeface(FontLoader.iconFontTypeface(this.iconView.getContext()));
                this.iconView.setText(icon);
            }
            if (this.labelView != null) {
                this.labelView.setText(label);
            }

            this.itemView.setTag(icon);
        }
    }

    private void displayWebSite(View v) {
        FlurryAgent.logEvent(getString(2131427691));
        openBrowser("https://www.parkguide.example/");
    }

    private void displayAcknowledgements(View v) {
        FlurryAgent.logEvent(getString(2131427683));

        Intent i = new Intent(getActivity(), AcknowledgementsActivity.class);
        ActivityCompat.startActivity(getActivity(), i, null);
    }

    /**
     * Uses a generic ACTION_VIEW intent, so the system chooses an app that can handle the URI.
     */
    private void openBrowser(String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityCompat.startActivity(getActivity(), intent, null);
    }

    /**
     * Builds a send intent with the support address, a formatted subject and a body of device and
     * app details, then shows a chooser so the user picks the mail app.
     */
    private void sendEmail() {
        FlurryAgent.logEvent(getString(2131427684));
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(
                Intent.EXTRA_EMAIL,
                new String[]{getString(2131428315)}
        );

        String subjectStringFormat = this.getResources().getString(2131428317);
        i.putExtra(
                Intent.EXTRA_SUBJECT,
                String.format(subjectStringFormat, getString(2131427641), getString(2131428216))
        );

        String deviceModel = Build.MODEL;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String deviceName = Build.DEVICE;
        String productName = Build.PRODUCT;
        String androidVersion = Build.VERSION.RELEASE;
        // The body format takes eight values in this order: manufacturer, model, product, brand,
        // device, Android release, version name and version code. The version name is recovered by
        // removing a literal "Version: " prefix from the displayed text, so it depends on that
        // format string.
        String message = String.format(
                getString(2131428316),
                manufacturer,
                deviceModel,
                productName,
                brand,
                deviceName,
                androidVersion,
                versionTextView.getText().toString().replace("Version: ", ""),
                versionTextView.getTag()
        );
        i.putExtra(Intent.EXTRA_TEXT, message);

        ActivityCompat.startActivity(
                getActivity(),
                Intent.createChooser(i, getString(2131427675)),
                null
        );
    }
}
