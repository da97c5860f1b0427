/*
 * Batches stretchable textured strips for OpenGL ES 1.x. Each draw is split into a fixed-width
 * left cap, a stretched middle and a fixed-width right cap. These come from the first quarter,
 * middle half and last quarter of the texture. set_texture must run before
 * constuct_texture_coordinates and before any add_draw, since all three read texture and the cap
 * bounds. Texture coordinates are written once for every slot, while each add_draw fills the next
 * 36-float slot of v_buffer and bumps nb_draws; submit_gl then sends all stored draws in one
 * glDrawArrays call with a single tint from color.
 */
package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ch_texture_threepatch_drawer extends ch_texture_drawer
	{
	
	/**
	 * Texel column where the left cap ends; it is also the left cap's on-screen width, so caps are
	 * drawn at texture pixel size.
	 */
	public int left_end;
	/**
	 * Texel column where the right cap starts; the right cap is tex_width - right_end units wide
	 * on screen.
	 */
	public int right_end;
	/**
	 * Single tint applied to every draw in the batch by glColor4f in submit_gl.
	 */
	public ch_color color = new ch_color();
	/**
	 * Scratch corners reused by the rotating add_draw so no objects are allocated per draw; their
	 * values only matter inside that call.
	 */
	private ch_point start_bottom = new ch_point();
	private ch_point start_top = new ch_point();
	private ch_point left_end_bottom = new ch_point();
	private ch_point left_end_top = new ch_point();
	private ch_point right_start_bottom = new ch_point();
	private ch_point right_start_top = new ch_point();
	private ch_point end_bottom = new ch_point();
	private ch_point end_top = new ch_point();
	/**
	 * Vertex positions, 36 floats per draw slot, written by absolute index so the buffer position
	 * is left untouched.
	 */
	private FloatBuffer v_buffer;
	/**
	 * Texture coordinates in the same slot layout as v_buffer, filled for all slots by
	 * constuct_texture_coordinates.
	 */
	private FloatBuffer t_buffer;
	
	public ch_texture_threepatch_drawer(int max_draw_count, ch_global global_state)
		{
		super(max_draw_count, global_state);
						
		ByteBuffer bb;
		
		// 36 floats per draw (3 quads x 2 triangles x 3 vertices x 2 coordinates) at 4 bytes each;
		// the GL pointer calls read this direct native-order memory.
		bb = ByteBuffer.allocateDirect(max_draws * 36 * 4);
		bb.order(ByteOrder.nativeOrder());
		v_buffer = bb.asFloatBuffer();
		v_buffer.position(0);
		
		// Same size as v_buffer, since every vertex has one (s, t) pair.
		bb = ByteBuffer.allocateDirect(max_draws * 36 * 4);
		bb.order(ByteOrder.nativeOrder());
		t_buffer = bb.asFloatBuffer();
		t_buffer.position(0);
		}
	
	/**
	 * Caps are fixed at quarters of the texture width by integer division: tex_width 64 gives
	 * left_end 16 and right_end 48, while tex_width 10 gives 2 and 7, so caps 2 and 3 wide.
	 * Texture coordinates are not rebuilt here, so constuct_texture_coordinates must be called
	 * again after changing texture.
	 */
	public void set_texture(ch_texture t) 
		{
		this.texture = t;
		left_end = texture.tex_width / 4;
		right_end = texture.tex_width * 3 / 4;
		}
		
	// Each draw is three quads (left cap, stretched middle, right cap), two triangles per quad
	public void constuct_texture_coordinates()
		{
		// Cap bounds as fractions of the texture width, e.g. 16/64 = 0.25 and 48/64 = 0.75. Every
		// slot gets the same coordinates because the split does not depend on the drawn size, so
		// this runs once rather than per add_draw.
		float lx = (float)left_end / texture.tex_width;
		float rx = (float)right_end / texture.tex_width;
		for (int i = 0; i < max_draws; i++)
			{
			// Per quad the order is bottom-left, bottom-right, top-right, then bottom-left,
			// top-right, top-left, matching the order add_draw writes positions; t = 0 pairs with
			// y and t = 1 with y + height.
			t_buffer.put(i * 36 + 0, 0.f);
			t_buffer.put(i * 36 + 1, 0.f);
			t_buffer.put(i * 36 + 2, lx);
			t_buffer.put(i * 36 + 3, 0.f);
			t_buffer.put(i * 36 + 4, lx);
			t_buffer.put(i * 36 + 5, 1.f);
			t_buffer.put(i * 36 + 6, 0.f);
			t_buffer.put(i * 36 + 7, 0.f);
			t_buffer.put(i * 36 + 8, lx);
			t_buffer.put(i * 36 + 9, 1.f);
			t_buffer.put(i * 36 + 10, 0.f);
			t_buffer.put(i * 36 + 11, 1.f);
			// Middle quad spans lx..rx of the texture, stretched over whatever width the draw
			// leaves between the caps.
			t_buffer.put(i * 36 + 12, lx);
			t_buffer.put(i * 36 + 13, 0.f);
			t_buffer.put(i * 36 + 14, rx);
			t_buffer.put(i * 36 + 15, 0.f);
			t_buffer.put(i * 36 + 16, rx);
			t_buffer.put(i * 36 + 17, 1.f);
			t_buffer.put(i * 36 + 18, lx);
			t_buffer.put(i * 36 + 19, 0.f);
			t_buffer.put(i * 36 + 20, rx);
			t_buffer.put(i * 36 + 21, 1.f);
			t_buffer.put(i * 36 + 22, lx);
			t_buffer.put(i * 36 + 23, 1.f);
			// Right cap quad spans rx..1.
			t_buffer.put(i * 36 + 24, rx);
			t_buffer.put(i * 36 + 25, 0.f);
			t_buffer.put(i * 36 + 26, 1.f);
			t_buffer.put(i * 36 + 27, 0.f);
			t_buffer.put(i * 36 + 28, 1.f);
			t_buffer.put(i * 36 + 29, 1.f);
			t_buffer.put(i * 36 + 30, rx);
			t_buffer.put(i * 36 + 31, 0.f);
			t_buffer.put(i * 36 + 32, 1.f);
			t_buffer.put(i * 36 + 33, 1.f);
			t_buffer.put(i * 36 + 34, rx);
			t_buffer.put(i * 36 + 35, 1.f);
			}
		}

	public void add_draw(float x, float y, float width, float height)
		{
		// Slots fill in order; once all max_draws are used the draw is not stored and ch.l is
		// called with a message instead.
		if (nb_draws < max_draws)
			{
			// (x, y) is the bottom-left corner. With tex_width 64 (caps 16 wide), x = 10 and width
			// = 200: left cap 10..26, middle 26..194, right cap 194..210, each from y to y +
			// height.
			v_buffer.put(nb_draws * 36 + 0, x);
			v_buffer.put(nb_draws * 36 + 1, y);
			v_buffer.put(nb_draws * 36 + 2, left_end + x);
			v_buffer.put(nb_draws * 36 + 3, y);
			v_buffer.put(nb_draws * 36 + 4, left_end + x);
			v_buffer.put(nb_draws * 36 + 5, y + height);
			v_buffer.put(nb_draws * 36 + 6, x);
			v_buffer.put(nb_draws * 36 + 7, y);
			v_buffer.put(nb_draws * 36 + 8, left_end + x);
			v_buffer.put(nb_draws * 36 + 9, y + height);
			v_buffer.put(nb_draws * 36 + 10, x);
			v_buffer.put(nb_draws * 36 + 11, y + height);
			v_buffer.put(nb_draws * 36 + 12, left_end + x);
			v_buffer.put(nb_draws * 36 + 13, y);
			v_buffer.put(nb_draws * 36 + 14, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 15, y);
			v_buffer.put(nb_draws * 36 + 16, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 17, y + height);
			v_buffer.put(nb_draws * 36 + 18, left_end + x);
			v_buffer.put(nb_draws * 36 + 19, y);
			v_buffer.put(nb_draws * 36 + 20, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 21, y + height);
			v_buffer.put(nb_draws * 36 + 22, left_end + x);
			v_buffer.put(nb_draws * 36 + 23, y + height);
			v_buffer.put(nb_draws * 36 + 24, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 25, y);
			v_buffer.put(nb_draws * 36 + 26, x + width);
			v_buffer.put(nb_draws * 36 + 27, y);
			v_buffer.put(nb_draws * 36 + 28, x + width);
			v_buffer.put(nb_draws * 36 + 29, y + height);
			v_buffer.put(nb_draws * 36 + 30, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 31, y);
			v_buffer.put(nb_draws * 36 + 32, x + width);
			v_buffer.put(nb_draws * 36 + 33, y + height);
			v_buffer.put(nb_draws * 36 + 34, x + width - (texture.tex_width - right_end));
			v_buffer.put(nb_draws * 36 + 35, y + height);
			nb_draws++;
			}
		else
			ch.l("Buffer overflow - run out of space to store normal draw instructions, to fix this, increase the size of the draw array");
		}
	
	/**
	 * Here (x, y) is the centre rather than the bottom-left corner: the eight strip corners are
	 * laid out unrotated around it, then each is turned by rotation about (x, y) with
	 * rotate_about_point.
	 */
	public void add_draw(float x, float y, float width, float height, float rotation)
		{
		if (nb_draws < max_draws)
			{
			// Same horizontal split as the unrotated add_draw: with tex_width 64, x = 100 and
			// width = 200, the corner columns sit at 0, 16, 184 and 200.
			start_bottom.set(x - width / 2, y - height / 2);
			start_top.set(x - width / 2, height / 2 + y);
			left_end_bottom.set(x - width / 2 + left_end, y - height / 2);
			left_end_top.set(x - width / 2 + left_end, height / 2 + y);
			right_start_bottom.set(width / 2 + x - (texture.tex_width - right_end), y - height / 2);
			right_start_top.set(width / 2 + x - (texture.tex_width - right_end), height / 2 + y);		
			end_bottom.set(width / 2 + x, y - height / 2);
			end_top.set(width / 2 + x, height / 2 + y);
				
			start_bottom.rotate_about_point(x, y, rotation);
			start_top.rotate_about_point(x, y, rotation);
			left_end_bottom.rotate_about_point(x, y, rotation);
			left_end_top.rotate_about_point(x, y, rotation);
			right_start_bottom.rotate_about_point(x, y, rotation);
			right_start_top.rotate_about_point(x, y, rotation);		
			end_bottom.rotate_about_point(x, y, rotation);
			end_top.rotate_about_point(x, y, rotation);
			
			// Written in the same per-quad vertex order as the unrotated variant so the shared
			// texture coordinates still line up.
			v_buffer.put(nb_draws * 36 + 0, start_bottom.x);
			v_buffer.put(nb_draws * 36 + 1, start_bottom.y);
			v_buffer.put(nb_draws * 36 + 2, left_end_bottom.x);
			v_buffer.put(nb_draws * 36 + 3, left_end_bottom.y);
			v_buffer.put(nb_draws * 36 + 4, left_end_top.x);
			v_buffer.put(nb_draws * 36 + 5, left_end_top.y);
			v_buffer.put(nb_draws * 36 + 6, start_bottom.x);
			v_buffer.put(nb_draws * 36 + 7, start_bottom.y);
			v_buffer.put(nb_draws * 36 + 8, left_end_top.x);
			v_buffer.put(nb_draws * 36 + 9, left_end_top.y);
			v_buffer.put(nb_draws * 36 + 10, start_top.x);
			v_buffer.put(nb_draws * 36 + 11, start_top.y);
			v_buffer.put(nb_draws * 36 + 12, left_end_bottom.x);
			v_buffer.put(nb_draws * 36 + 13, left_end_bottom.y);
			v_buffer.put(nb_draws * 36 + 14, right_start_bottom.x);
			v_buffer.put(nb_draws * 36 + 15, right_start_bottom.y);
			v_buffer.put(nb_draws * 36 + 16, right_start_top.x);
			v_buffer.put(nb_draws * 36 + 17, right_start_top.y);
			v_buffer.put(nb_draws * 36 + 18, left_end_bottom.x);
			v_buffer.put(nb_draws * 36 + 19, left_end_bottom.y);
			v_buffer.put(nb_draws * 36 + 20, right_start_top.x);
			v_buffer.put(nb_draws * 36 + 21, right_start_top.y);
			v_buffer.put(nb_draws * 36 + 22, left_end_top.x);
			v_buffer.put(nb_draws * 36 + 23, left_end_top.y);
			v_buffer.put(nb_draws * 36 + 24, right_start_bottom.x);
			v_buffer.put(nb_draws * 36 + 25, right_start_bottom.y);
			v_buffer.put(nb_draws * 36 + 26, end_bottom.x);
			v_buffer.put(nb_draws * 36 + 27, end_bottom.y);
			v_buffer.put(nb_draws * 36 + 28, end_top.x);
			v_buffer.put(nb_draws * 36 + 29, end_top.y);
			v_buffer.put(nb_draws * 36 + 30, right_start_bottom.x);
			v_buffer.put(nb_draws * 36 + 31, right_start_bottom.y);
			v_buffer.put(nb_draws * 36 + 32, end_top.x);
			v_buffer.put(nb_draws * 36 + 33, end_top.y);
			v_buffer.put(nb_draws * 36 + 34, right_start_top.x);
			v_buffer.put(nb_draws * 36 + 35, right_start_top.y);
			nb_draws++;
			}
		else
			ch.l("Buffer overflow - run out of space to store draw instructions, to fix this, increase the size of the draw array");
		}
		
	public void submit_gl(GL10 gl)
		{
		// Nothing is sent when hidden or empty.
		if (visible && nb_draws > 0)
			{
			// global mirrors GL state shared across drawers, so each enable or disable is issued
			// only when the tracked flag says the state differs.
			if (!global.gl_texture_2d)
				{
				gl.glEnable(gl.GL_TEXTURE_2D);			
				global.gl_texture_2d = true;
				}
			if (!global.gl_client_state_vertex)
				{
				gl.glEnableClientState(gl.GL_VERTEX_ARRAY);			
				global.gl_client_state_vertex = true;
				}
		    // Per-vertex colours are switched off because this drawer supplies no colour array and
		    // tints with glColor4f instead.
		    if (global.gl_client_state_color)
				{
				gl.glDisableClientState(gl.GL_COLOR_ARRAY);
				global.gl_client_state_color = false;
				}
			if (!global.gl_client_state_coord)
				{
				gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);				
				global.gl_client_state_coord = true;
				}
			gl.glBindTexture(gl.GL_TEXTURE_2D, texture.gl_id);
			// Push/pop keeps the draw_offset translation from leaking into later drawing.
			gl.glPushMatrix();
			
			gl.glTranslatef(draw_offset.x, draw_offset.y, 0);
						
			// Rewind to 0 because the GL pointer calls read from the buffers' current positions.
			v_buffer.position(0);
			t_buffer.position(0);
			
			gl.glColor4f(color.red, color.green, color.blue, color.alpha);
			
			gl.glVertexPointer(2, gl.GL_FLOAT, 0, v_buffer); 
			gl.glTexCoordPointer(2, gl.GL_FLOAT, 0, t_buffer);
			
			// Six vertices per quad and three quads per draw make 18 vertices each, e.g. 54 for 3
			// draws. nb_draws is not reset here, so the same draws are sent again on every call
			// until nb_draws is lowered.
			gl.glDrawArrays(gl.GL_TRIANGLES, 0, nb_draws * 6 * 3);
			gl.glPopMatrix();		
			}
		}
	}
