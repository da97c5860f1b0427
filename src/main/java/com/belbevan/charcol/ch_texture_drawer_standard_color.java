package com.belbevan.charcol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//the following class allow you to draw textures quickly with
//colors and rotations, and is optimised for when you have huge
//numbers of draws on each frame
public class ch_texture_drawer_standard_color extends ch_texture_drawer {
    /**
     * Each draw is a quad of two triangles (6 vertices). It takes 12 vertex floats, 24 color
     * floats and 12 texture floats, so draw n starts at float n*12 in v_buffer and t_buffer and at
     * n*24 in c_buffer.
     */
    protected float[] draw_texture_color_array;
    protected float[] draw_texture_point_array;
    protected int max_draw_texture_draws;
    protected int nb_draw_texture_draws;
    //a buffer to store the vertex co-ordinates of the texture drawer
    protected FloatBuffer v_buffer;
    //a buffer to store the colors of the texture drawer
    protected FloatBuffer c_buffer;
    //a buffer to store the texture co-ordinates of the texture drawer
    protected FloatBuffer t_buffer;
    //color given to each draw at the time it is added
    public ch_color color = new ch_color();
    //points representing the corners of a quad
    protected ch_point p1 = new ch_point();
    protected ch_point p2 = new ch_point();
    protected ch_point p3 = new ch_point();
    protected ch_point p4 = new ch_point();
    
    //set up the drawer with the maximum number of draws it
    //can store
    public ch_texture_drawer_standard_color(int max_draw_count, ch_global g){
        // max_draws and nb_draws are used below as the superclass sets them up from
        // max_draw_count.
        super(max_draw_count, g);
        //set up the vertex co-ordinates buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(max_draws * 6 * 2 * 4);
        // 6 vertices x 2 floats x 4 bytes per draw, so 100 draws take 4800 bytes (1200 floats). GL
        // reads this memory directly, so it must be in the platform's byte order.
        bb.order(ByteOrder.nativeOrder());
        v_buffer = bb.asFloatBuffer();
        v_buffer.position(0);
        
        //set up the color buffer
        bb = ByteBuffer.allocateDirect(max_draws * 6 * 4 * 4);
        // 6 vertices x 4 floats (RGBA) x 4 bytes, which is 96 bytes per draw.
        bb.order(ByteOrder.nativeOrder());
        c_buffer = bb.asFloatBuffer();
        c_buffer.position(0);
        
        //set up the texture co-ordinates buffer
        bb = ByteBuffer.allocateDirect(max_draws * 6 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        t_buffer = bb.asFloatBuffer();
        t_buffer.position(0);
        
        //add the texture co-ordinates - these will never change, making the
        //drawing much simpler
        for(int i=0; i < max_draws; i++){
            // The order (0,0),(1,0),(1,1) then (0,0),(1,1),(0,1) must match the vertex order
            // written by both add_draw forms, or the texture maps skewed or flipped.
            t_buffer.put((i * 12) + 0, 0);
            t_buffer.put((i * 12) + 1, 0);
            
            t_buffer.put((i * 12) + 2, 1);
            t_buffer.put((i * 12) + 3, 0);
            
            t_buffer.put((i * 12) + 4, 1);
            t_buffer.put((i * 12) + 5, 1);
            
            t_buffer.put((i * 12) + 6, 0);
            t_buffer.put((i * 12) + 7, 0);
            
            t_buffer.put((i * 12) + 8, 1);
            t_buffer.put((i * 12) + 9, 1);
            
            t_buffer.put((i * 12) + 10, 0);
            t_buffer.put((i * 12) + 11, 1);
        }
    }
    
    //add a single draw of the given texture at the given co-ordinate using the texture's
    //width and height
    public void add_draw(float x, float y){
        add_draw(x, y, texture.tex_width, texture.tex_height);
    }
    
    //add a single draw of the given texture at the given co-ordinate using the given
    //width and height
    public void add_draw(float x, float y, float width, float height){
        // Here (x, y) is a corner of the quad, not its centre as in the rotated form. The indexed
        // puts leave the buffer position at 0. Once max_draws is reached the draw is dropped and
        // nb_draws does not change.
        if(nb_draws < max_draws){
            
            v_buffer.put((nb_draws * 12) + 0, x);
            v_buffer.put((nb_draws * 12) + 1, y);
            
            v_buffer.put((nb_draws * 12) + 2, x + width);
            v_buffer.put((nb_draws * 12) + 3, y);
            
            v_buffer.put((nb_draws * 12) + 4, x + width);
            v_buffer.put((nb_draws * 12) + 5, y + height);
            
            v_buffer.put((nb_draws * 12) + 6, x);
            v_buffer.put((nb_draws * 12) + 7, y);
            
            v_buffer.put((nb_draws * 12) + 8, x + width);
            v_buffer.put((nb_draws * 12) + 9, y + height);
            
            v_buffer.put((nb_draws * 12) + 10, x);
            v_buffer.put((nb_draws * 12) + 11, y + height);
            
            //add the colors
            for(int i=0; i < 6; i++){
                // The current color is copied into all 6 vertices now, so changing color later
                // does not alter draws already added.
                c_buffer.put(nb_draws * 24 + (i * 4), color.red);
                c_buffer.put(nb_draws * 24 + (i * 4) + 1, color.green);
                c_buffer.put(nb_draws * 24 + (i * 4) + 2, color.blue);
                c_buffer.put(nb_draws * 24 + (i * 4) + 3, color.alpha);
            }
            
            nb_draws++;
        } else {
            ch.l("Buffer overflow - run out of space to store normal draw instructions, to fix this, increase the size of the draw array");
        }
    }
    
    
    //add a single draw of the given texture at the given co-ordinate using the texture's
    //width and height and with the given rotation
    public void add_draw(float x, float y, float rotation){
        add_draw(x, y, texture.tex_width, texture.tex_height, rotation);
    }
    
    
    
    //add a single draw of the given texture at the given co-ordinate using the given
    //width and height and with the given rotation
    public void add_draw(float x, float y, float width, float height, float rotation){
        
        // Unlike the unrotated form, the quad is centred on (x, y): width 10 at x = 0 spans -5 to
        // 5 before rotation. p1 to p4 are fields reused on every call, so no objects are allocated
        // per draw. Vertices are written p1,p2,p3 then p1,p3,p4 to match the texture order set in
        // the constructor.
        if(nb_draws < max_draws){
            
            
            //calculate the corners of the quad, centred on the given co-ordinate
            p1.set(x - width / 2, y - height / 2);

            p2.set(width / 2 + x, y - height / 2);

            p3.set(width / 2 + x, height / 2 + y);

            p4.set(x - width / 2, height / 2 + y);

            //rotate the vertex co-ordinates by the given rotation
            p1.rotate_about_point(x, y, rotation);
            p2.rotate_about_point(x, y, rotation);
            p3.rotate_about_point(x, y, rotation);
            p4.rotate_about_point(x, y, rotation);
            
            //add the vertex co-ordinates
            v_buffer.put((nb_draws * 12) + 0, p1.x);
            v_buffer.put((nb_draws * 12) + 1, p1.y);
            
            v_buffer.put((nb_draws * 12) + 2, p2.x);
            v_buffer.put((nb_draws * 12) + 3, p2.y);
            
            v_buffer.put((nb_draws * 12) + 4, p3.x);
            v_buffer.put((nb_draws * 12) + 5, p3.y);
            
            v_buffer.put((nb_draws * 12) + 6, p1.x);
            v_buffer.put((nb_draws * 12) + 7, p1.y);
            
            v_buffer.put((nb_draws * 12) + 8, p3.x);
            v_buffer.put((nb_draws * 12) + 9, p3.y);
            
            v_buffer.put((nb_draws * 12) + 10, p4.x);
            v_buffer.put((nb_draws * 12) + 11, p4.y);
            
            //add the colors
            for(int i=0; i < 6; i++){
                c_buffer.put(nb_draws * 24 + (i * 4), color.red);
                c_buffer.put(nb_draws * 24 + (i * 4) + 1, color.green);
                c_buffer.put(nb_draws * 24 + (i * 4) + 2, color.blue);
                c_buffer.put(nb_draws * 24 + (i * 4) + 3, color.alpha);
            }
            
            
    
            nb_draws++;
        } else {
            ch.l("Buffer overflow - run out of space to store draw instructions, to fix this, increase the size of the draw array");
        }
    }
    
    
    
    
    
    @Override
    public void submit_gl(GL10 gl){
        // The global flags mirror GL state so redundant enable calls are skipped. They only stay
        // correct if every change to that state also updates them.
        if(visible){
            //ensure gl texture 2d is enabled
            if(global.gl_texture_2d == false){
                gl.glEnable(GL10.GL_TEXTURE_2D);
                global.gl_texture_2d = true;
            }
            //bind to texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.gl_id);
            //move to new drawing co-ordinates
            gl.glPushMatrix();
            // The push/pop pair keeps draw_offset from adding up across frames. It runs even when
            // there are no draws.
            gl.glTranslatef(draw_offset.x, draw_offset.y, 0);
            
            //ensure arrays are enabled
                if(nb_draws > 0){
                    if(global.gl_client_state_vertex == false){
                        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        global.gl_client_state_vertex = true;
                    }
                    
                    // The repeat drawer turns the color array off, so it has to be turned on again
                    // here.
                    if(global.gl_client_state_color == false){
                        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                        global.gl_client_state_color = true;
                    }
                    
                    if(global.gl_client_state_coord == false){
                        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        global.gl_client_state_coord = true;
                    }
                    
                    
                    
                    //draw quad
                    v_buffer.position(0);
                    // The pointers read from each buffer's current position, so every position is
                    // reset to 0 first.
                    c_buffer.position(0);
                    t_buffer.position(0);
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_buffer);
                    gl.glColorPointer(4, GL10.GL_FLOAT, 0, c_buffer);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);
                    
                    // Only the first nb_draws quads are drawn, at 6 vertices each.
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3 * nb_draws);
                }
    
            //return to old drawing co-ordinates
            gl.glPopMatrix();
        }
    }
    
    @Override
    public void clear_draws(){
        // Old buffer contents stay, but later adds overwrite them and nothing past nb_draws is
        // drawn.
        nb_draws = 0;
    }
  
}
