/*
 * Covers web shortcuts added from the settings screen, the secure browser SecureWebView and the
 * page screen WebViewActivity. A stub server is started before each test and stopped after it, and
 * the tests that log in check what reached it through serverList. Because uploads arrive
 * asynchronously, those checks poll inside TestServer.waitFor. Shortcuts are added through the
 * settings dialog: addShortcut fills the form, picks a grid cell and confirms, and the results are
 * read back from the serialized lists webShortcuts.dat and savedWebShortcut.dat. The browser tests
 * call the WebView's WebChromeClient callbacks directly, then answer the intents and permission
 * prompts that result.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.HistoryUrlModel;
import com.pelbera.aidashboard.Model.WebHistoryModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.pelbera.aidashboard.Activity.ScreenTimeTest.layOut;
import static com.pelbera.aidashboard.Activity.ScreenTimeTest.openSettingsItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web (issue 9): web shortcuts in settings, the secure browser and the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private Application app;
    /**
     * Kept so tearDown can stop the server that setUp started.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches the endpoint with the token as a query parameter and no body, and returns the data
     * array of the reply.
     */
    private JsonArray serverList(String endpoint, String token) throws Exception {
        return TestServer.call(endpoint + "?token=" + token, null).getAsJsonArray("data");
    }

    /**
     * Taps the settings item labelled add_web_shortcut and returns the dialog it shows.
     */
    private Dialog openShortcutDialog() {
        openSettingsItem(R.string.add_web_shortcut);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills in the name and URL, presses done, and picks the cell in the grid dialog that appears.
     * The spinners are zero-based, so row 1 and column 2 select entries 0 and 1. It returns the
     * shortcut dialog rather than the grid, so callers can check whether that dialog is still open
     * or close it.
     */
    private Dialog addShortcut(String name, String url, int row, int column) {
        Dialog dialog = openShortcutDialog();
        ((EditText) dialog.findViewById(R.id.ed_web_shortcut_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.ed_web_url_name)).setText(url);
        dialog.findViewById(R.id.done_btn).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        ((Spinner) grid.findViewById(R.id.spinner_row)).setSelection(row - 1);
        ((Spinner) grid.findViewById(R.id.spinner_column)).setSelection(column - 1);
        grid.findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private RecyclerView shortcutList(Dialog dialog) {
        // Lays out the whole dialog window so that the list inside it has bound view holders.
        layOut(dialog.getWindow().getDecorView());
        return dialog.findViewById(R.id.rec_added_shortcuts);
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> readFile(String name) {
        // The cast is unchecked; the caller picks the element type to match what the file holds.
        return (ArrayList<T>) SerializeObject.stringToObject(SerializeObject.ReadSettings(app, name));
    }

    @Test
    public void twoShortcutsAddedInSettingsAreSavedSentListedAndOneDeleted() throws Exception {
        String token = TestServer.logIn();
        addShortcut("Maths", "maths.example.org", 1, 2);
        // Waiting for the server to hold one shortcut before adding the second keeps the two
        // uploads in order.
        TestServer.waitFor(() -> serverListSize(token) == 1);
        addShortcut("Words", "https://words.example.org", 2, 3);
        TestServer.waitFor(() -> serverListSize(token) == 2);

        ArrayList<AddedWebShortcutModel> saved = readFile("webShortcuts.dat");
        assertEquals(2, saved.size());
        assertEquals("https://maths.example.org", saved.get(0).getWebSiteUrl());
        // Row 2 and column 3 are saved as the location string "2,3".
        assertEquals("2,3", saved.get(1).getLocation());
        ArrayList<AppModel> dashboard = readFile("savedWebShortcut.dat");
        assertEquals(2, dashboard.size());

        // The dialog is opened again and lists both shortcuts, with the first one added shown
        // first.
        Dialog dialog = openShortcutDialog();
        TestServer.waitFor(() -> shortcutList(dialog).getAdapter().getItemCount() == 2);
        View first = shortcutList(dialog).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Maths", ((TextView) first.findViewById(R.id.tx_website_name)).getText().toString());

        // Delete asks for confirmation; pressing the positive button removes the shortcut from the
        // server, the list and the file.
        first.findViewById(R.id.iv_delete_web_shortcut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> serverListSize(token) == 1);
        assertEquals(1, shortcutList(dialog).getAdapter().getItemCount());
        assertEquals("https://words.example.org", serverList("get-device-web-application-shortcuts", token)
                .get(0).getAsJsonObject().get("website_url").getAsString());
        ArrayList<AddedWebShortcutModel> left = readFile("webShortcuts.dat");
        assertEquals(1, left.size());
    }

    /**
     * Writes count shortcuts laid out three per row: index i goes to row i/3+1 and column i%3+1,
     * so index 4 gets row 2, column 2 and location "2,2". With 14 entries the last one sits at row
     * 5, column 2.
     */
    private void storeShortcuts(int count) {
        ArrayList<AddedWebShortcutModel> shortcuts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            shortcuts.add(new AddedWebShortcutModel(0, "Site " + i, "https://site" + i + ".example.org", "", true,
                    i / 3 + 1, i % 3 + 1, i, (i / 3 + 1) + "," + (i % 3 + 1)));
        }
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(shortcuts), "webShortcuts.dat");
    }

    @Test
    public void aUrlAlreadyStoredAfterTheFirstShortcutIsNotAddedAgain() {
        storeShortcuts(2);
        addShortcut("Site again", "site1.example.org", 1, 3);
        assertEquals(2, this.<AddedWebShortcutModel>readFile("webShortcuts.dat").size());
    }

    @Test
    public void theFifteenthShortcutThenCloseListEveryShortcutOnceForTheDashboard() {
        storeShortcuts(14);
        // The fourteen stored shortcuts fill up to row 5, column 2, and this one takes row 5,
        // column 3.
        Dialog dialog = addShortcut("Last", "last.example.org", 5, 3);
        // At fifteen the dialog stays open, and closing it writes the dashboard's list again.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close).performClick();
        assertEquals(15, this.<AppModel>readFile("savedWebShortcut.dat").size());
    }

    /**
     * Rethrows any failure as an AssertionError, which is unchecked, so the call can sit inside a
     * waitFor condition with no throws clause.
     */
    private int serverListSize(String token) {
        try {
            return serverList("get-device-web-application-shortcuts", token).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aShortcutUntickedInTheListIsSavedAsUnticked() {
        addShortcut("Maths", "maths.example.org", 1, 1);
        addShortcut("Words", "words.example.org", 1, 2);
        Dialog dialog = openShortcutDialog();
        // Unticks the first shortcut's box; closing the dialog then writes the dashboard list with
        // that entry not selected.
        shortcutList(dialog).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_web_site).performClick();
        dialog.findViewById(R.id.iv_close).performClick();

        ArrayList<AppModel> dashboard = readFile("savedWebShortcut.dat");
        assertFalse(dashboard.get(0).isSelected());
        assertTrue(dashboard.get(1).isSelected());
    }

    @Test
    public void aShortcutWithAnEmptyUrlIsRefusedByTheForm() {
        // Only the name is filled in; done sets an error on the URL field, opens no grid dialog
        // and writes nothing to the shortcut file.
        Dialog dialog = openShortcutDialog();
        ((EditText) dialog.findViewById(R.id.ed_web_shortcut_name)).setText("Maths");
        dialog.findViewById(R.id.done_btn).performClick();

        assertNotNull(((EditText) dialog.findViewById(R.id.ed_web_url_name)).getError());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("", SerializeObject.ReadSettings(app, "webShortcuts.dat"));
    }

    @Test
    public void theDashboardShortcutOpensTheSecureBrowserOnItsUrl() {
        // The dashboard reads its web shortcuts from savedWebShortcut.dat, so a single stored
        // entry gives it one tile.
        ArrayList<AppModel> shortcuts = new ArrayList<>();
        shortcuts.add(new AppModel(0, true, true, true, "Maths", "1.0", "https://maths.example.org", "28", "", 1, 1, 0, "1,1"));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(shortcuts), "savedWebShortcut.dat");
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = dashboard.findViewById(R.id.recycler_view);
        // layOut, shared with ScreenTimeTest, binds the grid's rows so the first tile can be
        // tapped.
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();

        SecureWebView browser = Robolectric.buildActivity(SecureWebView.class, opened).setup().get();
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals("https://maths.example.org", shadowOf(webView).getLastLoadedUrl());
        // When the browser is opened on a shortcut's URL, its address bar is disabled.
        assertFalse(browser.findViewById(R.id.ed_path).isEnabled());
        // A local file the browser opens reaches neither other files nor other origins.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    /**
     * Two addresses are searched in turn. Both visits are saved locally, and the first gets an end
     * time when the second loads. The waitFor requires exactly one entry on the server, and the
     * assertion after it shows that the entry is the first visit.
     */
    @Test
    public void visitedPagesAreKeptInTheHistoryAndUploadedWhenLoggedIn() throws Exception {
        String token = TestServer.logIn();
        SecureWebView browser = Robolectric.buildActivity(SecureWebView.class).setup().get();
        EditText address = browser.findViewById(R.id.ed_path);
        address.setText("https://one.example.org");
        browser.findViewById(R.id.iv_search).performClick();
        address.setText("https://two.example.org");
        browser.findViewById(R.id.iv_search).performClick();
        assertEquals("https://two.example.org", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        ArrayList<WebHistoryModel> history = readFile("webHistory.dat");
        assertEquals(2, history.size());
        assertEquals("https://one.example.org", history.get(0).getLinkStr());
        assertFalse(history.get(0).getEndTime().isEmpty());
        assertEquals("https://two.example.org", history.get(1).getLinkStr());
        TestServer.waitFor(() -> {
            try {
                return serverList("get-application-secure_web_browser-history", token).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("https://one.example.org", serverList("get-application-secure_web_browser-history", token)
                .get(0).getAsJsonObject().get("domain_url").getAsString());
    }

    @Test
    public void theAddressSuggestionsAreLookedUpInTheWholeHistoryEachTime() throws Exception {
        // Two visits are stored on the server before the browser opens; the address field's
        // adapter fills with both.
        String token = TestServer.logIn();
        for (String url : new String[]{"https://maths.example.org", "https://words.example.org"}) {
            TestServer.call("store-application-secure_web_browser-history", "{\"token\":\"" + token + "\",\"domain_url\":\"" + url + "\"}");
        }
        SecureWebView browser = Robolectric.buildActivity(SecureWebView.class).setup().get();
        AutoCompleteTextView address = browser.findViewById(R.id.ed_path);
        TestServer.waitFor(() -> address.getAdapter() != null && address.getAdapter().getCount() == 2);
        // Typing "maths" narrows the list to 1. Typing "words" afterwards still finds the words
        // entry, which shows the second filter ran over the whole history and not over what the
        // first filter had left.
        address.setText("maths");
        TestServer.waitFor(() -> address.getAdapter().getCount() == 1);
        address.setText("words");
        TestServer.waitFor(() -> address.getAdapter().getCount() == 1
                && ((HistoryUrlModel) address.getAdapter().getItem(0)).getUrl().equals("https://words.example.org"));
    }

    @Test
    public void aFileInputOnAPageOpensTheChooserAndGetsThePickedFile() {
        SecureWebView browser = Robolectric.buildActivity(SecureWebView.class).setup().get();
        WebView webView = browser.findViewById(R.id.webview);
        // The intent the page's file input builds; the browser is expected to wrap it in a
        // chooser.
        Intent pageIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
        // A one-slot array, because the lambda can only write to an effectively final variable.
        Uri[][] received = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return pageIntent; }
        });
        // The browser starts an ACTION_CHOOSER for a result, with the page's PDF intent carried in
        // EXTRA_INTENT.
        Intent started = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("application/pdf", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri picked = Uri.parse("content://media/external/file/7");
        // Answering the chooser with RESULT_OK and one picked URI passes an array of exactly that
        // URI to the page's callback.
        shadowOf(browser).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
    }

    @Test
    public void aPageAskingForTheMicrophoneGetsTheAnswerOfThePrompt() {
        SecureWebView browser = Robolectric.buildActivity(SecureWebView.class).setup().get();
        WebChromeClient chromeClient = shadowOf((WebView) browser.findViewById(R.id.webview)).getWebChromeClient();
        // The first request is denied at the system prompt, and the page's deny is called.
        PageRequest refused = new PageRequest();
        chromeClient.onPermissionRequest(refused);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied", refused.answer);

        // Android answers one prompt at a time: the second page request comes in a new browser.
        browser = Robolectric.buildActivity(SecureWebView.class).setup().get();
        // In the second browser the permission is granted to the app first, so the result reports
        // it as granted.
        PageRequest allowed = new PageRequest();
        shadowOf((WebView) browser.findViewById(R.id.webview)).getWebChromeClient().onPermissionRequest(allowed);
        asked = shadowOf(browser).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The browser then shows a dialog of its own, built with the platform AlertDialog class;
        // pressing its positive button and running the looper leads to grant on the page's
        // request.
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("granted", allowed.answer);
    }

    /** A page's request for the microphone, which records how it was answered. */
    private static class PageRequest extends PermissionRequest {
        /**
         * Stays null until grant or deny is called, so a request that got no answer can be told
         * apart from one that was answered.
         */
        String answer;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://talk.example.org/");
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "granted";
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    @Test
    public void theWebPageScreenLoadsThePageItIsGiven() {
        // The page screen takes the URL to load from web_url and its title from name.
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra(Consts.web_url, "https://www.app-vendor.example/privacy2.html");
        intent.putExtra(Consts.name, "Cancellation Policy");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals("https://www.app-vendor.example/privacy2.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cancellation Policy", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }
}
