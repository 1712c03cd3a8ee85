/*
 * Checks that each scan-feedback call on the sound controller does three things: it plays the
 * matching raw sound in a looping media player, it starts the matching vibration pattern, and it
 * ends that player after exactly 2000 ms of main-looper time. Each test runs the same scan twice,
 * so a second call must create a fresh player that behaves the same way.
 */
package com.renlalio.trident.app.services.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.freestylelibre3.app.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TridentSoundControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TridentSoundController controller = new TridentSoundController(app);
    /**
     * Filled by the shadow creation listener, so scan can pick out the player created by its own
     * call by its index.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    // one scan: its sound starts looping, the vibrator pulses, the sound stops at 2000 ms
    private void scan(Runnable play, int sound, long[] pattern) {
        // The resource URI for the given raw sound, against which the player's data source is
        // compared.
        DataSource source = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + sound));
        // Registers a 500 ms duration for that source. Since the clip is shorter than the 2000 ms
        // stop, the player still being STARTED at 1999 ms relies on it looping.
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        // Index of the player this call will create; in each test's second scan it is 1.
        int before = players.size();
        play.run();
        assertEquals(before + 1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(before));
        assertEquals(source, player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(players.get(before).isLooping());
        assertArrayEquals(pattern, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        // Still STARTED after 1999 ms but END one millisecond later, which pins the stop to
        // exactly 2000 ms after play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(State.END, player.getState());
    }

    @Test
    public void successScanPlaysSuccessSoundAndPulsesThenStopsEachTime() {
        scan(controller::playNfcScanSuccess, R.raw.success, new long[] {0, 300});
        scan(controller::playNfcScanSuccess, R.raw.success, new long[] {0, 300});
    }

    @Test
    public void errorScanPlaysErrorSoundAndPulsesThenStopsEachTime() {
        scan(controller::playNfcScanError, R.raw.error, new long[] {0, 600});
        scan(controller::playNfcScanError, R.raw.error, new long[] {0, 600});
    }
}
