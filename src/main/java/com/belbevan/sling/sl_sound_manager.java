/*
 * Plays looping background music through a single MediaPlayer, picking among a menu track and five
 * world tracks that are located when the manager is built. set_sound loads one track into the
 * player, and the play, pause and fade methods start or stop it. Fades move only when update is
 * called again and again, each call scaling the volume one step. save_state and restore_state take
 * a snapshot of the loaded track, position, volume and fade state, then rebuild the player from
 * it. It also reports whether the needed sound files exist in internal or external storage.
 */
package com.belbevan.sling;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class sl_sound_manager {

    /**
     * Fade states read by update; PLAY_STOPPED is never assigned in this class.
     */
    private static final int PLAY_FADE_IN = 0;
    private static final int PLAY_FADE_OUT = 1;
    private static final int PLAY_NORMAL = 2;
    private static final int PLAY_STOPPED = 3;
    private static final int PLAY_FADE_TO = 4;

    private static final int PLAY_UNKNOWN = -1;
    sl_global global;

    /**
     * One player is reused for every track and must be reset before it takes a new data source.
     */
    MediaPlayer mp;
    private boolean playing;
    private float volume;

    private sl_sound loaded_sound;
    private boolean sound_loaded;
    private int playing_state;

    /**
     * Snapshot filled by save_state; the position, fade state and volume are written only when
     * music was playing, so older values can remain otherwise.
     */
    private boolean saved_playing;
    private boolean saved_sound_loaded;
    private int saved_position;
    private sl_sound saved_loaded_sound;
    private float saved_volume;
    private int saved_playing_state;

    /**
     * Target track for a PLAY_FADE_TO fade; update loads it once the current track has faded out.
     */
    sl_sound fade_to_sound;

    public sl_sound sound_m;
    public sl_sound sound_w1;
    public sl_sound sound_w2;
    public sl_sound sound_w3;
    public sl_sound sound_w4;
    public sl_sound sound_w5;

    public int sounds_installed;

    /**
     * The tracks are located before the player exists; sound_loaded starts false by default, so
     * the first set_sound skips the reset.
     */
    public sl_sound_manager(sl_global game) {
        global = game;
        locate_sounds();
        mp = new MediaPlayer();
        playing = false;
        loaded_sound = null;
        playing_state = PLAY_UNKNOWN;
        saved_sound_loaded = false;
        fade_to_sound = null;
    }

    public void locate_sounds() {
        sound_m = new sl_sound(global);
        sound_m.locate_sound("sling-m.ogg");
        sound_w1 = new sl_sound(global);
        sound_w1.locate_sound("sling-w1.ogg");
        sound_w2 = new sl_sound(global);
        sound_w2.locate_sound("sling-w2.ogg");
        sound_w3 = new sl_sound(global);
        sound_w3.locate_sound("sling-w3.ogg");
        sound_w4 = new sl_sound(global);
        sound_w4.locate_sound("sling-w4.ogg");
        sound_w5 = new sl_sound(global);
        sound_w5.locate_sound("sling-w5.ogg");
        update_sounds_installed_state();
    }

    public void set_sound(sl_sound s) {
        // Clear the previous track first, because the player refuses a new data source without a
        // reset.
        if (sound_loaded) {
            mp.reset();
            sound_loaded = false;
            loaded_sound = null;
            playing = false;
        }
        // A zero file_location leaves nothing loaded. Any exception from the player is swallowed,
        // so on failure sound_loaded stays false and loaded_sound stays null, and the player is
        // reset for the next sound.
        if (s.file_location != sl_sound.STORAGE_UNKNOWN) {
            try {
                mp.setDataSource(s.full_file_name);
                mp.setLooping(true);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepare();
                sound_loaded = true;
                loaded_sound = s;
                playing = false;
            } catch (IllegalArgumentException e) {
                mp.reset();
            } catch (IllegalStateException e) {
                mp.reset();
            } catch (IOException e) {
                mp.reset();
            }
        }
    }

    /**
     * Each call changes the volume by a factor of 0.9. A fade-in from 0.01 reaches 0.99 after
     * about 44 calls, since 0.01 / 0.9^44 ≈ 1.03. A fade-out from 1.0 drops to 0.01 after about 44
     * calls. Nothing happens while playing is false or in PLAY_NORMAL.
     */
    public void update() {
        if (playing) {
            switch (playing_state) {
                case PLAY_FADE_IN:
                    volume /= 0.9f;
                    if (volume >= 0.99f) {
                        volume = 1.0f;
                        playing_state = PLAY_NORMAL;
                    }
                    set_volume(volume);
                    break;
                case PLAY_FADE_OUT:
                    volume *= 0.9f;
                    // A finished fade-out leaves volume at 0.01 and pauses; play later resets it
                    // to 1.0.
                    if (volume <= 0.01f) {
                        volume = 0.01f;
                        playing_state = PLAY_NORMAL;
                        pause();
                    }
                    set_volume(volume);
                    break;
                case PLAY_FADE_TO:
                    volume *= 0.9f;
                    if (volume <= 0.01f) {
                        // set_sound clears playing, which lets play_fade_in start the new track at
                        // 0.01 in PLAY_FADE_IN.
                        set_sound(fade_to_sound);
                        play_fade_in();
                    }
                    set_volume(volume);
                    break;
            }
        }
    }

    public void reset_pos() {
        seek(0);
    }

    public void play() {
        // Does nothing while sounds are off in preferences or a track is already playing.
        if (global.preferences_manager.use_sounds) {
            if (!playing) {
                mp.start();
                playing = true;
                playing_state = PLAY_NORMAL;
                volume = 1.0f;
                set_volume(volume);
            }
        }
    }

    public void seek(int millisecond) {
        mp.seekTo(millisecond);
    }

    public void set_volume(float v) {
        // The stored volume is left unchanged while sounds are off, so fades keep their place even
        // though the output is muted.
        if (!global.preferences_manager.use_sounds)
            mp.setVolume(0.0f, 0.0f);
        else
            mp.setVolume(v, v);
    }

    public void pause() {
        if (playing) {
            mp.pause();
            playing = false;
        }
    }

    public void play_fade_in() {
        if (global.preferences_manager.use_sounds) {
            if (!playing) {
                mp.start();
                playing = true;
                playing_state = PLAY_FADE_IN;
                volume = 0.01f;
                set_volume(volume);
            }
        }
    }

    /**
     * Only marks the fade; update lowers the volume and pauses the track later.
     */
    public void pause_fade_out() {
        if (playing) {
            playing_state = PLAY_FADE_OUT;
        }
    }

    /**
     * Sets playing to true so that update handles the fade, and the fade starts from whatever the
     * current volume is.
     */
    public void fade_to_sound(sl_sound s) {
        if (global.preferences_manager.use_sounds) {
            playing = true;
            playing_state = PLAY_FADE_TO;
            fade_to_sound = s;
        }
    }

    public void free_all() {
        if (sound_loaded) {
            mp.reset();
            sound_loaded = false;
            loaded_sound = null;
            playing = false;
        }
    }

    /**
     * Use this with restore_state, which rebuilds the player from these fields.
     */
    public void save_state() {
        saved_sound_loaded = sound_loaded;
        if (sound_loaded) {
            saved_loaded_sound = loaded_sound;
            saved_playing = playing;
            if (playing) {
                saved_position = mp.getCurrentPosition();
                saved_playing_state = playing_state;
                saved_volume = volume;
            }
        }
    }

    /**
     * Returns true only if a track was saved as loaded and playing and it loads again. The seek
     * comes before play, and the saved volume and fade state are written after play, because play
     * sets them to 1.0 and PLAY_NORMAL.
     */
    public boolean restore_state() {
        free_all();
        if (saved_sound_loaded) {
            set_sound(saved_loaded_sound);
            if (sound_loaded) {
                if (saved_playing) {
                    seek(saved_position);
                    play();
                    volume = saved_volume;
                    set_volume(volume);
                    playing_state = saved_playing_state;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Ids 0 to 4 map to the five world tracks; any other id gives the first world track.
     */
    public sl_sound get_world_song(int world_id) {
        switch (world_id) {
            case 0: return sound_w1;
            case 1: return sound_w2;
            case 2: return sound_w3;
            case 3: return sound_w4;
            case 4: return sound_w5;
            default: return sound_w1;
        }
    }

    public sl_sound get_menu_song() {
        return sound_m;
    }

    /**
     * Only the menu track and the first world track are checked.
     */
    private boolean all_sound_files_exist() {
        if (!sound_file_exists("sling-m.ogg")) return false;
        if (!sound_file_exists("sling-w1.ogg")) return false;
        return true;
    }

    // Looks in the app's internal files first, then on mounted external storage.
    private boolean sound_file_exists(String file) {
        File file_in_files = new File(global.activity.getFilesDir() + "/sounds/", file);
        if (file_in_files.exists()) {
            return true;
        } else {

            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File external_file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.belbevan.sling/sounds/", file);
                if (external_file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 1 means both checked files were found, 0 means at least one is missing.
     */
    public void update_sounds_installed_state() {
        if (all_sound_files_exist()) {
            sounds_installed = 1;
        } else {
            sounds_installed = 0;
        }
    }

}
