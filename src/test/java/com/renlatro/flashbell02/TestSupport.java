package com.renlatro.flashbell02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Sounds, tickers, dialogs and System.exit for the screens under Robolectric. */
class TestSupport {
    final Map<DataSource, Integer> codeOf = new HashMap<>();
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Gives every raw sound media info and records each player the app creates. */
    TestSupport() throws IllegalAccessException {
        for (Field field : R.raw.class.getFields()) {
            DataSource source = DataSource.toDataSource("android.resource://com.renlatro.flashbell02/" + field.getInt(null));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
            codeOf.put(source, field.getName().equals("maracas") ? 28 : Integer.parseInt(field.getName().substring(1, 3)));
        }
        // What the host loads on first use stalls the UI thread far longer than a tick: load it now.
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayer.create(context, R.raw.b01d).start();
        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1, VibrationEffect.DEFAULT_AMPLITUDE));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The note codes of the sounds played so far, in order. */
    List<Integer> played() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            codes.add(codeOf.get(player.getDataSource()));
        }
        return codes;
    }

    /** The non-rest notes of song[1..], leaving out the player's note (0 leaves none out). */
    static List<Integer> notes(int[] song, int leftOut) {
        List<Integer> codes = new ArrayList<>();
        for (int i = 1; i < song.length; i++) {
            if (song[i] != 0 && song[i] != leftOut) {
                codes.add(song[i]);
            }
        }
        return codes;
    }

    /**
     * Lets the app's tickers run until done() holds. Every lagMs the main looper runs the work that
     * they posted meanwhile, as a UI thread busy for that long would; 2 ms is a free UI thread.
     */
    static void runUntil(BooleanSupplier done, long timeoutMs, long lagMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(lagMs);
            while (!looper.isIdle()) {
                looper.runOneTask();
            }
        }
    }

    static void stopTickers() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.renlatro.flashbell02.")) {
                thread.interrupt();
            }
        }
    }

    /** Presses a button and gives the intent of the screen that it starts. */
    static Intent press(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs an action that ends with System.exit(0), keeping the test JVM alive. */
    @SuppressWarnings("removal")
    static void untilExit(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }
}
