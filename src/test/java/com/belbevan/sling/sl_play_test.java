/*
 * Drives the game as a player would, through a stub_device. start and load_user bring the activity
 * to the main menu with a user loaded. Each test then taps, drags, presses MENU or BACK and runs
 * frames, checking screen() and the managers reached through g. The shot class draws one frame
 * through a proxy GL that records the font text and pictures landing on screen, so tests check
 * what is shown as well as the state. d and g are set by start and read by every helper, so start,
 * or user_past_tutorial which calls it, must come first in each test.
 */
package com.belbevan.sling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbevan.charcol.ch_texture;
import com.belbevan.sling.activities.sl_preferences_activity;
import com.belbevan.stubs.stub_device;

/**
 * Play as a player meets it: the main menu, the world and level choosers, a level (sling, camera,
 * tilt), pause, level complete, the tutorial and BACK, each driven through sl_activity on the
 * device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_play_test {
	/**
	 * Both stay null until start runs; every helper below reads them.
	 */
	stub_device<sl_activity> d;
	sl_global g;

	//a started game at its main menu, with no network (so level reports stay queued)
	void start() {
		d = sl_start.start_game();
		g = (sl_global) d.activity.global;
		shadowOf((ConnectivityManager) d.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	//PLAY with no user opens the users screen; it answers with a user made by the game's own code
	void load_user(String name) {
		// The file must exist before the reply arrives, since the game loads the named user from
		// it.
		sl_save_manager.create_user_file(name, d.activity);
		// (400,420) is PLAY on the main panel; with no user loaded it asks for the users screen
		// instead of opening a level.
		d.tap(400, 420);
		// The users activity is never built: its reply goes straight to the game, with the name
		// under user_name_key.
		ShadowActivity.IntentForResult r = shadowOf(d.activity).getNextStartedActivityForResult();
		shadowOf(d.activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("user_name_key", name));
		// Clearing the queue keeps this request from being picked up by a later
		// getNextStartedActivity check in a test.
		shadowOf(d.activity).clearNextStartedActivities();
		// One frame lets the game act on the result before the caller taps again.
		d.frame();
	}

	//a loaded user past the tutorial (first PLAY starts it, BACK leaves it), at the level chooser
	void user_past_tutorial() {
		start();
		load_user("ann");
		// The second PLAY, for a user who has not played the tutorial, starts it, and BACK leaves
		// it for the level chooser.
		d.tap(400, 420);
		d.back();
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
	}

	String screen() {
		return sl_start.screen(g);
	}

	void run(int max, BooleanSupplier until) {
		// until is checked before each frame, so a condition that already holds runs no frames;
		// max caps the wait when it never holds.
		for(int i=0;i<max&&!until.getAsBoolean();i++) d.frame();
	}

	//touches the ball where the screen shows it, pulls it back by (dx,dy) and lets go, then waits
	//until the ball rests or the level is left
	void sling(float dx, float dy) {
		// World to screen: subtract the camera centre, scale by zoom, then move to the screen's
		// middle. With the ball at x=200, the camera at x=200, zoom 1 and an 800-wide screen, x
		// comes out at 400.
		sl_camera_manager c = g.camera_manager;
		float x = (g.physics.ball.pos.x - c.pos.x) * c.zoom + d.width / 2;
		float y = (g.physics.ball.pos.y - c.pos.y) * c.zoom + d.height / 2;
		// The finger moves from the ball to (x-dx, y-dy), so a positive dx pulls left and the ball
		// flies toward +x, as the level test checks with vel.x > 0.
		d.drag(x, y, x - dx, y - dy, 3);
		// A ball that stops in a finished level keeps the wait going until general_manager.mode
		// returns to 0, the menus, so a completed level ends the wait only once it is left.
		run(600, () -> g.general_manager.mode == 0 || !g.physics.ball.moving && !g.game_manager.level_finished);
	}

	//one frame drawn through a GL that reads the screen: texts (decoded from the font plates'
	//glyph cells) and pictures, each kept only when it lands on the screen
	class shot {
		/**
		 * texts and images hold only what passed the on-screen checks during the one frame this
		 * shot draws.
		 */
		List<String> texts = new ArrayList<String>();
		List<float[]> images = new ArrayList<float[]>();
		/**
		 * The last texture bound, the last translation and the last texture-coordinate buffer
		 * seen; each draw call is judged by them.
		 */
		int bound;
		float tx, ty;
		FloatBuffer coords;

		shot() {
			// Text is read only from draws made while one of these two font plates is bound.
			final int font = g.texture_manager.im_font_plate.gl_id, small = g.texture_manager.im_font_plate_small.gl_id;
			// Every call made on the proxy is inspected first and then passed to the real d.gl
			// through invoke, so the frame still draws as normal.
			GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (p, m, a) -> {
				String n = m.getName();
				// glBindTexture(target, texture): a[1] is the texture id.
				if(n.equals("glBindTexture")) bound = (Integer) a[1];
				// Only x and y of the translation decide whether a text lands on screen.
				if(n.equals("glTranslatef")) { tx = (Float) a[0]; ty = (Float) a[1]; }
				// glTexCoordPointer(size, type, stride, pointer): a[3] is the buffer the next
				// glDrawArrays reads.
				if(n.equals("glTexCoordPointer")) coords = (FloatBuffer) a[3];
				// A text counts only when its translation lies inside the screen, so words on
				// panels slid off to the side are left out; this is how the tests tell which panel
				// is showing.
				if(n.equals("glDrawArrays") && (bound == font || bound == small) && tx >= 0 && tx < d.width && ty >= 0 && ty < d.height) {
					StringBuilder s = new StringBuilder();
					// a[2] counts vertices, six per glyph, at two floats each, which gives 12
					// floats per glyph; the first pair is read as u*16 for the column and v*8 for
					// the row. For u=0.0625 and v=0.125 this gives 32+1+16=49, which is '1'.
					for(int j=0;j<(Integer) a[2]/6;j++)
						s.append((char) (32 + Math.round(coords.get(j*12)*16) + 16*Math.round(coords.get(j*12+1)*8)));
					texts.add(s.toString());
				}
				// glDrawTexfOES(x, y, z, w, h): a picture is kept when x lies between -16 and the
				// screen width, as its texture id with x and y.
				if(n.equals("glDrawTexfOES") && (Float) a[0] > -16 && (Float) a[0] < d.width) images.add(new float[] { bound, (Float) a[0], (Float) a[1] });
				// Returning the real result means the renderer sees the same return values as
				// without the proxy.
				return invoke(m, a);
			});
			// One frame is drawn through the proxy, then the main looper is advanced by FRAME_MS
			// so work posted during the frame runs.
			d.activity.global.renderer.onDrawFrame(gl);
			shadowOf(getMainLooper()).idleFor(stub_device.FRAME_MS, TimeUnit.MILLISECONDS);
		}
		Object invoke(Method m, Object[] a) {
			// Reflection errors are rethrown unchecked, so a failing GL call fails the test.
			try { return m.invoke(d.gl, a); } catch(Exception e) { throw new RuntimeException(e); }
		}
		boolean shows(String text) {
			// A substring match, so shows("PLAY") also matches a longer text; tests that need the
			// exact text use texts.contains instead.
			for(String t : texts) if(t.contains(text)) return true;
			return false;
		}
		int count(ch_texture t) {
			int n = 0;
			// The texture id is stored as a float in i[0] and compared with the int gl_id.
			for(float[] i : images) if(i[0] == t.gl_id) n++;
			return n;
		}
	}

	/**
	 * 40 frames let each panel slide finish before the shot; shows sees only the panel that is on
	 * screen.
	 */
	@Test public void main_menu_arrows_move_between_options_main_and_user_panels() {
		start();
		load_user("ann");
		assertTrue(new shot().shows("PLAY"));
		d.tap(760, 410); //right arrow
		d.frames(40);
		shot user = new shot();
		assertTrue(user.shows("ann"));
		assertTrue(user.shows("Stars: 0/300"));
		assertTrue(user.shows("Slings: 0"));
		assertTrue(user.shows("Deaths: 0"));
		assertTrue(user.shows("Levels Completed: 0/75"));
		assertFalse(user.shows("PLAY"));
		d.tap(40, 410); //left arrow, back to the main panel
		d.frames(40);
		d.tap(40, 410); //left arrow again: options
		d.frames(40);
		shot options = new shot();
		assertTrue(options.shows("Options"));
		assertTrue(options.shows("Extras"));
		assertFalse(options.shows("ann"));
		// On the options panel, (80,410) opens the preferences activity for a result.
		d.tap(80, 410);
		assertEquals(sl_preferences_activity.class.getName(), shadowOf(d.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		d.tap(760, 410);
		d.frames(40);
		assertTrue(new shot().shows("PLAY"));
	}

	@Test public void world_chooser_opens_world_1_and_keeps_the_others_locked() {
		user_past_tutorial();
		d.back();
		assertEquals("menu MENU_WORLD_CHOOSER", screen());
		assertEquals(0, new shot().count(g.texture_manager.im_padlock)); //world 1 shows no padlock
		d.drag(700, 280, 150, 280, 3); //swipe to world 2
		d.frames(40);
		shot w2 = new shot();
		assertEquals(1, w2.count(g.texture_manager.im_padlock));
		assertTrue(w2.shows("to unlock"));
		d.tap(400, 280);
		assertEquals("menu MENU_WORLD_CHOOSER", screen());
		// Tapping a locked world starts no activity and leaves the chooser in place.
		assertNull(shadowOf(d.activity).getNextStartedActivity());
		//32 stars: enough for world 2, which this free version cannot open
		for(int i=0;i<8;i++) g.level_manager.update_save_data(0, i, 1, 1f, 0);
		d.back();
		d.tap(400, 420); //the world chooser comes back on world 2
		shot full = new shot();
		assertEquals(1, full.count(g.texture_manager.im_padlock));
		assertTrue(full.shows("Get full version"));
		d.tap(400, 280);
		assertEquals("menu MENU_WORLD_CHOOSER", screen());
		// The market scheme shows that the tap opened a store intent.
		assertEquals("market", shadowOf(d.activity).getNextStartedActivity().getData().getScheme());
		d.drag(150, 280, 700, 280, 3); //back to world 1
		d.frames(40);
		d.tap(400, 280);
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
		assertEquals(0, g.menu_manager.menu_current_world_number);
	}

	@Test public void level_chooser_header_shows_details_and_play_starts_the_level() {
		user_past_tutorial();
		d.frames(2);
		assertTrue(new shot().texts.contains("Play"));
		d.tap(400, 110); //level 1's header
		shot details = new shot();
		// A lone "-" text stands in for each detail with no record yet.
		assertTrue(details.texts.contains("-")); //no best time, slings or gates yet
		d.tap(400, 410); //level 1's Play row, now the sixth row
		// "game mode 0" is how screen names a level being played: general_manager.mode is non-zero
		// and game_manager.mode is 0.
		assertEquals("game mode 0", screen());
		assertSame(g.level_manager.level_definitions[0], g.level_manager.level_definition);
		assertEquals(0, g.game_manager.current_level_id);
	}

	@Test public void in_a_level_the_sling_centre_button_scroll_zoom_and_tilt_work() {
		user_past_tutorial();
		d.tap(400, 170); //level 1's Play row
		d.frames(40);
		sl_camera_manager c = g.camera_manager;
		// The camera starts centred on the ball, which is placed at x=200 (the Restart check below
		// confirms this position).
		assertEquals(200, c.pos.x, 1);
		d.drag(600, 100, 300, 100, 4); //scroll right
		// A 300-pixel drag to the left at zoom 1 moves the target 300 world units right:
		// 200+300=500.
		assertEquals(500, c.target_pos.x, 1);
		d.tap(32, 448); //centre button
		assertEquals(200, c.target_pos.x, 1);
		d.frames(40);
		d.drag(760, 330, 760, 200, 4); //zoom slider up: zoom in
		// Dragging the slider up raises the target zoom past 1.5, and dragging it down drops it
		// below 1.
		assertTrue(c.target_zoom > 1.5f);
		d.drag(760, 200, 760, 450, 4); //and down: zoom out
		assertTrue(c.target_zoom < 1);
		d.frames(40);
		sl_ball b = g.physics.ball;
		float x = (b.pos.x - c.pos.x) * c.zoom + 400, y = (b.pos.y - c.pos.y) * c.zoom + 240;
		d.drag(x, y, x - 50, y, 3);
		assertTrue(b.moving);
		assertTrue(b.vel.x > 0);
		// Only the release counts as a sling, so the three-step drag adds exactly one.
		assertEquals(1, g.game_manager.current_nb_slings);
		//tilting the device turns a tilt field
		sl_gravity_field f = g.physics.gravity_fields[0];
		// The first field is switched to mode 4 by hand, so its sideways movement follows the
		// tilt.
		f.direction_mode = 4;
		d.tilt(0, 0, 30);
		// A 30-degree tilt gives 30 times tilt_sensitivity, and -30 gives the same amount negated.
		assertEquals(30 * g.preferences_manager.tilt_sensitivity, f.get_sideways_movement(b.pos), 0.01f);
		d.tilt(0, 0, -30);
		assertEquals(-30 * g.preferences_manager.tilt_sensitivity, f.get_sideways_movement(b.pos), 0.01f);
	}

	@Test public void menu_pauses_and_the_pause_screen_continues_restarts_and_exits() {
		//MENU while the game is still loading does nothing
		stub_device<sl_activity> loading = new stub_device<sl_activity>(sl_activity.class).surface();
		loading.menu();
		loading.frames(2);
		assertEquals("menu MENU_MAIN", sl_start.screen((sl_global) loading.activity.global));
		user_past_tutorial();
		d.tap(400, 170);
		sling(50, 0);
		assertEquals(1, g.game_manager.current_nb_slings);
		d.menu();
		assertEquals("game mode 0 (paused)", screen());
		assertTrue(new shot().shows("-Paused-"));
		d.tap(75, 360); //Continue
		assertEquals("game mode 0", screen());
		d.menu();
		// Two presses pause and then unpause, which returns the level to its plain state.
		d.menu();
		assertEquals("game mode 0", screen());
		d.menu();
		d.tap(75, 440); //Restart
		assertEquals("game mode 0", screen());
		assertEquals(0, g.game_manager.current_nb_slings);
		// Restart puts the ball back at exactly x=200 and clears the sling count.
		assertEquals(200, g.physics.ball.pos.x, 0);
		d.menu();
		d.back(); //BACK unpauses
		assertEquals("game mode 0", screen());
		d.back(); //BACK leaves the level and saves
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
		// Zeroing the count first proves that the 1 seen after load_user came from the file.
		g.save_manager.nb_total_slings = 0;
		assertTrue(g.save_manager.load_user("ann"));
		assertEquals(1, g.save_manager.nb_total_slings);
		d.tap(400, 170);
		d.menu();
		d.tap(750, 440); //Exit
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
	}

	@Test public void the_finish_gate_completes_and_saves_and_level_complete_plays_again_next_and_selects() {
		user_past_tutorial();
		d.tap(400, 170);
		sling(250, 20);
		run(100, () -> g.menu_manager.mode == sl_menu_manager.MENU_LEVEL_COMPLETE);
		assertEquals("menu MENU_LEVEL_COMPLETE", screen());
		assertTrue(new shot().shows("Play Again"));
		// One sling through the finish gate earns level 1 four stars; 15 such levels make the 60
		// checked below.
		assertEquals(4, g.level_manager.level_definitions[0].get_nb_stars());
		assertEquals(4, g.level_manager.nb_total_stars);
		d.tap(400, 315); //Play Again
		assertEquals(0, g.game_manager.current_level_id);
		assertEquals(1, g.game_manager.record_nb_slings);
		//every world 1 level is completed with one sling, each opened by Play Next
		for(int level=0;level<15;level++) {
			assertEquals("game mode 0", screen());
			assertEquals(level, g.game_manager.current_level_id);
			sling(250, 20);
			run(100, () -> g.menu_manager.mode == sl_menu_manager.MENU_LEVEL_COMPLETE);
			assertEquals("level " + level, "menu MENU_LEVEL_COMPLETE", screen());
			// On the 15th level Play Next finds no following level and stays on the level complete
			// screen.
			d.tap(400, 375); //Play Next
		}
		assertEquals("menu MENU_LEVEL_COMPLETE", screen()); //there is no level after the 15th
		assertEquals(60, g.level_manager.nb_total_stars);
		d.tap(400, 435); //Select Level
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
		//the results are in ann.sav
		g.level_manager.level_definitions[14].save_data.best_nb_slings = 9;
		assertTrue(g.save_manager.load_user("ann"));
		assertEquals(1, g.level_manager.level_definitions[14].save_data.best_nb_slings);
		assertTrue(g.level_manager.level_definitions[14].save_data.completed);
		assertEquals(60, g.level_manager.nb_total_stars);
		assertEquals(15, g.level_manager.nb_levels_completed);
	}

	@Test public void the_tutorial_starts_on_first_play_and_from_the_options_menu_and_ends_at_the_level_chooser() {
		start();
		load_user("ann");
		d.tap(400, 420);
		assertSame(g.level_manager.tutorial, g.level_manager.level_definition);
		// played_tutorial is set as soon as the tutorial starts, not when it ends.
		assertTrue(g.save_manager.played_tutorial);
		d.frames(60);
		assertTrue(new shot().shows("platform"));
		sling(200, -150); //over the sections, onto the sticky platform
		// The x range checks that the first sling landed on the sticky platform section.
		assertTrue(g.physics.ball.pos.x > 6700 && g.physics.ball.pos.x < 7400);
		assertTrue(new shot().shows("sticky"));
		sling(200, -100); //through the gold gate
		run(100, () -> g.general_manager.mode == 0);
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
		//from the options menu of the world chooser
		d.back();
		d.menu();
		// Item 1 of the world chooser's options menu starts the tutorial.
		assertTrue(shadowOf(d.activity).clickMenuItem(1));
		assertSame(g.level_manager.tutorial, g.level_manager.level_definition);
		assertEquals("game mode 0", screen());
	}

	@Test public void back_steps_back_one_screen_and_closes_the_activity_on_the_main_menu() {
		user_past_tutorial();
		d.tap(400, 170);
		sling(250, 20);
		run(100, () -> g.menu_manager.mode == sl_menu_manager.MENU_LEVEL_COMPLETE);
		d.back();
		assertEquals("menu MENU_LEVEL_CHOOSER", screen());
		d.back();
		assertEquals("menu MENU_WORLD_CHOOSER", screen());
		d.back();
		assertEquals("menu MENU_MAIN", screen());
		// BACK on the main menu finishes the activity; on every other screen it only steps back.
		assertFalse(d.activity.isFinishing());
		d.back();
		assertTrue(d.activity.isFinishing());
	}
}
