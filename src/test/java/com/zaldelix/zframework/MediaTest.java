/*
 * Exercises the sound and video services under Robolectric. The activity hands out each service by
 * key. Sound effects go to a SoundPool whose shadow records every call, so one test compares the
 * exact order of loads, plays, volume changes, stops, pauses and resumes. The stream table inside
 * the sound player is built and driven by reflection to check which slot it gives out. Music is
 * checked through the state of the shadowed MediaPlayer. The video screen is checked through its
 * VideoView, the size it measures to and the one engine call made when it is destroyed.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.zaldelix.zbuild.ZR;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends LaunchedTest {

    /** A SoundPool that numbers its sounds and streams from 1 and records what is done to them. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Synchronized because plays are applied on the sound player's executor thread while the
         * test thread reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Pre-incremented on each load, so the first sound id handed back is 1.
         */
        private int loads = 0;
        private int streams = 0;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            events.add("load");
            // Only one "load" entry is expected for the two load calls in the test below, so the
            // second never reaches the pool.
            return ++loads;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            events.add("play " + soundId + " " + left + " " + loop);
            // Stream ids come out as 1, 2, 3 in play order; the later "volume" and "stop" entries
            // refer to these numbers.
            return ++streams;
        }

        @Implementation
        protected void _setVolume(int stream, float left, float right) {
            events.add("volume " + stream + " " + left);
        }

        @Implementation
        protected void stop(int stream) {
            events.add("stop " + stream);
        }

        @Implementation
        protected void pause(int stream) {
            events.add("pause " + stream);
        }

        @Implementation
        protected void resume(int stream) {
            events.add("resume " + stream);
        }
    }

    /** Plays the effect and waits until its executor has put the stream in the table. */
    private static void play(ZSoundPlayer sounds, int loops, float volume) throws InterruptedException {
        // The player runs each play on this private executor; its task counts show when the queued
        // play has finished.
        ThreadPoolExecutor exe = ReflectionHelpers.getField(sounds, "exe");
        sounds.play(1, loops, volume);
        // Polls at most 500 times, 10 ms apart (about 5 s), until every submitted task has
        // completed. Without the wait the next call could run before the stream is in the table. A
        // timeout returns quietly and the final assertion then reports it.
        for (int i = 0; i < 500 && exe.getCompletedTaskCount() < exe.getTaskCount(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    @Config(shadows = RecordingSoundPool.class)
    public void soundEffectsPlayAndStopOldestFirst() throws Exception {
        ZSoundPlayer sounds = service(ZView.SoundPlayerJNIKey);
        // The shadow of the player's own pool, so its event list sees what the player really
        // sends.
        RecordingSoundPool pool = Shadow.extract(ReflectionHelpers.getField(sounds, "soundPool"));
        sounds.load(1, 0, "beep.wav");
        sounds.load(1, 1, "beep.wav");
        // Three plays give streams 1, 2 and 3; the second, with -1 loops, shows up as "play 1 0.8
        // -1".
        play(sounds, 0, 0.5f);
        play(sounds, -1, 0.8f);
        play(sounds, 0, 1f);
        // A volume change on the effects channel reaches each live stream, giving volume 1, 2 and
        // 3 at 0.3.
        sounds.setVolume(1, 0.3f);
        // Stopping two streams ends the oldest first, "stop 1" then "stop 2". Stream 3 is the only
        // one left to pause, resume and finally stop. The closing stop(1, 1) adds no entry because
        // no stream remains.
        sounds.stop(1, 2);
        sounds.suspend();
        sounds.resume();
        sounds.stopAllEffects();
        sounds.stop(1, 1);
        assertEquals(Arrays.asList("load", "play 1 0.5 0", "play 1 0.8 -1", "play 1 1.0 0",
                "volume 1 0.3", "volume 2 0.3", "volume 3 0.3", "stop 1", "stop 2", "pause 3", "resume 3", "stop 3"),
                pool.events);
    }

    private static Object slot(Object table) {
        // Asks the table for the slot it would use for the next stream.
        return ReflectionHelpers.callInstanceMethod(table, "getOldestUsedStream");
    }

    private static int id(Object stream) {
        return ReflectionHelpers.getField(stream, "androidStream");
    }

    @Test
    public void streamTableTakesAFreeSlotThenTheOldestNonLoopingThenTheOldest() throws Exception {
        // The table is a nested class of the player, so it is created by name through reflection.
        Object table = ReflectionHelpers.callConstructor(Class.forName(ZSoundPlayer.class.getName() + "$StreamManager"));
        Object[] streams = ReflectionHelpers.getField(table, "streams");
        // While free slots remain, each request returns the next slot in array order. Each slot
        // gets an id of 30 - i, and only the last three are marked looping.
        for (int i = 0; i < streams.length; i++) {
            Object stream = slot(table);
            assertSame(streams[i], stream);
            ReflectionHelpers.setField(stream, "androidStream", 30 - i);
            ReflectionHelpers.setField(stream, "loop", i >= streams.length - 3);
        }
        // The expected values fit an 18-slot table: non-looping slots hold ids 30 down to 16 and
        // looping ones 15 to 13. The pick, 16, is the lowest id among the non-looping slots.
        assertEquals(16, id(slot(table)));
        for (Object stream : streams) {
            ReflectionHelpers.setField(stream, "loop", true);
        }
        // With every slot looping, the pick falls to 13, the lowest id of all.
        assertEquals(13, id(slot(table)));
        // Resetting slot 4 frees it, so the next request must prefer it over any used slot.
        ReflectionHelpers.callInstanceMethod(streams[4], "reset");
        assertSame(streams[4], slot(table));
    }

    private static MediaPlayer music(ZSoundPlayer sounds) {
        // The music wrapper is null when no track is held, and then this returns null too.
        Object player = ReflectionHelpers.getField(sounds, "musicPlayer");
        return player == null ? null : (MediaPlayer) ReflectionHelpers.getField(player, "player");
    }

    @Test
    public void musicPlaysOneTrackWithItsLoopCount() {
        // Gives every source a 1000 ms duration and no preparation delay, so prepare completes at
        // once and play can start the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ZSoundPlayer sounds = service(ZView.SoundPlayerJNIKey);
        sounds.load(2, 1, "beep.wav");
        // A loop count of 0 sets the player looping, as the next lines check.
        sounds.play(2, 0, 1f);
        MediaPlayer player = music(sounds);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // Playing the same track again keeps the player already made.
        sounds.play(2, 3, 1f);
        assertSame(player, music(sounds));

        sounds.setVolume(2, 0.4f);
        assertEquals(0.4f, sounds.getMusicVolume(), 0);
        // The stored music volume is also applied to the player's left channel.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0);
        sounds.suspend();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        sounds.resume();
        assertEquals(State.STARTED, shadowOf(player).getState());
        // Stopping the music channel releases the player (END state) and drops the wrapper.
        sounds.stop(2, 1);
        assertNull(music(sounds));
        assertEquals(State.END, shadowOf(player).getState());

        // With a loop count of 2 the player does not loop by itself.
        sounds.play(2, 2, 1f);
        player = music(sounds);
        assertFalse(player.isLooping());
        // The first completion restarts the track and the second leaves it completed, so the track
        // plays twice in all.
        for (State after : new State[] {State.STARTED, State.PLAYBACK_COMPLETED}) {
            shadowOf(player).setState(State.PLAYBACK_COMPLETED);
            shadowOf(player).invokeCompletionListener();
            assertEquals(after, shadowOf(player).getState());
        }
        sounds.stopMusic();
        assertNull(music(sounds));
    }

    @Test
    public void videoScreenPlaysTheMovieAndTellsTheEngineWhenItCloses() throws Exception {
        ZVideoPlayer video = service(ZView.VideoPlayerJNIKey);
        // Playing a video starts the video activity with an intent, which is then built by hand
        // below.
        video.playVideo("intro.mp4", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZVideoActivity> controller = Robolectric.buildActivity(ZVideoActivity.class, intent).create();
        ZVideoActivity screen = controller.get();
        // The DRM stand-in refuses the licence: the screen is finished right after onCreate.
        assertTrue(screen.isFinishing());

        // The file name loses its extension and is looked up as a raw resource of the app.
        VideoView view = screen.findViewById(ZR.id.video_player);
        assertEquals("android.resource://com.zaldelix.thieves.amazon/raw/intro", shadowOf(view).getVideoURIString());
        // Reports a 1920x1080 video so onPrepared has an aspect ratio to fit to.
        MediaPlayer player = new MediaPlayer() {
            public int getVideoWidth() {
                return 1920;
            }

            public int getVideoHeight() {
                return 1080;
            }
        };
        screen.onPrepared(player);
        // After onPrepared the player's volume is 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        // With 1000 exact on both axes the width stays 1000 and the height becomes 1000 * 1080 /
        // 1920 = 562.5, cut to 562.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(562, view.getMeasuredHeight());

        // Clearing the finishing flag before each step shows that completion, a touch and the back
        // key each finish the screen alone.
        shadowOf(screen).resetIsFinishing();
        screen.onCompletion(player);
        assertTrue(screen.isFinishing());
        shadowOf(screen).resetIsFinishing();
        screen.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(screen.isFinishing());
        shadowOf(screen).resetIsFinishing();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        controller.destroy();
        // Three ways of finishing still give exactly one playback-finished call, made when the
        // screen is destroyed.
        assertEquals(1, count("nativePlaybackFinished()"));
    }
}
