/*
 * Draws text from a texture atlas laid out as a grid of equal glyph cells. The constructor reads
 * the grid sizes and per-glyph metrics from a little-endian asset file. add_draw and
 * add_draw_multiline lay out each character as a two-triangle quad in direct vertex and
 * texture-coordinate buffers, and submit_gl renders every stored quad with one glDrawArrays call.
 * Quads accumulate across add_draw calls until clear_draws resets the count, so clearing before
 * adding a new frame's text keeps old text from being drawn again. GL enable states are switched
 * through the flags on the shared ch_global, so a state is changed only when its flag differs.
 */
package com.belbevan.charcol;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// font drawing object, uses font metrics file and a texture
public class ch_font_drawer {
    
    /**
     * Gives access to the asset manager at construction and to the shared GL state flags in
     * submit_gl.
     */
    private ch_global global;
    
    /**
     * Three floats per glyph for 94 glyphs (282 values); index glyph*3 is the quad width and
     * glyph*3+2 is the horizontal advance.
     */
    private float metrics [];
    private ch_texture font_texture;
    /**
     * Pixel size of one square atlas cell; it is also used as the quad height, so every glyph quad
     * is one cell tall.
     */
    private int grid_size;
    private int grid_x;
    private int grid_y;
    /**
     * Read from the header; used for vertical alignment and as the line spacing in
     * add_draw_multiline.
     */
    private float max_character_height;
    
    /**
     * Capacity in characters; each character takes 12 floats in both v_buffer and t_buffer.
     */
    private int max_draws;
    private FloatBuffer v_buffer;
    private FloatBuffer t_buffer;
    /**
     * Tint passed to glColor4f for all queued text; defaults to opaque white.
     */
    public ch_color color;
    /**
     * Translation applied only while this drawer submits, so moving text does not need the quads
     * rebuilt.
     */
    public ch_point draw_offset;
    /**
     * Number of characters currently stored; it is also the slot index where the next quad is
     * written.
     */
    private int nb_draws;
    
    public int h_align; // def = left, [LEFT,CENTER,RIGHT]
    public int v_align; // def = top, [BOTTOM,CENTER,TOP]
    public boolean visible; // def = true
    
    /**
     * Horizontal and vertical constants share values (LEFT and BOTTOM are 1, RIGHT and TOP are 2),
     * so h_align must only be compared with the horizontal set and v_align with the vertical set.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;    
    public static final int ALIGN_TOP = 2;
    public static final int ALIGN_BOTTOM = 1;    
    public static final int ALIGN_CENTER = 0;    
    
    /**
     * Reads the header and metrics, sizes both float buffers for max_character_draws quads, and
     * sets defaults: white, no offset, left and top alignment, visible. If reading fails partway,
     * the fields not yet read keep their zero defaults.
     */
    public ch_font_drawer(ch_texture font_plate, String font_metrics_file, int max_character_draws, ch_global g) {
        int i;
        
        global = g;
        
        // decode the char metrics
        metrics = new float [282];                        
        font_texture = font_plate;                         
        // header values and metrics are stored as little endian
        try (DataInputStream ds = new DataInputStream(global.assets.open(font_metrics_file))) {
                                                           
            // DataInputStream reads big-endian, so each value is byte-reversed to recover the
            // little-endian number stored in the file.
            grid_size = ch_math.int_swap_endian(ds.readInt());              // bytes 0 - 4                                                
            grid_x = ch_math.int_swap_endian(ds.readInt());                 // bytes 4 - 8                                        
            grid_y = ch_math.int_swap_endian(ds.readInt());                 // bytes 8 - 12                                        
            ch_math.float_swap_endian(ds.readFloat());                      // bytes 12 - 16                                    
            max_character_height = ch_math.float_swap_endian(ds.readFloat());  // bytes 16 - 20                        
            // Metrics follow the 20-byte header directly, as 282 little-endian floats.
            for(i=0;i<282;i++)
            {
                metrics[i] = ch_math.float_swap_endian(ds.readFloat());
            }                                                            
        } catch (IOException e) { }         
        
        
        // vertex array space
        max_draws = max_character_draws;
        
        // 12 floats (6 vertices of x and y) times 4 bytes each per character; with 100 characters
        // that is 4800 bytes per buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(max_draws * 12 * 4); 
        // Direct buffers in native byte order are what GL reads straight from memory.
        bb.order(ByteOrder.nativeOrder());                                           
        v_buffer = bb.asFloatBuffer();                                        
        v_buffer.position(0);                                                
        
        // texture array space
        bb = ByteBuffer.allocateDirect(max_draws * 12 * 4); 
        bb.order(ByteOrder.nativeOrder());                                           
        t_buffer = bb.asFloatBuffer();                                        
        t_buffer.position(0);          
        
        color = new ch_color();
        color.set(1.0f, 1.0f, 1.0f, 1.0f);
        
        draw_offset = new ch_point();
        
        nb_draws = 0;
        h_align = ALIGN_LEFT;
        v_align = ALIGN_TOP;
        
        visible = true;
    }
    
    // add a string to draw at a location
    public void add_draw(float x, float y, String text) {
        int i, j;                
        int text_length = text.length();
        float x_pos = x;
        float y_pos = y;
        float text_width = 0;
        int glyph;
        float width, height, advance;
        float tx1, ty1, tx2, ty2;    
        
        // First pass sums the advances of all characters so the whole string can be aligned before
        // any quad is placed.
        for(i = 0; i < text_length; i++)
        {
            // Maps code 32 to glyph 0; any character below 32 or above 125 falls back to glyph 0,
            // the space cell.
            glyph = text.charAt(i)-32;                
            if(glyph < 0 || glyph >= 94) glyph = 0;
            
            text_width += metrics[glyph*3+2];
        }
        
        // With ALIGN_CENTER, a total advance of 100 at x = 200 puts the first glyph at 150; with
        // ALIGN_RIGHT it starts at 100.
        if(h_align == ALIGN_LEFT) x_pos = x;
        if(h_align == ALIGN_CENTER) x_pos = x - text_width/2;
        if(h_align == ALIGN_RIGHT) x_pos = x - text_width;
        
        // ALIGN_BOTTOM moves the start up by the tallest character so the text sits above y;
        // ALIGN_TOP leaves y as the top edge.
        if(v_align == ALIGN_BOTTOM) y_pos = y - max_character_height;
        if(v_align == ALIGN_CENTER) y_pos = y - max_character_height/2;
        if(v_align == ALIGN_TOP) y_pos = y;
                
        for(i = 0; i < text_length; i++)
        {
            glyph = text.charAt(i)-32;                
            if(glyph < 0 || glyph >= 94) glyph = 0;
            
            if(nb_draws < max_draws) // range check the buffer                
            {
                j = nb_draws;
                            
                // The quad is the glyph's own width, but the pen moves by its advance, so the gap
                // between glyphs comes from the metrics.
                width = metrics[glyph*3];
                height = grid_size;
                advance = metrics[glyph*3+2];
                
                // Truncating each corner to a whole pixel keeps glyph texels from being sampled
                // between pixels; the cast rounds toward zero, so -3.7 becomes -3.
                x_pos = (int)x_pos;
                y_pos = (int)y_pos;
                
                // first triangle - TL, TR, BR
                v_buffer.put(j*12 + 0, x_pos);
                v_buffer.put(j*12 + 1, y_pos);
                v_buffer.put(j*12 + 2, x_pos + width);
                v_buffer.put(j*12 + 3, y_pos);
                v_buffer.put(j*12 + 4, x_pos + width);
                v_buffer.put(j*12 + 5, y_pos + height);
                
                // second triangle - TL, BR, BL
                v_buffer.put(j*12 + 6, x_pos);
                v_buffer.put(j*12 + 7, y_pos);
                v_buffer.put(j*12 + 8, x_pos + width);
                v_buffer.put(j*12 + 9, y_pos + height);
                v_buffer.put(j*12 + 10, x_pos);
                v_buffer.put(j*12 + 11, y_pos + height);

                // Cell column is glyph % grid_x and row is glyph / grid_x, each scaled by the cell
                // size in pixels. With grid_x = 10, grid_size = 32 and glyph 23, the cell is
                // column 3, row 2, giving tx1 = 96 and ty1 = 64.
                tx1 = (float)(glyph%grid_x)*grid_size;
                ty1 = (float)(glyph/grid_x)*grid_size;
                tx2 = tx1 + width;        
                ty2 = ty1 + height;
                
                // Divides by the atlas size in pixels to get 0..1 coordinates. Continuing the
                // example with grid_y = 10 and width 20: tx1 = 96/320 = 0.3, tx2 = 116/320 =
                // 0.3625, ty1 = 0.2, ty2 = 0.3.
                tx1 /= grid_x * grid_size;
                ty1 /= grid_y * grid_size;
                tx2 /= grid_x * grid_size;
                ty2 /= grid_y * grid_size;
                
                t_buffer.put(j*12 + 0, tx1);
                t_buffer.put(j*12 + 1, ty1);
                t_buffer.put(j*12 + 2, tx2);
                t_buffer.put(j*12 + 3, ty1);
                t_buffer.put(j*12 + 4, tx2);
                t_buffer.put(j*12 + 5, ty2);
                
                t_buffer.put(j*12 + 6, tx1);
                t_buffer.put(j*12 + 7, ty1);
                t_buffer.put(j*12 + 8, tx2);
                t_buffer.put(j*12 + 9, ty2);
                t_buffer.put(j*12 + 10, tx1);
                t_buffer.put(j*12 + 11, ty2);
                                        
                // The advance is added to the already truncated position, so fractional advances
                // are dropped again at the next character.
                x_pos += advance;
                
                nb_draws++;
            }
            else
            {
                // Once the buffers are full, each remaining character of this call is skipped
                // without moving x_pos.
                ch.l("font drawer: Run out of space to store character positions");
            }                
        }
    }
    
    // add a ch_string to draw at a location
    public void add_draw(float x, float y, ch_string text) {
        // Same layout as the String overload; only the character source differs, read through
        // text.length and text.char_at.
        int i, j;                
        int text_length = text.length;
        float x_pos = x;
        float y_pos = y;
        float text_width = 0;
        int glyph;
        float width, height, advance;
        float tx1, ty1, tx2, ty2;    
        
        for(i = 0; i < text_length; i++)
        {
            glyph = text.char_at(i)-32;                
            if(glyph < 0 || glyph >= 94) glyph = 0;
            
            text_width += metrics[glyph*3+2];
        }
        
        if(h_align == ALIGN_LEFT) x_pos = x;
        if(h_align == ALIGN_CENTER) x_pos = x - text_width/2;
        if(h_align == ALIGN_RIGHT) x_pos = x - text_width;
        
        if(v_align == ALIGN_BOTTOM) y_pos = y - max_character_height;
        if(v_align == ALIGN_CENTER) y_pos = y - max_character_height/2;
        if(v_align == ALIGN_TOP) y_pos = y;
                
        for(i = 0; i < text_length; i++)
        {
            glyph = text.char_at(i)-32;                
            if(glyph < 0 || glyph >= 94) glyph = 0;
            
            if(nb_draws < max_draws) // range check the buffer                
            {
                j = nb_draws;
                            
                width = metrics[glyph*3];
                height = grid_size;
                advance = metrics[glyph*3+2];
                
                x_pos = (int)x_pos;
                y_pos = (int)y_pos;
                
                // first triangle - TL, TR, BR
                v_buffer.put(j*12 + 0, x_pos);
                v_buffer.put(j*12 + 1, y_pos);
                v_buffer.put(j*12 + 2, x_pos + width);
                v_buffer.put(j*12 + 3, y_pos);
                v_buffer.put(j*12 + 4, x_pos + width);
                v_buffer.put(j*12 + 5, y_pos + height);
                
                // second triangle - TL, BR, BL
                v_buffer.put(j*12 + 6, x_pos);
                v_buffer.put(j*12 + 7, y_pos);
                v_buffer.put(j*12 + 8, x_pos + width);
                v_buffer.put(j*12 + 9, y_pos + height);
                v_buffer.put(j*12 + 10, x_pos);
                v_buffer.put(j*12 + 11, y_pos + height);

                tx1 = (float)(glyph%grid_x)*grid_size;
                ty1 = (float)(glyph/grid_x)*grid_size;
                tx2 = tx1 + width;        
                ty2 = ty1 + height;
                
                tx1 /= grid_x * grid_size;
                ty1 /= grid_y * grid_size;
                tx2 /= grid_x * grid_size;
                ty2 /= grid_y * grid_size;
                
                t_buffer.put(j*12 + 0, tx1);
                t_buffer.put(j*12 + 1, ty1);
                t_buffer.put(j*12 + 2, tx2);
                t_buffer.put(j*12 + 3, ty1);
                t_buffer.put(j*12 + 4, tx2);
                t_buffer.put(j*12 + 5, ty2);
                
                t_buffer.put(j*12 + 6, tx1);
                t_buffer.put(j*12 + 7, ty1);
                t_buffer.put(j*12 + 8, tx2);
                t_buffer.put(j*12 + 9, ty2);
                t_buffer.put(j*12 + 10, tx1);
                t_buffer.put(j*12 + 11, ty2);
                                        
                x_pos += advance;
                
                nb_draws++;
            }
            else
            {
                ch.l("font drawer: Run out of space to store character positions");
            }                
        }
    }
    
    
    // add a string to draw at a location, with a max pixel width applied, words will be wrapped as needed
    public float add_draw_multiline(int x, int y, int width, String text) {          
        // Breaks lines so each stays strictly narrower than width, but for a line whose one glyph
        // is wider. It returns the y just below the last line, i.e. y + lines ×
        // max_character_height. Empty text still uses one line.
        int i;
        // yp is the top of the current line and moves down by max_character_height after each line
        // is queued.
        float yp;
        float text_width;
        int text_length = text.length();
        int start_pos;
        boolean reached_end;
        int glyph;
        int prev_space_pos;
                
        i = 0;        
        prev_space_pos = -1;
        
        text_width = 0;
        yp = y;
        start_pos = 0;
        
        reached_end = false;
        
        // Each pass of the outer loop measures and queues one line; the inner loop always accepts
        // the first character of a line, so every pass moves forward by at least one character.
        while(reached_end == false)
        {
            while(i < text_length)    
            {
                glyph = text.charAt(i)-32;                
                if(glyph < 0 || glyph >= 94) glyph = 0;
                
                // Glyph 0 marks a possible break point, and this also covers characters outside
                // the table, because they map to glyph 0.
                if(glyph == 0)
                    prev_space_pos = i;
                
                // Example with width 50 and every advance 10, text "ab cd": a, b, space and c
                // bring the total to 40; d would make it 50, which is not under 50, so the line
                // breaks.
                if(text_width + metrics[glyph*3+2] < width || i == start_pos)
                {
                    text_width += metrics[glyph*3+2];
                    i++;
                }
                else
                {
                    // Rewinds to just after the last space, so the line ends with that space and
                    // the cut word starts the next line; "ab cd" gives "ab " and then "cd".
                    // Without a space, the line is cut at the overflowing character.
                    if(prev_space_pos != -1)
                    {
                        i = prev_space_pos + 1;
                    }                    
                    break;
                }
            }
            
            if(i == text_length)
                reached_end = true;
            
            // add_draw applies the current h_align and v_align to each line on its own, so centred
            // text is centred line by line.
            add_draw(x, yp, text.substring(start_pos, i));
                        
            start_pos = i;
                        
            text_width = 0;            
            prev_space_pos = -1;
            
            yp += max_character_height;
        }
        
        return yp;
    }    
    
    /**
     * Does nothing when hidden or empty. Otherwise it makes sure texturing, vertex arrays and
     * texture-coordinate arrays are on and colour arrays are off, then draws all stored quads.
     */
    public void submit_gl(GL10 gl) {
        if(visible && nb_draws > 0)
        {
            // These flags stay correct only if every other piece of code that changes these GL
            // states also updates them on the shared ch_global.
            if(global.gl_texture_2d == false)
            {
                gl.glEnable(GL10.GL_TEXTURE_2D);        
                global.gl_texture_2d = true;
            }
            
            if(global.gl_client_state_vertex == false)
            {
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);        
                global.gl_client_state_vertex = true;
            }    
            
            // A colour array left enabled would override the single glColor4f tint below.
            if(global.gl_client_state_color == true)
            {
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);        
                global.gl_client_state_color = false;
            }    
            
            if(global.gl_client_state_coord == false)
            {
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);      
                global.gl_client_state_coord = true;
            }
            
            gl.glBindTexture(GL10.GL_TEXTURE_2D, font_texture.gl_id);
            
            // Push and pop limit the draw_offset translation to this text, leaving the caller's
            // modelview matrix unchanged.
            gl.glPushMatrix();        
            gl.glTranslatef(draw_offset.x, draw_offset.y, 0);        
            
            // GL reads a buffer from its current position, so both are rewound to 0 before being
            // handed over.
            v_buffer.position(0);                            
            t_buffer.position(0);                                    
            
            gl.glColor4f(color.red, color.green, color.blue, color.alpha);    
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, v_buffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);            
            // Six vertices per character, each pair of triangles covering one glyph cell.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, nb_draws * 2 * 3);
            
            gl.glPopMatrix();     
        }
    }
    
    /**
     * Only the count is reset; old quad data stays in the buffers but is overwritten, because
     * add_draw writes by absolute slot index.
     */
    public void clear_draws() {
        nb_draws = 0;
    }
}
