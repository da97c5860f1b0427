/*
 * Queues sprites for the OpenGL ES draw-texture extension (glDrawTexfOES) when the renderer
 * reports support, converting each world position to screen pixels at the moment it is added. When
 * support is missing, the constructor builds a ch_texture_drawer_standard_color and the public
 * methods forward to it, so callers use one interface either way. In the supported path add_draw
 * stores four floats of screen rectangle and four of color per draw, and submit_gl issues one
 * colored draw-texture call per entry. global.renderer.supports_draw_texture is checked on each
 * call to choose which state is live.
 */
package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class ch_texture_drawer_draw_texture extends ch_texture_drawer{

	/**
	 * In fallback mode this is the same object as the backup's color, so setting it still tints
	 * the backup's draws.
	 */
	public ch_color color;
	public boolean usable;
	
	protected float [] draw_texture_point_array;
	protected float [] draw_texture_color_array;
	
	
	ch_texture_drawer_standard_color backup;

	
	public ch_texture_drawer_draw_texture (int max_draw_count, ch_global global) 
	{
		super (max_draw_count, global);
		
		if (global.renderer.supports_draw_texture)
		{
			color =new ch_color();
			usable=true;
			// Four floats per draw in each array: screen x, y, width, height, and red, green,
			// blue, alpha.
			draw_texture_point_array = new float [max_draws*4];
			draw_texture_color_array = new float [max_draws*4];	
		}
		else
		{
			// Only the backup is created here; the arrays stay null and usable stays false.
			backup = new ch_texture_drawer_standard_color(max_draw_count, global);
			color = backup.color;
		}
	}

	public void clear_draws(){if (global.renderer.supports_draw_texture) {nb_draws=0;} else {backup.clear_draws();}}	

	public void set_texture(ch_texture new_texture)
	{
		// In fallback mode the texture goes only to the backup, which is why the size getters
		// below read backup.texture.
		if (global.renderer.supports_draw_texture) {texture = new_texture;} else {backup.set_texture(new_texture);}
	}

	public void add_draw (float x, float y)
	{
		if (global.renderer.supports_draw_texture) {add_draw (x,y,texture.tex_width,texture.tex_height);} else {backup.add_draw (x,y);}
	}
	
	public void add_draw (float x, float y, float width, float height)
	{
		if (global.renderer.supports_draw_texture)
		{
			if (nb_draws < max_draws)
			{
				// Screen x is world x relative to the camera, scaled by zoom and centered in the
				// view. Example: x 110, camera x 100, zoom 2, view width 480 gives 10*2+240 = 260.
				// The camera is captured now, so later camera moves don't shift queued draws.
				draw_texture_point_array [nb_draws*4]=(x-global.camera.pos.x)*global.camera.zoom+global.view_width/2;
				// The world y axis is inverted: the rectangle's far edge y+height becomes its
				// lower screen edge, shifted up by view_bottom_clip. Example: y 20, height 10,
				// camera y 0, zoom 1, view height 320, clip 0 gives -30+160 = 130.
				draw_texture_point_array [nb_draws*4+1]=(-height-y+global.camera.pos.y)*global.camera.zoom+global.view_height/2+global.view_bottom_clip;
				// Size is scaled by zoom only; the camera position does not affect it.
				draw_texture_point_array  [nb_draws*4+2] = global.camera.zoom*width;
				draw_texture_point_array  [nb_draws*4+3] = global.camera.zoom*height;
				
				draw_texture_color_array [nb_draws*4]=color.red;
				draw_texture_color_array [nb_draws*4+1]=color.green;
				draw_texture_color_array [nb_draws*4+2]=color.blue;
				draw_texture_color_array [nb_draws*4+3]=color.alpha;			
				nb_draws++;
			}
			else
			{
				ch.l ("Buffer overflow - run out of space to store draw_texture instructions, to fix this, increase the size of the draw_texture array");
			}
		}
		else
		{
			backup.add_draw(x,y,width,height);
		}
	}
	
	public void submit_gl(GL10 gl)
	{
		if (visible)
		{
			if (global.renderer.supports_draw_texture)
			{
				if (!global.gl_texture_2d){gl.glEnable(GL10.GL_TEXTURE_2D);global.gl_texture_2d=true;}
	
				// Draw-texture reads no client arrays, so any left on by other drawers are turned
				// off and the shared flags cleared.
				if (global.gl_client_state_vertex) {gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);global.gl_client_state_vertex = false;}
				if (global.gl_client_state_color) {gl.glDisableClientState(GL10.GL_COLOR_ARRAY);global.gl_client_state_color = false;}
				if (global.gl_client_state_coord) {gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);global.gl_client_state_coord = false;}
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D,texture.gl_id);
				
			
				for (int i=0;i<nb_draws;i++)
				{
					// The extension draws with the current color, so it is set per draw;
					// draw_offset.y is subtracted because screen y was inverted in add_draw.
					gl.glColor4f(draw_texture_color_array[i*4], draw_texture_color_array[i*4+1], draw_texture_color_array[i*4+2], draw_texture_color_array[i*4+3]);
					((GL11Ext) gl).glDrawTexfOES(draw_texture_point_array[i*4]+draw_offset.x,draw_texture_point_array[i*4+1]-draw_offset.y, 0, draw_texture_point_array[i*4+2], draw_texture_point_array[i*4+3]);
				}
			}
			else
			{
				backup.submit_gl(gl);
			}
		}
	}

	public void submit_gl_offscreen_optimised(GL10 gl)
	{
		int i;
		float x1,y1;
		float x2,y2;
		
		if (visible)
		{
			if (global.renderer.supports_draw_texture)
			{
				if (!global.gl_texture_2d){gl.glEnable(GL10.GL_TEXTURE_2D);global.gl_texture_2d=true;}
	
				if (global.gl_client_state_vertex) {gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);global.gl_client_state_vertex = false;}
				if (global.gl_client_state_color) {gl.glDisableClientState(GL10.GL_COLOR_ARRAY);global.gl_client_state_color = false;}
				if (global.gl_client_state_coord) {gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);global.gl_client_state_coord = false;}
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D,texture.gl_id);
				
			
				for (i=0;i<nb_draws;i++)
				{
					// The offset is applied before culling, so the test uses final screen
					// positions.
					x1= draw_texture_point_array[i*4]+draw_offset.x;
					y1 = draw_texture_point_array[i*4+1]-draw_offset.y;
					x2= x1+draw_texture_point_array[i*4+2];
					y2= y1+draw_texture_point_array[i*4+3];
					
					// Skip draws that lie completely outside the view
					if (!(x2<0 || y2 < 0 || x1 > global.view_width || y1 > global.view_height))
					{
						gl.glColor4f(draw_texture_color_array[i*4], draw_texture_color_array[i*4+1], draw_texture_color_array[i*4+2], draw_texture_color_array[i*4+3]);
						((GL11Ext) gl).glDrawTexfOES(x1, y1, 0, draw_texture_point_array[i*4+2], draw_texture_point_array[i*4+3]);
					} 
				}
			}
			else
			{
				// In fallback mode nothing is culled; the backup draws every queued quad.
				backup.submit_gl(gl);
			}
		}
	}
	
	/**
	 * Reads the size from whichever drawer holds the texture given to set_texture.
	 */
	public float get_texture_width()
	{
		if (global.renderer.supports_draw_texture)
		{
			return texture.tex_width;
		}
		else
		{
			return backup.texture.tex_width;
		}	
	
	}
	
	public float get_texture_height()
	{
		if (global.renderer.supports_draw_texture)
		{
			return texture.tex_height;
		}
		else
		{
			return backup.texture.tex_height;
		}	
	}
	
}
