/*
 * Tests of the rules that play rests on: star awards and best results kept in the save file, gate
 * kinds, platform kinds, holders and handles, gravity field directions, the tutorial layout, the
 * binary format of level elements and background drawing. Setup comes from sl_play_test, whose
 * device and global are copied into fields. level() empties world 1's first definition, gate() and
 * platform() append elements to it, and fly() starts that level and slings the ball. So level()
 * must run before the other three, and changes to def only take effect at the next fly() or
 * start_level.
 */
package com.belbevan.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belbevan.stubs.stub_gl;

/**
 * The rules play rests on: stars and best results, gate kinds, platform kinds, handles and field
 * directions. Levels are built with the level definition's own add_* calls and run by the game.
 */
@RunWith(RobolectricTestRunner.class)
public class sl_play_rules_test {
	/**
	 * Used only for its setup helper, which starts the game with a user who is past the tutorial.
	 */
	sl_play_test play = new sl_play_test();
	com.belbevan.stubs.stub_device<sl_activity> d;
	sl_global g;
	sl_level_definition def;

	void user_past_tutorial() {
		play.user_past_tutorial();
		// Copied after the call, since play only creates its device and global there.
		d = play.d;
		g = play.g;
	}

	//an empty 2000x1000 level in world 1's first slot, the ball at 200,500 and no gravity
	void level() {
		user_past_tutorial();
		def = g.level_manager.level_definitions[0];
		def.clear_setup();
		def.level_setup.level_dim.set(2000, 1000);
		def.level_setup.ball_start_pos.set(200, 500);
	}
	/**
	 * Types as the tests use them: 0 finish, 1 silver, 2 boost, 3 red, 4 control, 5 save;
	 * boost_speed only matters for type 2. A ball flying along y = 500 crosses every gate placed
	 * on that line.
	 */
	void gate(int type, float x, float y) {
		sl_gate_definition gd = def.add_gate();
		gd.gate_type = type;
		gd.pos.set(x, y);
		gd.length = 200;
		gd.angle = 90;
		gd.boost_speed = 7;
	}
	/**
	 * Bounce modes: 0 normal, 1 bouncy, 2 sticky, 3 slippy; bounce_speed is the speed a bouncy
	 * platform sends the ball back with.
	 */
	void platform(int mode, float x, float y) {
		sl_platform_definition pd = def.add_platform();
		pd.bounce_mode = mode;
		pd.pos.set(x, y);
		pd.length = 200;
		pd.bounce_speed = 12;
	}
	//starts the built level and throws the ball for some frames
	sl_ball fly(float vx, float vy, int frames) {
		// start_level rebuilds the level from def, so a test can move ball_start_pos or add
		// elements and then fly again.
		g.game_manager.start_level(0, 0);
		sl_ball b = g.physics.ball;
		b.perform_sling(vx, vy);
		d.frames(frames);
		return b;
	}

	/**
	 * update_save_data takes world, level, slings, time and gates; lower slings and times are
	 * better, and best values only improve.
	 */
	@Test public void stars_follow_the_best_results_which_are_kept_in_the_save_file() {
		user_past_tutorial();
		sl_level_manager lm = g.level_manager;
		sl_level_definition l = lm.level_definitions[0]; //10 s, 3 slings, no silver gates
		assertEquals(0, l.get_nb_stars());
		lm.update_save_data(0, 0, 5, 12f, 0);
		// 5 slings and 12 s against the level's 3 and 10 earn completion plus the gate star, since
		// a level with no silver gates has all of them.
		assertEquals(2, l.get_nb_stars()); //completed, all (no) silver gates
		assertEquals(0, lm.nb_levels_completed); //only four-star levels count as completed
		lm.update_save_data(0, 0, 6, 20f, 0);
		assertEquals(5, l.save_data.best_nb_slings);
		assertEquals(12f, l.save_data.best_time, 0);
		// 10 s equals the target, which earns the time star, while 7 slings earns nothing and
		// leaves best_nb_slings at 5.
		lm.update_save_data(0, 0, 7, 10f, 0); //time at the star counts
		assertTrue(l.star_time);
		assertFalse(l.star_sling);
		assertEquals(5, l.save_data.best_nb_slings);
		// 3 slings adds the sling star, making four and the first completed level; 11 s leaves
		// best_time at 10.
		lm.update_save_data(0, 0, 3, 11f, 0);
		assertEquals(4, l.get_nb_stars());
		assertEquals(1, lm.nb_levels_completed);
		assertEquals(10f, l.save_data.best_time, 0);
		//the silver gate star needs every gate
		sl_level_definition two = lm.level_definitions[1];
		two.level_setup.silver_gate_star = 2;
		lm.update_save_data(0, 1, 9, 99f, 1);
		assertFalse(two.star_gates);
		lm.update_save_data(0, 1, 9, 99f, 2);
		assertTrue(two.star_gates);
		// 4 stars for the first level and 2 for the second (completion and gates) make 6.
		assertEquals(6, lm.nb_total_stars);
		// Reloading the user reads the same bests and gate count back from the save file.
		assertTrue(g.save_manager.load_user("ann"));
		assertEquals(3, lm.level_definitions[0].save_data.best_nb_slings);
		assertEquals(10f, lm.level_definitions[0].save_data.best_time, 0);
		assertEquals(4, lm.level_definitions[0].get_nb_stars());
		assertEquals(2, lm.level_definitions[1].save_data.best_nb_gates);
		//this free version never unlocks world 2, however many stars
		assertFalse(lm.world2_unlockable);
	}

	/**
	 * From x = 200 the ball passes the silver gate at 400, takes the boost at 500 and, 40 frames
	 * later, the control gate at 700.
	 */
	@Test public void silver_gates_count_once_boost_gates_throw_control_gates_steer() {
		level();
		gate(1, 400, 500);
		gate(2, 500, 500);
		gate(4, 700, 500);
		sl_ball b = fly(10, 0, 40);
		assertEquals(1, g.game_manager.current_nb_silver_gates);
		assertEquals(7, b.vel.x, 0.01f); //the boost gate's speed, across the gate
		assertEquals(0, b.vel.y, 0.01f);
		d.frames(40);
		assertTrue(b.control);
		//holding a touch left of the ball pushes it right
		float v = b.vel.x;
		// The touch at x = 50 is left of the ball, so the ball speeds up to the right by more than
		// 1.
		d.drag(50, 240, 50, 241, 5);
		assertTrue(b.vel.x > v + 1);
		//back through the silver gate: still one
		b.perform_sling(-30, 0);
		d.frames(60);
		assertEquals(1, g.game_manager.current_nb_silver_gates);
	}

	/**
	 * The silver gate at 300 is passed before the red gate at 600 sends the ball back, so its
	 * count resets and a death is recorded.
	 */
	@Test public void red_gates_send_back_to_the_last_save_gate_or_the_start() {
		level();
		gate(1, 300, 500);
		gate(3, 600, 500);
		sl_ball b = fly(10, 0, 60);
		assertEquals(200, b.pos.x, 0); //back at the start, stopped
		assertFalse(b.moving);
		assertEquals(0, g.game_manager.current_nb_silver_gates);
		assertEquals(1, g.save_manager.nb_total_deaths);
		//a save gate after the silver gate sets the respawn point and keeps the slings
		gate(5, 450, 500);
		g.game_manager.start_level(0, 0);
		g.game_manager.done_sling();
		b.perform_sling(10, 0);
		d.frames(60);
		assertEquals(450, b.pos.x, 0);
		assertEquals(1, g.game_manager.current_nb_silver_gates);
		assertEquals(1, g.game_manager.current_nb_slings);
		assertEquals(2, g.save_manager.nb_total_deaths);
	}

	/**
	 * Each platform lies at y = 600, below a ball starting at y = 500 that is thrown downward at x
	 * = 300, 700, 1100 and 1450.
	 */
	@Test public void platforms_bounce_stick_slip_and_hold_and_handles_catch() {
		level();
		platform(0, 300, 600); //normal: half the speed back
		platform(1, 700, 600); //bouncy: bounce speed
		platform(2, 1100, 600); //sticky: stops
		platform(3, 1500, 600); //slippy: keeps sliding
		sl_ball b = fly(0, 10, 12);
		// Normal: 10 down comes back as 5 up.
		assertEquals(-5, b.vel.y, 0.5f);
		def.level_setup.ball_start_pos.set(700, 500);
		b = fly(0, 5, 12);
		// Bouncy: 5 down comes back as 12 up, the set bounce speed, whatever the incoming speed.
		assertEquals(-12, b.vel.y, 0.5f);
		def.level_setup.ball_start_pos.set(1100, 500);
		b = fly(3, 10, 30);
		assertFalse(b.moving);
		// Sticky: the ball, drifting 3 per frame from 1100, stops on the platform about 25 further
		// on.
		assertEquals(1125, b.pos.x, 10);
		def.level_setup.ball_start_pos.set(1450, 500);
		b = fly(3, 10, 30);
		// Slippy: the sideways speed of 3 is kept after landing.
		assertEquals(3, b.vel.x, 0.01f);
		//a holder cups the ball
		def.add_platform().type = sl_platform_definition.PLATFORM_HOLDER;
		def.platform_definitions[4].pos.set(700, 300);
		// A weak field over the whole level pulls the ball into the holder at 700,300, where it
		// rests with its edge at y = 305.
		def.add_gravity_field().dim.set(2000, 1000);
		def.gravity_field_definitions[0].strength = 0.1f;
		def.level_setup.ball_start_pos.set(700, 200);
		b = fly(0, 0, 200);
		assertFalse(b.moving);
		assertEquals(700, b.pos.x, 2);
		assertEquals(305 - b.radius, b.pos.y, 2);
		//a handle catches a passing ball
		def.add_handle().pos.set(400, 100);
		def.level_setup.ball_start_pos.set(200, 100);
		// Flying right from 200 at the handle's height, the ball is caught and stops exactly at
		// the handle's x.
		b = fly(10, -0.5f, 40);
		assertFalse(b.moving);
		assertEquals(400, b.pos.x, 0);
	}

	@Test public void fields_pull_down_left_up_right_in_out_and_with_the_tilt() {
		level();
		// Five 400x400 fields side by side along the top, modes 0 to 4: down, left, up, right and
		// tilt; with no tilt, mode 4 pulls down as mode 0 does.
		for(int m=0;m<5;m++) {
			sl_gravity_field_definition f = def.add_gravity_field();
			f.pos.set(m * 400, 0);
			f.dim.set(400, 400);
			f.strength = 0.5f;
			f.direction_mode = m;
		}
		// Two circular fields of radius 150 centred at 200,700 (mode 0, in) and 600,700 (mode 1,
		// out).
		for(int m=0;m<2;m++) {
			sl_gravity_field_definition f = def.add_gravity_field();
			f.shape = 1;
			f.pos.set(200 + m * 400, 700);
			f.radius = 150;
			f.strength = 0.25f;
			f.direction_mode = m;
		}
		g.game_manager.start_level(0, 0);
		sl_physics_manager p = g.physics;
		float[][] expected = { { 0, 0.5f }, { -0.5f, 0 }, { 0, -0.5f }, { 0.5f, 0 }, { 0, 0.5f } };
		for(int m=0;m<5;m++) {
			assertEquals(expected[m][0], p.get_gravity_x(m * 400 + 200, 200), 0.001f);
			assertEquals(expected[m][1], p.get_gravity_y(m * 400 + 200, 200), 0.001f);
		}
		// 300,700 is 100 right of the in-field's centre, so the pull points left; 600,800 is 100
		// below the out-field's centre, so the push points down.
		assertEquals(-0.5f, p.get_gravity_x(300, 700), 0.001f); //in: towards the centre
		assertEquals(0.5f, p.get_gravity_y(600, 800), 0.001f); //out: away from it
		d.tilt(0, 0, 20);
		// get_gravity_x also sets the sideways movement: in the tilt field it becomes tilt times
		// sensitivity, and in the plain right field it goes back to 0, so each check must follow
		// its sampling call.
		p.get_gravity_x(1800, 200);
		assertEquals(20 * g.preferences_manager.tilt_sensitivity, p.get_sideways_movement(), 0.01f);
		p.get_gravity_x(1400, 200);
		assertEquals(0, p.get_sideways_movement(), 0);
	}

	@Test public void the_tutorial_holds_each_element_its_texts_name_in_their_x_ranges() {
		user_past_tutorial();
		sl_level_definition t = g.level_manager.tutorial;
		String found = "";
		// Each element of the right kind in its range appends a word; platforms are measured from
		// their centre plus or minus half their length.
		for(int i=0;i<t.nb_platforms;i++) {
			sl_platform_definition p = t.platform_definitions[i];
			if(p.type == 0 && p.bounce_mode == 0 && p.length < 500 && p.pos.x < 500) found += "platform ";
			if(p.bounce_mode == 1 && p.pos.x > 2300 && p.pos.x < 3300) found += "bouncy ";
			if(p.bounce_mode == 3 && p.pos.x - p.length / 2 >= 5300 && p.pos.x + p.length / 2 <= 6700) found += "slippy ";
			if(p.bounce_mode == 2 && p.pos.x - p.length / 2 >= 6700 && p.pos.x + p.length / 2 <= 7400) found += "sticky ";
		}
		for(int i=0;i<t.nb_gravity_fields;i++) {
			sl_gravity_field_definition f = t.gravity_field_definitions[i];
			if(f.direction_mode == 0 && f.pos.x <= 1500 && f.pos.x + f.dim.x >= 1750) found += "down ";
			if(f.direction_mode == 2 && f.pos.x <= 1750 && f.pos.x + f.dim.x >= 2300) found += "up ";
			if(f.direction_mode == 4 && f.pos.x <= 2300 && f.pos.x + f.dim.x >= 3300) found += "tilt ";
		}
		for(int i=0;i<t.nb_gates;i++) {
			sl_gate_definition gd = t.gate_definitions[i];
			float x = gd.pos.x, y = gd.pos.y;
			if(gd.gate_type == 5 && x >= 3300 && x <= 3800 && y <= 200) found += "save ";
			if(gd.gate_type == 3 && x >= 3300 && x <= 4050 && y >= 200 && y <= 400) found += "red ";
			if(gd.gate_type == 1 && x >= 3300 && x <= 4050 && y >= 670) found += "silver ";
			if(gd.gate_type == 4 && x == 4050) found += "control ";
			if(gd.gate_type == 0 && x >= 7400) found += "finish ";
		}
		// The trailing space marks where each word ends in found.
		for(String e : "platform bouncy slippy sticky down up tilt save red silver control finish".split(" "))
			assertTrue(e, found.contains(e + " "));
	}

	//rules: what write_to_file puts out for platforms, fields and handles, read_from_file (the level files' reader) takes back
	@Test public void platforms_fields_and_handles_written_to_a_file_read_back_the_same() throws IOException {
		sl_platform_definition p = new sl_platform_definition();
		p.pos.set(300, 600);
		p.length = 250;
		p.angle = 30;
		p.bounce_mode = 1;
		p.bounce_speed = 12;
		sl_platform_definition holder = new sl_platform_definition();
		holder.type = sl_platform_definition.PLATFORM_HOLDER;
		holder.pos.set(700, 300);
		sl_gravity_field_definition r = new sl_gravity_field_definition();
		r.pos.set(100, 200);
		r.dim.set(400, 300);
		r.strength = 0.5f;
		r.direction_mode = 3;
		sl_gravity_field_definition c = new sl_gravity_field_definition();
		c.shape = 1;
		c.pos.set(500, 700);
		c.radius = 150;
		c.strength = 0.25f;
		c.direction_mode = 1;
		sl_handle_definition h = new sl_handle_definition();
		h.pos.set(400, 100);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The five elements are written in turn to one stream and read back in the same order, so
		// each reader must take exactly the bytes its writer produced.
		p.write_to_file(out);
		holder.write_to_file(out);
		r.write_to_file(out);
		c.write_to_file(out);
		h.write_to_file(out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		p = new sl_platform_definition();
		p.read_from_file(in);
		assertEquals("300.0 600.0 250.0 30.0 1 12.0", p.pos.x + " " + p.pos.y + " " + p.length + " " + p.angle + " " + p.bounce_mode + " " + p.bounce_speed);
		holder = new sl_platform_definition();
		holder.read_from_file(in);
		assertEquals(sl_platform_definition.PLATFORM_HOLDER, holder.type);
		assertEquals("700.0 300.0", holder.pos.x + " " + holder.pos.y);
		r = new sl_gravity_field_definition();
		r.read_from_file(in);
		// The rectangular field comes back with shape 0 and its width and height, the circular one
		// with shape 1 and its radius.
		assertEquals("0 100.0 200.0 400.0 300.0 0.5 3", r.shape + " " + r.pos.x + " " + r.pos.y + " " + r.dim.x + " " + r.dim.y + " " + r.strength + " " + r.direction_mode);
		c = new sl_gravity_field_definition();
		c.read_from_file(in);
		assertEquals("1 500.0 700.0 150.0 0.25 1", c.shape + " " + c.pos.x + " " + c.pos.y + " " + c.radius + " " + c.strength + " " + c.direction_mode);
		h = new sl_handle_definition();
		h.read_from_file(in);
		assertEquals("400.0 100.0", h.pos.x + " " + h.pos.y);
		// Nothing left over: the readers consumed everything the writers wrote.
		assertEquals(0, in.available());
	}

	//rules: the simple backdrop covers the 800x480 view, and a background element moves the way its definition says
	@Test public void backgrounds_cover_the_view_and_move_each_element_its_given_way() {
		user_past_tutorial();
		float[] drawn = new float[5];
		stub_gl recording = new stub_gl() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				// Keeps the arguments of the latest glDrawTexfOES call (x, y, z, width, height)
				// before the stub handles it.
				if(method.getName().equals("glDrawTexfOES")) for(int i=0;i<5;i++) drawn[i] = (Float) args[i];
				return super.invoke(proxy, method, args);
			}
		};
		// With simple backgrounds the last draw must be at least 800 wide and 480 high to cover
		// the view.
		g.preferences_manager.use_backgrounds = g.preferences_manager.use_simple_backgrounds = true;
		g.background_manager.submit_gl(recording.create());
		assertTrue(drawn[3] + " x " + drawn[4], drawn[3] >= 800 && drawn[4] >= 480);
		//a cloud set to loop from its end back towards its start
		sl_background_layer layer = new sl_background_layer(g);
		sl_background_element_definition e = new sl_background_element_definition();
		e.texture_drawer = g.background_manager.td_cloud;
		e.dim.set(10, 10);
		e.moving = true;
		e.movement_type = sl_background_element.MOVEMENT_LOOP;
		e.movement_direction = false;
		e.movement_pos = 0.5f;
		e.movement_speed = 0.1f;
		e.end_pos.set(1000, 0);
		layer.add_element(e);
		float[] x = new float[2];
		for(int i=0;i<2;i++) {
			// Draws are cleared before each frame, so each submit records only that frame's
			// position.
			e.texture_drawer.clear_draws();
			layer.update();
			layer.draw(0, 0, 1);
			e.texture_drawer.submit_gl(recording.create());
			x[i] = drawn[0];
		}
		// The second frame's x is smaller, so the element moved towards its start.
		assertTrue(x[0] + " then " + x[1], x[1] < x[0]);
	}
}
