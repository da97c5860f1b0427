/*
 * Batches coloured 2D lines and triangles into native float buffers for drawing with GL_LINES and
 * GL_TRIANGLES. Each add call writes two or three vertices plus per-vertex RGBA taken from color1
 * to color4 at the time of the call, and the rectangle, polygon and circle helpers build on
 * add_line and add_triangle. The submit methods draw everything added since the last clear without
 * resetting the counts, so the same shapes repeat until cleared. GL texture and client-array state
 * is switched through flags on ch_global shared with other drawers.
 */
package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ch_drawing {
	private FloatBuffer v_line_buffer, c_line_buffer;
	private int nb_lines, max_line_segments;
	
	private FloatBuffer v_triangle_buffer, c_triangle_buffer; 
	private int nb_triangles, max_triangle_segments;
	
	public boolean visible;
	
	private ch_global global;
	
	public ch_color color1, color2, color3, color4;
	private ch_color temp_col1, temp_col2;
	
	/**
	 * Number of sides used by add_circle and number of slices used by add_circle_segment.
	 */
	public int circle_precision;
	
	public ch_drawing(int max_lines, int max_triangles, ch_global g) {
		global = g;
		
		max_line_segments = max_lines;
		max_triangle_segments = max_triangles;
		
		//line vectors and colors
		//2 vertices per line, 2 coordinates per vertex
        //4 bytes per float, 4 floats in color vector
        ByteBuffer bb = ByteBuffer.allocateDirect(max_line_segments * 2 * 2 * 4); 
        // Native byte order is needed for GL to read these floats straight from the direct buffer.
        bb.order(ByteOrder.nativeOrder());
        v_line_buffer = bb.asFloatBuffer();
        // Colour data holds 4 floats per vertex, so a line takes 2 x 4 x 4 = 32 bytes; with
        // max_lines 100 that is 3200 bytes.
        bb = ByteBuffer.allocateDirect(max_line_segments * 2 * 4 * 4); 
        bb.order(ByteOrder.nativeOrder()); 
        c_line_buffer = bb.asFloatBuffer();
        nb_lines = 0;
		
		//triangle vectors and colors
        //3 vertices per triangle, 2 coordinates per vertex
        //4 bytes per float, 4 floats in color vector
        bb = ByteBuffer.allocateDirect(max_triangle_segments * 3 * 2 * 4); 
        bb.order(ByteOrder.nativeOrder());
        v_triangle_buffer = bb.asFloatBuffer();
        // Likewise 3 vertices x 4 floats x 4 bytes = 48 bytes of colour per triangle.
        bb = ByteBuffer.allocateDirect(max_triangle_segments * 3 * 4 * 4); 
        bb.order(ByteOrder.nativeOrder());
        c_triangle_buffer = bb.asFloatBuffer();
        nb_triangles = 0;
        //default colors
        color1 = new ch_color();
        color2 = new ch_color();
        color3 = new ch_color();
        color4 = new ch_color();
        temp_col1 = new ch_color();
        temp_col2 = new ch_color();
        
        //polygon vertex precision for line and triangle segments
        circle_precision = 20;
        
        visible = true;
	}
	
	/**
	 * Sets the GL line width immediately, affecting all lines drawn afterwards, not only those
	 * from this object.
	 */
	public void set_line_width(float width, GL10 gl) {
		gl.glLineWidth(width);
	}
	
	public void add_line(float x1, float y1, float x2, float y2, boolean use_two_colors) {
		if (nb_lines < max_line_segments) 
		{
			//pos 
			v_line_buffer.put(nb_lines * 4, x1);
			v_line_buffer.put(nb_lines * 4 + 1, y1); 
			v_line_buffer.put(nb_lines * 4 + 2, x2); 
			v_line_buffer.put(nb_lines * 4 + 3, y2); 
	    
			//color
			c_line_buffer.put(nb_lines * 8, color1.red); 
			c_line_buffer.put(nb_lines * 8 + 1, color1.green); 
			c_line_buffer.put(nb_lines * 8 + 2, color1.blue); 
			c_line_buffer.put(nb_lines * 8 + 3, color1.alpha); 			
			
			// The second endpoint takes color2 for a gradient; otherwise both ends use color1.
			if (use_two_colors) {
				c_line_buffer.put(nb_lines * 8 + 4, color2.red); 
				c_line_buffer.put(nb_lines * 8 + 5, color2.green); 
				c_line_buffer.put(nb_lines * 8 + 6, color2.blue); 
				c_line_buffer.put(nb_lines * 8 + 7, color2.alpha); 
			}
			else {
				c_line_buffer.put(nb_lines * 8 + 4, color1.red); 
				c_line_buffer.put(nb_lines * 8 + 5, color1.green); 
				c_line_buffer.put(nb_lines * 8 + 6, color1.blue); 
				c_line_buffer.put(nb_lines * 8 + 7, color1.alpha); 
			}
			
			nb_lines++;
		}
		else {
			ch.l("Run out of buffer space for drawing lines");
		} 
	}
	
	public void clear_lines() {
		// Only resets the count; old data stays in the buffers and is overwritten by later adds.
		nb_lines = 0;
	}
	
	public void add_triangle(float x1, float y1, float x2, float y2, float x3, float y3, boolean use_three_colors) {
		// Triangle n uses floats 6n to 6n+5 of positions and 12n to 12n+11 of colours; beyond
		// max_triangles it is not stored.
		if (nb_triangles < max_triangle_segments) 
		{
			//pos 
			v_triangle_buffer.put(nb_triangles * 6, x1);
			v_triangle_buffer.put(nb_triangles * 6 + 1, y1); 
			v_triangle_buffer.put(nb_triangles * 6 + 2, x2); 
			v_triangle_buffer.put(nb_triangles * 6 + 3, y2); 
			v_triangle_buffer.put(nb_triangles * 6 + 4, x3); 
			v_triangle_buffer.put(nb_triangles * 6 + 5, y3); 
	    
			//color
			c_triangle_buffer.put(nb_triangles * 12, color1.red); 
			c_triangle_buffer.put(nb_triangles * 12 + 1, color1.green); 
			c_triangle_buffer.put(nb_triangles * 12 + 2, color1.blue); 
			c_triangle_buffer.put(nb_triangles * 12 + 3, color1.alpha); 			
			
			// With three colours the vertices get color1, color2 and color3 in order; otherwise
			// all three use color1 for a flat fill.
			if (use_three_colors) {
				c_triangle_buffer.put(nb_triangles * 12 + 4, color2.red); 
				c_triangle_buffer.put(nb_triangles * 12 + 5, color2.green); 
				c_triangle_buffer.put(nb_triangles * 12 + 6, color2.blue); 
				c_triangle_buffer.put(nb_triangles * 12 + 7, color2.alpha); 
				
				c_triangle_buffer.put(nb_triangles * 12 + 8, color3.red); 
				c_triangle_buffer.put(nb_triangles * 12 + 9, color3.green); 
				c_triangle_buffer.put(nb_triangles * 12 + 10, color3.blue); 
				c_triangle_buffer.put(nb_triangles * 12 + 11, color3.alpha); 
			}
			else {
				c_triangle_buffer.put(nb_triangles * 12 + 4, color1.red); 
				c_triangle_buffer.put(nb_triangles * 12 + 5, color1.green); 
				c_triangle_buffer.put(nb_triangles * 12 + 6, color1.blue); 
				c_triangle_buffer.put(nb_triangles * 12 + 7, color1.alpha); 
				c_triangle_buffer.put(nb_triangles * 12 + 8, color1.red); 
				c_triangle_buffer.put(nb_triangles * 12 + 9, color1.green); 
				c_triangle_buffer.put(nb_triangles * 12 + 10, color1.blue); 
				c_triangle_buffer.put(nb_triangles * 12 + 11, color1.alpha); 
			}
			
			nb_triangles++;
		}
		else {
			ch.l("Run out of buffer space for drawing triangles");
		} 
	}
	
	public void clear_triangles() {
		nb_triangles = 0;
	}
	
	public void submit_line_gl(GL10 gl) {
		if (visible && nb_lines > 0) {
	        //Draw the vertices as GL_LINES
	        if (global.gl_texture_2d) //disable textures when drawing primitives
	        {
		        gl.glDisable(GL10.GL_TEXTURE_2D);
		        global.gl_texture_2d = false;
	        }
	        if (!global.gl_client_state_vertex) //enable pointers type when drawing primitives
	        {
		        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		        global.gl_client_state_vertex = true;
	        }
	        if (!global.gl_client_state_color) //enable pointers type when drawing primitives
	        {
		        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		        global.gl_client_state_color = true;
	        }
	        if (global.gl_client_state_coord) //disable pointers type when drawing primitives
	        {
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                global.gl_client_state_coord = false;
	        }

	        //set pointers
	        v_line_buffer.position(0);
	        c_line_buffer.position(0);

	        //point to buffers
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_line_buffer);
	        gl.glColorPointer(4, GL10.GL_FLOAT, 0, c_line_buffer);

	        // Two vertices per stored line, e.g. 5 lines draw 10 vertices.
	        gl.glDrawArrays(GL10.GL_LINES, 0, nb_lines * 2);	  
		}
	}

	public void submit_triangle_gl(GL10 gl) {
		if (visible && nb_triangles > 0) {
	        //Draw the vertices as GL_TRIANGLES
	        if (global.gl_texture_2d) //disable textures when drawing primitives
	        {
		        gl.glDisable(GL10.GL_TEXTURE_2D);
		        global.gl_texture_2d = false;
	        }
	        if (!global.gl_client_state_vertex) //enable pointers type when drawing primitives
	        {
		        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		        global.gl_client_state_vertex = true;
	        }
	        if (!global.gl_client_state_color) //enable pointers type when drawing primitives
	        {
		        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		        global.gl_client_state_color = true;
	        }
	        if (global.gl_client_state_coord) //disable pointers type when drawing primitives
	        {
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                global.gl_client_state_coord = false;
	        }
	        
	        //set pointers
	        v_triangle_buffer.position(0);
	        c_triangle_buffer.position(0);

	        //point to buffers
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_triangle_buffer);
	        gl.glColorPointer(4, GL10.GL_FLOAT, 0, c_triangle_buffer);

	        // Three vertices per triangle, so 4 triangles draw 12.
	        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, nb_triangles * 3);	  
		}
	}
	
	public void add_rectangle(float x1, float y1, float x2, float y2, boolean use_four_colors, boolean outline) {
		if (outline) {
			// Swaps colours around the four add_line calls so that corner (x1,y1) gets color1,
			// (x2,y1) color2, (x1,y2) color3 and (x2,y2) color4, then restores color2 and color1
			// from temp_col1 and temp_col2.
			if (use_four_colors) {
				add_line(x1, y1, x2, y1, true);
				temp_col1.set(color2);
				color2.set(color3);
				add_line(x1, y1, x1, y2, true);
				temp_col2.set(color1);
				color1.set(color4);
				add_line(x2, y2, x1, y2, true);
				color2.set(temp_col1);
				add_line(x2, y2, x2, y1, true);
				color1.set(temp_col2);
			} else {
		    	// Each edge runs from color1 at its first point to color2 at its second.
		    	add_line(x1, y1, x2, y1, true);
				add_line(x1, y1, x1, y2, true);
				add_line(x2, y2, x1, y2, true);
				add_line(x2, y1, x2, y2, true);
			}
		} else {
			if (use_four_colors) {
				// Same corner mapping as the outline case: color3 is temporarily color4 for the
				// first triangle and color2 temporarily color4 for the second, each restored right
				// after.
				temp_col1.set(color3);
				color3.set(color4);
				add_triangle(x1, y1, x2, y1, x2, y2, true);
				color3.set(temp_col1);
				temp_col1.set(color2);
				color2.set(color4);
				add_triangle(x1, y1, x2, y2, x1, y2, true);
				color2.set(temp_col1);
			} else { 
		        // Two triangles split along the (x1,y1) to (x2,y2) diagonal, both filled with
		        // color1.
		        add_triangle(x1, y1, x2, y1, x2, y2, false);
		        add_triangle(x1, y1, x2, y2, x1, y2, false);
			}
		}
	}
	
	//circles are an n segmented polygon
	public void add_circle(float x, float y, float radius, boolean outline) {
		add_polygon(x, y, radius, circle_precision, outline);
	}
	
	public void add_polygon(float x, float y, float radius, int nb_sides, boolean outline) {
		// Vertex i sits at angle i times 2π/nb_sides from the positive x axis, e.g. 4 sides with
		// radius 10 around (0,0) give (10,0), (0,10), (-10,0), (0,-10). A nb_sides of zero or less
		// adds nothing because the loops do not run.
		float angle_chunk = (float)(Math.PI * 2 / nb_sides);
		if (outline) {
			for (int i = 0;i < nb_sides;i++) { 
		        add_line((float)(x + radius * Math.cos(i * angle_chunk)), 
		        		 (float)(y + radius * Math.sin(i * angle_chunk)), 
		        		 (float)(x + radius * Math.cos((i + 1) * angle_chunk)), 
		        		 (float)(y + radius * Math.sin((i + 1) * angle_chunk)),
		        		 false);
			}
		} else {
			// Filled shapes are a fan of nb_sides triangles sharing the centre, each in color1.
			for (int i = 0;i < nb_sides;i++) { 
		        add_triangle(x, 
		        			 y, 
		        			 (float)(x + radius * Math.cos(i * angle_chunk)), 
		        			 (float)(y + radius * Math.sin(i * angle_chunk)), 
		        			 (float)(x + radius * Math.cos((i + 1) * angle_chunk)), 
		        			 (float)(y + radius * Math.sin((i + 1) * angle_chunk)),
		        			 false);
			}
		}
	}
    
	public void add_circle_segment(float x, float y, float radius, float angle) {
		// angle is in degrees and is split into circle_precision equal slices starting at the
		// positive x axis; with angle 90 and precision 20 each slice spans 4.5 degrees.
		float angle_chunk = (float)(Math.PI * angle / 180 / circle_precision);
		for (int i = 0;i < circle_precision;i++) {
			add_triangle(x, 
   					 y, 
   					 (float)(x + radius * Math.cos(i * angle_chunk)), 
   					 (float)(y + radius * Math.sin(i * angle_chunk)), 
   					 (float)(x + radius * Math.cos((i + 1) * angle_chunk)), 
   					 (float)(y + radius * Math.sin((i + 1) * angle_chunk)),
   					 false);
		}
	}
	
    public void add_rectangle_clipped_game_coords(float x1, float y1, float x2, float y2) {
    	//add triangle drawings, taking clipping against the screen into account
        x1 = global.camera.get_screen_x(x1);
        y1 = global.camera.get_screen_y(y1);
        x2 = global.camera.get_screen_x(x2);
        y2 = global.camera.get_screen_y(y2);
        // Rejects the rectangle when it lies wholly off screen; the test treats x1,y1 as the
        // smaller corner and x2,y2 as the larger.
        if (x1 > global.view_width || y1 > global.view_height || x2 < 0 || y2 < 0) {
        	//no draw since off screen
        } else {
            //clipping against the edges of the screen
            x1 = Math.max(0, x1);
            y1 = Math.max(0, y1);
            x2 = Math.min(global.view_width, x2);
            y2 = Math.min(global.view_height, y2);
            //go back to game coordinates
            x1 = global.camera.get_game_x(x1);
            y1 = global.camera.get_game_y(y1);
            x2 = global.camera.get_game_x(x2);
            y2 = global.camera.get_game_y(y2);
            //draw
	        add_triangle(x1, y1, x2, y1, x2, y2, false);
	        add_triangle(x1, y1, x2, y2, x1, y2, false);
        }
     }
}
