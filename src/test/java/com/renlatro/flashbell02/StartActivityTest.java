/*
 * Drives the game screen under Robolectric with fake accelerometer readings. It checks the sounds,
 * star image, light bars, result dialog, vibration, start time and challenge level. A swing is a
 * high x reading after a low one. play() swings whenever the game shows star04 and a green first
 * bar; otherwise it lets the UI thread lag. Each test builds one or more screens from intent
 * extras, runs their tickers through runUntil and stops them in tearDown.
 */
package com.renlatro.flashbell02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    TestSupport sounds;
    Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        sounds = new TestSupport();
        // Robolectric's sensor manager has no accelerometer until one is added, so without this
        // the game would have none to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(accelerometer);
        // Loads the app's screens once, so that a game's start time is not spent loading classes.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        TestSupport.stopTickers();
    }

    /**
     * Every extra is a string except playwithsong, matching what the main and challenge screens
     * send.
     */
    ActivityController<StartActivity> game(String song, String note, String startTime, String speed, String parent, boolean playWithSong) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("note", note);
        intent.putExtra("starttime", startTime);
        intent.putExtra("speedselect", speed);
        intent.putExtra("parentactivity", parent);
        intent.putExtra("playwithsong", playWithSong);
        return Robolectric.buildActivity(StartActivity.class, intent).setup();
    }

    StartActivity start(String song, String note, String startTime, String speed, String parent, boolean playWithSong) {
        return game(song, note, startTime, speed, parent, playWithSong).get();
    }

    void swing(StartActivity activity, float x) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // z stays at 9.8, so only x changes from one reading to the next.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
    }

    int star(StartActivity activity) {
        // Identifies the star shown by the resource it was made from.
        return shadowOf(activity.imageViewStar.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeBellRingsTheNoteOncePerSwing() {
        StartActivity activity = start("1", "15", "", "500", "1", false);

        swing(activity, 8f);
        // A second high reading without a low one in between rings nothing more.
        swing(activity, 9f);
        assertEquals(List.of(15), sounds.played());
        // Ringing switches the star to star05.
        assertEquals(R.drawable.star05, star(activity));

        // A low reading rearms the bell, so the next high one rings again.
        swing(activity, -1f);
        swing(activity, 8f);
        assertEquals(List.of(15, 15), sounds.played());

        // idleFor moves the main looper's clock six seconds ahead, after which the star is back at
        // star04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.drawable.star04, star(activity));
    }

    static boolean lit(TextView bar, int color) {
        Drawable light = bar.getBackground();
        // Any other kind of background counts as unlit.
        return light instanceof ColorDrawable && ((ColorDrawable) light).getColor() == color;
    }

    /**
     * A field because the lambda in play() cannot assign a local variable; it records whether the
     * countdown bar ever lit red.
     */
    boolean firstBarLit;

    /**
     * Runs the game to its result, swinging on a green light while the bell is silent when the
     * player plays along. A player who does not lets the UI thread lag about three ticks behind.
     */
    void play(StartActivity activity, boolean swingOnGreen) throws InterruptedException {
        AlertDialog before = TestSupport.dialog();
        TestSupport.runUntil(() -> {
            // |= keeps it true after the bar goes dark again.
            firstBarLit |= lit(activity.textView10, Color.RED);
            // One low then one high reading makes one swing, sent only while the game shows star04
            // and a green first bar.
            if (swingOnGreen && star(activity) == R.drawable.star04 && lit(activity.textView0, Color.GREEN)) {
                swing(activity, -1f);
                swing(activity, 8f);
            }
            // The dialog is compared by identity with the one shown before, so a dialog from an
            // earlier game does not end the run.
            return TestSupport.dialog() != before;
        }, 10000, swingOnGreen ? 2 : 200);
    }

    /** How often the player's note, Mi (13), comes in Mary had a Little Lamb. */
    static long playerNotes() {
        // Counts 11 for the melody as written.
        return Arrays.stream(MainActivity.little_lamb).filter(note -> note == 13).count();
    }

    /** A start time two seconds ahead, so that the song starts once the screen is up. */
    static String soon() {
        // The format keeps whole seconds only, so the start comes one to two seconds later,
        // depending on where in the second this runs.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(new Date().getTime() + 2000));
    }

    @Test
    public void songGameCountsHitsAndShowsSuccess() throws Exception {
        // Parent 1, so the result leads back to the main screen.
        StartActivity activity = start("2", "13", soon(), "60", "1", false);

        play(activity, true);
        long total = playerNotes();
        AlertDialog dialog = TestSupport.dialog();
        assertEquals("Success", TestSupport.title(dialog));
        // With every 13 hit, total and hits are both 11 and misses 0.
        assertEquals("Total Note : (" + total + ")  Success Hit : (" + total + ")  Miss Hit : (0)", TestSupport.message(dialog));
        assertEquals("Mary had a Little Lamb", activity.textViewTitle.getText().toString());
        assertEquals("Success Shake!!", activity.textViewLyric.getText().toString());
        assertTrue("a countdown starts on the first bar", firstBarLit);
        // Success vibrates the phone for 150 ms.
        assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        TestSupport.untilExit(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void challengeFailKeepsTheLevelAndSuccessRaisesIt() throws Exception {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Parent 2 marks a challenge game; with no swings every note is missed.
        StartActivity failed = start("2", "13", soon(), "60", "2", false);
        play(failed, false);
        AlertDialog dialog = TestSupport.dialog();
        assertEquals("Fail", TestSupport.title(dialog));
        assertEquals("Total Note : (" + playerNotes() + ")  Success Hit : (0)  Miss Hit : (" + playerNotes() + ")", TestSupport.message(dialog));
        TestSupport.untilExit(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(ChallengeActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        // With no level stored, the default 1 also reads back, so this shows only that the level
        // was not raised.
        assertEquals(1, pref.getInt("level", 1));

        StartActivity won = start("2", "13", soon(), "60", "2", false);
        play(won, true);
        TestSupport.untilExit(() -> TestSupport.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(ChallengeActivity.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());
        // The win raises the level from 1 to 2, which the challenge screen turns into song 3.
        assertEquals(2, pref.getInt("level", 1));

        // Back on the free-bell song also leaves for the challenge screen.
        StartActivity left = start("1", "13", "", "500", "2", false);
        // Pressed directly through onKeyDown, which ends in System.exit like the dialog button.
        TestSupport.untilExit(() -> left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ChallengeActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playWithSongRingsTheOtherNotes() throws Exception {
        play(start("2", "13", soon(), "60", "1", true), false);
        // With play-with-song on, the app rings each note except the player's 13, and a player who
        // never swings adds none.
        assertEquals(TestSupport.notes(MainActivity.little_lamb, 13), sounds.played());
    }

    @Test
    public void songWaitsForItsStartTimeAndAnEmptyOneStartsAtOnce() throws Exception {
        StartActivity now = start("3", "11", "", "60", "1", false);
        TestSupport.runUntil(() -> now.textViewTitle.getText().length() > 0, 3000, 2);
        assertEquals("Twinkle Twinkle Little Star", now.textViewTitle.getText().toString());
        // Stopped so that the first game's ticker does not overlap the second.
        TestSupport.stopTickers();

        String at = soon();
        StartActivity later = start("3", "11", at, "60", "1", false);
        TestSupport.runUntil(() -> {
            if (!ShadowToast.showedToast("START NOW")) {
                // Until the START NOW toast, the game must not count anything or show its title.
                assertEquals(0, later.count);
                assertEquals("", later.textViewTitle.getText().toString());
                return false;
            }
            return true;
        }, 4000, 2);
        // The fixed-width format makes string order match time order, so this shows that the start
        // time had come.
        assertTrue(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).compareTo(at) >= 0);
        // The title appears within a second after the start.
        TestSupport.runUntil(() -> later.textViewTitle.getText().length() > 0, 1000, 2);
    }

    @Test
    public void aClosedGameNeitherTicksNorListens() throws Exception {
        // Destroyed right after setup, before any tick can run.
        StartActivity activity = game("3", "11", "", "60", "1", false).destroy().get();

        long end = System.currentTimeMillis() + 500;
        TestSupport.runUntil(() -> System.currentTimeMillis() > end, 2000, 2);
        assertEquals(0, activity.count);
        // The activity itself is the sensor listener, and after destroy it must be unregistered.
        assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
    }
}
