/*
 * Runs the auto-play screen on Mary had a Little Lamb. It checks that every note rings, the
 * player's own note too, and that a dialog then returns to the main screen. It also checks that a
 * destroyed screen rings nothing more.
 */
package com.renlatro.flashbell02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaySongActivityTest {

    @After
    public void tearDown() {
        // Interrupts the app's playing threads so that one test's notes do not reach the next.
        TestSupport.stopTickers();
    }

    TestSupport sounds;

    @Before
    public void setUp() throws Exception {
        // Created before any screen, so its create listener records every player the app makes.
        sounds = new TestSupport();
        // Loads the app's screens once, so that the lead-in is not spent loading classes.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    ActivityController<PlaySongActivity> playSong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongActivity.class);
        intent.putExtra("song", "2");
        intent.putExtra("note", "11");
        intent.putExtra("speedselect", "60");
        return Robolectric.buildActivity(PlaySongActivity.class, intent).setup();
    }

    @Test
    public void playsEveryNoteOfTheSongThenOffersTheMainMenu() throws Exception {
        PlaySongActivity activity = playSong().get();

        // The UI thread catches up only every three ticks or so, and each note still plays once.
        TestSupport.runUntil(() -> TestSupport.dialog() != null, 10000, 200);
        // notes(..., 0) leaves nothing out: auto-play rings note 11 too, and the lagging UI thread
        // neither drops nor repeats a note.
        assertEquals(TestSupport.notes(MainActivity.little_lamb, 0), sounds.played());
        assertTrue(ShadowToast.showedToast("START"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Mary had a Little Lamb", ((TextView) activity.findViewById(R.id.textViewPlaySong)).getText().toString());
        AlertDialog dialog = TestSupport.dialog();
        assertEquals("Finish Playing", TestSupport.title(dialog));

        // The neutral button ends in System.exit, which untilExit turns into an exception so the
        // test can go on.
        TestSupport.untilExit(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedScreenPlaysNoMore() throws Exception {
        playSong().destroy();

        long end = System.currentTimeMillis() + 1500;
        // A 2 ms lag keeps the UI thread free, so any note still posted after destroy would be run
        // and recorded.
        TestSupport.runUntil(() -> System.currentTimeMillis() > end, 3000, 2);
        assertEquals(List.of(), sounds.played());
    }
}
