/*
 * Batches textured quads whose four corners carry separate colors, so OpenGL ES blends them into a
 * gradient across each sprite. Each add_draw call writes one quad as two triangles into direct
 * float buffers of vertices and colors. Texture coordinates are filled once for every slot in the
 * constructor. submit_gl then hands all queued quads to GL in one glDrawArrays call, shifted by
 * draw_offset. The nb_draws counter ties the buffers together: slot n occupies floats 12n to
 * 12n+11 of the vertex and texture buffers and 24n to 24n+23 of the color buffer, and clear_draws
 * resets it so the next frame overwrites slots from zero.
 */
package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ch_texture_drawer_4_color extends ch_texture_drawer{
	
	/**
	 * Corner colors, read when add_draw runs: color1 goes to the (x,y) corner, color2 to
	 * (x+width,y), color3 to (x+width,y+height) and color4 to (x,y+height), matching texture
	 * coordinates (0,0), (1,0), (1,1) and (0,1). Changing them later affects only draws added
	 * afterwards.
	 */
	public ch_color color1 =new ch_color();
	public ch_color  color2 =new ch_color();
	public ch_color  color3 =new ch_color();
	public ch_color  color4 =new ch_color();
	
	
	protected int max_draw_texture_draws;
	protected int nb_draw_texture_draws;

	protected float [] draw_texture_point_array;
	protected float [] draw_texture_color_array;
	
	/**
	 * Scratch corners reused by every rotated add_draw call, so no points are allocated per draw.
	 */
	protected ch_point p1 =new ch_point ();
	protected ch_point p2 =new ch_point ();
	protected ch_point p3 =new ch_point ();
	protected ch_point p4 =new ch_point ();
	
		
	//The _buffers that contain the polygon _draws we need
	//to do: vertices, colors and texture coordinates.

	
	protected FloatBuffer v_buffer;
	/**
	 * Holds four floats (red, green, blue, alpha) for each of the six vertices of a quad, 24
	 * floats per draw.
	 */
	protected FloatBuffer c_buffer;
	protected FloatBuffer t_buffer;
	
	public ch_texture_drawer_4_color (int max_draw_count, ch_global global) 
	{
		super (max_draw_count, global);
									
		ByteBuffer byte_buffer;
		
		// Sizes are in bytes: 12 floats per quad (two triangles of three vertices, two floats
		// each) times 4 bytes per float, so 100 draws take 4800 bytes. Native byte order lets GL
		// read the floats directly.
		byte_buffer = ByteBuffer.allocateDirect(max_draws*3*4*4);
		byte_buffer.order(ByteOrder.nativeOrder());
		v_buffer = byte_buffer.asFloatBuffer();
		v_buffer.position(0);

		// 3*8 gives 24 floats per quad, times 4 bytes; 100 draws need 9600 bytes.
		byte_buffer = ByteBuffer.allocateDirect(max_draws*3*8*4);
		byte_buffer.order(ByteOrder.nativeOrder());
		c_buffer = byte_buffer.asFloatBuffer();
		c_buffer.position(0);
		
		byte_buffer = ByteBuffer.allocateDirect(max_draws*3*4*4);
		byte_buffer.order(ByteOrder.nativeOrder());
		t_buffer = byte_buffer.asFloatBuffer();
		t_buffer.position(0);
		
		// Texture coordinates are the same for every quad, so each slot is filled once here and
		// add_draw only writes positions and colors. The six pairs map the whole texture onto
		// triangles (x,y),(x+w,y),(x+w,y+h) and (x,y),(x+w,y+h),(x,y+h).
		for (int i=0;i<max_draws;i++)
		{
		    t_buffer.put(i*3*4 , 0);	t_buffer.put(i*3*4 + 1 , 0);
		    t_buffer.put(i*3*4 +2  , 1);	t_buffer.put(i*3*4 +3 ,  0	);
		    t_buffer.put(i*3*4 +4  , 1);	t_buffer.put(i*3*4 +5 ,  1);

		    t_buffer.put(i*3*4 +6 , 0);	t_buffer.put(i*3*4 +7 , 0);
		    t_buffer.put(i*3*4 +8  , 1);	t_buffer.put(i*3*4 +9 ,  1);
		    t_buffer.put(i*3*4 +10  , 0 );	t_buffer.put(i*3*4 +11 ,  1);
		}
	}

	/**
	 * Draws the texture at its own size, with (x,y) as the corner that gets texture coordinate
	 * (0,0).
	 */
	public void add_draw (float x, float y){
		add_draw (x,y,texture.tex_width,texture.tex_height);
	}
	
	public void add_draw (float x, float y, float width, float height)
	{
		if (nb_draws < max_draws)
		{
			// Absolute puts at slot nb_draws leave the buffer position untouched. Example: the
			// third draw (nb_draws 2) writes floats 24 to 35.
			v_buffer.put(nb_draws*3*4 , x		);v_buffer.put(nb_draws*3*4 + 1 , y);
			v_buffer.put(nb_draws*3*4 +2  , x+width);v_buffer.put(nb_draws*3*4 +3 , y);
			v_buffer.put(nb_draws*3*4 +4  , x+width);v_buffer.put(nb_draws*3*4 +5 , y+height);
			
			v_buffer.put(nb_draws*3*4 +6 , x		);v_buffer.put(nb_draws*3*4 +7 , y);
			v_buffer.put(nb_draws*3*4 +8  , x+width);v_buffer.put(nb_draws*3*4 +9 , y+height);
			v_buffer.put(nb_draws*3*4 +10  , x);v_buffer.put(nb_draws*3*4 +11 , y+height);
			
			// The color slot starts at nb_draws*24; vertex v of the quad takes four floats at
			// offset v*4.
			c_buffer.put(nb_draws*3*8+0*4, color1.red);
			c_buffer.put(nb_draws*3*8+0*4+1, color1.green);
			c_buffer.put(nb_draws*3*8+0*4+2, color1.blue);
			c_buffer.put(nb_draws*3*8+0*4+3, color1.alpha);
			c_buffer.put(nb_draws*3*8+1*4, color2.red);
			c_buffer.put(nb_draws*3*8+1*4+1, color2.green);
			c_buffer.put(nb_draws*3*8+1*4+2, color2.blue);
			c_buffer.put(nb_draws*3*8+1*4+3, color2.alpha);
			c_buffer.put(nb_draws*3*8+2*4, color3.red);
			c_buffer.put(nb_draws*3*8+2*4+1, color3.green);
			c_buffer.put(nb_draws*3*8+2*4+2, color3.blue);
			c_buffer.put(nb_draws*3*8+2*4+3, color3.alpha);

			// The second triangle repeats color1 and color3 because it shares those two corners
			// with the first, so the gradient matches along the diagonal.
			c_buffer.put(nb_draws*3*8+3*4, color1.red);
			c_buffer.put(nb_draws*3*8+3*4+1, color1.green);
			c_buffer.put(nb_draws*3*8+3*4+2, color1.blue);
			c_buffer.put(nb_draws*3*8+3*4+3, color1.alpha);
			c_buffer.put(nb_draws*3*8+4*4, color3.red);
			c_buffer.put(nb_draws*3*8+4*4+1, color3.green);
			c_buffer.put(nb_draws*3*8+4*4+2, color3.blue);
			c_buffer.put(nb_draws*3*8+4*4+3, color3.alpha);
			c_buffer.put(nb_draws*3*8+5*4, color4.red);
			c_buffer.put(nb_draws*3*8+5*4+1, color4.green);
			c_buffer.put(nb_draws*3*8+5*4+2, color4.blue);
			c_buffer.put(nb_draws*3*8+5*4+3, color4.alpha);


				
			nb_draws++;
		}
		else
		{
			// When all slots are full the draw is dropped with only a log message, and nb_draws
			// stays at max_draws.
			ch.l ("Buffer overflow - run out of space to store normal draw instructions, to fix this, increase the size of the draw array");
		}
	}
	
	
	public void add_draw (float x, float y, float rotation)
	{
		add_draw(x,y,texture.tex_width,texture.tex_height, rotation);
	}
	/**
	 * Unlike the unrotated overload, (x,y) here is the quad's center: the corners are built around
	 * it and rotated about it.
	 */
	public void add_draw (float x, float y, float width, float height, float rotation)
	{
		if (nb_draws < max_draws)
		{
			p1.set (x-width/2,y-height/2);
			p2.set (width/2+x,y-height/2);
			p3.set (width/2+x,height/2+y);
			p4.set (x-width/2,height/2+y);
			
			// All four corners turn about the same center, so the quad keeps its shape; p1 to p4
			// then feed the same two-triangle layout as the unrotated path.
			p1.rotate_about_point(x, y, rotation);
			p2.rotate_about_point(x, y, rotation);
			p3.rotate_about_point(x, y, rotation);
			p4.rotate_about_point(x, y, rotation);
									
			v_buffer.put(nb_draws*3*4 , p1.x		);v_buffer.put(nb_draws*3*4 + 1 , p1.y);
			v_buffer.put(nb_draws*3*4 +2  , p2.x);v_buffer.put(nb_draws*3*4 +3 , p2.y);
			v_buffer.put(nb_draws*3*4 +4  , p3.x);v_buffer.put(nb_draws*3*4 +5 , p3.y);
			
			v_buffer.put(nb_draws*3*4 +6 , p1.x		);v_buffer.put(nb_draws*3*4 +7 , p1.y);
			v_buffer.put(nb_draws*3*4 +8  , p3.x);v_buffer.put(nb_draws*3*4 +9 , p3.y);
			v_buffer.put(nb_draws*3*4 +10  , p4.x);v_buffer.put(nb_draws*3*4 +11 , p4.y);

			c_buffer.put(nb_draws*3*8+0*4, color1.red);
			c_buffer.put(nb_draws*3*8+0*4+1, color1.green);
			c_buffer.put(nb_draws*3*8+0*4+2, color1.blue);
			c_buffer.put(nb_draws*3*8+0*4+3, color1.alpha);
			c_buffer.put(nb_draws*3*8+1*4, color2.red);
			c_buffer.put(nb_draws*3*8+1*4+1, color2.green);
			c_buffer.put(nb_draws*3*8+1*4+2, color2.blue);
			c_buffer.put(nb_draws*3*8+1*4+3, color2.alpha);
			c_buffer.put(nb_draws*3*8+2*4, color3.red);
			c_buffer.put(nb_draws*3*8+2*4+1, color3.green);
			c_buffer.put(nb_draws*3*8+2*4+2, color3.blue);
			c_buffer.put(nb_draws*3*8+2*4+3, color3.alpha);

			c_buffer.put(nb_draws*3*8+3*4, color1.red);
			c_buffer.put(nb_draws*3*8+3*4+1, color1.green);
			c_buffer.put(nb_draws*3*8+3*4+2, color1.blue);
			c_buffer.put(nb_draws*3*8+3*4+3, color1.alpha);
			c_buffer.put(nb_draws*3*8+4*4, color3.red);
			c_buffer.put(nb_draws*3*8+4*4+1, color3.green);
			c_buffer.put(nb_draws*3*8+4*4+2, color3.blue);
			c_buffer.put(nb_draws*3*8+4*4+3, color3.alpha);
			c_buffer.put(nb_draws*3*8+5*4, color4.red);
			c_buffer.put(nb_draws*3*8+5*4+1, color4.green);
			c_buffer.put(nb_draws*3*8+5*4+2, color4.blue);
			c_buffer.put(nb_draws*3*8+5*4+3, color4.alpha);


				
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
			// The global flags mirror GL state shared by all drawers, so enable and disable calls
			// are only issued when the cached state differs.
			if (!global.gl_texture_2d){gl.glEnable(GL10.GL_TEXTURE_2D);global.gl_texture_2d=true;}
						
			gl.glBindTexture(GL10.GL_TEXTURE_2D,texture.gl_id);

			// The matrix is pushed before the translation so draw_offset shifts only this batch;
			// the pop below restores it even when nothing was queued.
			gl.glPushMatrix();
			gl.glTranslatef(draw_offset.x, draw_offset.y, 0);

							if (nb_draws>0)
			{
				
				if (!global.gl_client_state_vertex) {gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);global.gl_client_state_vertex = true;}
				if (!global.gl_client_state_color) {gl.glEnableClientState(GL10.GL_COLOR_ARRAY);global.gl_client_state_color = true;}
				if (!global.gl_client_state_coord) {gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);global.gl_client_state_coord = true;}
				
				// glVertexPointer and its siblings read from the buffer's current position, so
				// each buffer is rewound to slot zero first.
				v_buffer.position(0);			
				c_buffer.position(0);
				t_buffer.position(0);
		
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_buffer);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, c_buffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);
						
				// Six vertices per queued quad; 5 draws render 30 vertices, 10 triangles.
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0,nb_draws*3*2);
			}
			gl.glPopMatrix();
		}
	}

		
	/**
	 * Only the counter is reset; old buffer contents stay until later add_draw calls overwrite
	 * them, and nothing past nb_draws is drawn.
	 */
	public void clear_draws(){nb_draws=0;}	
	
	
}
