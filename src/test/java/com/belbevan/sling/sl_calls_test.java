/*
 * Calls public game entry points that no menu leads to, each on a freshly started game, and checks
 * what they write or open. Helpers build paths under external storage and write a small custom
 * level file in little-endian form. Storage state is switched with ShadowEnvironment before each
 * call that depends on it, because without a mounted state capture and level loading do nothing.
 * The last test relies on storage starting out not mounted.
 */
package com.belbevan.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.belbevan.charcol.ch_screen_capture;
import com.belbevan.stubs.stub_device;

/**
 * The public calls no menu reaches, each made on a started game: the feedback page, the screen
 * capture, the custom level files and saving the menu to a bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_calls_test {
	/**
	 * A fresh device and global come from start() before every test.
	 */
	private stub_device<sl_activity> device;
	private sl_global global;
	
	@Before public void start() {
		device = sl_start.start_game();
		global = (sl_global) device.activity.global;
	}
	
	private static File custom_levels() {
		return new File(Environment.getExternalStorageDirectory(), "Sling/Custom levels");
	}
	private static File captures() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.belbevan.sling/captures");
	}
	//NOTES 5's smallest level: 1000x600, ball at 200,300, 10 s, 3 slings, one finish gate at 500,300
	private static void write_level(String name) throws IOException {
		// The fields fill exactly 64 bytes (28 + 12 + 20 + 4), so the whole array is the level
		// with no trailing padding.
		ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1000).putInt(600).putInt(200).putInt(300).putInt(0).putFloat(10f).putInt(3);
		b.putInt(0).putInt(0).putInt(1);
		// The gate's third float, 600, is read back as the gate's length.
		b.putInt(0).putFloat(500f).putFloat(300f).putFloat(600f).putFloat(90f);
		b.putInt(0);
		custom_levels().mkdirs();
		FileOutputStream out = new FileOutputStream(new File(custom_levels(), name + ".lev"));
		out.write(b.array());
		out.close();
	}
	
	//job 1
	@Test public void give_feedback_opens_the_contact_page() {
		global.give_feedback();
		// The page is opened as an ACTION_VIEW intent that the shadow records instead of starting.
		Intent in = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("http://studio.example/contact.html", in.getDataString());
	}
	
	//job 2: GL's bottom-left pixel, red in GL's byte order, lands bottom-left in the png as red
	@Test public void capture_screen_writes_numbered_pngs() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the pixel buffer's first int is set, so every other pixel stays 0.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if(m.getName().equals("glReadPixels")) ((IntBuffer) a[6]).put(0, 0xff0000ff);
			return null;
		});
		ch_screen_capture sc = new ch_screen_capture(global);
		// The set name prefixes each file, followed by a counter starting at 0.
		sc.set_caputure_set("AF");
		sc.capture_screen_to_file(gl);
		// The second capture gets the next number, giving AF0 then AF1.
		sc.capture_screen_to_file(gl);
		assertTrue(new File(captures(), "AF0.png").exists());
		Bitmap png = BitmapFactory.decodeFile(new File(captures(), "AF1.png").getPath());
		// The PNG has the device's 800×480 size.
		assertEquals(800, png.getWidth());
		assertEquals(480, png.getHeight());
		// Pixel 0 is the bottom row in GL, which is row 479 of the PNG, so rows are flipped on the
		// way out.
		assertEquals(0xffff0000, png.getPixel(0, 479));
		// The top-left corner came from an untouched 0 in the buffer.
		assertEquals(0, png.getPixel(0, 0));
	}
	
	//job 3
	@Test public void custom_levels_are_loaded_renamed_and_deleted() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		write_level("mine");
		// Loading reuses the first built-in definition slot and overwrites its values.
		sl_level_definition level = global.level_manager.level_definitions[0];
		level.load_from_sd("mine");
		assertEquals(1000f, level.level_setup.level_dim.x, 0);
		assertEquals(300f, level.level_setup.ball_start_pos.y, 0);
		assertEquals(10f, level.level_setup.time_star, 0);
		assertEquals(3, level.level_setup.slings_star);
		assertEquals(0, level.nb_platforms);
		assertEquals(1, level.nb_gates);
		assertEquals(600f, level.gate_definitions[0].length, 0);
		// Rename and delete are static and work on file names alone.
		sl_level_definition.rename_level("mine", "yours");
		assertFalse(new File(custom_levels(), "mine.lev").exists());
		assertTrue(new File(custom_levels(), "yours.lev").exists());
		sl_level_definition.delete_level_file("yours");
		assertFalse(new File(custom_levels(), "yours.lev").exists());
	}
	
	//job 4
	@Test public void the_game_and_menu_modes_go_to_a_bundle_and_back() {
		sl_save_manager.create_user_file("Ann", device.activity);
		global.save_manager.load_user("Ann");
		// The frames let the panel finish sliding in before its row is tapped.
		device.tap(40, 410); //left arrow: the extras panel
		device.frames(40);
		device.tap(400, 110); //Tap Attack!
		assertEquals(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME, global.menu_manager.mode);
		Bundle menu = new Bundle();
		// Saved while the menu shows Tap Attack.
		global.on_activity_save_to_bundle(menu);
		device.back();
		device.tap(760, 410); //right arrow, then PLAY: the tutorial starts
		device.frames(40);
		device.tap(400, 415);
		// Mode 1 is the game; mode 0 is the menu.
		assertEquals(1, global.general_manager.mode);
		Bundle game = new Bundle();
		global.on_activity_save_to_bundle(game);
		// A bundle saved during play holds no menu mode.
		assertFalse(game.containsKey("SLING_MENU_MODE"));
		// Restoring the menu bundle in the middle of play goes back to the menu at the saved
		// screen.
		global.on_activity_restore_from_bundle(menu);
		assertEquals(0, global.general_manager.mode);
		assertEquals(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME, global.menu_manager.mode);
		// The frames check that the restored state runs without failing.
		device.frames(2);
		global.on_activity_restore_from_bundle(game);
		assertEquals(1, global.general_manager.mode);
		device.frames(2);
	}
	
	//no external storage: no capture and the count stays; a missing level file or no storage leaves the level as it was
	@Test public void without_storage_or_file_nothing_is_written_or_loaded() throws IOException {
		ch_screen_capture sc = new ch_screen_capture(global);
		sc.set_caputure_set("AF");
		// Storage is not mounted yet, so nothing is written and the counter must not advance.
		sc.capture_screen_to_file(device.gl);
		assertFalse(new File(captures(), "AF0.png").exists());
		sl_level_definition level = global.level_manager.level_definitions[0];
		float width = level.level_setup.level_dim.x;
		int gates = level.nb_gates;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		write_level("mine");
		// The file exists, but with storage removed loading must leave the level as it was.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		level.load_from_sd("mine");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage back, a name that has no file also leaves the level alone.
		level.load_from_sd("none");
		assertEquals(width, level.level_setup.level_dim.x, 0);
		assertEquals(gates, level.nb_gates);
		// The level keeps its built-in id after both failed loads.
		assertEquals("ibs_058.lev", level.level_id);
		sc.capture_screen_to_file(device.gl);
		// The first capture once storage is mounted is still numbered 0.
		assertTrue(new File(captures(), "AF0.png").exists());
	}
}
