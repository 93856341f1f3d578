/*
 * Shows one RSS Article that is passed in through the fragment's arguments: a header image, the
 * title, an attribution line, a cleaned-up summary, a share button and a menu item that opens the
 * source in a browser. Create it with newInstance, because onCreateView reads the article back
 * from the "article" argument key that newInstance sets. Scrolling drives a parallax effect on the
 * image and moves the header and share button so they stay in place near the top.
 * getAttributionString and getSummaryText build text used both on screen and in the share intent,
 * and sharing and opening are logged as analytics events.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.views.ButtonFlat;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalvetro.biscayne.R;
import com.pkmmte.pkrss.Article;

import java.util.HashMap;

public class NewsDetailFragment extends Fragment implements ObservableScrollViewCallbacks {

	/**
	 * Built from the class's toString, so the value has the form "class " followed by the fully
	 * qualified name.
	 */
	public final static String TAG = NewsDetailFragment.class.toString();

	/**
	 * The view fields are filled in onCreateView. Any of them may be null if the layout lacks that
	 * id, which is why later code checks each one.
	 */
	private SimpleDraweeView imageView;
	private TextView titleTextView;
	private TextView authorTextView;
	private TextView descriptionTextView;
	private FloatingActionButton shareButton;
	private ButtonFlat readButton;
	private ObservableScrollView scrollView;
	private View headerView;
    private int actionBarHeight = 0;

	/**
	 * Set in onCreateView and read later by the share click listener and by openArticleInBrowser,
	 * which both use it without a null check.
	 */
	private Article article;

    /**
     * Creates a new NewsDetailFragment showing the details of the given Article.
     *
     * @param article Article
     *
     * @return NewsDetailFragment
     */
    public static NewsDetailFragment newInstance(Article article) {
        NewsDetailFragment fragment = new NewsDetailFragment();

        // The arguments bundle is kept when the system recreates the fragment, so the article
        // comes back without extra state handling.
        Bundle args = new Bundle();
        args.putParcelable("article", article);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks below would not be invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968675, container, false);
        
        // Make sure we get the parcelable item (or we cannot show any details for it!)
        article = getArguments().getParcelable("article");

        imageView = (SimpleDraweeView) rootView.findViewById(R.id.image_view);
        headerView = rootView.findViewById(R.id.header_container);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setScrollViewCallbacks(this);
        titleTextView = (TextView) rootView.findViewById(R.id.title_view);
        authorTextView = (TextView) rootView.findViewById(R.id.tv_author);
        descriptionTextView = (TextView) rootView.findViewById(R.id.description_view);
        readButton = (ButtonFlat) rootView.findViewById(R.id.btn_read);
        shareButton = (FloatingActionButton) rootView.findViewById(R.id.share_button);

        // Force shadow for shareButton, even when Android <5.0
        if(shareButton != null) {
            ViewCompat.setElevation(shareButton, 1);
        }

        // Without an article only the views are looked up; no text, image or listeners are set.
        if (article != null) {
            // Header background color
            int backgroundColor = 2131821082;
            
            // Show the header container color
            if (headerView != null) {
                headerView.setBackgroundColor(
                        ContextCompat.getColor(rootView.getContext(), backgroundColor));
                ViewCompat.setElevation(headerView, 1);
            }

            if (titleTextView != null) {
                // A null title is shown as empty text; any other title is trimmed.
                titleTextView.setText((article.getTitle() == null) ? "" : article.getTitle().trim());
            }
            
            if (authorTextView != null) {
                authorTextView.setText(getAttributionString(article));
            }

            if (descriptionTextView != null) {
                descriptionTextView.setText(getSummaryText(article));
            }
            
            if (imageView != null) {
                // A width-to-height ratio of about 16:9, so the image height follows from its
                // width.
                imageView.setAspectRatio(1.77778f);

                if (article.getImage() != null && !ViewUtils.checkBlank(article.getImage().toString())) {
                    // An image URI without a host is treated as relative and prefixed with
                    // news_site_url; "/img/a.jpg" becomes that site URL followed by "/img/a.jpg".
                    // The article itself is updated, so later reads get the full URI.
                    if (article.getImage().getHost() == null) {
                        article.setImage(Uri.parse(getString(R.string.news_site_url) + article.getImage().toString()));
                    }
                    // If loading the URI throws, the image is hidden rather than letting the error
                    // end the view setup.
                    try {
                        imageView.setImageURI(article.getImage());
                    } catch (Exception e) {
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            
            if (readButton != null && !ViewUtils.checkBlank(article.getSource().toString())) {
            }
            
            // Share the article summary
            if (shareButton != null) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a plain-text share whose subject is "Article: " plus the title
                        // and whose body is the cleaned summary followed by two string resources.
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        // Remove message from history when the share intent is closed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        } else {
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        }

                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Article: " + article.getTitle());
                        sharingIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        getSummaryText(article)
                                                + "\n\n"
                                                + getString(2131427804)
                                                + " "
                                                + getString(2131427805));

                        if (article.getImage() != null && !article.getImage().toString().isEmpty()) {
                        }

                        // Compatibility wrapper
                        ActivityCompat.startActivity(getActivity(), Intent.createChooser(
                                        sharingIntent,
                                        getString(2131428170)
                                ),
                                null);

                        // Track share events
                        HashMap<String, String> params = new HashMap<>();
                        // The article's source URL is logged with the share event under the key
                        // "url".
                        params.put("url", article.getSource().toString());
                        FlurryAgent.logEvent(getString(2131427719), params);
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a page view each time the fragment becomes visible.
        FlurryAgent.onPageView();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2132017155, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hide the open in browser item
        MenuItem openMenuItem = menu.findItem(R.id.menu_item_open);
        if (openMenuItem != null) {
            // The open item is hidden every time the menu is prepared. onOptionsItemSelected still
            // handles that item if it is ever shown.
            openMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here, and otherwise whatever the parent class
        // returns.
        boolean handled = true;
        if (item.getItemId() == R.id.menu_item_open) {
            openArticleInBrowser();
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation pops the fragment back stack instead of finishing the activity.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll image slower than the page
        int imageHeight = 0;
        if (imageView != null) {
            imageHeight = imageView.getHeight();
            // The image moves down by a fifth of the scroll distance, so it rises more slowly than
            // the page; at scrollY 100 it is translated by 20 px.
            ViewCompat.setTranslationY(imageView, scrollY * 0.2f);
        }
		
        // Image disappears behind ActionBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (headerView != null) {
                // On API 21 and later the header is pushed down by however far the scroll has
                // passed the image height, which keeps it at the top. With an image 300 px tall
                // and scrollY 350, the shift is 50.
                ViewCompat.setTranslationY(headerView, Math.max(scrollY - imageHeight, 0));
            }

            if(shareButton != null) {
                ViewCompat.setTranslationY(shareButton, Math.max(scrollY - imageHeight, 0));
            }
        } else {
            // Have share button scroll up and away before overlapping the ActionBar
            if (shareButton != null) {
                // Below API 21 the button starts moving once the scroll passes the header height
                // plus the image height, minus half the button height and minus a dimension value
                // d. With a 100 px header, a 300 px image and a 56 px button, that point is 372 −
                // d.
                float overlapY = scrollY - (headerView.getHeight() + imageHeight - (shareButton.getHeight() / 2f) - getResources().getDimension(2131558484));
                ViewCompat.setTranslationY(shareButton, Math.max(overlapY, 0));
            }
        }
	}

	@Override
	public void onDownMotionEvent() {
        // Nothing to do
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Nothing to do
	}

    /**
     * Opens the article source in a browser when connected; otherwise shows
     * an offline message. The attempt is logged either way.
     */
    private void openArticleInBrowser() {
        // The "url" parameter is always set, and "unsuccessful"="offline" is added only when there
        // is no connection. The event is logged in both cases.
        ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("url", article.getSource().toString());

        if (connHelper.isConnected()) {
            Intent intent;
            // ACTION_VIEW with the source URI lets the system pick an app that can show the link.
            intent = new Intent(Intent.ACTION_VIEW, article.getSource());

            // Compatibility wrapper
            ActivityCompat.startActivity(getActivity(), intent, null);
        } else {
            params.put("unsuccessful", "offline");
            Toast.makeText(getActivity(), 2131428196, Toast.LENGTH_SHORT).show();
        }

        FlurryAgent.logEvent(getString(2131427717), params);
    }

    /**
     * Convenience function to get the attribution string, made of the author
     * and the date when present.
     */
    private String getAttributionString(Article article) {
        // Example: with author X and a positive date, the result is the by-string, X, a separator
        // string and the formatted date, separated by spaces. When the author is empty or null,
        // only the date is shown, and a date of zero or less leaves out the date part.
        StringBuilder formatText = new StringBuilder();

        if (article != null) {
            if (article.getAuthor() != null) {
                if (!article.getAuthor().isEmpty()) {
                    formatText.append(getString(2131427560));
                    formatText.append(" ");
                    formatText.append(article.getAuthor());
                }

                if (!article.getAuthor().isEmpty() && article.getDate() > 0) {
                    formatText.append(" ");
                    formatText.append(getString(2131428199));
                    formatText.append(" ");
                }
            }

            if (article.getDate() > 0) {
                // The date is formatted for the device's locale, with the year always shown.
                String formattedDate = DateUtils.formatDateTime(getActivity(), article.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

                formatText.append(formattedDate);
            }
        }

        return formatText.toString();
    }

    /**
     * Trims the description and removes a trailing "read more" without trimming again. It then
     * drops a leading "Abstract:" label, or, when the label appears in the middle, keeps the
     * longer of the two trimmed sides.
     */
    private String getSummaryText(Article article) {
        StringBuilder formatText = new StringBuilder();

        if (article != null) {
            String rawString = article.getDescription().trim();
            if(rawString.endsWith("read more")) {
                rawString = rawString.substring(0, rawString.lastIndexOf("read more"));
            }
            if(rawString.startsWith("Abstract:")) {
                rawString = rawString.substring("Abstract:".length()).trim();
            }
            else if(rawString.contains("Abstract:")) {
                String[] pieces = rawString.split("Abstract:", 2);
                // When both sides have the same length, the text after the label is kept.
                if(pieces[0].trim().length() > pieces[1].trim().length()) {
                    rawString = pieces[0].trim();
                }
                else {
                    rawString = pieces[1].trim();
                }
            }
            formatText.append(rawString);
        }
        return formatText.toString();
    }
}
