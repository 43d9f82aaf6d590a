/*
 * Robolectric tests of SearchActivity against the site server. Setup stores the ad settings and
 * opens the screen. search types a query, fires the keyboard's search action and runs the looper.
 * snackbar reads the shown snackbar's text, or null if none is shown. The tests cover an empty
 * query, paging to a second page, a query with no results, a single result, and a failed request
 * followed by a retry.
 */
package com.pelnovik.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovik.app.activities.SearchActivity;
import com.pelnovik.app.config.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Search: results of a query, the next page, an empty query and a query with no results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity activity;
    private EditText input;

    @Before
    public void openSearch() {
        Site.appWithAdSettings();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        input = (EditText) activity.findViewById(R.id.search_edit_text);
    }

    private void search(String query) {
        input.setText(query);
        // Firing IME_ACTION_SEARCH on the field runs the same editor-action handling that the
        // keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Site.waitFor(() -> true);
    }

    static String snackbar(Activity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void resultsArePagedAndAnEmptyOrUnmatchedQueryIsSaid() {
        search("");
        assertEquals("Please enter some text", snackbar(activity));

        search("article");
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.posts_recycler_view);
        // The first page holds at least ten results.
        Site.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() >= 10);
        int firstPage = results.getAdapter().getItemCount();
        // Scrolling to the last loaded row and laying the screen out is what makes the list ask
        // for the next page, so the count must grow past the first page's size.
        results.scrollToPosition(firstPage - 1);
        StartTest.layout(activity);
        Site.waitFor(() -> results.getAdapter().getItemCount() > firstPage);

        search("no-such-words");
        Site.waitFor(() -> "Sorry, no results were found. Please change the search terms".equals(snackbar(activity)));
        // A query with no results clears the adapter instead of showing an empty list.
        assertNull(results.getAdapter());
    }

    @Test
    public void aResultWithoutTermsIsListed() {
        search("term");
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.posts_recycler_view);
        // This query must give exactly one result.
        Site.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aFailedSearchIsSaidAndCanBeSentAgain() {
        // The server is brought back in finally, so a timed-out wait does not leave it down for
        // later tests.
        Site.server().setDown(true);
        try {
            search("article");
            Site.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Site.server().setDown(false);
        }
        assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        // Once the server is back, the same query must succeed.
        search("article");
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.posts_recycler_view);
        Site.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() >= 10);
    }
}
