/*
 * Robolectric tests for the options screen: each one opens it from the game's main menu, works its
 * check boxes, sliders and dialogs, then checks what reaches the game's preferences, its sound
 * manager and the files on disk. open_options captures the intent the game starts, pauses the game
 * and builds the preferences activity from that intent. close_options finishes the screen, hands
 * the cancelled result back and resumes the game, so each test must call open_options before
 * close_options. The other helpers find preference rows by key, read the latest AlertDialog and
 * poll the main looper, because the dialogs' worker threads report back through it. Download tests
 * serve songs from a temporary folder through a stub_server proxy and stop it in a finally block.
 */
package com.belbevan.sling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belbevan.preferences.ch_seekbar_preference;
import com.belbevan.sling.activities.sl_preferences_activity;
import com.belbevan.sling.free.R;
import com.belbevan.stubs.stub_device;
import com.belbevan.stubs.stub_server;

/**
 * The options screen, opened from the main menu's options panel, and the music it governs.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_options_test {
	/**
	 * Set by open_options and reused by close_options, which needs the same intent to deliver the
	 * result.
	 */
	private Intent options_intent;
	
	//main menu: the left arrow scrolls to the options panel, whose bar (0..170 wide) opens the screen
	private PreferenceActivity open_options(stub_device<sl_activity> device) {
		// The second tap only reaches the bar if the panel is already in place, so the 40 frames
		// let the scroll from the first tap finish.
		device.tap(40, device.height - 70);
		device.frames(40);
		device.tap(85, device.height - 70);
		// Robolectric only records the started activity, so its intent is taken here and the
		// screen is built from it by hand; the game is paused as if it had been covered.
		options_intent = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		device.controller.pause();
		// setup() runs create, start and resume, so the preference screen and its list exist
		// before any click.
		return Robolectric.buildActivity(sl_preferences_activity.class, options_intent).setup().get();
	}
	
	//leaves the screen; the game gets its result and comes back
	private sl_global close_options(stub_device<sl_activity> device, PreferenceActivity options) {
		options.finish();
		// The result is cancelled with no data, yet the tests still expect changed preferences to
		// reach the game once it resumes.
		shadowOf(device.activity).receiveResult(options_intent, Activity.RESULT_CANCELED, null);
		device.controller.resume();
		// One frame lets the resumed game run before the caller reads its global state.
		device.frame();
		return (sl_global) device.activity.global;
	}
	
	/**
	 * Searches the root adapter linearly for the row whose preference has this key; a missing key
	 * fails the test with the key as its message, so the -1 return is never reached.
	 */
	private static int position(PreferenceActivity options, String key) {
		ListAdapter items = options.getPreferenceScreen().getRootAdapter();
		for(int i=0;i<items.getCount();i++) if(key.equals(((Preference) items.getItem(i)).getKey())) return i;
		fail(key);
		return -1;
	}
	
	private static void click(PreferenceActivity options, String key) {
		ListView list = options.getListView();
		int i = position(options, key);
		// The row view comes straight from the adapter, and the position doubles as the id; idling
		// the looper runs the posted change callbacks before the caller asserts.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(getMainLooper()).idle();
	}
	
	//drags the slider's thumb from its middle to x (past either end pins it there)
	private static void slide(PreferenceActivity options, String key, float x) {
		ListView list = options.getListView();
		View row = list.getAdapter().getView(position(options, key), null, list);
		// The row is measured 400 wide with unbounded height and then laid out, so the slider gets
		// a real width; without this getWidth()/2 would be 0 and the drag would start at the left
		// end.
		row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 400, row.getMeasuredHeight());
		View bar = row.findViewById(R.id.slider);
		// Down at the bar's middle, a move to x, and up at x; y = 5 keeps every event inside the
		// bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}
	
	private static boolean enabled(PreferenceActivity options, String key) {
		return options.findPreference(key).isEnabled();
	}
	
	/**
	 * Returns null before any dialog exists and may return one that is already dismissed, which is
	 * why showing() checks both.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	private static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}
	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}
	/**
	 * which is one of the AlertDialog.BUTTON_* constants; the looper is idled so that the click's
	 * posted work runs before the caller goes on.
	 */
	private static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}
	
	//the dialogs' threads post to the main looper: idle it until done, within about 20 s
	private static void wait_for(BooleanSupplier done) throws InterruptedException {
		// At most 2000 rounds of 10 ms, about 20 s; the final assert fails the test instead of
		// letting it hang.
		for(int i=0;i<2000&&!done.getAsBoolean();i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
	
	private static boolean showing(String title) {
		// Checks for null first, because dialog() is null until some dialog has been made.
		return dialog() != null && dialog().isShowing() && title.equals(title());
	}
	
	private static File sounds_dir() {
		// Songs downloaded to external storage are expected here; the phone-memory choice uses a
		// sounds folder under the app's files dir instead.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.belbevan.sling/sounds");
	}
	
	private static File write(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		byte[] b = new byte[size];
		// The cast wraps, so the bytes repeat every 256; the exact-content comparisons after a
		// copy then depend on every byte position.
		for(int i=0;i<size;i++) b[i] = (byte) i;
		Files.write(f.toPath(), b);
		return f;
	}
	
	//a folder serving the two songs, the menu song of the given size
	private static File served(int song_size) throws IOException {
		// The world song is always 1000 bytes; callers pass a larger menu song when the transfer
		// has to last long enough to interrupt.
		File served = Files.createTempDirectory("served").toFile();
		write(served, "sling-w1.ogg", 1000);
		write(served, "sling-m.ogg", song_size);
		return served;
	}
	
	//opens the options, asks for the songs and picks where to keep them
	private PreferenceActivity download(int which) throws InterruptedException {
		// Storage must be mounted for the download to go ahead; which picks the storage:
		// BUTTON_POSITIVE stores in the app's files, BUTTON_NEGATIVE in sounds_dir().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceActivity options = open_options(sl_start.start_game());
		click(options, "sl_pref_download_sounds");
		wait_for(() -> showing("Download Songs"));
		press(which);
		return options;
	}
	
	/**
	 * Each click flips a check box from the default that untouched_options_keep_the_code_defaults
	 * checks, so every asserted value below is the opposite of its default.
	 */
	@Test public void each_check_box_and_slider_reaches_the_game() {
		stub_device<sl_activity> device = sl_start.start_game();
		PreferenceActivity options = open_options(device);
		click(options, "sl_pref_remember_user");
		click(options, "sl_pref_submit_reports");
		click(options, "sl_pref_use_backgrounds");
		click(options, "sl_pref_simple_backgrounds");
		click(options, "sl_pref_use_particles");
		click(options, "sl_pref_use_low_color_depth");
		// A drag far past the right end gives tilt_sensitivity 4.0, and one far past the left end
		// gives timer_update_frequency 15.
		slide(options, "sl_pref_tilt_sensitivity", 1000);
		slide(options, "sl_pref_timer_update_frequency", -1000);
		sl_preferences p = ((sl_global) device.activity.global).preferences_manager;
		// Still the default here: the changes only reach the game after close_options.
		assertTrue(p.use_backgrounds);
		close_options(device, options);
		assertFalse(p.remember_user);
		assertFalse(p.submit_reports);
		assertFalse(p.use_backgrounds);
		assertTrue(p.use_simple_backgrounds);
		assertFalse(p.use_particles);
		assertTrue(p.use_lower_color_depth);
		assertEquals(4.0f, p.tilt_sensitivity, 0.0001f);
		assertEquals(15, p.timer_update_frequency);
	}
	
	@Test public void download_sounds_fetches_the_size_then_both_files() throws Exception {
		File served = Files.createTempDirectory("served").toFile();
		// 1,100,000 plus 300,000 bytes make 1.4 million in total, which the dialog reports as 1MB;
		// it can only report this if it fetched the sizes first.
		File w1 = write(served, "sling-w1.ogg", 1100000);
		File m = write(served, "sling-m.ogg", 300000);
		stub_server server = new stub_server(served).use_as_proxy();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			stub_device<sl_activity> device = sl_start.start_game();
			// EMULATE makes the shadow player react to calls made in the wrong state the way a
			// device would, instead of letting them pass.
			shadowOf(((sl_global) device.activity.global).sound_manager.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			PreferenceActivity options = open_options(device);
			// "Use sounds" stays disabled until the songs are on the device.
			assertFalse(enabled(options, "sl_pref_use_sounds"));
			click(options, "sl_pref_download_sounds");
			wait_for(() -> showing("Download Songs"));
			assertTrue(message(), message().contains("take up 1MB"));
			press(AlertDialog.BUTTON_NEGATIVE);
			assertEquals("Downloading Sounds", title());
			// The "use sounds" box becomes enabled only once both files are in place, so that is
			// the sign the download finished.
			wait_for(() -> enabled(options, "sl_pref_use_sounds"));
			assertFalse(showing("Downloading Sounds"));
			assertArrayEquals(Files.readAllBytes(w1.toPath()), Files.readAllBytes(new File(sounds_dir(), "sling-w1.ogg").toPath()));
			assertArrayEquals(Files.readAllBytes(m.toPath()), Files.readAllBytes(new File(sounds_dir(), "sling-m.ogg").toPath()));
			assertTrue(enabled(options, "sl_pref_remove_sounds"));
			// The proxy records each request, which shows the menu song was fetched from the
			// expected path.
			assertTrue(server.requests.contains("http://studio.example/sounds/sling-m.ogg"));
			//ticked and back in the game, the menu song just downloaded starts
			click(options, "sl_pref_use_sounds");
			String song = new File(sounds_dir(), "sling-m.ogg").getAbsolutePath();
			// Registers a 60 s length for the downloaded file so that the shadow player can
			// prepare and start it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
			sl_global global = close_options(device, options);
			assertTrue(global.preferences_manager.use_sounds);
			assertEquals(DataSource.toDataSource(song), shadowOf(global.sound_manager.mp).getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(global.sound_manager.mp).getState());
		} finally {
			server.stop();
		}
	}
	
	@Test public void phone_memory_keeps_the_songs_in_the_app_files() throws Exception {
		stub_server server = new stub_server(served(1000)).use_as_proxy();
		try {
			PreferenceActivity options = download(AlertDialog.BUTTON_POSITIVE);
			wait_for(() -> enabled(options, "sl_pref_use_sounds"));
			// BUTTON_POSITIVE put the song in a sounds folder under the app's files dir, and
			// nothing went to external storage.
			assertTrue(new File(options.getFilesDir(), "sounds/sling-m.ogg").exists());
			assertFalse(new File(sounds_dir(), "sling-m.ogg").exists());
		} finally {
			server.stop();
		}
	}
	
	@Test public void a_cancelled_download_leaves_no_part_of_a_song() throws Exception {
		stub_server server = new stub_server(served(300000)).use_as_proxy();
		// The server holds the menu song back until release is counted down, so a partial file
		// sits on disk while the back press cancels.
		server.held = "sling-m.ogg";
		try {
			download(AlertDialog.BUTTON_NEGATIVE);
			File song = new File(sounds_dir(), "sling-m.ogg");
			wait_for(() -> song.length() > 0);
			dialog().onBackPressed();
			server.release.countDown();
			// Only after release can the transfer end, and the cancelled download must then delete
			// the partial file.
			wait_for(() -> !song.exists());
		} finally {
			server.stop();
		}
	}
	
	@Test public void a_failed_download_leaves_no_song_and_sounds_stay_off() throws Exception {
		stub_server server = new stub_server(served(1000)).use_as_proxy();
		// The server drops the menu song, so only the world song can arrive.
		server.dropped.add("sling-m.ogg");
		try {
			PreferenceActivity options = download(AlertDialog.BUTTON_NEGATIVE);
			// Waits until the progress dialog has gone, whatever the outcome, before checking that
			// nothing of the song stayed.
			wait_for(() -> !showing("Downloading Sounds"));
			assertFalse(new File(sounds_dir(), "sling-m.ogg").exists());
			assertFalse(enabled(options, "sl_pref_use_sounds"));
		} finally {
			server.stop();
		}
	}
	
	@Test public void remove_sounds_deletes_them_after_confirming() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub_device<sl_activity> device = sl_start.start_game();
		// Both songs on external storage enable "use sounds"; the extra copy in the app's files
		// shows that removal clears both locations.
		File external = write(sounds_dir(), "sling-m.ogg", 10);
		write(sounds_dir(), "sling-w1.ogg", 10);
		File internal = write(new File(device.activity.getFilesDir(), "sounds"), "sling-w1.ogg", 10);
		PreferenceActivity options = open_options(device);
		assertTrue(enabled(options, "sl_pref_use_sounds"));
		click(options, "sl_pref_remove_sounds");
		assertEquals("Remove Songs", title());
		press(AlertDialog.BUTTON_POSITIVE);
		// The remove option becomes disabled once nothing is left to remove, which marks the end
		// of the removal thread.
		wait_for(() -> !enabled(options, "sl_pref_remove_sounds"));
		assertTrue(showing("Sounds Removed"));
		assertFalse(external.exists() || internal.exists() || new File(sounds_dir(), "sling-w1.ogg").exists());
		assertFalse(enabled(options, "sl_pref_use_sounds"));
	}
	
	@Test public void export_then_import_copies_every_save_file() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub_device<sl_activity> device = sl_start.start_game();
		// Two users give two .sav files, the count both messages report; last_user.dat is kept out
		// of the export.
		sl_save_manager.create_user_file("anna", device.activity);
		sl_save_manager.create_user_file("bob", device.activity);
		File anna = new File(device.activity.getFilesDir(), "anna.sav");
		byte[] anna_bytes = Files.readAllBytes(anna.toPath());
		File exported = new File(Environment.getExternalStorageDirectory(), "Sling/Exported Saves");
		PreferenceActivity options = open_options(device);
		click(options, "sl_pref_export_saves");
		press(AlertDialog.BUTTON_POSITIVE);
		wait_for(() -> showing("Export Complete"));
		assertEquals("2 save files exported.", message());
		assertArrayEquals(anna_bytes, Files.readAllBytes(new File(exported, "anna.sav").toPath()));
		assertTrue(new File(exported, "bob.sav").exists());
		assertFalse(new File(exported, "last_user.dat").exists());
		// Both local saves are deleted, so the import must restore them byte for byte from the
		// export folder.
		anna.delete();
		new File(device.activity.getFilesDir(), "bob.sav").delete();
		click(options, "sl_pref_import_saves");
		press(AlertDialog.BUTTON_POSITIVE);
		wait_for(() -> showing("Import Complete"));
		assertEquals("2 save files imported.", message());
		assertArrayEquals(anna_bytes, Files.readAllBytes(anna.toPath()));
		assertTrue(new File(device.activity.getFilesDir(), "bob.sav").exists());
	}
	
	@Test public void about_shows_the_version_name() {
		PreferenceActivity options = open_options(sl_start.start_game());
		click(options, "sl_pref_about");
		assertEquals("About", title());
		assertTrue(message(), message().contains("Version: 1.0\n"));
	}
	
	@Test public void music_plays_the_menu_song_then_the_world_song_and_follows_the_activity() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File menu_song = write(sounds_dir(), "sling-m.ogg", 10);
		File world_song = write(sounds_dir(), "sling-w1.ogg", 10);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(menu_song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(world_song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Committed before the game starts so the sound manager reads it at startup; both songs
		// exist, and sounds_installed then reads 1.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sl_pref_use_sounds", true).commit();
		sl_save_manager.create_user_file("anna", context);
		stub_device<sl_activity> device = sl_start.start_game();
		sl_global global = (sl_global) device.activity.global;
		assertEquals(1, global.sound_manager.sounds_installed);
		ShadowMediaPlayer player = shadowOf(global.sound_manager.mp);
		// 60 frames let the menu song start at full volume.
		device.frames(60);
		assertEquals(DataSource.toDataSource(menu_song.getAbsolutePath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(1.0f, player.getLeftVolume(), 0.0001f);
		global.save_manager.load_user("anna");
		// With the tutorial marked as played, PLAY leads to the world chooser and the tap on world
		// 1 reaches the level chooser, which switches to the world song.
		global.save_manager.played_tutorial = true;
		device.tap(400, device.height - 70); //PLAY
		device.frames(5);
		device.tap(400, 280); //world 1's holder
		device.frames(100);
		assertEquals(sl_menu_manager.MENU_LEVEL_CHOOSER, global.menu_manager.mode);
		assertEquals(DataSource.toDataSource(world_song.getAbsolutePath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		int position = global.sound_manager.mp.getCurrentPosition();
		assertTrue(position > 0);
		// Pausing the activity resets the player to IDLE; resuming loads the same song again and
		// seeks to the saved position.
		device.controller.pause();
		assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
		device.controller.resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(world_song.getAbsolutePath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(position, global.sound_manager.mp.getCurrentPosition());
		//a song that fails to prepare leaves the player ready for the next one
		sl_sound_manager sounds = global.sound_manager;
		// A player whose first prepare() throws: the first set_sound fails and the second must
		// still leave it PREPARED.
		sounds.mp = new MediaPlayer() {
			boolean failed;
			@Override public void prepare() throws IOException {
				if(!failed) {
					failed = true;
					throw new IOException("unreadable");
				}
				super.prepare();
			}
		};
		shadowOf(sounds.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		sounds.set_sound(sounds.sound_m);
		sounds.set_sound(sounds.sound_m);
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(sounds.mp).getState());
	}
	
	@Test public void sounds_need_a_connection_and_all_their_files() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub_device<sl_activity> device = sl_start.start_game();
		// use_sounds is stored as true, but a lone world-3 song is not the full set, so the game
		// must still report sounds off.
		PreferenceManager.getDefaultSharedPreferences(device.activity).edit().putBoolean("sl_pref_use_sounds", true).commit();
		write(sounds_dir(), "sling-w3.ogg", 10);
		// A null active network means no connection, so the download option stops at a dialog
		// instead of contacting any server.
		shadowOf((ConnectivityManager) device.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PreferenceActivity options = open_options(device);
		//a stray world song can be removed, but the songs are incomplete so "use sounds" is off
		assertTrue(enabled(options, "sl_pref_remove_sounds"));
		assertFalse(enabled(options, "sl_pref_use_sounds"));
		click(options, "sl_pref_download_sounds");
		assertEquals("No internet connection", title());
		assertFalse(close_options(device, options).preferences_manager.use_sounds);
	}
	
	@Test public void untouched_options_keep_the_code_defaults() {
		stub_device<sl_activity> device = sl_start.start_game();
		PreferenceActivity options = open_options(device);
		ListView list = options.getListView();
		View row = list.getAdapter().getView(position(options, "sl_pref_tilt_sensitivity"), null, list);
		// The tilt slider shows 50 by default, which the game reads as a sensitivity of 1.5.
		assertEquals(50, ((android.widget.SeekBar) row.findViewById(R.id.slider)).getProgress());
		sl_preferences p = close_options(device, options).preferences_manager;
		assertEquals(1.5f, p.tilt_sensitivity, 0.0001f);
		assertEquals(3, p.timer_update_frequency);
		assertTrue(p.remember_user && p.submit_reports && p.use_backgrounds && p.use_particles);
		assertFalse(p.use_simple_backgrounds || p.use_lower_color_depth || p.use_sounds);
	}
	
	@Test public void a_slider_starts_at_its_declared_default() {
		// Built without an intent; a slider with defaultValue "80" is added, and the idle lets the
		// list pick it up before the row is read.
		PreferenceActivity options = Robolectric.buildActivity(sl_preferences_activity.class).setup().get();
		options.getPreferenceScreen().addPreference(new ch_seekbar_preference(options, Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "sl_pref_test_slider").addAttribute(android.R.attr.defaultValue, "80").build()));
		shadowOf(getMainLooper()).idle();
		ListView list = options.getListView();
		View row = list.getAdapter().getView(position(options, "sl_pref_test_slider"), null, list);
		assertEquals(80, ((SeekBar) row.findViewById(R.id.slider)).getProgress());
	}
	
	/**
	 * With no export folder on storage, import completes and reports zero files rather than an
	 * error.
	 */
	@Test public void import_without_exported_saves_imports_none() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceActivity options = open_options(sl_start.start_game());
		click(options, "sl_pref_import_saves");
		press(AlertDialog.BUTTON_POSITIVE);
		wait_for(() -> showing("Import Complete"));
		assertEquals("0 save files imported.", message());
	}
}
