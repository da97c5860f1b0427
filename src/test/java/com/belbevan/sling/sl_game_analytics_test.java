/*
 * Plays a new user through real menus and gameplay and checks the analytics records queued in
 * analytics.dat and the requests a local server gets through the JVM's http proxy properties.
 * Helpers create the user through the users screen's activity result, win the first level with one
 * sling, run frames until a given menu shows, and read the queued records back. Each test sets its
 * own server, proxy or preference; stop_server clears the proxy properties so they do not leak
 * into later tests. Dates are checked against today, which may be either the day the test began or
 * the current day.
 */
package com.belbevan.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.belbevan.stubs.stub_device;
import com.belbevan.stubs.stub_server;

/**
 * Analytics: records written to analytics.dat, then submitted by the analytics screen to the
 * stand-in server (reached through the JVM's http proxy setting).
 */
@RunWith(RobolectricTestRunner.class)
public class sl_game_analytics_test {
	private stub_server server;
	/**
	 * Taken when the test object is built, so a run that crosses midnight still accepts the date
	 * it started with.
	 */
	private final String day_at_start = new SimpleDateFormat("yyyyMMdd").format(new Date());
	
	@After public void stop_server() {
		if(server!=null) server.stop();
		// Cleared even when no server was started, because the unreachable-server test sets these
		// properties by hand.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
	
	private static sl_global global(stub_device<sl_activity> d) {
		return (sl_global) d.activity.global;
	}
	
	//a started game with the new user "Red Fox", handed back by the users screen that PLAY opens
	private static stub_device<sl_activity> new_user() {
		stub_device<sl_activity> d = sl_start.start_game();
		// PLAY opens the users screen for a result; the test answers it in place of the screen.
		d.tap(400, 415);
		ShadowActivity a = shadowOf(d.activity);
		sl_save_manager.create_user_file("Red Fox", d.activity);
		// The result carries the name under "user_name_key", the same key the minigame tests use.
		a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("user_name_key", "Red Fox"));
		// One frame lets the game act on the result.
		d.frame();
		return d;
	}
	
	//runs frames until the menu shows the given screen (or a bound is reached)
	private static void frames_until_menu(stub_device<sl_activity> d, int menu) {
		sl_global g = global(d);
		// Stops once the menu (mode 0) shows the given screen; the 20000-frame bound keeps a stuck
		// game from hanging the test.
		for(int i=0;i<20000&&(g.general_manager.mode!=0||g.menu_manager.mode!=menu);i++) d.frame();
	}
	
	//PLAY (the first one opens the tutorial, left with BACK for the level chooser), the first
	//level's Play row, then one sling from the ball away from its finish gate
	private static void complete_first_level(stub_device<sl_activity> d) {
		sl_global g = global(d);
		d.tap(400, 415);
		d.back();
		d.tap(400, 170);
		d.frames(60);
		sl_gate_definition gate = null;
		sl_level_definition level = g.level_manager.level_definition;
		// If there are several finish gates, the last one in the list is used.
		for(int i=0;i<level.nb_gates;i++) if(level.gate_definitions[i].gate_type==sl_gate_definition.GATE_FINISH) gate = level.gate_definitions[i];
		// Screen positions are only meaningful once the foreground camera is set up.
		g.camera_manager.forground_camera_setup();
		float bx = g.camera.get_screen_x(g.physics.ball.pos.x), by = g.camera.get_screen_y(g.physics.ball.pos.y);
		float dx = g.camera.get_screen_x(gate.pos.x) - bx, dy = g.camera.get_screen_y(gate.pos.y) - by;
		float length = (float) Math.hypot(dx, dy);
		// The drag goes 300 pixels from the ball directly away from the gate over 5 steps, so
		// letting go flings the ball toward it. For example, with the gate straight to the right,
		// the drag ends 300 pixels to the left of the ball.
		d.drag(bx, by, bx - dx/length*300, by - dy/length*300, 5);
		frames_until_menu(d, sl_menu_manager.MENU_LEVEL_COMPLETE);
	}
	
	//the records queued in analytics.dat
	private static List<sl_analytic_data> records(sl_global g) throws IOException {
		List<sl_analytic_data> list = new ArrayList<sl_analytic_data>();
		DataInputStream in = new DataInputStream(g.activity.openFileInput("analytics.dat"));
		// The file begins with its version int.
		assertEquals(sl_game_analytics.FILE_VERSION_1, in.readInt());
		// A fresh record is read each time until read_from_stream reports there are no more.
		for(sl_analytic_data r = new sl_analytic_data(g); r.read_from_stream(in, 1); r = new sl_analytic_data(g)) list.add(r);
		in.close();
		return list;
	}
	
	//a date sent or stored names this day as yyyyMMdd (month 01 to 12), then hhmmss
	private void assert_today(String date) {
		String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Six digits after the day form hhmmss, so any time of either day is accepted.
		assertTrue(date, date.matches("(" + day_at_start + "|" + now + ")\\d{6}"));
	}
	
	//the url without its date, which must be today's
	private String undated(String url) {
		// The date is the last parameter, so everything after "&date=" is the date.
		assert_today(url.substring(url.indexOf("&date=") + 6));
		return url.substring(0, url.indexOf("&date="));
	}
	
	private static int[] types(List<sl_analytic_data> records) {
		int[] t = new int[records.size()];
		for(int i=0;i<t.length;i++) t[i] = records.get(i).type;
		return t;
	}
	
	@Test public void a_new_user_completing_a_level_sends_create_update_and_level_report() throws IOException {
		// The server is set as the proxy, so every request reaches it whatever host the URL names.
		server = new stub_server(new File("target")).use_as_proxy();
		stub_device<sl_activity> d = new_user();
		sl_global g = global(d);
		complete_first_level(d);
		
		assertEquals("menu MENU_LEVEL_COMPLETE", sl_start.screen(g));
		List<String> r = server.requests;
		// Exactly three calls: create, update, then the level report, in the order the records
		// were queued.
		assertEquals(3, r.size());
		assertEquals("http://analytics.example/CREATE_USER.php?user_name=Red_Fox", undated(r.get(0)));
		assertEquals("http://analytics.example/UPDATE_USER.php?user_id=1&version=4&sounds_installed=f&nb_slings=1&nb_deaths=0&nb_stars="
				+ g.level_manager.nb_total_stars, undated(r.get(1)));
		// The level time is sent in seconds: current_time in milliseconds divided by 1000 as a
		// float.
		assertEquals("http://analytics.example/LEVEL_REPORT.php?user_id=1&level_id=58&time=" + (float) g.game_manager.current_time / 1000
				+ "&nb_slings=1&nb_gates=" + g.game_manager.current_nb_silver_gates + "&nb_deaths=0", undated(r.get(2)));
		// Every record that was sent is gone from the queue.
		assertEquals(0, records(g).size());
		sl_user_id_manager saved = new sl_user_id_manager(g);
		// A fresh manager reads the stored mapping, proving the id 1 from the server was saved.
		saved.load_id_data();
		assertEquals(1, saved.get_user_analytics_id(g.save_manager.current_user_id));
	}
	
	@Test public void with_the_server_unreachable_the_records_stay_and_the_game_moves_on() throws IOException {
		// Binding to port 0 gets a free loopback port; closing it at once leaves nothing listening
		// there, so connections are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		stub_device<sl_activity> d = new_user();
		sl_global g = global(d);
		complete_first_level(d);
		
		assertEquals("menu MENU_LEVEL_COMPLETE", sl_start.screen(g));
		List<sl_analytic_data> kept = records(g);
		// Create, update and level report all stay queued in order.
		assertEquals("[0, 1, 2]", Arrays.toString(types(kept)));
		assertEquals("Red Fox", kept.get(0).user_name);
		assertEquals(58, kept.get(2).level_id);
		// -1 means no analytics id was ever received for the user.
		assertEquals(-1, g.save_manager.id_manager.get_user_analytics_id(g.save_manager.current_user_id));
	}
	
	@Test public void with_submit_reports_off_the_records_stay_and_nothing_is_sent() throws IOException {
		server = new stub_server(new File("target")).use_as_proxy();
		// Written before the game starts, so the game sees the preference turned off from the
		// first frame.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sl_pref_submit_reports", false).commit();
		stub_device<sl_activity> d = new_user();
		sl_global g = global(d);
		complete_first_level(d);
		
		assertEquals("menu MENU_LEVEL_COMPLETE", sl_start.screen(g));
		// With reports turned off, not even the create call is made.
		assertEquals(0, server.requests.size());
		// The records are still queued, so they can be sent later.
		assertEquals("[0, 1, 2]", Arrays.toString(types(records(g))));
	}
	
	@Test public void tap_attack_game_over_sends_its_report() throws IOException {
		server = new stub_server(new File("target")).use_as_proxy();
		stub_device<sl_activity> d = new_user();
		sl_global g = global(d);
		d.tap(40, 410);			//left arrow: the options panel with the Extras table
		d.frames(60);
		d.tap(400, 110);		//Extras row 1: Tap Attack
		// Not tapping any ball lets the lives run out, which ends the round.
		d.tap(400, 170);		//its row 2: Play; then no ball is tapped until the lives run out
		frames_until_menu(d, sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_FINISHED);
		
		assertEquals("menu MENU_TAP_ATTACK_MINIGAME_FINISHED", sl_start.screen(g));
		List<String> sent = server.requests_to("TAP_ATTACK_REPORT.php");
		assertEquals(1, sent.size());
		//the time is taken before the game over frame adds its own 1/60 s
		Matcher m = Pattern.compile("TAP_ATTACK_REPORT.php\\?user_id=1&score=(\\d+)&streak=0&time=([0-9.]+)").matcher(undated(sent.get(0)));
		assertTrue(sent.get(0), m.find());
		// The sent score must be the game's final score.
		assertEquals(g.tap_minigame_manager.score, Integer.parseInt(m.group(1)));
		assertEquals(g.tap_minigame_manager.time, Float.parseFloat(m.group(2)), 0.05f);
		// A report that was sent leaves no record behind.
		assertEquals(0, records(g).size());
	}
	
	@Test public void each_record_type_is_stored_and_read_back_with_its_values() throws IOException {
		sl_global g = global(sl_start.start_game());
		// Asking for a name that has no internal id yet makes one and queues a create record (type
		// 0) first.
		int id = g.save_manager.id_manager.get_user_internal_id("Ann Lee");	//a new name queues its create record
		// Arguments after the id are version, sounds installed, stars, slings and deaths, as the
		// assertion below reads them back.
		g.game_analytics.add_update_user(id, 4, 1, 10, 20, 3);
		// After the id and level 58: time 12.5, slings 2, gates 1, deaths 4.
		g.game_analytics.add_level_report(id, 58, 12.5f, 2, 1, 4);
		g.game_analytics.add_tap_attack_report(id, 900, 7, 33.25f);
		g.game_analytics.add_full_referal_report(id);
		g.game_analytics.add_sorter_report(id, 12, 2);
		
		List<sl_analytic_data> r = records(g);
		// Types follow the order of the calls; the referral record is type 4 between tap attack
		// (3) and sorter (5).
		assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(types(r)));
		for(sl_analytic_data a : r) {
			assertEquals(id, a.user_internal_id);
			// Every record is stamped with the day it was queued.
			assert_today(a.event_date.get_mysql_formatted_date());
		}
		assertEquals("Ann Lee", r.get(0).user_name);
		sl_analytic_data u = r.get(1);
		assertEquals("4 1 10 20 3", u.version + " " + u.sounds_installed + " " + u.nb_stars + " " + u.nb_slings + " " + u.nb_deaths);
		sl_analytic_data l = r.get(2);
		assertEquals("58 12.5 2 1 4", l.level_id + " " + l.time_taken + " " + l.nb_slings + " " + l.nb_gates + " " + l.nb_deaths);
		sl_analytic_data t = r.get(3);
		assertEquals("900 7 33.25", t.score + " " + t.streak + " " + t.time_taken);
		sl_analytic_data s = r.get(5);
		assertEquals("12 2", s.score + " " + s.death_cause);
	}
	
	@Test public void a_failed_call_keeps_its_record_and_those_after_it_for_the_next_cycle() throws IOException {
		server = new stub_server(new File("target")).use_as_proxy();
		sl_global g = global(sl_start.start_game());
		int id = g.save_manager.id_manager.get_user_internal_id("Ann Lee");
		// Queued after the create record, giving the order 0, 4, 3, 5.
		g.game_analytics.add_full_referal_report(id);
		g.game_analytics.add_tap_attack_report(id, 900, 7, 33.25f);
		g.game_analytics.add_sorter_report(id, 12, 2);
		
		//no connection: nothing runs
		ConnectivityManager cm = (ConnectivityManager) g.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the game see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		g.game_analytics.perform_submissions(5000);
		assertEquals(0, server.requests.size());
		// With no connection nothing is removed, so all four stay in order.
		assertEquals("[0, 4, 3, 5]", Arrays.toString(types(records(g))));
		
		//the tap attack call gets no answer: what went before is sent and gone, the rest stays
		shadowOf(cm).setActiveNetworkInfo(network);
		// Requests to this path get no answer, so that call fails.
		server.dropped.add("TAP_ATTACK_REPORT.php");
		g.game_analytics.perform_submissions(5000);
		// The create call before the failure went through and stored the id 1 the server gave.
		assertEquals(1, g.save_manager.id_manager.get_user_analytics_id(id));
		assertEquals(1, server.requests_to("FULL_REFERAL.php?user_id=-1&").size());	//no user loaded: -1
		// Sending stops at the first failure; the failed record and the one after it stay for the
		// next round.
		assertEquals("[3, 5]", Arrays.toString(types(records(g))));
		assertEquals(900, records(g).get(0).score);
		
		server.dropped.clear();
		int before = server.requests.size();
		// With drops cleared, the two remaining records go out in their queued order.
		g.game_analytics.perform_submissions(5000);
		List<String> last = server.requests.subList(before, server.requests.size());
		assertEquals(2, last.size());
		assertTrue(last.get(0), last.get(0).contains("TAP_ATTACK_REPORT.php?user_id=-1&score=900&streak=7&time=33.25&"));
		assertTrue(last.get(1), last.get(1).contains("SORTER_REPORT.php?user_id=-1&level=12&death_cause=2&"));
		// The queue is empty once every call succeeds.
		assertEquals(0, records(g).size());
	}
}
