/*
 * Tests TestService, the on-screen overlay that shows animated animals, spends one coin for each,
 * plays a sound, vibrates, pauses while the screen is off and stops once coins run out. Each test
 * starts the service as the app does: launch MainActivity, click on/off, then build the service
 * from the intent that click queued. A receiver for COINS_UPDATED inspects each animal at the
 * moment its coin is spent, because the animation finishes at once under Robolectric. The receiver
 * records the view and the time in the shared animals and addedAt lists, then runs whileShown,
 * which lets a test act while an animal is on screen.
 */
package com.dorvinia.virtualanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private MainActivity main;
    /**
     * Filled by the create listener set in setUp, one entry for each MediaPlayer the code creates.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The four animation drawables an animal may be built from.
     */
    private static final List<Integer> FRAMES =
            Arrays.asList(R.drawable.girl_anim, R.drawable.girl_anim1, R.drawable.girl_anim2, R.drawable.girl_anim3);
    /**
     * animals and addedAt run in step: entry i is the i-th animal and the uptime at which its coin
     * broadcast arrived.
     */
    private final List<ImageView> animals = new ArrayList<>();
    private final List<Long> addedAt = new ArrayList<>();
    /** What a test does while an animal shows. */
    private Runnable whileShown = () -> { };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Skips the first-launch walkthrough so on/off starts the service at once.
        prefs.edit().putBoolean("isAppInstalled", true).commit();
        // Every media source reports a 60000 ms length and no preparation delay, so a player can
        // prepare and play straight away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * MainActivity asks for the service with on/off; the host then creates it from that intent.
     * Robolectric plays an animal's animation, fade-out included, at once, so each animal is
     * looked at when its coin is broadcast.
     */
    private TestService start() throws Exception {
        main = Start.launch();
        main.findViewById(R.id.serviceonoff).performClick();
        ServiceController<TestService> controller =
                Robolectric.buildService(TestService.class, shadowOf(app).getNextStartedService());
        TestService service = controller.get();
        // Registered before create, so the first animal's coin, which has arrived by the time
        // start returns, is recorded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Exactly one animal is shown at a time, and it runs one of the FRAMES animations.
                assertEquals(1, service.imageContainer.getChildCount());
                AnimationDrawable frames = (AnimationDrawable) ((ImageView) service.imageContainer.getChildAt(0)).getDrawable();
                assertTrue(frames.isRunning());
                assertTrue(FRAMES.contains(shadowOf(frames).getCreatedFromResId()));
                animals.add((ImageView) service.imageContainer.getChildAt(0));
                addedAt.add(SystemClock.uptimeMillis());
                whileShown.run();
            }
        }, new IntentFilter("COINS_UPDATED"));
        // startCommand is called with flags 0 and start id 1.
        return controller.create().startCommand(0, 1).get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void setScreenOn(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        // The 500 ms idle gives the service time to react to the screen change.
        idle(500);
    }

    @Test
    public void startAddsOverlayToastsSoundsAndVibrates() throws Exception {
        TestService service = start();
        // The overlay window is attached full width as a system overlay that never takes focus.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.window.getLayoutParams();
        assertTrue(service.window.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(app.getString(R.string.serviceon), ShadowToast.getTextOfLatestToast());
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
        // One 500 ms vibration on start.
        assertEquals(500, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void soundAndVibrationFollowTheirSettings() throws Exception {
        prefs.edit().putBoolean("sound", false).putBoolean("vib", false).commit();
        start();
        // With sound off no MediaPlayer is created at all, and with vibration off nothing
        // vibrates.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void animalsComeInTurnOneCoinEach() throws Exception {
        // With dur 30, animals come 15 s + 30 s = 45000 ms apart: at 0, 45000 and 90000 ms, so
        // three fit in 100000 ms, the next would be at 135000, and coins fall from 60 to 57.
        prefs.edit().putInt("dur", 30).commit();
        TestService service = start();
        assertEquals(1, animals.size());
        assertEquals("59", ((TextView) main.findViewById(R.id.coins)).getText().toString());
        // The fade-out has already played, so the first animal is gone from the container by now.
        assertEquals(0, service.imageContainer.getChildCount());

        idle(100000);
        assertEquals(3, animals.size());
        // 50 ms is the allowed difference between the measured gap and 45000.
        assertEquals("15 s plus dur", 45000, addedAt.get(1) - addedAt.get(0), 50);
        assertEquals(57, prefs.getInt("coins", 0));
    }

    @Test
    public void screenOffClearsTheAnimalAndStopsTheLoop() throws Exception {
        // The screen goes off while the first animal shows; the hook is reset right after, so
        // later animals do not turn it off again.
        whileShown = () -> setScreenOn(false);
        TestService service = start();
        whileShown = () -> { };
        assertEquals(0, service.imageContainer.getChildCount());
        assertEquals(null, animals.get(0).getAnimation());
        // While the screen stays off, 120000 ms brings no new animal, and turning it back on
        // brings the second one within the 500 ms idle.
        idle(120000);
        assertEquals(1, animals.size());

        setScreenOn(true);
        assertEquals(2, animals.size());
    }

    @Test
    public void outOfCoinsNotifiesOnceAndStops() throws Exception {
        // With 1 coin, the first animal spends it to 0; in the next 60000 ms no other animal
        // comes, a single notification is posted, and the service stops itself.
        prefs.edit().putInt("coins", 1).commit();
        start();
        idle(20000 * 3);
        assertEquals(1, animals.size());
        assertEquals(0, prefs.getInt("coins", -1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification is looked up by the id the service posts it under; tapping it opens
        // MainActivity.
        Notification n = shadowOf(manager).getNotification(145558);
        assertEquals(app.getString(R.string.nocoins), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(TestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
