package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//the following class allows you to draw a texture across a large
//portion of screen. You can set the number of draws of it
public class ch_texture_repeat_drawer extends ch_texture_drawer {
    
    //all textures drawn using this instance are drawn with the same color, modify this to change all colors at once
    public ch_color color = new ch_color();
    //buffer to store the vertex co-ordinates of the texture
    protected FloatBuffer v_buffer;
    //buffer to store the texture co-ordinates of the texture
    protected FloatBuffer t_buffer;
    
    //set up the drawer with the maximum number of draws it
    //can store
    //6 = number of vertices on a quad (2 triangles)
    //2 = number of values each vertex has (x and y)
    public ch_texture_repeat_drawer(int max_draw_count, ch_global g){
        // Each draw is a quad of two triangles with 12 vertex floats and 12 texture floats,
        // starting at float nb_draws*12. There is no color buffer, so one color applies to every
        // draw.
        super(max_draw_count, g);
        // Defaults to opaque white so the texture shows unmodified until color is changed.
        color.set(1, 1, 1, 1);
        //set up the vertex co-ordinates buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(max_draws * 6 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        v_buffer = bb.asFloatBuffer();
        v_buffer.position(0);
        
        //set up the texture co-ordinates buffer
        bb = ByteBuffer.allocateDirect(max_draws * 6 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        t_buffer = bb.asFloatBuffer();
        t_buffer.position(0);
    }
    
    /**
     * This only replaces the reference. Draws already added keep texture coordinates computed from
     * the old texture's size.
     */
    @Override
    public void set_texture(ch_texture t){
        texture = t;
    }
    
    //add a draw
    public void add_draw(float x, float y, float width, float height){
        
        // Texture coordinates are computed now from the current texture's size, so the texture
        // must be set first. A zero tex_width or tex_height gives infinite or NaN coordinates
        // rather than an exception.
        if(nb_draws < max_draws){
            v_buffer.put(nb_draws * 12 + 0, x);
            v_buffer.put(nb_draws * 12 + 1, y);

            v_buffer.put(nb_draws * 12 + 2, x + width);
            v_buffer.put(nb_draws * 12 + 3, y);

            v_buffer.put(nb_draws * 12 + 4, x + width);
            v_buffer.put(nb_draws * 12 + 5, y + height);
            
            v_buffer.put(nb_draws * 12 + 6, x);
            v_buffer.put(nb_draws * 12 + 7, y);

            v_buffer.put(nb_draws * 12 + 8, x + width);
            v_buffer.put(nb_draws * 12 + 9, y + height);

            v_buffer.put(nb_draws * 12 + 10, x);
            v_buffer.put(nb_draws * 12 + 11, y + height);
            
            //texture co-ordinates repeat the texture across the given area
            t_buffer.put(nb_draws * 12 + 0, 0);
            // Coordinates scale with the area: width 64 on a 32-wide texture gives u = 2, which is
            // two texture spans across the quad. The vertex order matches the vertices above.
            t_buffer.put(nb_draws * 12 + 1, 0);
            
            t_buffer.put(nb_draws * 12 + 2, width / texture.tex_width);
            t_buffer.put(nb_draws * 12 + 3, 0);
            
            t_buffer.put(nb_draws * 12 + 4, width / texture.tex_width);
            t_buffer.put(nb_draws * 12 + 5, height / texture.tex_height);
            
            t_buffer.put(nb_draws * 12 + 6, 0);
            t_buffer.put(nb_draws * 12 + 7, 0);
            
            t_buffer.put(nb_draws * 12 + 8, width / texture.tex_width);
            t_buffer.put(nb_draws * 12 + 9, height / texture.tex_height);

            t_buffer.put(nb_draws * 12 + 10, 0);
            t_buffer.put(nb_draws * 12 + 11, height / texture.tex_height);
    
            nb_draws++;
        } else {
            ch.l("Buffer overflow - run out of space to store repeat draw instructions, to fix this, increase the size of the draw array");
        }
    }
    
    @Override
    public void submit_gl(GL10 gl){
        if(visible && nb_draws > 0){
            //ensure gl texture 2d is enabled
            if(global.gl_texture_2d == false){
                gl.glEnable(GL10.GL_TEXTURE_2D);
                global.gl_texture_2d = true;
            }
            //ensure arrays are enabled, color array is not used
            if(global.gl_client_state_vertex == false){
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                global.gl_client_state_vertex = true;
            }
            // Per-vertex colors would take the place of glColor4f, and the color pointer may still
            // refer to another drawer's buffer, so the color array is turned off.
            if(global.gl_client_state_color == true){
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                global.gl_client_state_color = false;
            }
            if(global.gl_client_state_coord == false){
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                global.gl_client_state_coord = true;
            }
            //bind to texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.gl_id);
            //move to new drawing co-ordinates
            gl.glPushMatrix();
            gl.glTranslatef(draw_offset.x, draw_offset.y, 0);
            
    
            //draw quad
            v_buffer.position(0);
            t_buffer.position(0);
            // This sets GL's current color, which stays in effect for later draws that also run
            // without a color array.
            gl.glColor4f(color.red, color.green, color.blue, color.alpha);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_buffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, nb_draws * 2 * 3);
    
            //return to old drawing co-ordinates
            gl.glPopMatrix();
        }
    }
    
    //add a single draw of the texture at the given game co-ordinates, with
    //said co-ordinates being an area around it. If the area is not in view, then no
    //action is taken, otherwise the coordinates are snapped to the boundery of the view
    public void add_draw_clipped_game_coords(float x, float y, float width, float height){
        
        // The area is rejected only if it lies fully outside the view. An area exactly touching a
        // view edge passes and gives a zero-width or zero-height quad. Clamping to 0..view_width
        // and 0..view_height then trims the parts that fall off screen.
        float x1 = x;
        float y1 = y;
        float x2 = x + width;
        float y2 = y + height;
        
        //convert to screen co-ordinates
        x1 = global.camera.get_screen_x(x1);
        y1 = global.camera.get_screen_y(y1);
        x2 = global.camera.get_screen_x(x2);
        y2 = global.camera.get_screen_y(y2);
        
        //ensure not out of range
        if(!(x1 > global.view_width || y1 > global.view_height || x2 < 0 || y2 < 0)){
            //snap back onto screen view if need be
            x1 = Math.max(0, x1);
            y1 = Math.max(0, y1);
            x2 = Math.min(global.view_width, x2);
            y2 = Math.min(global.view_height, y2);
            
            //return to game co-ordinates
            x1 = global.camera.get_game_x(x1);
            y1 = global.camera.get_game_y(y1);
            x2 = global.camera.get_game_x(x2);
            y2 = global.camera.get_game_y(y2);
            
            //add draw
            if(nb_draws < max_draws){
                // The slot check comes after clipping, so areas out of view never use a slot.
                v_buffer.put(nb_draws * 12 + 0, x1);
                v_buffer.put(nb_draws * 12 + 1, y1);
    
                v_buffer.put(nb_draws * 12 + 2, x2);
                v_buffer.put(nb_draws * 12 + 3, y1);
    
                v_buffer.put(nb_draws * 12 + 4, x2);
                v_buffer.put(nb_draws * 12 + 5, y2);
    
                v_buffer.put(nb_draws * 12 + 6, x1);
                v_buffer.put(nb_draws * 12 + 7, y1);
    
                v_buffer.put(nb_draws * 12 + 8, x2);
                v_buffer.put(nb_draws * 12 + 9, y2);
    
                v_buffer.put(nb_draws * 12 + 10, x1);
                v_buffer.put(nb_draws * 12 + 11, y2);
    
                //texture co-ordinates follow the game co-ordinates, so the
                //texture stays fixed in the game world
                t_buffer.put(nb_draws * 12 + 0, x1 / texture.tex_width);
                // Clipping moves the quad edges but not the pattern. With tex_width 32, game x 48
                // gives u = 1.5 whether or not the quad was clipped there.
                t_buffer.put(nb_draws * 12 + 1, y1 / texture.tex_height);
    
                t_buffer.put(nb_draws * 12 + 2, x2 / texture.tex_width);
                t_buffer.put(nb_draws * 12 + 3, y1 / texture.tex_height);
    
                t_buffer.put(nb_draws * 12 + 4, x2 / texture.tex_width);
                t_buffer.put(nb_draws * 12 + 5, y2 / texture.tex_height);
    
                t_buffer.put(nb_draws * 12 + 6, x1 / texture.tex_width);
                t_buffer.put(nb_draws * 12 + 7, y1 / texture.tex_height);
    
                t_buffer.put(nb_draws * 12 + 8, x2/ texture.tex_width);
                t_buffer.put(nb_draws * 12 + 9, y2/ texture.tex_height);
    
                t_buffer.put(nb_draws * 12 + 10, x1/ texture.tex_width);
                t_buffer.put(nb_draws * 12 + 11, y2/ texture.tex_height);
                
                nb_draws++;
            } else {
                ch.l("Buffer overflow - run out of space to store repeat draw instructions, to fix this, increase the size of the draw array");
            }
        }
        
    }
    
   
}
