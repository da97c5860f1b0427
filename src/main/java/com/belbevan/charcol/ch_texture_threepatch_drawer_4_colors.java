/*
 * Batches stretched three-section quads, each with a colour gradient blended from four corner
 * colours, into OpenGL ES 1.x client-side arrays, then draws them all with one glDrawArrays call.
 * The usual order is set_texture, then any change to left_end/right_end, then
 * constuct_texture_coordinates to fill the texture coordinates for every slot, then add_draw once
 * per quad, then submit_gl. Each draw owns a fixed slot of 18 vertices: 36 floats in v_buffer and
 * t_buffer and 72 in c_buffer. The two end sections keep their texel width on screen, and the
 * middle section takes up whatever width is left. GL enable state is shared with other drawers
 * through flags on global.
 */
package com.belbevan.charcol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//this class draws images that have the center section lengthened, with a colour at each corner
public class ch_texture_threepatch_drawer_4_colors extends ch_texture_drawer {
	//use this to specify a stretchable range - e.g. in a threepatch png image it is better to
	//define the cutoffs manually, rather than relying on the difference between image width and texture width
	public int left_end, right_end;
	
	/**
	 * The three buffers are sized for 3 sections × 2 triangles × 3 vertices per draw. Vertex and
	 * texture buffers hold 2 floats per vertex (36 per draw), and the colour buffer holds 4 floats
	 * per vertex (72 per draw), at 4 bytes per float.
	 */
	public ch_texture_threepatch_drawer_4_colors(int max_draw_count, ch_global g){
		super(max_draw_count, g);
		
		//set up the vertex array buffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(max_draws * 12 * 4 * 3);
		//make the byte buffer into float type
		vbb.order(ByteOrder.nativeOrder());
		// Direct buffers in native byte order are needed so GL can read the floats in place
		// through the pointer calls in submit_gl.
		v_buffer = vbb.asFloatBuffer();
		v_buffer.position(0);
		
		// Twice the size of the vertex buffer, because each vertex carries RGBA (4 floats) instead
		// of x,y (2 floats).
		vbb = ByteBuffer.allocateDirect(max_draws * 24 * 4 * 3);
		vbb.order(ByteOrder.nativeOrder());
		c_buffer = vbb.asFloatBuffer();
		c_buffer.position(0);
		
		// Same layout as v_buffer, so vertex n and texture coordinate n line up at the same float
		// index.
		vbb = ByteBuffer.allocateDirect(max_draws * 12 * 4 * 3);
		vbb.order(ByteOrder.nativeOrder());
		t_buffer = vbb.asFloatBuffer();
		t_buffer.position(0);

	}
	
	//set the image to be used for drawing
	@Override
	public void set_texture(ch_texture t){
		// Replacing the texture resets both ends to the defaults, so custom ends must be assigned
		// after this call. t_buffer is not rebuilt here; constuct_texture_coordinates has to run
		// afterwards for the new ends to take effect.
		texture = t;
		//default values - a quarter of the texture width in from each edge
		left_end = texture.tex_width / 4;
		right_end = texture.tex_width * 3 / 4;
	}
	
	//set up the source texture coordinates for the three sections of each draw
	public void constuct_texture_coordinates(){
		// The cast avoids integer division. For example, tex_width 64 with left_end 16 and
		// right_end 48 gives lx 0.25 and rx 0.75.
		float lx = (float)left_end/texture.tex_width;
		float rx = (float)right_end/texture.tex_width;
		// Every slot gets the same coordinates, because only vertex positions and colours differ
		// between draws. Absolute puts leave the buffer position untouched. Coordinates 0..1 in
		// the second component span the full texture height.
		for (int i=0; i<max_draws; i++){
			// Left section: u runs from 0 to lx. The two triangles use the same corner order as
			// the vertices written by add_draw.
			t_buffer.put(i*36,0);
			t_buffer.put(i*36+1,0);
			t_buffer.put(i*36+2,lx);
			t_buffer.put(i*36+3,0);
			t_buffer.put(i*36+4,lx);
			t_buffer.put(i*36+5,1);
			t_buffer.put(i*36+6,0);
			t_buffer.put(i*36+7,0);
			t_buffer.put(i*36+8,lx);
			t_buffer.put(i*36+9,1);
			t_buffer.put(i*36+10,0);
			t_buffer.put(i*36+11,1);
			// Middle section: u runs from lx to rx. These are the texels that get stretched.
			t_buffer.put(i*36+12,lx);
			t_buffer.put(i*36+13,0);
			t_buffer.put(i*36+14,rx);
			t_buffer.put(i*36+15,0);
			t_buffer.put(i*36+16,rx);
			t_buffer.put(i*36+17,1);
			t_buffer.put(i*36+18,lx);
			t_buffer.put(i*36+19,0);
			t_buffer.put(i*36+20,rx);
			t_buffer.put(i*36+21,1);
			t_buffer.put(i*36+22,lx);
			t_buffer.put(i*36+23,1);
			// Right section: u runs from rx to 1.
			t_buffer.put(i*36+24,rx);
			t_buffer.put(i*36+25,0);
			t_buffer.put(i*36+26,1);
			t_buffer.put(i*36+27,0);
			t_buffer.put(i*36+28,1);
			t_buffer.put(i*36+29,1);
			t_buffer.put(i*36+30,rx);
			t_buffer.put(i*36+31,0);
			t_buffer.put(i*36+32,1);
			t_buffer.put(i*36+33,1);
			t_buffer.put(i*36+34,rx);
			t_buffer.put(i*36+35,1);
		}
	}
	
	/**
	 * Corner colours, read at the moment add_draw runs, so set them before each call. Going by the
	 * vertex order, color1 sits at (x,y), color2 at (x+width,y), color3 at (x,y+height) and color4
	 * at (x+width,y+height).
	 */
	public ch_color color1 = new ch_color(), color2 = new ch_color(), color3 = new ch_color(), color4 = new ch_color();
	
	//add a draw instruction to the draw queue
	public void add_draw(float x, float y, float width, float height){
		// A full queue drops the draw and only logs, leaving nb_draws unchanged.
		if (nb_draws < max_draws){
			// Horizontal fraction of the whole width at the left boundary. left_end is an int, but
			// dividing by the float width keeps the result fractional.
			float tlx = left_end/width;
			// Horizontal fraction at the right boundary. Example: width 200, tex_width 64,
			// left_end 16, right_end 48 gives sections 0..16, 16..184 and 184..200, so tlx is 0.08
			// and trx is 0.92.
			float trx = (width-(texture.tex_width-right_end))/width;
			// Left section: two triangles, (x,y)-(x+left_end,y)-(x+left_end,y+height) and
			// (x,y)-(x+left_end,y+height)-(x,y+height). Sizes are in the same units as the
			// texture's pixel width, so the ends are drawn at texel size.
			v_buffer.put(nb_draws*36,x);
			v_buffer.put(nb_draws*36+1,y);
			v_buffer.put(nb_draws*36+2,x+left_end);
			v_buffer.put(nb_draws*36+3,y);
			v_buffer.put(nb_draws*36+4,x+left_end);
			v_buffer.put(nb_draws*36+5,y+height);
			v_buffer.put(nb_draws*36+6,x);
			v_buffer.put(nb_draws*36+7,y);
			v_buffer.put(nb_draws*36+8,x+left_end);
			v_buffer.put(nb_draws*36+9,y+height);
			v_buffer.put(nb_draws*36+10,x);
			v_buffer.put(nb_draws*36+11,y+height);
			v_buffer.put(nb_draws*36+12,x+left_end);
			v_buffer.put(nb_draws*36+13,y);
			// The right boundary sits tex_width-right_end in from the right edge, so the right
			// section keeps its texel width and the middle absorbs the rest.
			v_buffer.put(nb_draws*36+14,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+15,y);
			v_buffer.put(nb_draws*36+16,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+17,y+height);
			v_buffer.put(nb_draws*36+18,x+left_end);
			v_buffer.put(nb_draws*36+19,y);
			v_buffer.put(nb_draws*36+20,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+21,y+height);
			v_buffer.put(nb_draws*36+22,x+left_end);
			v_buffer.put(nb_draws*36+23,y+height);
			v_buffer.put(nb_draws*36+24,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+25,y);
			v_buffer.put(nb_draws*36+26,x+width);
			v_buffer.put(nb_draws*36+27,y);
			v_buffer.put(nb_draws*36+28,x+width);
			v_buffer.put(nb_draws*36+29,y+height);
			v_buffer.put(nb_draws*36+30,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+31,y);
			v_buffer.put(nb_draws*36+32,x+width);
			v_buffer.put(nb_draws*36+33,y+height);
			v_buffer.put(nb_draws*36+34,x+width-(texture.tex_width-right_end));
			v_buffer.put(nb_draws*36+35,y+height);
			
			// cm1..cm4 are the corner colours blended linearly at the two boundaries. This keeps
			// the gradient continuous across the three sections, as if one quad spanned the whole
			// width. With the example above, cm1 is 0.92·color1 + 0.08·color2.
			cm1.red = color1.red*(1 - tlx) + color2.red*tlx;
			cm1.green = color1.green*(1 - tlx) + color2.green*tlx;
			cm1.blue = color1.blue*(1 - tlx) + color2.blue*tlx;
			cm1.alpha = color1.alpha*(1 - tlx) + color2.alpha*tlx;
			
			cm2.red = color1.red*(1 - trx) + color2.red*trx;
			cm2.green = color1.green*(1 - trx) + color2.green*trx;
			cm2.blue = color1.blue*(1 - trx) + color2.blue*trx;
			cm2.alpha = color1.alpha*(1 - trx) + color2.alpha*trx;
			
			cm3.red = color3.red*(1 - tlx) + color4.red*tlx;
			cm3.green = color3.green*(1 - tlx) + color4.green*tlx;
			cm3.blue = color3.blue*(1 - tlx) + color4.blue*tlx;
			cm3.alpha = color3.alpha*(1 - tlx) + color4.alpha*tlx;
			
			cm4.red = color3.red*(1 - trx) + color4.red*trx;
			cm4.green = color3.green*(1 - trx) + color4.green*trx;
			cm4.blue = color3.blue*(1 - trx) + color4.blue*trx;
			cm4.alpha = color3.alpha*(1 - trx) + color4.alpha*trx;
			
			// Left section colours, in the same vertex order as v_buffer: color1, cm1, cm3,
			// color1, cm3, color3.
			c_buffer.put(nb_draws*72, color1.red);
			c_buffer.put(nb_draws*72+1, color1.green);
			c_buffer.put(nb_draws*72+2, color1.blue);
			c_buffer.put(nb_draws*72+3, color1.alpha);
			
			c_buffer.put(nb_draws*72+4, cm1.red);
			c_buffer.put(nb_draws*72+5, cm1.green);
			c_buffer.put(nb_draws*72+6, cm1.blue);
			c_buffer.put(nb_draws*72+7, cm1.alpha);
			
			c_buffer.put(nb_draws*72+8, cm3.red);
			c_buffer.put(nb_draws*72+9, cm3.green);
			c_buffer.put(nb_draws*72+10, cm3.blue);
			c_buffer.put(nb_draws*72+11, cm3.alpha);
			
			c_buffer.put(nb_draws*72+12, color1.red);
			c_buffer.put(nb_draws*72+13, color1.green);
			c_buffer.put(nb_draws*72+14, color1.blue);
			c_buffer.put(nb_draws*72+15, color1.alpha);
			
			c_buffer.put(nb_draws*72+16, cm3.red);
			c_buffer.put(nb_draws*72+17, cm3.green);
			c_buffer.put(nb_draws*72+18, cm3.blue);
			c_buffer.put(nb_draws*72+19, cm3.alpha);
			
			c_buffer.put(nb_draws*72+20, color3.red);
			c_buffer.put(nb_draws*72+21, color3.green);
			c_buffer.put(nb_draws*72+22, color3.blue);
			c_buffer.put(nb_draws*72+23, color3.alpha);
			
			
			// Middle section colours: cm1, cm2, cm4, cm1, cm4, cm3.
			c_buffer.put(nb_draws*72+24, cm1.red);
			c_buffer.put(nb_draws*72+25, cm1.green);
			c_buffer.put(nb_draws*72+26, cm1.blue);
			c_buffer.put(nb_draws*72+27, cm1.alpha);
			
			c_buffer.put(nb_draws*72+28, cm2.red);
			c_buffer.put(nb_draws*72+29, cm2.green);
			c_buffer.put(nb_draws*72+30, cm2.blue);
			c_buffer.put(nb_draws*72+31, cm2.alpha);
			
			c_buffer.put(nb_draws*72+32, cm4.red);
			c_buffer.put(nb_draws*72+33, cm4.green);
			c_buffer.put(nb_draws*72+34, cm4.blue);
			c_buffer.put(nb_draws*72+35, cm4.alpha);
			
			
			// Second middle triangle, matching the vertex order (x+left_end,y), (right boundary,
			// y+height), (x+left_end,y+height).
			c_buffer.put(nb_draws*72+36, cm1.red);
			c_buffer.put(nb_draws*72+37, cm1.green);
			c_buffer.put(nb_draws*72+38, cm1.blue);
			c_buffer.put(nb_draws*72+39, cm1.alpha);
			
			c_buffer.put(nb_draws*72+40, cm4.red);
			c_buffer.put(nb_draws*72+41, cm4.green);
			c_buffer.put(nb_draws*72+42, cm4.blue);
			c_buffer.put(nb_draws*72+43, cm4.alpha);
			
			c_buffer.put(nb_draws*72+44, cm3.red);
			c_buffer.put(nb_draws*72+45, cm3.green);
			c_buffer.put(nb_draws*72+46, cm3.blue);
			c_buffer.put(nb_draws*72+47, cm3.alpha);
			
			// Right section colours: cm2, color2, color4, cm2, color4, cm4.
			c_buffer.put(nb_draws*72+48, cm2.red);
			c_buffer.put(nb_draws*72+49, cm2.green);
			c_buffer.put(nb_draws*72+50, cm2.blue);
			c_buffer.put(nb_draws*72+51, cm2.alpha);
			
			c_buffer.put(nb_draws*72+52, color2.red);
			c_buffer.put(nb_draws*72+53, color2.green);
			c_buffer.put(nb_draws*72+54, color2.blue);
			c_buffer.put(nb_draws*72+55, color2.alpha);
			
			c_buffer.put(nb_draws*72+56, color4.red);
			c_buffer.put(nb_draws*72+57, color4.green);
			c_buffer.put(nb_draws*72+58, color4.blue);
			c_buffer.put(nb_draws*72+59, color4.alpha);
			
			c_buffer.put(nb_draws*72+60, cm2.red);
			c_buffer.put(nb_draws*72+61, cm2.green);
			c_buffer.put(nb_draws*72+62, cm2.blue);
			c_buffer.put(nb_draws*72+63, cm2.alpha);
			
			c_buffer.put(nb_draws*72+64, color4.red);
			c_buffer.put(nb_draws*72+65, color4.green);
			c_buffer.put(nb_draws*72+66, color4.blue);
			c_buffer.put(nb_draws*72+67, color4.alpha);
			
			c_buffer.put(nb_draws*72+68, cm4.red);
			c_buffer.put(nb_draws*72+69, cm4.green);
			c_buffer.put(nb_draws*72+70, cm4.blue);
			c_buffer.put(nb_draws*72+71, cm4.alpha);
			
			// Advancing the count is what makes this slot part of the glDrawArrays range in
			// submit_gl.
			nb_draws ++;
		} else {
			ch.l("Buffer overflow - run out of space to store normal draw instructions, to fix this, increase the size of the draw array");
		}
	}
	
	//add a draw instruction to the draw queue, rotated about its center
	public void add_draw(float x, float y, float width, float height, float rotation){
		// Here x,y is the centre of the quad rather than its corner, and the rotation is applied
		// about that centre.
		if (nb_draws < max_draws){
			float tlx = left_end/width;
			float trx = (width-(texture.tex_width-right_end))/width;
			// p1/p2 are the left edge, p3/p4 the left boundary, p5/p6 the right boundary and p7/p8
			// the right edge. In each pair the first point is on the y-height/2 side and the
			// second on the y+height/2 side.
			p1.set(x - width/2, y-height/2);
			p2.set(x - width/2, height/2 + y);
			p3.set(x - width/2 + left_end, y-height/2);
			p4.set(x - width/2 + left_end, height/2 + y);
			p5.set(width/2 + x - (texture.tex_width-right_end), y-height/2);
			p6.set(width/2 + x - (texture.tex_width-right_end), height/2 + y);
			p7.set(width/2 + x, y-height/2);
			p8.set(width/2 + x, height/2 + y);
			// All eight points are rotated after the axis-aligned layout is built, so the section
			// widths are preserved along the rotated axis.
			p1.rotate_about_point(x,y,rotation);
			p2.rotate_about_point(x,y,rotation);
			p3.rotate_about_point(x,y,rotation);
			p4.rotate_about_point(x,y,rotation);
			p5.rotate_about_point(x,y,rotation);
			p6.rotate_about_point(x,y,rotation);
			p7.rotate_about_point(x,y,rotation);
			p8.rotate_about_point(x,y,rotation);
			
			//left section (p1-p4)
			v_buffer.put(nb_draws*36,p1.x);
			// Same triangle order and slot layout as the unrotated add_draw, so the shared texture
			// coordinates and the colour order below match both versions.
			v_buffer.put(nb_draws*36+1,p1.y);
			v_buffer.put(nb_draws*36+2,p3.x);
			v_buffer.put(nb_draws*36+3,p3.y);
			v_buffer.put(nb_draws*36+4,p4.x);
			v_buffer.put(nb_draws*36+5,p4.y);
			v_buffer.put(nb_draws*36+6,p1.x);
			v_buffer.put(nb_draws*36+7,p1.y);
			v_buffer.put(nb_draws*36+8,p4.x);
			v_buffer.put(nb_draws*36+9,p4.y);
			v_buffer.put(nb_draws*36+10,p2.x);
			v_buffer.put(nb_draws*36+11,p2.y);
			
			//middle section (p3-p6)
			v_buffer.put(nb_draws*36+12,p3.x);
			v_buffer.put(nb_draws*36+13,p3.y);
			v_buffer.put(nb_draws*36+14,p5.x);
			v_buffer.put(nb_draws*36+15,p5.y);
			v_buffer.put(nb_draws*36+16,p6.x);
			v_buffer.put(nb_draws*36+17,p6.y);
			v_buffer.put(nb_draws*36+18,p3.x);
			v_buffer.put(nb_draws*36+19,p3.y);
			v_buffer.put(nb_draws*36+20,p6.x);
			v_buffer.put(nb_draws*36+21,p6.y);
			v_buffer.put(nb_draws*36+22,p4.x);
			v_buffer.put(nb_draws*36+23,p4.y);
			
			//right section (p5-p8)
			v_buffer.put(nb_draws*36+24,p5.x);
			v_buffer.put(nb_draws*36+25,p5.y);
			v_buffer.put(nb_draws*36+26,p7.x);
			v_buffer.put(nb_draws*36+27,p7.y);
			v_buffer.put(nb_draws*36+28,p8.x);
			v_buffer.put(nb_draws*36+29,p8.y);
			v_buffer.put(nb_draws*36+30,p5.x);
			v_buffer.put(nb_draws*36+31,p5.y);
			v_buffer.put(nb_draws*36+32,p8.x);
			v_buffer.put(nb_draws*36+33,p8.y);
			v_buffer.put(nb_draws*36+34,p6.x);
			v_buffer.put(nb_draws*36+35,p6.y);
			
			// The blend fractions are taken before rotation, so the corner colours stay attached
			// to the same corners of the quad whatever the angle.
			cm1.red = color1.red*(1 - tlx) + color2.red*tlx;
			cm1.green = color1.green*(1 - tlx) + color2.green*tlx;
			cm1.blue = color1.blue*(1 - tlx) + color2.blue*tlx;
			cm1.alpha = color1.alpha*(1 - tlx) + color2.alpha*tlx;
			
			cm2.red = color1.red*(1 - trx) + color2.red*trx;
			cm2.green = color1.green*(1 - trx) + color2.green*trx;
			cm2.blue = color1.blue*(1 - trx) + color2.blue*trx;
			cm2.alpha = color1.alpha*(1 - trx) + color2.alpha*trx;
			
			cm3.red = color3.red*(1 - tlx) + color4.red*tlx;
			cm3.green = color3.green*(1 - tlx) + color4.green*tlx;
			cm3.blue = color3.blue*(1 - tlx) + color4.blue*tlx;
			cm3.alpha = color3.alpha*(1 - tlx) + color4.alpha*tlx;
			
			cm4.red = color3.red*(1 - trx) + color4.red*trx;
			cm4.green = color3.green*(1 - trx) + color4.green*trx;
			cm4.blue = color3.blue*(1 - trx) + color4.blue*trx;
			cm4.alpha = color3.alpha*(1 - trx) + color4.alpha*trx;
			
			// Colour layout identical to the unrotated version: left, middle and right sections, 6
			// vertices each.
			c_buffer.put(nb_draws*72, color1.red);
			c_buffer.put(nb_draws*72+1, color1.green);
			c_buffer.put(nb_draws*72+2, color1.blue);
			c_buffer.put(nb_draws*72+3, color1.alpha);
			
			c_buffer.put(nb_draws*72+4, cm1.red);
			c_buffer.put(nb_draws*72+5, cm1.green);
			c_buffer.put(nb_draws*72+6, cm1.blue);
			c_buffer.put(nb_draws*72+7, cm1.alpha);
			
			c_buffer.put(nb_draws*72+8, cm3.red);
			c_buffer.put(nb_draws*72+9, cm3.green);
			c_buffer.put(nb_draws*72+10, cm3.blue);
			c_buffer.put(nb_draws*72+11, cm3.alpha);
			
			c_buffer.put(nb_draws*72+12, color1.red);
			c_buffer.put(nb_draws*72+13, color1.green);
			c_buffer.put(nb_draws*72+14, color1.blue);
			c_buffer.put(nb_draws*72+15, color1.alpha);
			
			c_buffer.put(nb_draws*72+16, cm3.red);
			c_buffer.put(nb_draws*72+17, cm3.green);
			c_buffer.put(nb_draws*72+18, cm3.blue);
			c_buffer.put(nb_draws*72+19, cm3.alpha);
			
			c_buffer.put(nb_draws*72+20, color3.red);
			c_buffer.put(nb_draws*72+21, color3.green);
			c_buffer.put(nb_draws*72+22, color3.blue);
			c_buffer.put(nb_draws*72+23, color3.alpha);
			
			
			c_buffer.put(nb_draws*72+24, cm1.red);
			c_buffer.put(nb_draws*72+25, cm1.green);
			c_buffer.put(nb_draws*72+26, cm1.blue);
			c_buffer.put(nb_draws*72+27, cm1.alpha);
			
			c_buffer.put(nb_draws*72+28, cm2.red);
			c_buffer.put(nb_draws*72+29, cm2.green);
			c_buffer.put(nb_draws*72+30, cm2.blue);
			c_buffer.put(nb_draws*72+31, cm2.alpha);
			
			c_buffer.put(nb_draws*72+32, cm4.red);
			c_buffer.put(nb_draws*72+33, cm4.green);
			c_buffer.put(nb_draws*72+34, cm4.blue);
			c_buffer.put(nb_draws*72+35, cm4.alpha);
			
			
			c_buffer.put(nb_draws*72+36, cm1.red);
			c_buffer.put(nb_draws*72+37, cm1.green);
			c_buffer.put(nb_draws*72+38, cm1.blue);
			c_buffer.put(nb_draws*72+39, cm1.alpha);
			
			c_buffer.put(nb_draws*72+40, cm4.red);
			c_buffer.put(nb_draws*72+41, cm4.green);
			c_buffer.put(nb_draws*72+42, cm4.blue);
			c_buffer.put(nb_draws*72+43, cm4.alpha);
			
			c_buffer.put(nb_draws*72+44, cm3.red);
			c_buffer.put(nb_draws*72+45, cm3.green);
			c_buffer.put(nb_draws*72+46, cm3.blue);
			c_buffer.put(nb_draws*72+47, cm3.alpha);
			
			c_buffer.put(nb_draws*72+48, cm2.red);
			c_buffer.put(nb_draws*72+49, cm2.green);
			c_buffer.put(nb_draws*72+50, cm2.blue);
			c_buffer.put(nb_draws*72+51, cm2.alpha);
			
			c_buffer.put(nb_draws*72+52, color2.red);
			c_buffer.put(nb_draws*72+53, color2.green);
			c_buffer.put(nb_draws*72+54, color2.blue);
			c_buffer.put(nb_draws*72+55, color2.alpha);
			
			c_buffer.put(nb_draws*72+56, color4.red);
			c_buffer.put(nb_draws*72+57, color4.green);
			c_buffer.put(nb_draws*72+58, color4.blue);
			c_buffer.put(nb_draws*72+59, color4.alpha);
			
			c_buffer.put(nb_draws*72+60, cm2.red);
			c_buffer.put(nb_draws*72+61, cm2.green);
			c_buffer.put(nb_draws*72+62, cm2.blue);
			c_buffer.put(nb_draws*72+63, cm2.alpha);
			
			c_buffer.put(nb_draws*72+64, color4.red);
			c_buffer.put(nb_draws*72+65, color4.green);
			c_buffer.put(nb_draws*72+66, color4.blue);
			c_buffer.put(nb_draws*72+67, color4.alpha);
			
			c_buffer.put(nb_draws*72+68, cm4.red);
			c_buffer.put(nb_draws*72+69, cm4.green);
			c_buffer.put(nb_draws*72+70, cm4.blue);
			c_buffer.put(nb_draws*72+71, cm4.alpha);
			
			// The slot is counted only after all 36 vertex floats and 72 colour floats have been
			// written.
			nb_draws ++;
		} else {
			ch.l("Buffer overflow - run out of space to store draw instructions, to fix this, increase the size of the draw array");
		}
	}
	
	//fill the render object with the correct information
	@Override
	public void submit_gl(GL10 gl){
		// Nothing is issued when hidden or empty, which also avoids binding the texture
		// needlessly.
		if (visible && nb_draws > 0){
			//check basic gl settings are all correct
			if (!global.gl_texture_2d){
				// The shared flags on global record which states are already on, so each enable
				// call is made only when the flag says it is off. Code that disables these states
				// elsewhere must clear the matching flag.
				gl.glEnable(GL10.GL_TEXTURE_2D);
				global.gl_texture_2d = true;
			}
			if (!global.gl_client_state_vertex){
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				global.gl_client_state_vertex = true;
			}
			if (!global.gl_client_state_color){
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				global.gl_client_state_color = true;
			}
			if (!global.gl_client_state_coord){
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				global.gl_client_state_coord = true;
			}
			
			//set up texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.gl_id);
			
			//movement matrix
			gl.glPushMatrix();
			// The offset is applied to the whole batch through the matrix rather than being baked
			// into the stored vertices. Push and pop keep it from leaking into later drawers.
			gl.glTranslatef(draw_offset.x,draw_offset.y,0);
			
			//handle points
			v_buffer.position(0);
			// The pointer calls read from each buffer's current position, so all three buffers are
			// rewound first.
			c_buffer.position(0);
			t_buffer.position(0);
			
			//set up points
			gl.glVertexPointer(2,GL10.GL_FLOAT,0,v_buffer);
			// Stride 0 means tightly packed: 2 floats per vertex, 4 per colour and 2 per texture
			// coordinate, matching the constructor's sizing.
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, c_buffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t_buffer);

			//actual drawing bit
			gl.glDrawArrays(GL10.GL_TRIANGLES,0,nb_draws*6*3);
			
			//cleanup
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Reusable scratch points for the rotated add_draw, so no objects are allocated per draw.
	 */
	private ch_point p1 = new ch_point();
	private ch_point p2 = new ch_point();
	private ch_point p3 = new ch_point();
	private ch_point p4 = new ch_point();
	private ch_point p5 = new ch_point();
	private ch_point p6 = new ch_point();
	private ch_point p7 = new ch_point();
	private ch_point p8 = new ch_point();
	
	/**
	 * Scratch colours for the boundary blends, overwritten on every add_draw.
	 */
	private ch_color cm1 = new ch_color();
	private ch_color cm2 = new ch_color();
	private ch_color cm3 = new ch_color();
	private ch_color cm4 = new ch_color();
	
	/**
	 * Slot buffers indexed by nb_draws, filled with absolute puts and rewound in submit_gl.
	 */
	protected FloatBuffer v_buffer;
	protected FloatBuffer c_buffer;
	protected FloatBuffer t_buffer;
}
