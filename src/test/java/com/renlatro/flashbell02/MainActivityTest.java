/*
 * Drives the main screen through its buttons and checks the extras each one sends, once with
 * chosen settings and once with the defaults. The screen is reached through the manifest's
 * launcher intent, so these tests also break if the launcher names an activity without these
 * widgets.
 */
package com.renlatro.flashbell02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the host does, from the manifest's launcher. */
    @SuppressWarnings("unchecked")
    Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // Passing the launcher intent gives the screen the same intent a real launch would.
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    @Test
    public void buttonsStartTheScreensWithTheChosenSongNoteSpeedAndTime() throws Exception {
        Activity activity = launch();
        ((Spinner) activity.findViewById(R.id.spinnerSong)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinnerNote)).setSelection(9);
        ((Spinner) activity.findViewById(R.id.spinnerSpeed)).setSelection(3);
        ((CheckBox) activity.findViewById(R.id.checkBoxPlayWithSong)).setChecked(true);
        ((EditText) activity.findViewById(R.id.editTextStartTime)).setText("20261224_200000");

        // Song position 2, note position 9 and speed position 3 become "3", "13" and "350".
        Intent game = TestSupport.press(activity, R.id.buttonStart);
        assertEquals(StartActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("3", game.getStringExtra("song"));
        assertEquals("13", game.getStringExtra("note"));
        assertEquals("350", game.getStringExtra("speedselect"));
        // Passed through unchanged, as it has no surrounding blanks to trim.
        assertEquals("20261224_200000", game.getStringExtra("starttime"));
        assertEquals("1", game.getStringExtra("parentactivity"));
        assertTrue(game.getBooleanExtra("playwithsong", false));

        // The settings are unchanged, so the auto-play screen gets the same song, note and speed.
        Intent song = TestSupport.press(activity, R.id.buttonPlaySong);
        assertEquals(PlaySongActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("3", song.getStringExtra("song"));
        assertEquals("13", song.getStringExtra("note"));
        assertEquals("350", song.getStringExtra("speedselect"));

        // The challenge button sends no settings, so only its target is checked.
        assertEquals(ChallengeActivity.class.getName(), TestSupport.press(activity, R.id.buttonChallenge).getComponent().getClassName());
    }

    @Test
    public void emptyStartTimeAndDefaultsStartTheGameAtOnce() throws Exception {
        // Untouched widgets: every spinner at its first position, the box unchecked and the time
        // empty.
        Intent game = TestSupport.press(launch(), R.id.buttonStart);
        assertEquals("1", game.getStringExtra("song"));
        assertEquals("1", game.getStringExtra("note"));
        assertEquals("500", game.getStringExtra("speedselect"));
        assertEquals("", game.getStringExtra("starttime"));
        // The default here is true if the extra is missing, so passing the assertion proves that
        // false was sent.
        assertFalse(game.getBooleanExtra("playwithsong", true));
    }
}
