/*
 * Robolectric tests that drive MainActivity through its launch, walkthrough and buttons, then
 * check what follows: view texts and backgrounds, saved preferences, services started or stopped,
 * activities opened, dialogs and toasts. Every test first needs a launch, through launchAgain or
 * Start.launch, because the helpers read the shared main field. Clicks and launches are followed
 * by idle(0) so that work the activity posted to the main looper runs before anything is asserted.
 * Longer idles move the fake clock forward to reach delayed work, such as the 2000 ms coin bonus
 * or the 3000 ms ad reward.
 */
package com.dorvinia.virtualanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so app and prefs are fetched again in setUp
     * and start empty.
     */
    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by launchAgain or Start.launch; text, click, visibility and background all fail on
     * null before one of those runs.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A launch after the first one: the walkthrough is done. */
    private void launchAgain() throws Exception {
        // commit writes at once, so the activity reads the flag while it is created; without it
        // the first-launch walkthrough and shortcut broadcast would appear, as in
        // firstLaunchWalksThroughAndLocksControls.
        prefs.edit().putBoolean("isAppInstalled", true).commit();
        main = Start.launch();
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward by millis and runs every task due
        // by then; with 0 it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        // The text is trimmed, so the asserts ignore surrounding whitespace in the layout text.
        return ((TextView) main.findViewById(id)).getText().toString().trim();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private int background(int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // is why it is compared with R.drawable ids.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private Intent nextService() {
        // Each call takes the next queued service intent off the queue, and returns null once none
        // is left, which is what the assertNull checks rely on.
        return shadowOf(app).getNextStartedService();
    }

    private void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TestService.class);
        // The ActivityManager shadow now reports TestService as running, or nothing; in the launch
        // test the activity picks this up within a 2000 ms idle.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private AlertDialog clickDialog(int which) {
        // The latest shown dialog is used, so when a button opens a second dialog, the next call
        // acts on that new one; the dialog is returned so the caller can check isShowing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle(0);
        return dialog;
    }

    @Test
    public void launchShowsSavedStateAndRefreshesOnOff() throws Exception {
        // Saved before launch: coins 7 must show as "7", and pos 2 must select spinner index 2.
        prefs.edit().putInt("coins", 7).putInt("pos", 2).commit();
        launchAgain();
        assertEquals("Virtual Animals", text(R.id.app_name));
        assertEquals("V A", text(R.id.vgirls));
        assertEquals("7", text(R.id.coins));
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("Turn on", text(R.id.serviceonoff));
        assertEquals(R.drawable.buttongreen, background(R.id.serviceonoff));
        assertEquals(View.GONE, visibility(R.id.popup1));
        // No broadcast at all, because the launcher shortcut is sent only on the first launch.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // With the service reported as running and popup4 shown, 2000 ms of fake time is enough
        // for the activity's refresh to turn the button red with "Turn off" and hide popup4.
        setServiceRunning(true);
        main.findViewById(R.id.popup4).setVisibility(View.VISIBLE);
        idle(2000);
        assertEquals("Turn off", text(R.id.serviceonoff));
        assertEquals(R.drawable.buttonred, background(R.id.serviceonoff));
        assertEquals(View.GONE, visibility(R.id.popup4));
    }

    @Test
    public void firstLaunchWalksThroughAndLocksControls() throws Exception {
        // isAppInstalled is not saved, so this is the first launch.
        main = Start.launch();
        idle(0);
        // The shortcut request is the first broadcast the launch sends.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Virtual Animals", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcut.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        assertEquals(View.VISIBLE, visibility(R.id.popup1));
        // During the walkthrough, only the on/off button accepts input.
        assertFalse(main.findViewById(R.id.spinner).isEnabled());
        assertFalse(main.findViewById(R.id.rate).isEnabled());
        assertTrue(main.findViewById(R.id.serviceonoff).isEnabled());

        // Each step moves the walkthrough on: on/off shows popup2 and enables the spinner, a
        // spinner choice swaps popup2 for popup3, and a touch on popup3 unlocks every control.
        click(R.id.serviceonoff);
        assertEquals(View.VISIBLE, visibility(R.id.popup2));
        assertTrue(main.findViewById(R.id.spinner).isEnabled());

        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1, false);
        // The selection listener is delivered through the looper, so it has to run before popup3
        // is checked.
        idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.popup3));
        assertEquals(View.GONE, visibility(R.id.popup2));

        // A single ACTION_DOWN at (1, 1) is enough to dismiss popup3; no UP event follows.
        main.findViewById(R.id.popup3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, visibility(R.id.popup3));
        for (int id : new int[] {R.id.serviceonoff, R.id.spinner, R.id.watchads, R.id.dailybonus, R.id.share, R.id.more, R.id.rate}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void onOffStartsThenStopsTheService() throws Exception {
        launchAgain();
        click(R.id.serviceonoff);
        // peek leaves the intent queued, so the count of started services at the end still
        // includes it.
        assertEquals(TestService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertEquals("Turn off", text(R.id.serviceonoff));
        assertEquals(R.drawable.buttonred, background(R.id.serviceonoff));

        click(R.id.serviceonoff);
        assertEquals(TestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Turn on", text(R.id.serviceonoff));
        // Exactly one start: the second click stopped the service and started nothing.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
    }

    @Test
    public void onOffWithNoCoinsShowsPopup4AndStartsNothing() throws Exception {
        // With zero coins, on/off shows popup4 instead of queueing a service intent.
        prefs.edit().putInt("coins", 0).commit();
        launchAgain();
        click(R.id.serviceonoff);
        assertEquals(View.VISIBLE, visibility(R.id.popup4));
        assertNull(nextService());
    }

    @Test
    public void frequencySavesChoiceAndStartsService() throws Exception {
        launchAgain();
        // The selection restored from pos at launch is not taken as a user choice: no dur is saved
        // and no service starts.
        assertFalse("the restoring selection changes nothing", prefs.contains("dur"));
        assertNull(nextService());

        ((Spinner) main.findViewById(R.id.spinner)).setSelection(5, false);
        idle(0);
        assertEquals(120, prefs.getInt("dur", 0));
        assertEquals(5, prefs.getInt("pos", 0));
        assertEquals(TestService.class.getName(), nextService().getComponent().getClassName());
        assertEquals("Turn off", text(R.id.serviceonoff));
    }

    @Test
    public void dailyBonusAddsTenCoinsOncePerDay() throws Exception {
        launchAgain();
        click(R.id.dailybonus);
        assertEquals(app.getString(R.string.dailybonus_text), ShadowToast.getTextOfLatestToast());
        // With no saved coins the count shows 60; the +10 lands exactly at 2000 ms, so it is still
        // 60 at 1999 and 60 + 10 = 70 one millisecond later.
        idle(1999);
        assertEquals("60", text(R.id.coins));
        idle(1);
        assertEquals("70", text(R.id.coins));
        assertEquals(70, prefs.getInt("coins", 0));
        // The claim also starts the service.
        assertEquals(TestService.class.getName(), nextService().getComponent().getClassName());

        // A second claim on the same day shows the claimed toast and leaves 70.
        click(R.id.dailybonus);
        idle(2000);
        assertEquals(app.getString(R.string.dailybonus_claimed), ShadowToast.getTextOfLatestToast());
        assertEquals(70, prefs.getInt("coins", 0));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Moving the stored date back one day makes the next click count as a new day: 70 + 10 =
        // 80.
        prefs.edit().putString("date", new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(yesterday.getTime())).commit();
        click(R.id.dailybonus);
        idle(2000);
        assertEquals(80, prefs.getInt("coins", 0));
        assertEquals("80", text(R.id.coins));
    }

    @Test
    public void watchAdsRewardsTwentyCoinsAfterTheVideo() throws Exception {
        launchAgain();
        click(R.id.watchads);
        // The reward comes 3000 ms after the click: 60 at 2999 ms, and 60 + 20 = 80 at 3000 ms.
        idle(2999);
        assertEquals("60", text(R.id.coins));
        idle(1);
        assertEquals("80", text(R.id.coins));
        assertEquals(80, prefs.getInt("coins", 0));

        // The StartAppAd stub's showAd does nothing unless loadAd was called again, so reaching
        // 100 proves the activity loaded another video after the first one.
        click(R.id.watchads);
        idle(3000);
        assertEquals("the next video was loaded", 100, prefs.getInt("coins", 0));
    }

    @Test
    public void watchAdsWithoutNetworkOnlyToasts() throws Exception {
        launchAgain();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.watchads);
        idle(3000);
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // The fallback of 60 covers coins never having been written; either way the count is
        // unchanged.
        assertEquals(60, prefs.getInt("coins", 60));
        assertEquals("60", text(R.id.coins));
    }

    @Test
    public void shareOffersAppNameAndStoreAddress() throws Exception {
        launchAgain();
        click(R.id.share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Virtual Animals") && text.contains("details?id="));
    }

    @Test
    public void moreAppsOpensDeveloperPage() throws Exception {
        launchAgain();
        click(R.id.more);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("/store/apps/developer?id="));
    }

    @Test
    public void rateYesOpensStorePageAndNoAsksForSuggestion() throws Exception {
        launchAgain();
        click(R.id.rate);
        // Yes on the rate dialog opens the store details page.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("/store/apps/details?id="));

        click(R.id.rate);
        // No on the rate dialog opens a second dialog asking for a suggestion, and the next
        // clickDialog acts on that one.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Registering Gmail's compose activity gives the suggestion's mail intent an activity to
        // resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        AlertDialog suggestion = clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(suggestion.isShowing());
    }

    @Test
    public void suggestionWithoutGmailToastsAndNoCloses() throws Exception {
        launchAgain();
        // With checkActivities on, starting an intent that matches no registered activity throws,
        // and with no Gmail registered the activity shows email_error instead.
        shadowOf(app).checkActivities(true);
        click(R.id.rate);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        click(R.id.rate);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // No on the suggestion dialog closes it and starts no activity.
        assertFalse(clickDialog(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeExitAndNoKeepsTheApp() throws Exception {
        launchAgain();
        // Back asks first: the exit dialog appears instead of the activity finishing.
        main.onBackPressed();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
        assertFalse(clickDialog(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void coinsUpdatedBroadcastShowsNewCount() throws Exception {
        launchAgain();
        // idle(0) delivers the broadcast on the main looper; the extra's 42 replaces the shown
        // count.
        app.sendBroadcast(new Intent("COINS_UPDATED").putExtra("coins", 42));
        idle(0);
        assertEquals("42", text(R.id.coins));
    }
}
