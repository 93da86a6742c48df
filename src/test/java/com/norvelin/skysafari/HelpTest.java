/*
 * Drives the help menu under Robolectric and checks where each row leads: a web page fragment with
 * the expected title and last loaded URL, an outside view intent, or an empty links list. Tests
 * start through openHelp or startApp and then answer the sky data offer with downloadLater before
 * touching any menu, because that helper expects the offer to be the newest dialog. freshData
 * sends every AsyncTask to a paused executor, so queued background work runs only when a test
 * calls background.runAll. downloadLater, openSettingsRow and read are static so other test
 * classes can reuse them.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.rowTexts;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The help menu, each screen's help page, the help sub-menus, links, rating and forums. */
public class HelpTest extends AppTest {
    /**
     * Query suffix on every help page URL expected here; assertPage compares whole strings, so a
     * change to this stylesheet parameter fails each page check.
     */
    static final String CSS = "?cssfile=file:///skysafaridata/Help/Onyx-iPad.css";
    /**
     * Tasks queued on this executor stay put until runAll, which lets the links test choose when
     * the fetch of the links file finishes.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** No request reaches the orbital elements' real host; background tasks wait for the test. */
    @Before
    public void freshData() throws java.io.IOException {
        DownloadsTest.elementsOnDisk();
        // Applies to every test in this class, but only the links test ever calls runAll, so in
        // the other tests queued background work never runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void helpMenuOpensThePageOfTheRowTapped() {
        // openHelp leaves the top help list on screen, so its rows can be read and tapped
        // directly.
        ListView menu = openHelp();
        List<String> rows = rowTexts(menu);
        assertTrue(rows.contains(activity.getString(R.string.help_dataMigration)));
        assertTrue(rows.contains(activity.getString(R.string.help_observe)));
        // The version row is matched as exact text, so any change to the version string shown
        // breaks this check.
        assertTrue(rows.contains("SkySafari Pro, ver 7.0.4.0"));
        // No sky info data has been written in this test, so the basic concepts row is expected to
        // be missing; the basic concepts test writes that data first and then finds the row.
        assertFalse(rows.contains(activity.getString(R.string.help_quickstart)));
        assertFalse(rows.contains(activity.getString(R.string.help_basicconcepts)));

        tapRow(menu, activity.getString(R.string.help_introduction));
        assertPage(activity.getString(R.string.help_introduction), "file:///skysafaridata/Help/EN/Introduction.html" + CSS);
    }

    @Test
    public void titleBarHelpOpensTheScreensOwnPage() {
        startApp();
        // Must come straight after startApp, because downloadLater reads the newest dialog and
        // asserts it is the download offer.
        downloadLater();
        openSettingsRow(this, R.string.settings_opt_notifications);
        // The help button of the notifications screen's own title bar; the expected page is chosen
        // by that screen rather than picked from the help menu.
        topFragment().getView().findViewById(R.id.doneTitleBar_helpButton).performClick();
        idle();
        assertPage("Notifications", "file:///skysafaridata/Help/EN/Notifications.html" + CSS);
    }

    @Test
    public void helpSubMenusOpenTheirPages() {
        tapRow(openHelp(), activity.getString(R.string.help_settings));
        tapRow(list(), activity.getString(R.string.help_stars));
        assertPage(activity.getString(R.string.help_stars), "file:///skysafaridata/Help/EN/Stars.html" + CSS);

        // The first back leaves the Stars page and the second leaves the settings sub-menu, so
        // list() finds the top help list again.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        tapRow(list(), activity.getString(R.string.help_selection));
        tapRow(list(), activity.getString(R.string.help_objectinfo));
        // The expected URL keeps the space in "Object Info.html" unescaped, because
        // getLastLoadedUrl returns the string exactly as it was loaded.
        assertPage(activity.getString(R.string.help_objectinfo), "file:///skysafaridata/Help/EN/Object Info.html" + CSS);
    }

    @Test
    public void basicConceptsComeWithTheSkyInfoDataAndItsPagesAreReadFromIt() throws Exception {
        // Written before openHelp starts the app, so the basic concepts row exists and its page
        // can be served from this data.
        DownloadsTest.writeData("skyinfo", "SkyInfo/EN/BasicConcepts/The Seasons.html", "<p>Why summer is warm</p>");
        tapRow(openHelp(), activity.getString(R.string.help_basicconcepts));
        tapRow(list(), activity.getString(R.string.help_seasons));
        String url = "file:///skysafaridata/SkyInfo/EN/BasicConcepts/The Seasons.html" + CSS;
        WebView web = assertPage(activity.getString(R.string.help_seasons), url);

        // Asks the web view client for the page with the space escaped as %20, and expects it to
        // answer with the written file's bytes as HTML.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url.replace(" ", "%20"));
        assertEquals("text/html", page.getMimeType());
        assertEquals("<p>Why summer is warm</p>", read(page.getData()));
    }

    @Test
    public void linksListStaysEmptyWhenTheLinksFileCannotBeFetched() {
        tapRow(openHelp(), activity.getString(R.string.help_links));
        // Runs the queued fetch of the links file, then idle lets its result reach the UI thread;
        // the fetch gives no links, so the adapter ends with zero rows.
        background.runAll();
        idle();
        assertEquals(activity.getString(R.string.links_titlelinks), titleOnTop());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void rateForumsAndMailingListRowsOpenTheirPages() {
        ListView menu = openHelp();
        tapRow(menu, activity.getString(R.string.help_rateongoogleplay));
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // intent started by the next row tapped.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.norvelin.skysafari7pro", rate.getDataString());

        tapRow(menu, activity.getString(R.string.help_communityforums));
        Intent forums = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forums.getAction());
        assertEquals("https://support.helpdesk.example/hc/en-us/community/topics", forums.getDataString());

        tapRow(menu, activity.getString(R.string.help_joinemaillist));
        // The mailing list row opens inside the app's own web page fragment with an empty title,
        // not through an outside intent.
        assertPage("", "https://www.mailinglist.example/mailinglist/android/pro");
    }

    // helpers

    private ListView openHelp() {
        startApp();
        downloadLater();
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_help);
        return list();
    }

    /** Answers the offer to download the sky data with "Download later". */
    static void downloadLater() {
        // latestAlert returns the newest dialog, so this must run before anything else opens one;
        // the title check fails at once when the offer is not showing.
        AlertDialog offer = latestAlert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_app_downloadneeded), titleOf(offer));
        press(offer, DialogInterface.BUTTON_NEUTRAL);
    }

    /** Opens Settings from the items bar and taps the row with the given label. */
    static void openSettingsRow(AppTest test, int label) {
        // Takes the test as a parameter, not this, so tests in other classes that extend AppTest
        // can open a settings row the same way.
        test.tap(R.id.toolbar_items);
        test.tap(R.id.navigation_sub_settings);
        ListView settings = test.topFragment().getView().findViewById(R.id.mainSettings_mainList);
        tapRow(settings, test.activity.getString(label));
    }

    private ListView list() {
        return topFragment().getView().findViewById(R.id.helpList_mainList);
    }

    private String titleOnTop() {
        return ((TextView) topFragment().getView().findViewById(R.id.doneTitleBar_title)).getText().toString();
    }

    private WebView assertPage(String title, String url) {
        Fragment top = topFragment();
        // Checks the fragment type first, so landing on the wrong screen fails here rather than at
        // the title or web view lookup.
        assertTrue(top instanceof WebViewFragment);
        assertEquals(title, titleOnTop());
        WebView web = top.getView().findViewById(R.id.webView_webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    static String read(InputStream in) throws java.io.IOException {
        // The try block closes the stream it was given once all bytes are read, then decodes them
        // as UTF-8.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
