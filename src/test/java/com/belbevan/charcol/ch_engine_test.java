/*
 * Checks engine pieces on small, fixed inputs with known answers. Two tests need a started game's
 * global; the GL ones record calls through stub_gl proxies to inspect their arguments. Every
 * expected value in this file is worked out by hand from the inputs.
 */
package com.belbevan.charcol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belbevan.sling.sl_start;
import com.belbevan.stubs.stub_gl;

/**
 * Engine pieces on plain input: points, segments, number strings, the font drawer's wrapping,
 * the draw-texture drawer's offset and the four-colour threepatch's colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ch_engine_test {
	@Test public void projection_onto_a_longer_direction_keeps_the_length_along_it() {
		// v (3,4) projected on dir (2,0) is (v·dir / dir·dir)·dir = (6/4)·(2,0) = (3,0), so a
		// longer direction still leaves the length along it at 3.
		ch_point v = new ch_point(), dir = new ch_point();
		v.set(3, 4);
		dir.set(2, 0);
		ch_point p = v.project(dir);
		assertEquals(3, p.x, 1e-6);
		assertEquals(0, p.y, 1e-6);
		// The in-place form must give the same (3,0) as project.
		v.project_self(dir, new ch_point());
		assertEquals(3, v.x, 1e-6);
		assertEquals(0, v.y, 1e-6);
	}
	
	@Test public void overlapping_collinear_segments_intersect() {
		//the first runs right to left
		assertTrue(ch_math.line_intersection(10, 0, 0, 0, 2, 0, 5, 0));
		//the second holds the first
		assertTrue(ch_math.line_intersection(2, 0, 5, 0, 0, 0, 10, 0));
	}
	
	private static String text(ch_string s) {
		// Only the first length characters count; the rest of the buffer is spare room.
		return new String(s.characters, 0, s.length);
	}
	
	@Test public void numbers_are_written_with_their_sign_and_decimals() {
		ch_string s = new ch_string(12);
		s.set(-42);
		assertEquals("-42", text(s));
		s.set("Lives: ");
		// The offset is the text's length: "Lives: " has 7 characters, so the number is written
		// right after it.
		s.set_offset(-5, 7);
		assertEquals("Lives: -5", text(s));
		s.set("Time: ");
		s.set_offset(3.25f, 6);
		assertEquals("Time: 3.25", text(s));
	}
	
	@Test public void a_glyph_wider_than_the_wrap_width_takes_a_line_of_its_own() throws InterruptedException {
		ch_global global = sl_start.start_game().activity.global;
		final ch_font_drawer fd = new ch_font_drawer(null, "font_metrics.cfm", 10, global);
		final float[] ys = new float[2];
		//run apart, so a wrap that never ends fails the test instead of hanging it
		Thread wrap = new Thread(() -> {
			// One short word with plenty of width gives the value for a single line.
			ys[0] = fd.add_draw_multiline(0, 0, 1000, "a");
			// With a width of 1 each glyph is wider than the line, so "ab" must take two lines and
			// give twice the single-line value.
			ys[1] = fd.add_draw_multiline(0, 0, 1, "ab");
		});
		wrap.setDaemon(true);
		wrap.start();
		// If the wrap loops forever, the daemon thread is left behind, and the isAlive check fails
		// the test.
		wrap.join(10000);
		assertFalse(wrap.isAlive());
		assertEquals(2*ys[0], ys[1], 0);
	}
	
	@Test public void an_offset_moves_culled_draws_as_it_moves_the_others() {
		ch_global global = sl_start.start_game().activity.global;
		final List<Float> ys = new ArrayList<Float>();
		GL10 gl = new stub_gl() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				// args[1] is the y passed to glDrawTexfOES, recorded once per draw.
				if(method.getName().equals("glDrawTexfOES")) ys.add((Float) args[1]);
				return super.invoke(proxy, method, args);
			}
		}.create();
		ch_texture_drawer_draw_texture td = new ch_texture_drawer_draw_texture(1, global);
		td.set_texture(new ch_texture(global));
		// Placed at the camera's position, the draw is on screen, so the culling path draws it as
		// well.
		td.add_draw(global.camera.pos.x, global.camera.pos.y, 32, 32);
		td.draw_offset.set(0, 10);
		td.submit_gl(gl);
		td.submit_gl_offscreen_optimised(gl);
		assertEquals(2, ys.size());
		// Both paths must apply the offset of 10 the same way, so the recorded y values are equal.
		assertEquals(ys.get(0), ys.get(1));
	}
	
	@Test public void threepatch_colours_follow_each_vertex_across_the_width() {
		ch_texture t = new ch_texture(null);
		// Only the texture width is set; the drawer is given no global.
		t.tex_width = 64;
		ch_texture_threepatch_drawer_4_colors td = new ch_texture_threepatch_drawer_4_colors(2, null);
		td.set_texture(t);
		//red runs from 0 on the left edge to 1 on the right, at the top and at the bottom
		td.color1.set(0, 0, 0, 1);
		td.color3.set(0, 0, 0, 1);
		td.color2.set(1, 0, 0, 1);
		td.color4.set(1, 0, 0, 1);
		td.add_draw(0, 0, 200, 10);
		// The second draw is the same size turned by 90, so its vertices start at colour index 72
		// (18 vertices × 4 floats).
		td.add_draw(100, 5, 200, 10, 90);
		for(int i=0;i<18;i++) {
			// The first draw spans x 0 to 200, so each vertex's red must equal its x / 200; for
			// example, x 100 gives 0.5.
			assertEquals("vertex " + i, td.v_buffer.get(i*2)/200, td.c_buffer.get(i*4), 1e-6);
			// The rotated copy keeps each vertex's colour, so rotating does not change which
			// corner colours reach which vertex.
			assertEquals("rotated vertex " + i, td.c_buffer.get(i*4), td.c_buffer.get(72 + i*4), 1e-6);
		}
	}
}
