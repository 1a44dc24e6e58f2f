package com.renlatro.flashbell02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaySongActivityTest {

    @After
    public void tearDown() {
        TestSupport.stopTickers();
    }

    @Test
    public void playsEveryNoteOfTheSongThenOffersTheMainMenu() throws Exception {
        TestSupport sounds = new TestSupport();
        // Loads the app's screens once, so that the lead-in is not spent loading classes.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongActivity.class);
        intent.putExtra("song", "2");
        intent.putExtra("note", "11");
        intent.putExtra("speedselect", "60");
        PlaySongActivity activity = Robolectric.buildActivity(PlaySongActivity.class, intent).setup().get();

        TestSupport.runUntil(() -> TestSupport.dialog() != null, 10000);
        assertEquals(TestSupport.notes(MainActivity.little_lamb, 0), sounds.played());
        assertTrue(ShadowToast.showedToast("START"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Mary had a Little Lamb", ((TextView) activity.findViewById(R.id.textViewPlaySong)).getText().toString());
        AlertDialog dialog = TestSupport.dialog();
        assertEquals("Finish Playing", TestSupport.title(dialog));

        TestSupport.untilExit(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
