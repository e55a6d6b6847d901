/*
 * Tests the verses screen for the second heading (verses 6 to 16) with broadcastService bound
 * before the screen opens. Each test clicks buttons or taps rows, then asks the service's
 * MediaPlayer which raw id it is playing. Verses end by advancing the main looper with idle, which
 * makes completion behaviour such as moving on, repeating and wrapping run.
 */
package com.cyrafen.tohfatatfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyrafen.tohfatatfall.broadcastServiceTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The verses screen, opened from the headings list with broadcastService bound as in StartApp. */
@RunWith(RobolectricTestRunner.class)
public class Tohfa_AbyatTest {

    /**
     * Length in milliseconds that every audio source reports, so idling this long lets exactly one
     * verse finish.
     */
    static final int VERSE_MS = 4000;
    broadcastService service;
    ActivityController<Tohfa_Abyat> screen;
    Tohfa_Abyat activity;
    ListView lv;

    @Before
    public void openSecondHeading() {
        // Every source gets VERSE_MS as its length and no preparation delay, so players are ready
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VERSE_MS, 0));
        // Bound before any activity is built, so the screen's bindService call receives this
        // service's binder.
        service = StartApp.bindPlaybackService();
        Matn_headTitles headings = Robolectric.buildActivity(Matn_headTitles.class).setup().get();
        ((ListView) headings.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(headings).getNextStartedActivity();
        // Built from the tap's own intent so the screen reads the same title, range and audio
        // extras.
        screen = Robolectric.buildActivity(Tohfa_Abyat.class, opened).setup();
        activity = screen.get();
        lv = activity.findViewById(R.id.lv);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void tap(int row) {
        lv.performItemClick(null, row, row);
    }

    /**
     * Fails unless the service is playing, then returns the raw id of its current source.
     */
    int playing() {
        return broadcastServiceTest.playing(service);
    }

    /**
     * Fills the from and to fields with verse numbers and presses the select button.
     */
    void choose(String from, String to) {
        ((EditText) activity.findViewById(R.id.edtFrom)).setText(from);
        ((EditText) activity.findViewById(R.id.edtTo)).setText(to);
        click(R.id.btnSAbyat);
    }

    @Test
    public void listsTheHeadingsVersePairsWithTheirAudio() {
        assertEquals("Heading 2", ((TextView) activity.findViewById(R.id.txmoq)).getText().toString());
        // Eleven rows, one per verse 6 to 16, each holding both halves and its audio id.
        assertEquals(11, lv.getAdapter().getCount());
        itemClass first = (itemClass) lv.getAdapter().getItem(0);
        itemClass last = (itemClass) lv.getAdapter().getItem(10);
        assertEquals("Verse 6, first half", first.getTitle());
        assertEquals("Verse 6, second half", first.getTitle2());
        assertEquals(R.raw.m6, first.getAudio());
        assertEquals("Verse 16, second half", last.getTitle2());
        assertEquals(R.raw.m16, last.getAudio());
    }

    @Test
    public void tappingAVersePlaysItAndShowsBothHalves() {
        tap(2);
        assertEquals(R.raw.m8, playing());
        // Runs queued main-looper work for one second before the shown text is read.
        idle(1000);
        assertEquals("Verse 8, first half\nVerse 8, second half",
                ((TextView) activity.findViewById(R.id.txtSN)).getText().toString());

        // While the list shows chosen verses, a tap plays the row tapped, after Play too.
        choose("8", "10");
        click(R.id.btnPlayPause);
        // With verses 8 to 10 chosen, row 1 is verse 9, so m9 plays rather than the first listed
        // verse.
        tap(1);
        assertEquals(R.raw.m9, playing());
    }

    @Test
    public void playPauseStartsAtTheFirstVerseThenPausesAndResumes() {
        click(R.id.btnPlayPause);
        assertEquals(R.raw.m6, playing());
        idle(1000);
        // The second press pauses; the third resumes from the kept position, at least the 1000 ms
        // already played.
        click(R.id.btnPlayPause);
        assertFalse(service.mediaplayer.isPlaying());
        click(R.id.btnPlayPause);
        assertEquals(R.raw.m6, playing());
        assertTrue(service.mediaplayer.getCurrentPosition() >= 1000);
    }

    @Test
    public void nextAndPreviousStepFromThePlayingVerseAndWrapAround() {
        tap(0);
        idle(VERSE_MS);
        assertEquals(R.raw.m7, playing());
        click(R.id.btnNx);
        assertEquals(R.raw.m8, playing());
        idle(VERSE_MS);
        // Next moved m7 to m8; m8 then ended and m9 began, so Previous steps back from m9 to m8.
        click(R.id.btnPr);
        assertEquals(R.raw.m8, playing());

        // Row 10 is m16, the last verse: Next wraps to m6, and Previous from m6 wraps back to m16.
        tap(10);
        click(R.id.btnNx);
        assertEquals(R.raw.m6, playing());
        click(R.id.btnPr);
        assertEquals(R.raw.m16, playing());
    }

    @Test
    public void aVerseThatEndsGoesOnToTheNextAndTheLastToTheFirst() {
        // Row 9 is m15; when it ends m16 plays, and when the last verse ends playback goes back to
        // m6.
        tap(9);
        idle(VERSE_MS);
        assertEquals(R.raw.m16, playing());
        idle(VERSE_MS);
        assertEquals(R.raw.m6, playing());
    }

    @Test
    public void repeatReplaysTheVerseUntilTurnedOff() {
        // The repeat button is toggled on before the tap, so m6 plays again after it ends; a
        // second press turns it off and the next end moves on to m7.
        click(R.id.btnRS);
        tap(0);
        idle(VERSE_MS);
        assertEquals(R.raw.m6, playing());
        click(R.id.btnRS);
        idle(VERSE_MS);
        assertEquals(R.raw.m7, playing());
    }

    @Test
    public void fromToSelectListsOnlyThoseVerses() {
        // Empty fields are submitted first, and verses 1 to 3 lie outside this heading's range; in
        // that case the list keeps all eleven rows and Play starts at m6.
        choose("", "");
        choose("1", "3");
        assertEquals(11, lv.getAdapter().getCount());
        click(R.id.btnPlayPause);
        assertEquals(R.raw.m6, playing());

        choose("8", "10");
        // Verses 8 to 10 inclusive give three rows, and Play starts at the first listed verse, m8.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Verse 8, first half", ((itemClass) lv.getAdapter().getItem(0)).getTitle());
        assertEquals("Verse 10, first half", ((itemClass) lv.getAdapter().getItem(2)).getTitle());
        click(R.id.btnPlayPause);
        assertEquals(R.raw.m8, playing());
    }

    @Test
    public void backReleasesPlaybackAndOpensTheHeadings() {
        tap(0);
        // Going back leaves the service with no player and opens the headings screen.
        activity.onBackPressed();
        assertNull(service.mediaplayer);
        assertEquals(Matn_headTitles.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingTwiceThenFinishingReleasesTheReceiverAndTheBinding() {
        // A resume between two pauses runs the pause path twice; the test requires that no step
        // throws and that destroying leaves no bound connection.
        screen.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
