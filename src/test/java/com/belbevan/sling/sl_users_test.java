/*
 * Drives the users flow across activities. The game's request for sl_users_activity is taken from
 * its shadow, the list is built from that intent, and its result is handed back to the game by
 * back_to_game. The name dialog is built and answered the same way by ask_name. start runs before
 * each test, so device and global are always fresh; request links users_list to back_to_game, so
 * those two must be called in that order. write_save and the raw streams below build save files
 * field by field, to check what load_user reads and what update_save_file writes.
 */
package com.belbevan.sling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.sling.activities.ch_request_string_activity;
import com.belbevan.sling.activities.sl_users_activity;
import com.belbevan.sling.free.R;
import com.belbevan.stubs.stub_device;

/**
 * Users: the game opens the users list, which creates, deletes and returns users; the game loads
 * the one chosen and remembers it for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_users_test {
	/**
	 * The toast texts the users list must show for each kind of bad name.
	 */
	private static final String INVALID = "User name not valid - Only use characters a-z, A-Z, 0-9";
	private static final String USED = "User name already used";
	private static final String TOO_LONG = "The size of the user name must be 20 characters or less";
	
	private stub_device<sl_activity> device;
	private sl_global global;
	/**
	 * Set by users_list and read by back_to_game, so the result goes back under the same request.
	 */
	private ShadowActivity.IntentForResult request; //the game's request for the users list
	
	@Before public void start() {
		device = sl_start.start_game();
		global = (sl_global) device.activity.global;
	}
	
	//the users list the game asked for, shown over the paused game
	private sl_users_activity users_list() {
		request = shadowOf(device.activity).getNextStartedActivityForResult();
		assertEquals(sl_users_activity.class.getName(), request.intent.getComponent().getClassName());
		// The game is paused while the list is up, as when the list covers it on a device.
		device.controller.pause();
		return Robolectric.buildActivity(sl_users_activity.class, request.intent).setup().get();
	}
	//the list's result handed back to the game, which then resumes
	private void back_to_game(Activity users) {
		assertTrue(users.isFinishing());
		// The list's result code and intent go back to the game as the answer to its own request.
		shadowOf(device.activity).receiveResult(request.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
		// The game is resumed, then one frame lets it act on the result.
		device.controller.resume();
		device.frame();
	}
	private static List<String> rows(sl_users_activity users) {
		ListView list = users.getListView();
		List<String> texts = new ArrayList<String>();
		// The adapter builds each row's view afresh, and its third child holds the user name.
		for(int i=0;i<list.getAdapter().getCount();i++)
			texts.add(((TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(2)).getText().toString());
		return texts;
	}
	private static void tap_row(sl_users_activity users, int row) {
		ListView list = users.getListView();
		// Idling lets the list lay out its children, so that getChildAt finds the row.
		shadowOf(getMainLooper()).idle();
		list.performItemClick(list.getChildAt(row), row, row);
	}
	//long press on a row, then the context menu's item (0 View, 1 Delete)
	private static void context_item(sl_users_activity users, int row, int item) {
		shadowOf(getMainLooper()).idle();
		users.getListView().getChildAt(row).performLongClick();
		// The long press opens a dialog, whose item 0 is View and item 1 is Delete.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
	}
	//the name dialog the list opened: types the name, presses OK or Cancel, hands its result back
	private static ch_request_string_activity ask_name(sl_users_activity users, String name, boolean ok) {
		ShadowActivity.IntentForResult r = shadowOf(users).getNextStartedActivityForResult();
		ch_request_string_activity dialog = Robolectric.buildActivity(ch_request_string_activity.class, r.intent).setup().get();
		((EditText) dialog.findViewById(R.id.EditText01)).setText(name);
		// Button02 is OK and Button01 is Cancel.
		dialog.findViewById(ok ? R.id.Button02 : R.id.Button01).performClick();
		assertTrue(dialog.isFinishing());
		// The dialog's result goes back to the list under the request that opened it.
		shadowOf(users).receiveResult(r.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return dialog;
	}
	//a version 2 save: tutorial played, the counters, and level_id completed with no other star
	private static void write_save(Context c, String user, int deaths, int slings, String level_id) throws IOException {
		// The fields follow the order load_user reads them in; writeChars stores the level id as
		// two bytes per char, after its length.
		DataOutputStream ds = new DataOutputStream(c.openFileOutput(user + ".sav", Context.MODE_PRIVATE));
		// The leading 1 is also what update_save_file writes first, as
		// save_files_are_read_and_written_back checks.
		ds.writeInt(1);
		ds.writeBoolean(true);
		ds.writeBoolean(false);
		ds.writeInt(deaths);
		ds.writeInt(slings);
		ds.writeInt(1);
		ds.writeInt(level_id.length());
		ds.writeChars(level_id);
		ds.writeBoolean(true);
		ds.writeFloat(999f);
		ds.writeInt(-1);
		ds.writeInt(99);
		ds.close();
	}
	private boolean saved(String user) {
		return new File(device.activity.getFilesDir(), user + ".sav").exists();
	}
	
	//job 1
	@Test public void play_change_user_and_the_minigame_row_open_the_sorted_users_list() {
		// The names are in mixed case so that the order the list shows can be checked.
		for(String n : new String[] {"bob", "Ann", "carl", "Dan", "eve", "Fay"}) sl_save_manager.create_user_file(n, device.activity);
		device.tap(400, 415); //PLAY, no user loaded
		sl_users_activity users = users_list();
		// Uppercase names come before lowercase ones, as in String order, and New User is always
		// last.
		assertEquals(Arrays.asList("Ann", "Dan", "Fay", "bob", "carl", "eve", "New User"), rows(users));
		users.finish();
		back_to_game(users);
		device.tap(760, 410); //right arrow: the user panel
		device.frames(40);
		device.tap(400, 410); //Change User
		users = users_list();
		users.finish();
		back_to_game(users);
		device.tap(40, 410); //left arrow twice: the extras panel
		device.frames(40);
		device.tap(40, 410);
		device.frames(40);
		device.tap(400, 110); //Tap Attack!
		// With no user loaded, the minigame row also asks for the users list.
		users_list();
	}
	
	//job 2
	@Test public void new_user_row_and_menu_item_ask_for_a_name_and_create_the_user() {
		device.tap(400, 415);
		sl_users_activity users = users_list();
		// With no users saved, New User is the only row.
		tap_row(users, 0); //New User, the only row
		ch_request_string_activity dialog = ask_name(users, "Player 1", true);
		assertEquals("Create New User", dialog.getTitle().toString());
		assertEquals("name", ((EditText) dialog.findViewById(R.id.EditText01)).getHint().toString());
		// OK on a valid name creates its .sav file and adds a row above New User.
		assertTrue(saved("Player 1"));
		assertEquals(Arrays.asList("Player 1", "New User"), rows(users));
		assertTrue(shadowOf(users).clickMenuItem(0)); //the options menu's New User
		dialog = ask_name(users, "Zed", false);
		// Cancel returns RESULT_CANCELED, and nothing is created.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		assertFalse(saved("Zed"));
		assertEquals(Arrays.asList("Player 1", "New User"), rows(users));
	}
	
	//job 3
	@Test public void a_chosen_user_is_loaded_and_backing_out_keeps_it() throws IOException {
		// This file gives Ann 7 deaths, 12 slings and one completed level, worth one star.
		write_save(device.activity, "Ann", 7, 12, "ibs_058.lev");
		sl_save_manager.create_user_file("Bob", device.activity);
		device.tap(400, 415);
		sl_users_activity users = users_list();
		tap_row(users, 0); //Ann
		back_to_game(users);
		assertTrue(global.save_manager.user_loaded);
		assertEquals("Ann", global.save_manager.current_user);
		assertEquals(12, global.save_manager.nb_total_slings);
		assertEquals(7, global.save_manager.nb_total_deaths);
		assertEquals(1, global.level_manager.nb_total_stars);
		assertEquals(0, global.general_manager.mode);
		assertEquals(sl_menu_manager.MENU_MAIN, global.menu_manager.mode);
		device.tap(760, 410);
		device.frames(40);
		device.tap(400, 410); //Change User
		users = users_list();
		// View loads a user just as tapping the row does.
		context_item(users, 1, 0); //Bob, View
		back_to_game(users);
		assertEquals("Bob", global.save_manager.current_user);
		assertEquals(0, global.save_manager.nb_total_slings);
		device.tap(400, 410);
		users = users_list();
		// BACK finishes the list with no user chosen, and the game keeps Bob loaded.
		users.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		users.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		back_to_game(users);
		assertTrue(global.save_manager.user_loaded);
		assertEquals("Bob", global.save_manager.current_user);
		assertEquals(sl_menu_manager.MENU_MAIN, global.menu_manager.mode);
	}
	
	//job 4
	@Test public void delete_in_the_context_menu_removes_the_user() {
		sl_save_manager.create_user_file("Ann", device.activity);
		sl_save_manager.create_user_file("Bob", device.activity);
		device.tap(400, 415);
		sl_users_activity users = users_list();
		// Delete removes the file and the row but leaves the list open.
		context_item(users, 0, 1); //Ann, Delete
		assertFalse(saved("Ann"));
		assertTrue(saved("Bob"));
		assertEquals(Arrays.asList("Bob", "New User"), rows(users));
		assertFalse(users.isFinishing());
	}
	
	//job 5
	@Test public void the_last_user_chosen_is_loaded_at_the_next_start() {
		sl_save_manager.create_user_file("Ann", device.activity);
		sl_save_manager.create_user_file("Bob", device.activity);
		device.tap(400, 415);
		sl_users_activity users = users_list();
		tap_row(users, 1); //Bob
		back_to_game(users);
		// The old activity is destroyed, so the next start can only know Bob from what was saved.
		device.controller.pause().stop().destroy();
		sl_global next = (sl_global) sl_start.start_game().activity.global;
		assertTrue(next.save_manager.user_loaded);
		assertEquals("Bob", next.save_manager.current_user);
	}
	
	//the name checks: each bad name shows its message and creates nothing; case counts, 20 fits
	@Test public void bad_names_show_their_message_and_create_nothing() {
		sl_save_manager.create_user_file("Ann", device.activity);
		device.tap(400, 415);
		sl_users_activity users = users_list();
		// The empty name and Bob! are invalid, 21 letters are too long, and Ann is already used.
		String[][] bad = { {"", INVALID}, {"Bob!", INVALID}, {"abcdefghijklmnopqrstu", TOO_LONG}, {"Ann", USED} };
		for(String[] b : bad) {
			ShadowToast.reset();
			shadowOf(users).clickMenuItem(0);
			ask_name(users, b[0], true);
			assertEquals(b[0], 1, ShadowToast.shownToastCount());
			assertEquals(b[0], b[1], ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		shadowOf(users).clickMenuItem(0);
		// Both checks fail on this 21-character name, so it shows two toasts and still creates
		// nothing.
		ask_name(users, "abcdefghijklmnopqrst!", true); //too long and invalid: both messages
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("Ann", "New User"), rows(users));
		// ann differs from Ann only in case, and the second name is exactly 20 characters; both
		// are created.
		for(String good : new String[] {"ann", "abcdefghij 123456789"}) {
			shadowOf(users).clickMenuItem(0);
			ask_name(users, good, true);
			assertTrue(good, saved(good));
		}
	}
	
	//the save file: version 1 and 2 files read, changes written back in version 2, a failed load writes nothing
	@Test public void save_files_are_read_and_written_back() throws IOException {
		// A version 1 file starts with 0, then the tutorial flag, the deaths and the slings, and
		// ends with a 0.
		DataOutputStream ds = new DataOutputStream(device.activity.openFileOutput("Old.sav", Context.MODE_PRIVATE));
		ds.writeInt(0);
		ds.writeBoolean(true);
		ds.writeInt(4);
		ds.writeInt(5);
		ds.writeInt(0);
		ds.close();
		sl_save_manager save = global.save_manager;
		assertTrue(save.load_user("Old"));
		assertTrue(save.played_tutorial);
		assertFalse(save.played_tap_attack_tutorial);
		assertEquals(4, save.nb_total_deaths);
		assertEquals(5, save.nb_total_slings);
		save.nb_total_deaths = 6;
		save.played_tap_attack_tutorial = true;
		save.get_level_save("ibs_006.lev").completed = true;
		// Writing back turns the file into version 2, whose first int is 1.
		save.update_save_file();
		DataInputStream in = new DataInputStream(device.activity.openFileInput("Old.sav"));
		assertEquals(1, in.readInt());
		in.close();
		assertTrue(save.load_user("Old"));
		assertEquals(6, save.nb_total_deaths);
		assertTrue(save.played_tap_attack_tutorial);
		assertTrue(save.get_level_save("ibs_006.lev").completed);
		// The one completed level read back is worth one star.
		assertEquals(1, global.level_manager.nb_total_stars);
		// With no Nobody.sav, the load fails, and update_save_file then creates no file.
		assertFalse(save.load_user("Nobody"));
		assertFalse(save.user_loaded);
		save.update_save_file();
		assertFalse(saved("Nobody"));
	}
	
	//the remembered user: none with the option off, none when its file is gone, none from a blank file
	@Test public void the_remembered_user_needs_the_option_and_its_file() throws IOException {
		sl_save_manager.create_user_file("Ann", device.activity);
		assertTrue(global.save_manager.load_user("Ann"));
		// With the remember option off, the next start loads no user.
		PreferenceManager.getDefaultSharedPreferences(device.activity).edit().putBoolean("sl_pref_remember_user", false).commit();
		assertFalse(((sl_global) sl_start.start_game().activity.global).save_manager.user_loaded);
		// Clearing the preferences restores the default, and the next start loads Ann again.
		PreferenceManager.getDefaultSharedPreferences(device.activity).edit().clear().commit();
		assertEquals("Ann", ((sl_global) sl_start.start_game().activity.global).save_manager.current_user);
		// When the remembered user's file is gone, the start loads nobody.
		device.activity.deleteFile("Ann.sav");
		assertFalse(((sl_global) sl_start.start_game().activity.global).save_manager.user_loaded);
		// With last_user.dat gone, the start loads nobody and leaves a last_user.dat whose first
		// int is 0.
		device.activity.deleteFile("last_user.dat");
		assertFalse(((sl_global) sl_start.start_game().activity.global).save_manager.user_loaded);
		DataInputStream in = new DataInputStream(device.activity.openFileInput("last_user.dat"));
		assertEquals(0, in.readInt());
		in.close();
	}
}
