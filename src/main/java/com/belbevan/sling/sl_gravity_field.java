/*
 * Models one gravity region for the ball: either a rectangle that pulls in a fixed or tilt-driven
 * direction, or a circle that pulls radially in or out, where radius 0 means unbounded. It is set
 * up by the constructor defaults or by setup_from_definition. Each frame it is queried through
 * get_x_gravity_at_point, get_y_gravity_at_point and get_sideways_movement, and update keeps tilt
 * fields current. Rendering is cached: draw rebuilds the arrow, circle and tint lists only when
 * update_draw has been set through reqest_redraw, and submit_gl sends whatever was last built.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_color;
import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_standard;
import com.belbevan.charcol.ch_texture_repeat_drawer;

import javax.microedition.khronos.opengles.GL10;

//gravity field acting inside a rectangle (shape 0) or a circle (shape 1)
public class sl_gravity_field
{

    private sl_global global;
  
    public ch_point pos;
    public ch_point dim;
    public ch_color back_color;
    public ch_color arrow_tip_color;
    public ch_color arrow_base_color;
    /**
     * For rectangles this is the force magnitude; for bounded circles its square root gives the
     * force.
     */
    public float strength;
    public int direction_mode;
    public int shape;
    public float radius;
     
    /**
     * An angle in degrees, used only to choose the arrow texture and refreshed in update.
     */
    private float tilt_direction;
    /**
     * Roll times tilt sensitivity from the latest update, returned by get_sideways_movement.
     */
    private float side_movement;
    
    /**
     * Dirty flag for the cached draw lists; draw clears it after rebuilding them.
     */
    public boolean update_draw;
    
    public ch_drawing drawing; //for rendering
    
    public ch_texture_repeat_drawer td_arrow;
    public ch_texture_drawer_standard td_circle;
   
    /**
     * Reused by every unbounded circle query, so it holds only the most recent result.
     */
    private ch_point gravity_vector;
    
    public sl_gravity_field(sl_global a_global)
    {
        global = a_global;
        
        pos = new ch_point();
        dim = new ch_point();
        back_color = new ch_color();
        arrow_tip_color = new ch_color();
        arrow_base_color = new ch_color();

        strength = 0.1f;
        direction_mode = sl_gravity_field_definition.DIRECTION_DOWN;
        shape = sl_gravity_field_definition.SHAPE_RECTANGLE;

        pos.x = 0;
        pos.y = 0;
        dim.x = 20;
        dim.y = 20;
        radius = 10;
        
        back_color.set(1,0,0,0.2f);
        arrow_tip_color.set(1,0,0,1f);
        arrow_base_color.set(1,1,1,1f);
        
        update_draw = false;
        
        drawing = new ch_drawing(0, 20, a_global);
       
        //for drawing arrows
        td_arrow = new ch_texture_repeat_drawer(1,a_global);
      
        td_arrow.color.set(1,1,1,0.5f);//make transparent
        
        //for drawing circles
        td_circle = new ch_texture_drawer_standard(1,a_global);
        // This reads global.texture_manager, so a field can only be built after sl_global.start
        // has created it. This texture is also the one kept when direction_mode is neither inwards
        // nor outwards.
        td_circle.set_texture(a_global.texture_manager.im_gravity_field_in);
        
        gravity_vector = new ch_point();
    }
    
    public void setup_from_definition(sl_gravity_field_definition gfd)
    {
        pos.set(gfd.pos);
        dim.set(gfd.dim);
        strength = gfd.strength;
        shape = gfd.shape;
        direction_mode = gfd.direction_mode;

        if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE)
        {
            dim.set(gfd.dim);
        }

        if (shape == sl_gravity_field_definition.SHAPE_CIRCLE)
        {
            // radius is copied only for circles; a rectangle keeps its earlier radius.
            radius = gfd.radius;
        }
    }

    /**
     * Gives the force direction in degrees. Rectangle gravity is (-strength·sin, strength·cos), so
     * 0 gives +y, LEFT at 90 gives (-strength, 0) and RIGHT at 270 gives (strength, 0). TILT maps
     * to 0, so a tilt field's force matches DOWN and its tilt acts through get_sideways_movement
     * instead.
     */
    private double get_direction_mode_direction()
    {
        double direction = 0.0;
        switch (direction_mode)
        {
            case sl_gravity_field_definition.DIRECTION_DOWN:
                direction = 0;
                break;
            case sl_gravity_field_definition.DIRECTION_LEFT:
                direction = 90;
                break;
            case sl_gravity_field_definition.DIRECTION_UP:
                direction = 180;
                break;
            case sl_gravity_field_definition.DIRECTION_RIGHT:
                direction = 270;
                break;
            case sl_gravity_field_definition.DIRECTION_TILT:
                direction = 0;
                break;
            default:
                direction = 0;
                break;
        }
      return direction;
    }
    
    /**
     * Uses the same mapping for the arrow art, except that TILT uses tilt_direction so the arrows
     * follow the device.
     */
    private double get_direction_mode_direction_for_texture()
    {
        double direction = 0.0;
        switch (direction_mode)
        {
            case sl_gravity_field_definition.DIRECTION_DOWN:
                direction = 0;
                break;
            case sl_gravity_field_definition.DIRECTION_LEFT:
                direction = 90;
                break;
            case sl_gravity_field_definition.DIRECTION_UP:
                direction = 180;
                break;
            case sl_gravity_field_definition.DIRECTION_RIGHT:
                direction = 270;
                break;
            case sl_gravity_field_definition.DIRECTION_TILT:
                direction = tilt_direction;
                break;
            default:
                direction = 0;
                break;
        }
      return direction;
    }

    /**
     * Only INWARDS and OUTWARDS give a non-zero sign; any other mode makes circle gravity zero.
     */
    private float get_direction_mode_sign()
    {
        float sign = 0;

        switch (direction_mode)
        {
            case sl_gravity_field_definition.DIRECTION_INWARDS:
                sign = -1;
                break;
            case sl_gravity_field_definition.DIRECTION_OUTWARDS:
                sign = 1;
                break;
            default:
                sign = 0;
                break;
        }

        return sign;
    }

    float get_x_gravity_at_point(ch_point a_point)
    {
        float gravity = 0;
        
        if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE)
        {
            if (a_point.in_rectangle(pos.x, pos.y, dim.x, dim.y))
            {
                gravity = (float)(-strength * Math.sin(get_direction_mode_direction() * Math.PI / 180));
            }
        } else
        if (shape == sl_gravity_field_definition.SHAPE_CIRCLE)
        {
            if (radius == 0)
            {
                //radius zero so infinite field, falling off with the squared distance
                gravity_vector.set2(get_direction_mode_sign() * 100000f * strength / ch_math.max(100000f, a_point.distance_to_squared(pos)), a_point.direction_to(pos));
                // In the unbounded case set2 receives the magnitude
                // sign·100000·strength/max(100000, d²) together with direction_to(pos). The
                // magnitude stays at strength out to d≈316 (d² = 100000) and falls off with d²
                // beyond that; for example, d = 1000 gives 0.1·strength.
                gravity = gravity_vector.x;
            }else
            {
                if (a_point.in_circle(pos.x, pos.y, radius))
                {
                	// In the bounded case the offset is scaled by sqrt(strength/d²), which gives a
                	// radial vector of length sqrt(strength) wherever d ≥ 1; strength 0.09, for
                	// example, gives 0.3. The max with 1 keeps the centre from dividing by zero,
                	// and inside that distance the pull shrinks to zero at the centre.
                	gravity = get_direction_mode_sign() * (a_point.x - pos.x) * (float)(Math.sqrt(strength / Math.max(1f, (a_point.x - pos.x)*(a_point.x - pos.x) + (a_point.y - pos.y)*(a_point.y - pos.y))));
                }
            }
        }
        return gravity;
    }
    
    float get_y_gravity_at_point(ch_point a_point)
    {
        float gravity = 0;
        
        if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE)
        {
            if (a_point.in_rectangle(pos.x, pos.y, dim.x, dim.y))
            {
                // This pairs with the x formula; get_direction_mode_direction shows the resulting
                // axes.
                gravity = (float)(strength * Math.cos(get_direction_mode_direction() * Math.PI / 180));
            }
        }else
        if (shape == sl_gravity_field_definition.SHAPE_CIRCLE)
        {
            if (radius == 0)
            {
                //radius zero so infinite field, falling off with the squared distance
                gravity_vector.set2(get_direction_mode_sign() * 100000f * strength / ch_math.max(100000f, a_point.distance_to_squared(pos)), a_point.direction_to(pos));
                gravity = gravity_vector.y;
            }else
            {
                if (a_point.in_circle(pos.x, pos.y, radius))
                {
                	// Uses the same radial scaling as the x component, so together the two keep
                	// length sqrt(strength).
                	gravity = get_direction_mode_sign() * (a_point.y - pos.y) * (float)(Math.sqrt(strength / Math.max(1f, (a_point.x - pos.x)*(a_point.x - pos.x) + (a_point.y - pos.y)*(a_point.y - pos.y))));
                }
            }
        }
        return gravity;
    }
    
    public float get_sideways_movement(ch_point a_pos)
    {
    	//only rectangular tilt fields move the ball sideways
    	if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE && direction_mode == sl_gravity_field_definition.DIRECTION_TILT)
        {
            if (a_pos.in_rectangle(pos.x, pos.y, dim.x, dim.y))
            {
            	// This is the value from the last update call; it is not recomputed for each
            	// point.
            	return side_movement;
            }else
            {
            	return 0;
            }
        }else
        {
        	return 0;
        }
    }
    
    public void update()
    {
    	//tilt fields follow the device roll
    	if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE && direction_mode == sl_gravity_field_definition.DIRECTION_TILT)
        {
    		// Clamps roll·sensitivity + 90 to 0..180, adds 270 and takes the result mod 360, which
    		// keeps the angle within 270..360 or 0..90. A value of 0 gives 0, +90 gives 90 and -90
    		// gives 270; anything further out is held at those limits.
    		tilt_direction = (Math.min(180f, Math.max(0f, global.sensor.roll * global.preferences_manager.tilt_sensitivity + 90f)) + 270f) % 360f;
    		// Unlike tilt_direction, this value is not clamped.
    		side_movement = global.sensor.roll * global.preferences_manager.tilt_sensitivity;
    		// Tilt fields rebuild their arrows on every update, since the angle can change from
    		// frame to frame.
    		this.reqest_redraw();
        }
    }
    

    public void draw()
    {
    	// Does no work unless flagged, so a field that is not flagged keeps the lists it built
    	// earlier.
    	if (update_draw)
    	{
    		td_arrow.clear_draws();
        
        	td_circle.clear_draws();
        
        	drawing.clear_triangles();
	    	
	    	if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE)
	        {
	            //arrow textures are stored in 5 degree steps
	            int texture_id = (int) (get_direction_mode_direction_for_texture() / 5d);
	
	            // tilt_direction stays just under 360 at most, so the index goes up to 71; the
	            // fixed directions give 0, 18, 36 or 54.
	            td_arrow.set_texture(global.texture_manager.im_gravity_field_arrow[texture_id]);
	            
	            // The arrow texture repeats across the field's rectangle.
	            td_arrow.add_draw_clipped_game_coords(pos.x, pos.y, dim.x, dim.y);
	            
	           //background colour depends on direction
	           if (direction_mode == sl_gravity_field_definition.DIRECTION_UP)
	           {
	        	   drawing.color1.set(1,0,0,0.15f);
	           }
	           if (direction_mode == sl_gravity_field_definition.DIRECTION_LEFT)
	           {
	        	   drawing.color1.set(1,0,1,0.15f);
	           }
	           if (direction_mode == sl_gravity_field_definition.DIRECTION_DOWN)
	           {
	        	   drawing.color1.set(0,1,0,0.15f);
	           }
	           if (direction_mode == sl_gravity_field_definition.DIRECTION_RIGHT)
	           {
	        	   drawing.color1.set(0,0,1,0.15f);
	           }
	           if (direction_mode == sl_gravity_field_definition.DIRECTION_TILT)
	           {
	        	   drawing.color1.set(1,1,1,0.15f);
	           }
	           
	           // This call takes corner coordinates, unlike the arrow call above, which takes
	           // width and height.
	           drawing.add_rectangle_clipped_game_coords(pos.x, pos.y, pos.x + dim.x, pos.y + dim.y);
	        }
	
	        if (shape == sl_gravity_field_definition.SHAPE_CIRCLE)
	        {
	            //no radius means infinite, so draw larger
	            if (radius == 0)
	            {
	            	if (direction_mode == sl_gravity_field_definition.DIRECTION_OUTWARDS)
	            	{
	            		td_circle.set_texture(global.texture_manager.im_gravity_field_out_infinate);
	            	}
	                
	                if (direction_mode == sl_gravity_field_definition.DIRECTION_INWARDS)
	            	{
	            		td_circle.set_texture(global.texture_manager.im_gravity_field_in_infinate);
	            	}
	            	
	            	// Unbounded fields get a fixed 1024-unit square centred on pos.
	            	td_circle.add_draw(pos.x - 512, pos.y - 512, 1024f, 1024f);
	            }else
	            {
	            	if (direction_mode == sl_gravity_field_definition.DIRECTION_OUTWARDS)
	            	{
	            		td_circle.set_texture(global.texture_manager.im_gravity_field_out);
	            	}
	                
	                if (direction_mode == sl_gravity_field_definition.DIRECTION_INWARDS)
	            	{
	            		td_circle.set_texture(global.texture_manager.im_gravity_field_in);
	            	}
	            	
	            	// Bounded fields span exactly their diameter.
	            	td_circle.add_draw(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
	            }
	        }
	        
	        update_draw = false;
    	}
    }
    
    
    public void submit_gl(GL10 gl)
    {
    	// Submits the lists cached by draw; nothing is rebuilt here.
    	if (shape == sl_gravity_field_definition.SHAPE_RECTANGLE)
	    {
    		td_arrow.submit_gl(gl);
	    }
	
	    if (shape == sl_gravity_field_definition.SHAPE_CIRCLE)
	    {
	    	td_circle.submit_gl(gl);
	    }
	    
	    // The triangle list is submitted for both shapes, though only rectangles add to it.
	    drawing.submit_triangle_gl(gl);
    }
    
    public void reqest_redraw()
    {
    	this.update_draw = true;
    }
}
