/*
 * Batches textured quads tinted by one shared color and draws them with a single glDrawArrays
 * call. add_draw writes each quad as two triangles into a direct vertex buffer at slot nb_draws,
 * either axis-aligned from a corner or rotated about a center, while the constructor prefills
 * matching texture coordinates for every slot. submit_gl applies the color, the bound texture and
 * draw_offset to the whole batch at once.
 */
package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ch_texture_drawer_standard extends ch_texture_drawer{

	/**
	 * Applied in submit_gl, not add_draw, so its value at submit time tints every queued quad.
	 */
	public ch_color color =new ch_color();
	protected ch_point p1 =new ch_point ();
	protected ch_point p2 =new ch_point ();
	protected ch_point p3 =new ch_point ();
	protected ch_point p4 =new ch_point ();
			
	//The _buffers that contain the polygon _draws we need
	//to do: vertices and texture coordinates.

	protected FloatBuffer v_buffer;
	protected FloatBuffer t_buffer;
	
	public ch_texture_drawer_standard (int max_draw_count, ch_global global) 
	{
		super (max_draw_count, global);
					
		ByteBuffer byte_buffer;
		
		// 12 floats (6 vertices of x,y) per quad at 4 bytes each; the texture buffer below has the
		// same layout so slot n lines up in both.
		byte_buffer = ByteBuffer.allocateDirect(max_draws*3*4*4);
		byte_buffer.order(ByteOrder.nativeOrder());
		v_buffer = byte_buffer.asFloatBuffer();
		v_buffer.position(0);
		
		byte_buffer = ByteBuffer.allocateDirect(max_draws*3*4*4);
		byte_buffer.order(ByteOrder.nativeOrder());
		t_buffer = byte_buffer.asFloatBuffer();
		t_buffer.position(0);
		
		for (int i=0;i<max_draws;i++)
		{
			//The texture coordinates never change, so they are
			//put into the buffer once here.
			//We dont need to do it on every draw
		    t_buffer.put(i*3*4 , 0);	t_buffer.put(i*3*4 + 1 , 0);
		    t_buffer.put(i*3*4 +2  , 1);	t_buffer.put(i*3*4 +3 ,  0	);
		    t_buffer.put(i*3*4 +4  , 1);	t_buffer.put(i*3*4 +5 ,  1);

		    t_buffer.put(i*3*4 +6 , 0);	t_buffer.put(i*3*4 +7 , 0);
		    t_buffer.put(i*3*4 +8  , 1);	t_buffer.put(i*3*4 +9 ,  1);
		    t_buffer.put(i*3*4 +10  , 0 );	t_buffer.put(i*3*4 +11 ,  1);
		}
	}
	
	/**
	 * Uses the texture's own size, with (x,y) as the corner mapped to texture coordinate (0,0).
	 */
	public void add_draw (float x, float y)
	{
		add_draw (x,y,texture.tex_width,texture.tex_height);
	}
	
	
	public void add_draw (float x, float y, float width, float height)
	{
		if (nb_draws < max_draws)
		{
			// Slot n occupies floats 12n to 12n+11; absolute puts leave the position at zero.
			v_buffer.put(nb_draws*3*4 , x);v_buffer.put(nb_draws*3*4 + 1 , y);
			v_buffer.put(nb_draws*3*4 +2  , x+width);v_buffer.put(nb_draws*3*4 +3 , y);
			v_buffer.put(nb_draws*3*4 +4  , x+width);v_buffer.put(nb_draws*3*4 +5 , y+height);
			
			v_buffer.put(nb_draws*3*4 +6 , x);v_buffer.put(nb_draws*3*4 +7 , y);
			v_buffer.put(nb_draws*3*4 +8  , x+width);v_buffer.put(nb_draws*3*4 +9 , y+height);
			v_buffer.put(nb_draws*3*4 +10  , x);v_buffer.put(nb_draws*3*4 +11 , y+height);
			
			nb_draws++;
			
		}
		else
		{
			// With the buffer full the draw is dropped and only logged.
			ch.l ("Buffer overflow - run out of space to store normal draw instructions, to fix this, increase the size of the draw array");
		}
	}	
	
	public void add_draw (float x, float y, float rotation)
	{
		add_draw (x,y,texture.tex_width,texture.tex_height, rotation);
	}	
	
	/**
	 * (x,y) is the center here, not a corner; the corners are built around it and rotated about
	 * it.
	 */
	public void add_draw (float x, float y, float width, float height, float rotation)
	{
		if (nb_draws < max_draws)
		{
			p1.set (x-width/2,y-height/2);
			p2.set (width/2+x,y-height/2);
			p3.set (width/2+x,height/2+y);
			p4.set (x-width/2,height/2+y);
			
			p1.rotate_about_point(x, y, rotation);
			p2.rotate_about_point(x, y, rotation);
			p3.rotate_about_point(x, y, rotation);
			p4.rotate_about_point(x, y, rotation);
									
			v_buffer.put(nb_draws*3*4 , p1.x);v_buffer.put(nb_draws*3*4 + 1 , p1.y);
			v_buffer.put(nb_draws*3*4 +2  , p2.x);v_buffer.put(nb_draws*3*4 +3 , p2.y);
			v_buffer.put(nb_draws*3*4 +4  , p3.x);v_buffer.put(nb_draws*3*4 +5 , p3.y);
			
			// The second triangle reuses p1 and p3, the diagonal it shares with the first.
			v_buffer.put(nb_draws*3*4 +6 , p1.x);v_buffer.put(nb_draws*3*4 +7 , p1.y);
			v_buffer.put(nb_draws*3*4 +8  , p3.x);v_buffer.put(nb_draws*3*4 +9 , p3.y);
			v_buffer.put(nb_draws*3*4 +10  , p4.x);v_buffer.put(nb_draws*3*4 +11 , p4.y);
			
			nb_draws++;			
		}
		else
		{
			ch.l ("Buffer overflow - run out of space to store draw instructions, to fix this, increase the size of the draw array");
		}
	}	
	
	public void submit_gl(GL10 gl)
	{
		if (visible)
		{
			// An empty batch makes no GL calls at all, not even state changes.
			if (nb_draws>0)
			{
				if (!global.gl_texture_2d){gl.glEnable(GL10.GL_TEXTURE_2D);global.gl_texture_2d=true;}
							
				if (!global.gl_client_state_vertex) {gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);global.gl_client_state_vertex = true;}
				// The color array is switched off so the single glColor4f below applies to every
				// vertex, rather than a per-vertex color array left on by another drawer.
				if (global.gl_client_state_color) {gl.glDisableClientState(GL10.GL_COLOR_ARRAY);global.gl_client_state_color = false;}
				if (!global.gl_client_state_coord) {gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);global.gl_client_state_coord = true;}
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D,texture.gl_id);
	
				gl.glPushMatrix();
				gl.glTranslatef(draw_offset.x, draw_offset.y, 0);
				
				
				v_buffer.position(0);			
				t_buffer.position(0);
						
				gl.glColor4f(color.red,color.green,color.blue,color.alpha);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_buffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);
						
				// nb_draws*6 vertices, two triangles per quad; 4 draws give 24 vertices.
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0,nb_draws*3*2);
				gl.glPopMatrix();
			}
		}
	}
}
