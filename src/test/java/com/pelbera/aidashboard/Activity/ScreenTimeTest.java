/*
 * Robolectric tests drive the screen-time features: the timer dialog opened from
 * CustomDashboardSettings or from the time-out screen's PIN pad, the CountdownTimer work it
 * enqueues, the schedule events kept on the test server, and the PIN pads on TimeOutScreen and
 * OverLayScreen. setUp starts a server, lets the app draw overlays, and sets WorkManager's
 * instance to one whose executors run on the calling thread, so enqueued work and queries finish
 * before the next line. Views are found by the text they show with withText, which lays out the
 * window first. Server state is read back with TestServer.call and replies are awaited with
 * waitFor.
 */
package com.pelbera.aidashboard.Activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.CountdownTimer;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.stubserver.StubServer;

import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen time (issue 8): the settings' timer dialog and its schedule events, the countdown
 * worker, and the time-out and overlay lock screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTimeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // Makes the app see the overlay permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // WorkManager on this thread, with its database in memory
        Configuration config = new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build();
        // WorkManager.getInstance returns this delegate, so the app's enqueue calls and the test's
        // queries use the same in-memory database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers shared with WebTest ----

    static void layOut(View root) {
        // Width is fixed at 1080 px and height may grow to 1920; laying out at the measured
        // height, then idling the main looper, makes lists create and bind their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view around the text shown, as a finger would hit it. */
    static View withText(View root, String text) {
        // Lays out first so rows of lists exist before the search.
        layOut(root);
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        // Climbs from the matching text to the nearest ancestor with a click listener, such as a
        // day's label to its row; the climb stops at the window's root view when no ancestor has
        // one.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View find(View view, String text) {
        // The text must match exactly, unlike FirstRunTest.dialogWith's substring search; the
        // first match depth first is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static CustomDashboardSettings openSettingsItem(int textId) {
        // Idles once after setup so work the screen posted has run before its items are searched.
        CustomDashboardSettings settings = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        withText(settings.getWindow().getDecorView(), settings.getString(textId)).performClick();
        // Idles again so the dialog the click opens is showing before the caller reads the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    // ---- screen-time helpers ----

    private static void typePin(View screen, String pin) {
        // Indexed by digit, so c - '0' maps '7' to btn7; a non-digit would index outside the
        // array.
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : pin.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // OK is tapped only after every digit, then the looper is idled so the check's result is
        // on screen.
        screen.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseDailyLimit(Dialog timer, int position) {
        // Picks daily-limit mode before choosing the spinner position.
        timer.findViewById(R.id.rb_daily_limits).performClick();
        ((Spinner) timer.findViewById(R.id.spinner_timer)).setSelection(position);
        // Laying out lets the spinner report its new selection before Done reads it.
        layOut(timer.getWindow().getDecorView());
        timer.findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<WorkInfo> countdowns() throws Exception {
        // All countdown work carries the CountdownTimer class name as its tag; this returns it in
        // every state, cancelled work included.
        return WorkManager.getInstance(app).getWorkInfosByTag(CountdownTimer.class.getName()).get();
    }

    private List<WorkInfo> queuedCountdowns() throws Exception {
        // Copied before filtering, and only ENQUEUED work is kept, so countdowns cancelled by a
        // newer choice drop out.
        List<WorkInfo> queued = new java.util.ArrayList<>(countdowns());
        queued.removeIf(work -> work.getState() != WorkInfo.State.ENQUEUED);
        return queued;
    }

    private JsonArray events(String token) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        // The token goes in the JSON body, and the server's events come back in its data array.
        return TestServer.call("profile-events-list", request.toString()).getAsJsonArray("data");
    }

    private String dailyLimitOnServer(String token) {
        try {
            // The token goes in the query and no body is sent; errors become AssertionError so
            // this can run inside waitFor lambdas.
            return TestServer.call("getDailyTimeLimit?token=" + token, null).getAsJsonObject("data").get("daily_limit").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView eventList(Dialog timer) {
        // Laid out each time so the list shows the rows of its current adapter.
        RecyclerView list = timer.findViewById(R.id.rec_schedule_list);
        layOut(timer.getWindow().getDecorView());
        return list;
    }

    // ---- tests ----

    @Test
    public void aDailyLimitChosenInSettingsEndsWithTheTimeOutScreen() throws Exception {
        String token = TestServer.logIn();
        openSettingsItem(R.string.schedule);
        chooseDailyLimit(ShadowDialog.getLatestDialog(), 1); // "5 Min"
        TestServer.waitFor(() -> dailyLimitOnServer(token).equals("5 Min"));

        List<WorkInfo> works = countdowns();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(works.get(0).getId().toString());
        // Five minutes is 300000 ms, the delay the countdown must wait before running.
        assertEquals(TimeUnit.MINUTES.toMillis(5), spec.initialDelay);

        // The five minutes are up: the worker runs as WorkManager builds it
        WorkerParameters parameters = new WorkerParameters(works.get(0).getId(), spec.input, works.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 1, 0, new SynchronousExecutor(),
                new WorkManagerTaskExecutor(new SynchronousExecutor()), WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The worker is created from the class name the spec records and its doWork is called at
        // once, which stands for the delay having passed.
        Worker worker = (Worker) WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, spec.workerClassName, parameters);
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // The finished countdown marks the screen as timed out and starts TimeOutScreen.
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.is_screen_time_out));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeOutScreen.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void aNewLimitOrScheduleModeReplacesTheEarlierCountdown() throws Exception {
        TestServer.logIn();
        CustomDashboardSettings settings = openSettingsItem(R.string.schedule);
        chooseDailyLimit(ShadowDialog.getLatestDialog(), 2); // "10 Min"
        // The schedule item is tapped again to reopen the timer dialog for a second choice.
        withText(settings.getWindow().getDecorView(), settings.getString(R.string.schedule)).performClick();
        chooseDailyLimit(ShadowDialog.getLatestDialog(), 5); // "1 Hours"
        List<WorkInfo> queued = queuedCountdowns();
        // After choosing 10 Min and then 1 Hours, only one countdown is still queued.
        assertEquals(1, queued.size());
        WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(queued.get(0).getId().toString());
        // One hour is 3600000 ms, so the queued countdown is the newer choice.
        assertEquals(TimeUnit.HOURS.toMillis(1), spec.initialDelay);

        withText(settings.getWindow().getDecorView(), settings.getString(R.string.schedule)).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to schedule mode leaves no countdown queued.
        assertTrue(queuedCountdowns().isEmpty());
    }

    @Test
    public void theTimeOutScreenLetsTheKidOutOnlyWithTheRightPin() {
        CustomDashboardApplication.setInt(app, Consts.is_screen_time_out, 1);
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        // The test stores the PIN 4321 and marks a PIN as set.
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        TimeOutScreen screen = Robolectric.buildActivity(TimeOutScreen.class).setup().get();
        View root = screen.getWindow().getDecorView();

        // The exit button brings up the PIN pad.
        screen.findViewById(R.id.ll_exit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_show_pwd).getVisibility());
        typePin(root, "0000");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A wrong PIN keeps the screen open and the time-out flag set.
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.is_screen_time_out));

        typePin(root, "4321");
        assertTrue(screen.isFinishing());
        // The right PIN closes the screen and clears the flag.
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_screen_time_out));
    }

    @Test
    public void onALoggedInDeviceOnlyTheOwnersPinOpensTheLockScreens() {
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 1);
        CustomDashboardApplication.setInt(app, Consts.is_screen_time_out, 1);
        CustomDashboardApplication.setInt(app, Consts.is_screen_locked, 1);
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        TimeOutScreen timeOut = Robolectric.buildActivity(TimeOutScreen.class).setup().get();
        timeOut.findViewById(R.id.ll_exit).performClick();
        // With a logged-in account, a PIN other than the stored one must not close the time-out
        // screen.
        typePin(timeOut.getWindow().getDecorView(), "2014");
        assertFalse(timeOut.isFinishing());
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.is_screen_time_out));

        OverLayScreen overlay = Robolectric.buildActivity(OverLayScreen.class).setup().get();
        overlay.findViewById(R.id.ll_exit).performClick();
        typePin(overlay.getWindow().getDecorView(), "2014");
        assertFalse(overlay.isFinishing());
        typePin(overlay.getWindow().getDecorView(), "4321");
        // Only the stored 4321 closes the overlay.
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void theRightPinOnTheTimeOutScreenSetsANewTimer() throws Exception {
        Robolectric.buildActivity(CustomDashboardSettings.class).setup(); // writes dailyTimer.dat
        CustomDashboardApplication.setInt(app, Consts.is_screen_time_out, 1);
        TimeOutScreen screen = Robolectric.buildActivity(TimeOutScreen.class).setup().get();
        screen.findViewById(R.id.ll_select_timer).performClick();
        // With no PIN stored by this test, 0000 is accepted and opens the timer dialog.
        typePin(screen.getWindow().getDecorView(), "0000");
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        timer.findViewById(R.id.rb_schedule).performClick();
        // Tapping schedule stores selected_timer_type as 2.
        assertEquals(2, CustomDashboardApplication.getInt(app, "selected_timer_type")); // as settings store it

        chooseDailyLimit(timer, 2); // "10 Min"
        assertEquals(1, countdowns().size());
        assertEquals(WorkInfo.State.ENQUEUED, countdowns().get(0).getState());
        // Setting a new limit from the time-out screen clears the flag and closes the screen.
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_screen_time_out));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEventAddedWithDaysAndHoursReachesTheServerAndTheListAndDeletingRemovesIt() throws Exception {
        String token = TestServer.logIn();
        openSettingsItem(R.string.schedule);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.tx_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ed_event_name)).setText("Homework");
        ((EditText) form.findViewById(R.id.ed_start_time_one)).setText("17:00");
        ((EditText) form.findViewById(R.id.ed_end_time_one)).setText("18:30");
        // Tapping Monday's clickable row selects that day for the event.
        withText(form.getWindow().getDecorView(), "Monday").performClick();
        form.findViewById(R.id.done_btn).performClick();

        // The list refreshes once the add reply arrives, so the wait is on the adapter's count.
        TestServer.waitFor(() -> eventList(timer).getAdapter().getItemCount() == 1);
        JsonObject stored = events(token).get(0).getAsJsonObject();
        assertEquals("Homework", stored.get("event_name").getAsString());
        // The one chosen day is stored on the server as 2.
        assertEquals(2, stored.get("days").getAsInt());
        assertEquals("17:00", stored.get("start_time").getAsString());
        assertEquals("18:30", stored.get("end_time").getAsString());
        assertNotNull(withText(timer.getWindow().getDecorView(), "Homework"));

        // The only row's delete button is clicked, and the confirm dialog's positive button
        // accepts it.
        eventList(timer).findViewById(R.id.rel_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> eventList(timer).getAdapter().getItemCount() == 0);
        // The delete reaches the server as well as the list.
        assertEquals(0, events(token).size());
    }

    @Test
    public void anEventTypedAsHoursAndMinutesInTheirOwnFieldsReachesTheServer() throws Exception {
        String token = TestServer.logIn();
        openSettingsItem(R.string.schedule);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.tx_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ed_event_name)).setText("Piano");
        ((EditText) form.findViewById(R.id.ed_start_time_one)).setText("07");
        ((EditText) form.findViewById(R.id.ed_start_time_two)).setText("15");
        ((EditText) form.findViewById(R.id.ed_end_time_one)).setText("08");
        ((EditText) form.findViewById(R.id.ed_end_time_two)).setText("05");
        withText(form.getWindow().getDecorView(), "Friday").performClick();
        form.findViewById(R.id.done_btn).performClick();

        TestServer.waitFor(() -> eventList(timer).getAdapter().getItemCount() == 1);
        JsonObject stored = events(token).get(0).getAsJsonObject();
        assertEquals("07:15", stored.get("start_time").getAsString());
        assertEquals("08:05", stored.get("end_time").getAsString());
    }

    @Test
    public void aReplyThatEmptiesTheEventListTakesItsRowsOffTheScreen() throws Exception {
        TestServer.logIn();
        CustomDashboardSettings settings = openSettingsItem(R.string.schedule);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.tx_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ed_event_name)).setText("Homework");
        ((EditText) form.findViewById(R.id.ed_start_time_one)).setText("17:00");
        ((EditText) form.findViewById(R.id.ed_end_time_one)).setText("18:30");
        withText(form.getWindow().getDecorView(), "Monday").performClick();
        form.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor(() -> eventList(timer).getChildCount() == 1);

        // A reply while logged out: the list is emptied and no reload follows.
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 0);
        // A success reply with an empty JSON object is passed in directly.
        settings.onSuccess(Response.success(new JsonObject()));
        // The rows are gone from the screen, not only from the data.
        assertEquals(0, eventList(timer).getChildCount());
    }

    @Test
    public void theTimeOutScreensEventFormSendsHoursAndMinutesAndAReselectedScheduleListsEachEventOnce() throws Exception {
        String token = TestServer.logIn();
        CustomDashboardApplication.setInt(app, Consts.is_screen_time_out, 1);
        TimeOutScreen screen = Robolectric.buildActivity(TimeOutScreen.class).setup().get();
        screen.findViewById(R.id.ll_select_timer).performClick();
        typePin(screen.getWindow().getDecorView(), "0000");
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.tx_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ed_event_name)).setText("Homework");
        ((EditText) form.findViewById(R.id.ed_start_time_one)).setText("17");
        ((EditText) form.findViewById(R.id.ed_start_time_two)).setText("30");
        ((EditText) form.findViewById(R.id.ed_end_time_one)).setText("18");
        ((EditText) form.findViewById(R.id.ed_end_time_two)).setText("45");
        withText(form.getWindow().getDecorView(), "Monday").performClick();
        form.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor(() -> eventList(timer).getAdapter().getItemCount() == 1);
        JsonObject stored = events(token).get(0).getAsJsonObject();
        assertEquals("17:30", stored.get("start_time").getAsString());
        assertEquals("18:45", stored.get("end_time").getAsString());

        // The current adapter is kept so the wait below can see when the list is rebuilt.
        RecyclerView.Adapter<?> shown = eventList(timer).getAdapter();
        timer.findViewById(R.id.rb_daily_limits).performClick();
        // Switching away from schedule mode and back reloads the events.
        timer.findViewById(R.id.rb_schedule).performClick();
        TestServer.waitFor(() -> eventList(timer).getAdapter() != shown);
        // After the reload the single event appears once.
        assertEquals(1, eventList(timer).getAdapter().getItemCount());
    }

    @Test
    public void volumeKeysOnTheTimeOutScreenChangeTheVolumeWhenTheKidMay() {
        CustomDashboardApplication.setVolume(app, "allow_volume", 1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5 with volume changes allowed, so up gives 6 and down brings it back to
        // 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        TimeOutScreen screen = Robolectric.buildActivity(TimeOutScreen.class).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anEventWithNoNameIsRefusedByTheForm() throws Exception {
        String token = TestServer.logIn();
        openSettingsItem(R.string.schedule);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.rb_schedule).performClick();
        timer.findViewById(R.id.tx_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ed_start_time_one)).setText("17:00");
        ((EditText) form.findViewById(R.id.ed_end_time_one)).setText("18:30");
        withText(form.getWindow().getDecorView(), "Monday").performClick();
        // Done is tapped with every field filled except the name.
        form.findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The name field shows an error, the form stays open and nothing reaches the server.
        assertNotNull(((EditText) form.findViewById(R.id.ed_event_name)).getError());
        assertTrue(form.isShowing());
        assertEquals(0, events(token).size());
    }

    @Test
    public void theLockOverlayClosesOnlyWithTheRightPin() {
        CustomDashboardApplication.setInt(app, Consts.is_screen_locked, 1);
        OverLayScreen screen = Robolectric.buildActivity(OverLayScreen.class).setup().get();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ll_exit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_show_pwd).getVisibility());
        // No PIN is stored in this test, so 1234 is refused and 0000 closes the overlay.
        typePin(screen.getWindow().getDecorView(), "1234");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        typePin(screen.getWindow().getDecorView(), "0000");
        assertTrue(screen.isFinishing());
    }
}
