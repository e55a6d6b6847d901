/*
 * Tests broadcastService directly. Setup gives every source a 60-second length, binds the service
 * as the app does, and loads ten entries whose audio ids are raw m1 to m10. Tests call the
 * service's methods or send its intent actions, advance the main looper with idle so entries end
 * or timed work runs, and read the shadow player's source id and position. The static idle and
 * playing helpers are shared with Tohfa_AbyatTest.
 */
package com.cyrafen.tohfatatfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The service as the app creates it, playing a list of ten entries. */
@RunWith(RobolectricTestRunner.class)
public class broadcastServiceTest {

    /**
     * Length of every entry in milliseconds; idling this long lets the current entry end.
     */
    static final int ENTRY_MS = 60000;
    broadcastService service;

    @Before
    public void createWithTenEntries() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ENTRY_MS, 0));
        service = StartApp.bindPlaybackService();
        ArrayList<itemClass> entries = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // Looks up the static field by name, so i = 3 reads R.raw.m3; getInt takes null
            // because the field is static, and a missing field throws.
            entries.add(new itemClass("Verse " + i, "", R.raw.class.getField("m" + i).getInt(null)));
        }
        service.setAl(entries);
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due in that time.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Prefixes the package name to the action and calls onStartCommand with flags 0 and start id
     * 1, as a started intent would.
     */
    void start(String action) {
        service.onStartCommand(new Intent("com.cyrafen.tohfatatfall." + action), 0, 1);
    }

    /** The raw id that the service is playing now. */
    static int playing(broadcastService service) {
        // Asserts playback first, so a paused player fails here rather than returning its id.
        assertTrue(service.mediaplayer.isPlaying());
        return shadowOf(service.mediaplayer).getSourceResId();
    }

    int playing() {
        return playing(service);
    }

    @Test
    public void actionsStepWithWrapAroundRestartAndStop() {
        // Position 9 is m10, the last entry; NEXT wraps to m1 and PREVIOUS wraps back to m10.
        service.getPosition(9);
        start("NEXT");
        assertEquals(R.raw.m1, playing());
        start("PREVIOUS");
        assertEquals(R.raw.m10, playing());
        idle(5000);
        // After 5 seconds of m10, PAUSE leaves m10 playing from position 0, so this action
        // restarts the entry.
        start("PAUSE");
        assertEquals(R.raw.m10, playing());
        assertEquals(0, service.mediaplayer.getCurrentPosition());
        start("STOP");
        assertNull(service.mediaplayer);
    }

    @Test
    public void shuffleJumpsAsItsCommentGives() {
        service.shuffleSura(true);
        // Each pair is a start position and the position the service holds after that entry ends
        // with shuffle on: 2 to 8, 4 to 0, 6 to 5.
        int[][] fromTo = {{2, 8}, {4, 0}, {6, 5}};
        for (int[] step : fromTo) {
            service.getPosition(step[0]);
            idle(ENTRY_MS);
            assertEquals(step[1], service.position);
        }
        // With fewer than six entries, the restart wraps into the list.
        service.setAl(new ArrayList<>(service.getAl().subList(0, 3)));
        service.getPosition(0);
        idle(ENTRY_MS);
        assertEquals(R.raw.m3, playing());
    }

    @Test
    public void abLoopJumpsBackToAUntilBackTAudio() {
        service.getPosition(0);
        idle(10000);
        // Marks A at 10000 ms. getEnd at 25000 ms marks B and pauses, and getRepeatD starts the
        // A–B loop.
        service.getStart(true);
        idle(15000);
        service.getEnd();
        assertFalse(service.mediaplayer.isPlaying());
        service.getRepeatD();
        idle(3000);
        // While the loop runs, the position reads 10000 both at 3 seconds and again 15 seconds
        // later.
        assertEquals(10000, service.mediaplayer.getCurrentPosition());
        idle(15000);
        assertEquals(10000, service.mediaplayer.getCurrentPosition());
        // backTAudio leaves the loop: 15 seconds on, the same entry m1 plays at 40000 ms.
        service.backTAudio();
        idle(15000);
        assertEquals(40000, service.mediaplayer.getCurrentPosition());
        assertEquals(R.raw.m1, playing());

        // Once left, or once another entry plays, a pause and resume do not bring the loop back.
        service.pauseReplay();
        service.pauseReplay();
        idle(5000);
        assertEquals(45000, service.mediaplayer.getCurrentPosition());
        service.getRepeatD();
        // Restarting the loop and then playing m2 means a pause and resume give position 5000,
        // with no jump to A.
        service.getPosition(1);
        service.pauseReplay();
        service.pauseReplay();
        idle(5000);
        assertEquals(5000, service.mediaplayer.getCurrentPosition());

        // Destroying the service ends playback and the loop.
        service.getRepeatD();
        service.onDestroy();
        assertNull(service.mediaplayer);
        // Idles after destruction; the test requires that leftover loop work does not fail once
        // the player is gone.
        idle(5000);
    }

    /**
     * Returns the most recent broadcast the application has sent, which is the service's latest
     * tick.
     */
    Intent lastTick() {
        List<Intent> sent = shadowOf(service.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theTickReportsWhetherTheEntryPlays() {
        service.getPosition(0);
        idle(1000);
        // The default for each extra is the opposite of the expected value, so a tick without
        // playPause fails.
        assertTrue(lastTick().getBooleanExtra("playPause", false));
        service.pauseReplay();
        idle(1000);
        assertFalse(service.mediaplayer.isPlaying());
        assertFalse(lastTick().getBooleanExtra("playPause", true));
        service.pauseReplay();
        idle(1000);
        assertTrue(lastTick().getBooleanExtra("playPause", false));
    }

    @Test
    public void focusLossPausesAndGainOrPlayResumes() {
        service.getPosition(0);
        // Takes the listener from the service's most recent audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Transient loss pauses, and regaining focus resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.mediaplayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mediaplayer.isPlaying());
        // A device errs on a call made in the wrong state.
        shadowOf(service.mediaplayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Permanent loss also pauses, even with wrong-state calls emulated; pauseReplay then
        // resumes m1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mediaplayer.isPlaying());
        service.pauseReplay();
        assertEquals(R.raw.m1, playing());
    }
}
