/*
 * Keeps recent search queries as suggestions, stored under an authority equal to this class's full
 * name.
 */
package com.jalvetro.biscayne;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = RecentSearchSuggestionsProvider.class.getName();

    public RecentSearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
