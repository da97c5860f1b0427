/*
 * Plays Tap Attack and Sorter through the menus by tapping screen points and running frames, and
 * checks scores, lives, timers, pauses, the limit screens and the highscore files. With no
 * network, each game over passes through the analytics screen on its way to the finished screen
 * and leaves its report queued. Helpers control which balls appear by setting the ball servers'
 * chances, then tap the lowest ball on screen or the Sorter's arrow buttons. A user is created and
 * loaded before every test, so saved highscores carry the name "tester".
 */
package com.belbevan.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbevan.stubs.stub_device;
import com.belbevan.stubs.stub_gl;

/**
 * Tap Attack, Sorter, their highscores and the full-version screen, played from the main menu's
 * Extras table on the device stand-in (800x480). The device is offline, so the analytics screen
 * sends nothing and moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_minigames_test {
	private stub_device<sl_activity> device;
	private sl_global g;
	
	@Before public void start() {
		device = sl_start.start_game();
		g = (sl_global) device.activity.global;
		// Going offline in setup is what lets the analytics screen move on without sending
		// anything.
		shadowOf((ConnectivityManager) device.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		//a user, made and loaded as the users screen does
		sl_save_manager.create_user_file("tester", device.activity);
		// Delivers the users screen's result directly, which loads the user.
		g.on_activity_result(0, Activity.RESULT_OK, new Intent().putExtra("user_name_key", "tester"));
		assertTrue(g.save_manager.user_loaded);
	}
	
	//main menu: left arrow to the options panel, then a row of its Extras table (pos 255,20; rows 60 high)
	private void extras(int row) {
		device.tap(40, 410);
		// 40 frames let the options panel slide in before its rows can be tapped.
		device.frames(40);
		// Rows are counted from 0: row n's centre is 20 + 60·n + 30, so row 1 is tapped at y 110
		// and row 2 at y 170.
		device.tap(400, 50 + 60*row);
	}
	//a row of a menu table placed at y 20
	private void row(int row) {
		device.tap(400, 50 + 60*row);
	}
	//the Back / Ok button of sl_button_table, 80 above the bottom
	private void button() {
		device.tap(400, 430);
	}
	private void assert_menu(int mode) {
		assertEquals(0, g.general_manager.mode);
		assertEquals(mode, g.menu_manager.mode);
	}
	private void frames_until_menu(int mode, int max) {
		// Runs at most max frames; assert_menu then fails if the menu never came up.
		for(int i=0;i<max&&!(g.general_manager.mode==0&&g.menu_manager.mode==mode);i++) device.frame();
		assert_menu(mode);
	}
	
	//Tap Attack: sets which balls come next (chances of none, normal, multiplier, death, life)
	private void serve(float none, float normal, float multiplier, float death, float life) {
		sl_ta_ball_server s = g.tap_minigame_manager.ball_server;
		s.no_ball_chance = none;
		s.normal_ball_chance = normal;
		s.multiplier_ball_chance = multiplier;
		s.death_ball_chance = death;
		s.life_ball_chance = life;
	}
	//lets exactly one ball of the given type (1 normal, 3 multiplier, 4 death, 2 life) into the empty column
	private void one_ball(int type) {
		sl_ta_game ta = g.tap_minigame_manager;
		// Only the wanted type gets chance 1; for example, type 3 gives serve(0, 0, 1, 0, 0).
		serve(0, type==1 ? 1 : 0, type==3 ? 1 : 0, type==4 ? 1 : 0, type==2 ? 1 : 0);
		// Waits, for at most 100 frames, for a ball to enter the top slot, segment 0.
		for(int i=0;i<100&&ta.segment_types[0]==0;i++) device.frame();
		assertEquals(type, ta.segment_types[0]);
		// Afterwards only "no ball" can come, so the new ball stays alone.
		serve(1, 0, 0, 0, 0);
	}
	//waits for the lowest ball to be on screen and taps its centre
	private void tap_ball() {
		sl_ta_game ta = g.tap_minigame_manager;
		for(int f=0;f<200;f++) {
			for(int i=ta.max_nb_segments-1;i>=0;i--) {
				// Slot i's centre is 64·i plus the scroll offset, less half a slot.
				float y = i*64 + ta.position_offset - 32;
				// The scan runs from the bottom slot up and takes the first ball at least 32
				// pixels from either screen edge (480 high).
				if(ta.segment_types[i]!=0&&y>=32&&y<=448) {
					// Columns are 80 apart around the middle: at 800 wide, position 1 is tapped at
					// x 400 − 120 + 80 = 360.
					device.tap(g.view_width/2 - 120 + 80*ta.segment_positions[i], y);
					return;
				}
			}
			device.frame();
		}
		throw new AssertionError("no ball to tap");
	}
	
	//Sorter: sorts the bottom ball to its side (or the wrong side) with the arrow buttons
	private void sort(boolean right_side) {
		int b = g.sorter_minigame_manager.ball_types[0];
		// Types 1 and 3 belong to the left arrow and others to the right; inverting right_side
		// sends the ball to the wrong one.
		boolean left = (b==1||b==3)==right_side;
		// Each arrow is tapped 32 pixels in from its bottom corner.
		device.tap(left ? 32 : g.view_width - 32, g.view_height - 32);
	}
	//how many of the Sorter's lives, balls and time texts its submit_gl draws (draws with them shown less draws with them hidden)
	private int sorter_texts_drawn(sl_sorter_game so) {
		int[] draws = { 0 };
		stub_gl counting = new stub_gl() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				if(method.getName().startsWith("glDraw")) draws[0]++;
				return super.invoke(proxy, method, args);
			}
		};
		so.submit_gl(counting.create());
		int shown = draws[0];
		// Hiding the three texts and drawing again leaves the difference in draw calls as their
		// number; they are shown again afterwards.
		so.font_lives.visible = so.font_balls_remaining.visible = so.font_time_remaining.visible = false;
		draws[0] = 0;
		so.submit_gl(counting.create());
		so.font_lives.visible = so.font_balls_remaining.visible = so.font_time_remaining.visible = true;
		return shown - draws[0];
	}
	//the records kept in analytics.dat, types in order
	private String analytics_types() {
		String types = "";
		g.game_analytics.prepare_reading_analytics_from_file();
		// Each record's type is appended as a digit, so the string ends with the type of the
		// latest record.
		for(sl_analytic_data a = g.game_analytics.read_next_analytic_from_file(); a!=null; a = g.game_analytics.read_next_analytic_from_file()) types += a.type;
		g.game_analytics.finish_reading_analytics_from_file();
		return types;
	}
	
	@Test public void tap_attack_scores_lives_and_pause() {
		extras(1);
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
		// No balls yet, so one_ball below controls each arrival.
		serve(1, 0, 0, 0, 0);
		row(2); //Play
		sl_ta_game ta = g.tap_minigame_manager;
		assertEquals(1, g.general_manager.mode);
		assertEquals(sl_game_manager.GAME_TAP_MINIGAME, g.game_manager.mode);
		assertEquals(3, ta.lives);
		
		one_ball(1);
		tap_ball();
		assertEquals(1, ta.score);
		one_ball(3);
		tap_ball();
		assertEquals(2, ta.multiplier);
		// The multiplier ball raises the multiplier to 2 and scores 20 × 2, giving 1 + 40 = 41.
		assertEquals(1 + 20*2, ta.score);
		one_ball(2);
		tap_ball();
		assertEquals(4, ta.lives);
		// The life ball scores 50 × 2 = 100, giving 141, and adds a life.
		assertEquals(41 + 50*2, ta.score);
		assertEquals(3, ta.streak);
		one_ball(4);
		tap_ball();
		// The death ball takes the added life, resets the multiplier to 1 and adds no points.
		assertEquals(3, ta.lives);
		assertEquals(1, ta.multiplier);
		assertEquals(1, ta.streak); //the death ball's life resets it, its click counts
		assertEquals(141, ta.score);
		
		//a normal ball left to reach the bottom costs a life
		one_ball(1);
		// Waits for at most 600 frames for the missed ball to cost a life.
		for(int i=0;i<600&&ta.lives==3;i++) device.frame();
		assertEquals(2, ta.lives);
		assertEquals(141, ta.score);
		
		//MENU pauses: nothing falls; the pause table (centred, rows at 150, 210, 270) continues or quits
		device.menu();
		assertTrue(g.game_manager.paused);
		float offset = ta.position_offset;
		device.frames(10);
		// While paused, the scroll offset does not move at all.
		assertEquals(offset, ta.position_offset, 0);
		// The pause rows' centres are at 180, 240 and 300; 240 is Continue and 300 is Quit.
		device.tap(400, 240); //Continue
		assertFalse(g.game_manager.paused);
		device.frames(2);
		assertTrue(ta.position_offset!=offset);
		device.menu();
		device.tap(400, 300); //Quit
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
	}
	
	@Test public void tap_attack_game_over_highscores_and_guide() {
		extras(1);
		// Only life balls come first, so the first ball tapped is a life ball.
		serve(0, 0, 0, 0, 1);
		row(2);
		sl_ta_game ta = g.tap_minigame_manager;
		tap_ball(); //a life ball: 50 points and 4 lives, then five normal balls missed
		// Then only normal balls come, and none is tapped, so the game is lost from 4 lives.
		serve(0, 1, 0, 0, 0);
		frames_until_menu(sl_menu_manager.MENU_ANALYTICS_SUBMISSION, 2000);
		assertEquals(-1, ta.lives);
		frames_until_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_FINISHED, 5);
		// The tap attack report (type 3) is the last record queued.
		assertTrue(analytics_types().endsWith("3"));
		assertTrue(new File(device.activity.getFilesDir(), "tap_attack.sls").isFile());
		sl_minigame_highscore_manager saved = new sl_minigame_highscore_manager("tap_attack", g);
		assertEquals(50, saved.highscores[0].score);
		assertEquals("tester", saved.highscores[0].name);
		// -1 marks an empty slot; only the one game's score is saved.
		assertEquals(-1, saved.highscores[1].score);
		
		//finished screen: buttons at 280 (Play Again, Highscores, Back)
		device.tap(400, 370);
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_HIGHSCORES);
		device.back();
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
		row(4); //How To Play
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_GUIDE);
		sl_menu_mini_game_tap_attack_guide guide = g.menu_manager.menu_tap_attack_guide;
		assertEquals(20, guide.table.pos.y, 0);
		device.drag(400, 300, 400, 100, 4);
		device.frames(60);
		// Dragging up and letting the scroll settle moves the guide table well above its start at
		// 20.
		assertTrue(guide.table.pos.y < -100);
		button();
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
	}
	
	@Test public void tap_attack_cap_leads_to_the_limit_screen() {
		extras(1);
		// Only multiplier balls come, so the score rises fast until it reaches the cap.
		serve(0, 0, 1, 0, 0);
		row(2);
		sl_ta_game ta = g.tap_minigame_manager;
		for(int i=0;i<100&&!ta.game_lost;i++) tap_ball();
		assertTrue(ta.game_lost);
		// The cap ends the round at exactly 20000.
		assertEquals(20000, ta.score);
		frames_until_menu(sl_menu_manager.MENU_ANALYTICS_SUBMISSION, 500);
		// Passing through the analytics screen does not change the capped score.
		assertEquals(20000, ta.score);
		frames_until_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_LIMIT, 5);
		row(2); //"Get the full version..."
		assert_menu(sl_menu_manager.MENU_FULL_FEATURES);
		device.back();
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_LIMIT);
		button(); //Ok
		assert_menu(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_FINISHED);
		// The capped score is what gets saved.
		assertEquals(20000, new sl_minigame_highscore_manager("tap_attack", g).highscores[0].score);
	}
	
	@Test public void sorter_sorts_levels_and_pauses() {
		extras(2);
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME);
		sl_sorter_game so = g.sorter_minigame_manager;
		// Only normal balls are served, so each correct sort goes to the same side pair of rules.
		so.ball_server.normal_ball_chance = 1;
		row(2); //Play
		assertEquals(sl_game_manager.GAME_SORTER_MINIGAME, g.game_manager.mode);
		assertEquals(1, so.level);
		assertEquals(3, so.lives);
		// Level 1 starts with 26 seconds on the clock.
		assertEquals(26, so.time_remaining, 0.1f);
		float time = so.time_remaining;
		for(int i=0;i<19;i++) sort(true);
		assertEquals(1, so.balls_remaining);
		assertTrue(so.time_remaining < time);
		time = so.time_remaining;
		sort(true);
		assertEquals(2, so.level);
		assertEquals(20, so.balls_remaining);
		assertEquals(3, so.lives);
		// Finishing a level adds 5 + 2^0.6 ≈ 6.52 seconds, checked to 0.1.
		assertEquals(time + 5 + Math.pow(2, 0.6f), so.time_remaining, 0.1f);
		sort(false);
		assertEquals(2, so.lives);
		// A wrong sort still uses up a ball while costing a life.
		assertEquals(19, so.balls_remaining);
		
		device.menu();
		assertTrue(g.game_manager.paused);
		time = so.time_remaining;
		device.frames(10);
		// While paused, the clock does not run.
		assertEquals(time, so.time_remaining, 0);
		device.tap(400, 240); //Continue
		assertFalse(g.game_manager.paused);
		device.menu();
		device.tap(400, 300); //Quit
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME);
	}
	
	@Test public void sorter_game_over_highscores_and_guide() {
		extras(2);
		row(2);
		sl_sorter_game so = g.sorter_minigame_manager;
		// All three texts are drawn once during play.
		assertEquals(3, sorter_texts_drawn(so)); //each once while playing
		// Four wrong sorts from 3 lives lose the round.
		for(int i=0;i<4;i++) sort(false);
		assertTrue(so.game_lost);
		assertEquals(0, sorter_texts_drawn(so)); //and gone once the round is lost
		frames_until_menu(sl_menu_manager.MENU_ANALYTICS_SUBMISSION, 200);
		frames_until_menu(sl_menu_manager.MENU_SORTER_MINIGAME_FINISHED, 5);
		assertTrue(analytics_types().endsWith("5"));
		sl_minigame_highscore_manager saved = new sl_minigame_highscore_manager("sorter", g);
		// The saved score is 1 after losing on the first level.
		assertEquals(1, saved.highscores[0].score);
		assertEquals("tester", saved.highscores[0].name);
		
		device.tap(400, 370); //Highscores
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME_HIGHSCORES);
		button();
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME);
		row(4); //How To Play
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME_GUIDE);
		sl_menu_mini_game_sorter_guide guide = g.menu_manager.menu_sorter_guide;
		assertEquals(20, guide.table.pos.y, 0);
		device.drag(400, 300, 400, 100, 4);
		device.frames(60);
		// The Sorter guide scrolls the same way as the Tap Attack guide.
		assertTrue(guide.table.pos.y < -100);
		device.back();
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME);
	}
	
	@Test public void sorter_level_cap_leads_to_the_limit_screen() {
		extras(2);
		sl_sorter_game so = g.sorter_minigame_manager;
		so.ball_server.normal_ball_chance = 1;
		row(2);
		// Correct sorts only, for at most 500 taps, until the cap ends the game.
		for(int i=0;i<500&&!so.game_lost;i++) sort(true);
		// The cap ends the game at level 20 with no life lost.
		assertEquals(20, so.level);
		assertEquals(3, so.lives);
		frames_until_menu(sl_menu_manager.MENU_ANALYTICS_SUBMISSION, 200);
		frames_until_menu(sl_menu_manager.MENU_SORTER_MINIGAME_LIMIT, 5);
		row(2);
		assert_menu(sl_menu_manager.MENU_FULL_FEATURES);
		button(); //Back
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME_LIMIT);
		button(); //Ok
		assert_menu(sl_menu_manager.MENU_SORTER_MINIGAME_FINISHED);
		// The saved score is 20, the level the cap stopped at.
		assertEquals(20, new sl_minigame_highscore_manager("sorter", g).highscores[0].score);
	}
	
	@Test public void get_full_version_refers_to_the_store() {
		extras(3);
		assert_menu(sl_menu_manager.MENU_FULL_FEATURES);
		String before = analytics_types();
		row(4); //"Get Full Version..."
		// Tapping the store row queues a referral record (type 4).
		assertEquals(before + "4", analytics_types());
		Intent store = shadowOf(device.activity).getNextStartedActivity();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		// Only the free version shows this screen and refers to the store.
		assertEquals(sl_global.VERSION_FREE, sl_global.VERSION);
		button(); //Back
		assert_menu(sl_menu_manager.MENU_MAIN);
	}
	
	//rules: five slots, highest first, a tie goes below, the lowest drops out, kept in NAME.sls
	@Test public void highscores_keep_five_in_order() {
		sl_minigame_highscore_manager h = new sl_minigame_highscore_manager("tap_attack", g);
		int[] scores = { 50, 90, 70, 70, 10, 30, 5 };
		int[] places = { 0, 0, 1, 2, 4, 4, -1 };
		for(int i=0;i<scores.length;i++) {
			sl_minigame_highscore s = new sl_minigame_highscore();
			s.score = scores[i];
			s.name = "p" + i;
			// Tracing 50, 90, 70, 70, 10, 30, 5: 90 goes above 50, the second 70 lands below the
			// first, 30 pushes 10 out of slot 4, and 5 finds the five slots full of higher scores,
			// so it gets -1.
			assertEquals(places[i], h.try_add_new_score(s));
		}
		// A fresh manager reads NAME.sls back, proving the list was saved.
		sl_minigame_highscore_manager saved = new sl_minigame_highscore_manager("tap_attack", g);
		String list = "";
		for(sl_minigame_highscore s : saved.highscores) list += s.name + "=" + s.score + " ";
		assertEquals("p1=90 p2=70 p3=70 p0=50 p5=30 ", list);
	}
	
	//rules: a red ball that reaches the bottom scores 5 x mult; the multiplier counts until a life is lost
	@Test public void tap_attack_scoring_rules() {
		extras(1);
		serve(1, 0, 0, 0, 0);
		row(2);
		sl_ta_game ta = g.tap_minigame_manager;
		one_ball(3);
		tap_ball();
		// Tapping the multiplier ball raises the multiplier to 2 and scores 20 × 2 = 40.
		assertEquals(40, ta.score);
		one_ball(4);
		// Waits for the death ball to reach the bottom slot, then for the score to change.
		for(int i=0;i<600&&ta.segment_types[ta.max_nb_segments-1]!=4;i++) device.frame();
		for(int i=0;i<100&&ta.score==40;i++) device.frame();
		assertEquals(40 + 5*2, ta.score);
		assertEquals(3, ta.lives);
		one_ball(1);
		tap_ball();
		// A normal ball is worth 1 × the multiplier of 2.
		assertEquals(50 + 2, ta.score);
		one_ball(1);
		for(int i=0;i<600&&ta.lives==3;i++) device.frame();
		// Losing a life to the missed ball puts the multiplier back to 1.
		assertEquals(1, ta.multiplier);
		one_ball(1);
		tap_ball();
		assertEquals(52 + 1, ta.score);
		//a tap a little below a ball's centre takes that ball, not the death ball right under it
		int lives = ta.lives;
		// The column is cleared, then slots 3 and 4 are set by hand: a normal ball directly above
		// a death ball in column 1.
		for(int i=0;i<ta.max_nb_segments;i++) ta.segment_types[i] = 0;
		ta.segment_types[3] = 1;
		ta.segment_types[4] = 4;
		ta.segment_positions[3] = ta.segment_positions[4] = 1;
		// The tap is 16 pixels below slot 3's centre, still inside the 64-pixel slot.
		device.tap(g.view_width/2 - 120 + 80, 3*64 + ta.position_offset - 32 + 16);
		assertEquals(lives, ta.lives);
		assertEquals(53 + 1, ta.score);
	}
	
	//rules: a life ball sorted to its side gives a life, to the other side costs one; the timer running out ends the game
	@Test public void sorter_life_balls_and_timer() {
		extras(2);
		sl_sorter_game so = g.sorter_minigame_manager;
		// With no chance of normal balls, only life balls come.
		so.ball_server.normal_ball_chance = 0;
		row(2);
		sort(true);
		assertEquals(4, so.lives);
		sort(false);
		assertEquals(3, so.lives);
		assertFalse(so.game_lost);
		// 3000 frames is well past the 26-second clock at 60 frames per second (1560 frames).
		for(int i=0;i<3000&&!so.game_lost;i++) device.frame();
		assertTrue(so.game_lost);
		assertEquals(0, so.time_remaining, 0.1f);
		assertEquals(3, so.lives);
		frames_until_menu(sl_menu_manager.MENU_SORTER_MINIGAME_FINISHED, 200);
		// The saved score is 1, since the round ended on the first level.
		assertEquals(1, new sl_minigame_highscore_manager("sorter", g).highscores[0].score);
	}
}
