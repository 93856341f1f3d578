/*
 * Shows an explanation screen whose text is a Markdown string resource rendered into styled text
 * by Bypass, with its links made clickable, and logs a Flurry page view each time the fragment
 * starts.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.R;
import com.flurry.android.FlurryAgent;

import in.uncod.android.bypass.Bypass;

public class HowItWorksFragment extends Fragment {

    public static HowItWorksFragment newInstance() {
        HowItWorksFragment fragment = new HowItWorksFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_how_it_works, container, false);
        TextView howTextView = (TextView) rootView.findViewById(R.id.how_it_works_textview);
        if (howTextView != null) {
            Bypass bypass = new Bypass();
            String howTextString = getString(R.string.how_it_works_text);
            // The raw string is kept as the default, so if markdownToSpannable throws, the
            // unformatted text is shown instead.
            CharSequence cs = howTextString;
            try {
                cs = bypass.markdownToSpannable(howTextString);
            } catch (Exception e) {
                // keep the plain text if markdown rendering fails
            }

            howTextView.setText(cs);
            // Without this movement method, link spans from the rendered Markdown would display
            // but not respond to taps.
            howTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }
}
