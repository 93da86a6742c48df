package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;

/**
 * The settings screens as the user reaches them: the main screen's Items (☰) bar → Settings, then a
 * row of the settings list; controls are tapped on the screen on top and Done closes settings.
 */
public abstract class SettingsScreenTest extends AppTest {

    /** Starts the app behind the licence check and leaves the sky-data download for later. */
    protected void start() {
        startApp();
        AlertDialog offer = latestAlert();
        if (offer != null && activity.getString(R.string.generic_app_downloadneeded).equals(titleOf(offer))) {
            press(offer, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /** Items (☰) → Settings: the settings list, on top. */
    protected SettingsMainFragment openSettings() {
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        return (SettingsMainFragment) topFragment();
    }

    protected ListView settingsList() {
        return topFragment().getView().findViewById(R.id.mainSettings_mainList);
    }

    /** The position of the settings row titled with this string, or -1. */
    protected int rowPosition(int titleId) {
        ListView list = activity.findViewById(R.id.mainSettings_mainList);
        String title = activity.getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.ssviewholder_item_text);
            if (text != null && title.contentEquals(text.getText())) return i;
        }
        return -1;
    }

    /** The grey detail line under a settings row, as the list shows it now. */
    protected String subtext(int titleId) {
        ListView list = activity.findViewById(R.id.mainSettings_mainList);
        View row = list.getAdapter().getView(rowPosition(titleId), null, list);
        return ((TextView) row.findViewById(R.id.ssviewholder_item_detail_text)).getText().toString();
    }

    /** Taps a settings row; returns the screen on top afterwards. */
    protected Fragment tapRow(int titleId) {
        ListView list = activity.findViewById(R.id.mainSettings_mainList);
        int position = rowPosition(titleId);
        if (position < 0) throw new AssertionError("no settings row " + activity.getString(titleId));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return topFragment();
    }

    /** Opens Settings and the section with this row title, as the user does. */
    protected Fragment openSection(int titleId) {
        openSettings();
        return tapRow(titleId);
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T onScreen(int id) {
        View v = topFragment().getView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + topFragment());
        return (T) v;
    }

    /** Taps a view of the screen on top. */
    protected void click(int id) {
        onScreen(id).performClick();
        idle();
    }

    /** Done on the screen on top: closes settings back to the chart. */
    protected void done() {
        click(R.id.doneTitleBar_doneButton);
        assertEquals(null, topFragment());
    }

    private HttpServer server;

    /** Serves the body at this path from a web server on this machine; returns its http URL. */
    protected String serve(String path, byte[] body) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Before
    public void freshProcess() {
        // A new process has no sky-data download state from an earlier run.
        SkySafariData.destroyInstance();
    }

    @After
    public void closeApp() {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        if (server != null) server.stop(0);
    }

    /** The title the screen on top shows. */
    protected String screenTitle() {
        return ((TextView) onScreen(R.id.doneTitleBar_title)).getText().toString();
    }
}
