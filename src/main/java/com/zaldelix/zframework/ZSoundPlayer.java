/*
 * Plays short effects and speech through one SoundPool and music through a single ZMusicPlayer,
 * each keyed by a caller-chosen object ID. load records each ID once in sounds. play looks the ID
 * up and either posts a SoundPool start to the executor or creates the music player. The
 * StreamManager slots remember which SoundPool stream IDs are live, so stop, setVolume, suspend
 * and resume can reach them later. An ID must be loaded before play, setVolume or stop do
 * anything, and unknown IDs are ignored.
 */
package com.zaldelix.zframework;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zaldelix.zframework.utils.ZUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ZSoundPlayer {

    private static final String TAG = "ZSoundPlayer";
    /**
     * Caps SoundPool's simultaneous streams, sizes the slot table to match and is passed to the
     * executor, so at most this many effects are tracked at once.
     */
    private static final int STREAMS = 18;

	private SoundPool soundPool;
	private ZMusicPlayer musicPlayer;
	private ThreadPoolExecutor exe;
	private Map<Integer, SoundInfo> sounds;
	private AssetManager assets;
    private StreamManager streamManager;

    /**
     * A fixed table of STREAMS slots recording live SoundPool streams; a slot counts as free while
     * androidStream is Integer.MIN_VALUE, and only reset frees it again.
     */
    private static class StreamManager {
        public class Stream {
            public int soundID;
            public int androidStream;
            public boolean loop;

            public Stream() {
                reset();
            }

            /**
             * Integer.MIN_VALUE in androidStream is the free marker that every lookup below tests
             * for.
             */
            public void reset() {
                androidStream = Integer.MIN_VALUE;
                soundID = Integer.MIN_VALUE;
                loop = false;
            }
        }

        private Stream[] streams;
        public StreamManager() {
            streams = new Stream[STREAMS];
            for (int i = 0; i < STREAMS; i++) {
                streams[i] = new Stream();
            }
        }

        /**
         * Picks the slot for a new stream: the first free slot if there is one, else the
         * non-looping stream with the smallest ID, taken as the oldest, else the smallest ID
         * overall when every slot loops. Example: in a full table whose lowest IDs are 5 (looping)
         * and 6 (not), the slot with 6 is returned. Only the slot is chosen; no SoundPool call is
         * made here.
         */
        public Stream getOldestUsedStream() {
            Stream result = streams[0];
            Stream oldestNonLoopingStream = null;

            // searching
            for (Stream s : streams) {
                if (s.androidStream ==  Integer.MIN_VALUE) {
                    return s;
                } else {
                    if (!s.loop && ((oldestNonLoopingStream == null) || (oldestNonLoopingStream.androidStream > s.androidStream))) {
                        oldestNonLoopingStream = s;
                    }
                    if (result.androidStream > s.androidStream) {
                        result = s;
                    }
                }
            }
            // A non-looping candidate always replaces result, so looping sounds are displaced only
            // when nothing else is left.
            if (oldestNonLoopingStream != null) {
                result = oldestNonLoopingStream;
            }

            return result;
        }

        /**
         * One sample can have several live streams at once, so every matching live slot is
         * returned.
         */
        public List<Stream> getStreamsForSound(int aSoundID) {
            ArrayList<Stream> result = new ArrayList<Stream>();
            for (Stream s : streams) {
                if ((s.androidStream != Integer.MIN_VALUE) && (s.soundID == aSoundID)) {
                    result.add(s);
                }
            }
            return result;
        }

        public List<Stream> getStreams() {
            ArrayList<Stream> result = new ArrayList<Stream>();
            for (Stream s : streams) {
                if (s.androidStream != Integer.MIN_VALUE) {
                    result.add(s);
                }
            }
            return result;
        }

        /**
         * Returns only live SoundPool stream IDs, for the pause and resume loops.
         */
        public List<Integer> getAllAndroidStreams() {
            ArrayList<Integer> result = new ArrayList<Integer>();
            for (Stream s : streams) {
                if (s.androidStream != Integer.MIN_VALUE) {
                    result.add(s.androidStream);
                }
            }
            return result;
        }
    }
	/**
	 * soundId holds the SoundPool sample ID for SOUND and SPEECH, and 0 for MUSIC, which keeps
	 * only the path and opens it at play time.
	 */
	private class SoundInfo {
		public int soundId;
		public int type;
		public String path;
        public static final int SOUND   = 0;
        public static final int MUSIC   = 1;
        public static final int SPEECH  = 2;
		public SoundInfo(final int soundId, final int type, final String path) {
			this.soundId = soundId;
			this.type = type;
			this.path = path;
		}
	}

	public ZSoundPlayer(final AssetManager assets) {
		this.soundPool = new SoundPool(STREAMS, AudioManager.STREAM_MUSIC, 0);
		this.musicPlayer = null;
		this.exe = ZUtils.executor(STREAMS, 1);
		this.sounds = new TreeMap<Integer, SoundInfo>();
		this.assets = assets;
        this.streamManager = new StreamManager();
	}

	public float getMusicVolume() {
		return ZMusicPlayer.getVolume();
	}

	/**
	 * An ID that is already present is left untouched, even with a new type or path. For SOUND and
	 * SPEECH the asset is loaded into SoundPool now, and the descriptor is closed in finally. If
	 * opening or loading throws, nothing is stored and the ID stays unloaded. MUSIC only records
	 * the path.
	 */
	public void load(final int object, final int type, final String path) {
		if (!this.sounds.containsKey(object)) {
			switch (type) {
			case SoundInfo.SOUND:
			case SoundInfo.SPEECH: {
				AssetFileDescriptor fd = null;
				try {
					fd = this.assets.openFd(path);
					this.sounds.put(object, new SoundInfo(soundPool.load(fd, 0), type, path));
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					if (fd != null) {
						try {
							fd.close();
						} catch (final IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				break;
			}
			case SoundInfo.MUSIC: {
				this.sounds.put(object, new SoundInfo(0, type, path));
				break;
			}
			}
		}
	}

	/**
	 * For effects, loops follows SoundPool: 0 plays once, -1 repeats forever, and n repeats n more
	 * times.
	 */
	public void play(final int object, final int loops, final float volume) {
        final SoundInfo info = sounds.get(object);
        if (info != null) {
            switch (info.type) {
            case SoundInfo.SOUND:
            case SoundInfo.SPEECH: {
                exe.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This runs off the caller's thread; a return of 0 means SoundPool started
                        // no stream, so no slot is claimed.
                        int s = soundPool.play(info.soundId, volume, volume, 0, loops, 1f);
                        if (s != 0) {
                            // Effects start on several executor threads; one claims a slot at a time.
                            synchronized (streamManager) {
                                StreamManager.Stream stream = streamManager.getOldestUsedStream();
                                stream.androidStream = s;
                                stream.soundID = info.soundId;
                                // Any positive count or -1 marks the slot as looping, which
                                // shields it from reuse in getOldestUsedStream while other slots
                                // remain.
                                stream.loop = ((loops > 0) || (loops == -1));
                            }
                        }
                    }
                });
                break;
            }
            case SoundInfo.MUSIC: {
                try {
                    // Only one music track exists at a time: while a player is alive, further
                    // music plays are ignored until stopMusic clears it. Loop counts below 1
                    // become Integer.MAX_VALUE, so 0 and -1 both repeat indefinitely while 3 loops
                    // three times. Any exception, such as a missing asset, is dropped silently.
                    if (musicPlayer == null) {
                        musicPlayer = new ZMusicPlayer(info.path, assets.openFd(info.path));
                        musicPlayer.setLoopCount(loops < 1 ? Integer.MAX_VALUE : loops);
                        musicPlayer.start();
                    }
                } catch (final Exception e) {
                }
                break;
            }
            }
        }
	}

	/**
	 * Resumes every tracked effect stream, then restarts the music if a player exists.
	 */
	public void resume() {
        for (int stream:streamManager.getAllAndroidStreams()) {
            soundPool.resume(stream);
        }
		try {
			if (musicPlayer != null) {
				musicPlayer.start();
			}
		} catch (final Exception e) {
		}
	}

	public void setMusicVolume(final float volume) {
		if (musicPlayer != null) {
			musicPlayer.setVolume(volume);
		}
	}

	public void setVolume(final int object, final float volume) {
        SoundInfo info = null;
        if ((info = sounds.get(object)) != null) {
            switch (info.type) {
                case SoundInfo.SOUND:
                case SoundInfo.SPEECH:
                    // Applies the same left and right volume to every live stream of this sample.
                    List<StreamManager.Stream> streams = streamManager.getStreamsForSound(info.soundId);
                    Collections.sort(streams, new Comparator<StreamManager.Stream>() {
                        @Override
                        public int compare(StreamManager.Stream s1, StreamManager.Stream s2) {
                            return Integer.signum(s1.androidStream - s2.androidStream);
                        }
                    });
                    for (StreamManager.Stream s : streams) {
                        soundPool.setVolume(s.androidStream, volume, volume);
                    }
                    break;
                case SoundInfo.MUSIC:
                    setMusicVolume(volume);
                    break;
            }
        }
	}

	public void stop(final int object, final int times) {
		SoundInfo info = null;
		if ((info = this.sounds.get(object)) != null) {
			switch (info.type) {
			case SoundInfo.SOUND:
			case SoundInfo.SPEECH: {
                // Streams are sorted by ascending ID, so the oldest stop first, and times caps how
                // many stop. Example: live IDs 7, 3 and 9 with times 2 stop 3 and 7 and leave 9. A
                // times of 0 stops none, and a negative value never reaches 0, so every matching
                // stream stops.
                List<StreamManager.Stream> streams = streamManager.getStreamsForSound(info.soundId);
                Collections.sort(streams, new Comparator<StreamManager.Stream>() {
                    @Override
                    public int compare(StreamManager.Stream s1, StreamManager.Stream s2) {
                        return Integer.signum(s1.androidStream - s2.androidStream);
                    }
                });
                int c = times;
                for (StreamManager.Stream s : streams) {
                    if (c == 0) {
                        break;
                    }
                    c--;
                    soundPool.stop(s.androidStream);
                    // Resetting frees the slot for reuse.
                    s.reset();
                }
                break;
			}
			case SoundInfo.MUSIC: {
                stopMusic();
				break;
			}
			}
		}
	}

    public void stopAllEffects() {
        for (StreamManager.Stream s:streamManager.getStreams()) {
            soundPool.stop(s.androidStream);
            s.reset();
        }
    }

    public void stopAllSounds() {
        stopMusic();
        stopAllEffects();
    }

    /**
     * Nulling the player after close lets the next music play create a fresh one.
     */
    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        }
    }

	/**
	 * Mirrors resume: pauses tracked effects, then the music, and swallows any music exception.
	 */
	public void suspend() {
        for (int stream:streamManager.getAllAndroidStreams()) {
            soundPool.pause(stream);
        }

		try {
			if (musicPlayer != null) {
				musicPlayer.pause();
			}
		} catch (final Exception e) {
		}
	}
}
