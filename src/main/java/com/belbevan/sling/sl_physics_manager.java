/*
 * Owns the ball, a list of walls and a pool of gravity fields, and does the wall-collision and
 * gravity maths for them. wall_collision() finds the offset from the wall to the ball, the bounce
 * direction and the overlap, and stores them in fields; do_bounce() then reads those same fields,
 * so it must follow a positive wall_collision() on the same wall. Gravity at a point is the sum of
 * every active field's contribution, and the sideways-movement sum reuses the point left by the
 * last gravity query. The gravity fields are created once and reused by resetting their count.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

import javax.microedition.khronos.opengles.GL10;

public class sl_physics_manager {

/**
 * These are the array capacities; add_wall and add_gravity_field write at the current count.
 */
public static final int MAX_WALLS = 100;
public static final int MAX_GRAVITY_FIELDS = 100;

sl_global global;

sl_ball ball;
sl_wall[] walls;
int nb_walls;
sl_gravity_field[] gravity_fields;
int nb_gravity_fields;

//----------------------------------------------------------------------------------------------------
public sl_physics_manager(sl_global game)
{
	global = game;
	
	ball = new sl_ball(global);
	
	walls  = new sl_wall[MAX_WALLS];
	nb_walls = 0;
	
	gravity_fields = new sl_gravity_field[MAX_GRAVITY_FIELDS];
	// The fields are pre-built here, and add_gravity_field only reconfigures the next one, so no
	// field objects are created during play.
	for(int i=0; i<MAX_GRAVITY_FIELDS; i++){
		gravity_fields[i] = new sl_gravity_field(global);
	}
	nb_gravity_fields = 0;
	
	gravity_calculation_point = new ch_point();
}
//----------------------------------------------------------------------------------------------------
public sl_wall add_wall(float x1, float y1, float x2, float y2) {
	// Walls are stored as a start point and a direction vector from start to end.
	walls[nb_walls] = new sl_wall();
	walls[nb_walls].pos.x = x1;
	walls[nb_walls].pos.y = y1;
	walls[nb_walls].dim.x = (x2-x1);
	walls[nb_walls].dim.y = (y2-y1);
	nb_walls++;
	return(walls[nb_walls-1]);
}
//----------------------------------------------------------------------------------------------------
public void remove_wall(sl_wall w){
	int id = -1;
	for(int i=0; i<nb_walls; i++)
	{
		if(walls[i] == w) {
			id = i;
			// Setting i to nb_walls ends the loop at the first match.
			i = nb_walls;
		}
	}
	if(id != -1){
		// Later walls shift down one slot to keep their order; a wall that is not in the list
		// leaves everything unchanged.
		for(int i=id; i<nb_walls-1; i++)
		{
			walls[i] = walls[i+1];
		}
		nb_walls--;
	}
}
//----------------------------------------------------------------------------------------------------
public void add_gravity_field(sl_gravity_field_definition gfd) {
	// Reuses the next pre-built field object instead of creating a new one.
	gravity_fields[nb_gravity_fields].setup_from_definition(gfd);
	nb_gravity_fields++;
}
//----------------------------------------------------------------------------------------------------
ch_point bv;
/**
 * The ball's overlap with the wall from the last wall_collision call: radius minus distance, zero
 * or more when they touch.
 */
float pen;
// These are stored so calculations don't have to be made again
ch_point wall_collision_iv = new ch_point();
ch_point wall_collision_ln = new ch_point();
ch_point wall_collision_iv_nr_n = new ch_point();
ch_point wall_collision_wd_n = new ch_point();
ch_point wall_collision_iv_n = new ch_point();
ch_point wall_collision_project_wp = new ch_point();
ch_point wall_collision_bv_nl = new ch_point();
ch_point wall_collision_bv_nl_n = new ch_point();
ch_point wall_collision_bv_n = new ch_point();
ch_point wall_collision_vp1 = new ch_point();
ch_point wall_collision_vp2 = new ch_point();
public boolean wall_collision(sl_wall wall)
{
	boolean collision = true;
	float dp;
	
	wall_collision_wd_n.set(wall.dim);
	wall_collision_wd_n.normalise_self();
	
	// Check if close to start of wall
	wall_collision_iv.x = ball.pos.x - wall.pos.x;
	wall_collision_iv.y = ball.pos.y - wall.pos.y;
	// A negative dot product with the wall direction means the ball lies before the wall's start,
	// so the start point is treated as a corner.
	dp = wall_collision_iv.dot(wall_collision_wd_n);
	if (dp < 0)
	{
		wall_collision_iv_nr_n.set(wall_collision_iv);
		wall_collision_iv_nr_n.normal_right_self();
		wall_collision_iv_nr_n.normalise_self();
		
		// At a corner, the bounce direction is the right normal of the corner-to-ball vector.
		bv = wall_collision_iv_nr_n;
	}
	else
	{	
		// Check if close to end of wall
		wall_collision_iv.x = ball.pos.x - wall.pos.x - wall.dim.x;
		wall_collision_iv.y = ball.pos.y - wall.pos.y - wall.dim.y;
		// A positive dot product here means the ball lies past the wall's end, so the end point is
		// the corner.
		if( wall_collision_iv.dot(wall_collision_wd_n) > 0)
		{
			wall_collision_iv_nr_n.set(wall_collision_iv);
			wall_collision_iv_nr_n.normal_right_self();
			wall_collision_iv_nr_n.normalise_self();
			
			bv = wall_collision_iv_nr_n;
		}
			else
		{	
			
			wall_collision_iv.x = ball.pos.x - wall.pos.x;
			wall_collision_iv.y = ball.pos.y - wall.pos.y;
			
			// Check glance versus normal
			wall_collision_ln.set(wall.dim);
			wall_collision_ln.normal_left_self();
			wall_collision_ln.normalise_self();
			// Between the ends, only the part of the offset along the wall's normal is kept,
			// giving the ball's perpendicular distance; for a wall from (0,0) along (10,0) and a
			// ball at (5,3), the offset becomes (0,3).
			wall_collision_iv.project_self(wall_collision_ln, wall_collision_project_wp);
			
			bv = wall_collision_wd_n;
				
		}
	}
	
	// In that example, with radius 4 the overlap is 4 - 3 = 1, so this counts as a collision; a
	// ball just touching the wall also counts.
	pen = ball.radius - wall_collision_iv.length();
	if(pen >= 0.0f){
		collision = true;
	} else {
		collision = false;
	}
	
	return(collision);
}
//----------------------------------------------------------------------------------------------------
public void do_bounce(sl_wall wall){
	// Push ball away
	wall_collision_iv_n.set(wall_collision_iv);
	// This relies on wall_collision_iv and pen from the preceding wall_collision call on this
	// wall.
	wall_collision_iv_n.normalise_self();
	
	// Moves the ball out along the offset by the overlap; in the example it moves by (0,1), to y =
	// 4.
	ball.pos.x += wall_collision_iv_n.x*pen;
	ball.pos.y += wall_collision_iv_n.y*pen;
	
	// Set ball's vel to its original vel, but with any velocity into the wall removed, and the velocity that is is negated.
	// vel' = vp1 * friction - vp2 * bounce
	// vp1 = projection of vel onto bounce vector
	// vp2 = projection of vel onto bounce vector left normal
	
	wall_collision_bv_nl.set(bv);
	wall_collision_bv_nl.normal_left_self();
	wall_collision_bv_nl_n.set(wall_collision_bv_nl);
	wall_collision_bv_nl_n.normalise_self();
	
	wall_collision_bv_n.set(bv); 
	wall_collision_bv_n.normalise_self();
	wall_collision_vp1.set(ball.vel);
	wall_collision_vp1.project_self(wall_collision_bv_n, wall_collision_project_wp);
	wall_collision_vp2.set(ball.vel);
	wall_collision_vp2.project_self(wall_collision_bv_nl_n, wall_collision_project_wp);
	
	// The part of the velocity along bv is scaled by friction, and the part along its normal is
	// reversed and scaled by bounce. With bv (1,0), a velocity of (2,-5), friction 1 and bounce
	// 0.5, the new velocity is (2,0) - (0,-2.5) = (2,2.5).
	ball.vel.x = (wall_collision_vp1.x * wall.friction) - (wall_collision_vp2.x * wall.bounce); 
	ball.vel.y = (wall_collision_vp1.y * wall.friction) - (wall_collision_vp2.y * wall.bounce);
	
	// Let wall know it has been hit
	wall.collision();
}
//----------------------------------------------------------------------------------------------------
public void update(){
	ball.update();
}
//----------------------------------------------------------------------------------------------------
public void draw_ball(){
	ball.draw();
}
//----------------------------------------------------------------------------------------------------
public void draw_gravity_fields(){
	// This loop iterates the manager held in global.physics rather than this instance's own
	// fields.
	for(int i=0; i<global.physics.nb_gravity_fields; i++){
		global.physics.gravity_fields[i].draw();
	}
}
//----------------------------------------------------------------------------------------------------
public void gravity_fields_submit_gl(GL10 gl){
	for(int i=0; i< global.physics.nb_gravity_fields; i++){
		global.physics.gravity_fields[i].submit_gl(gl);
	}
}
//----------------------------------------------------------------------------------------------------
// Calculating gravity
ch_point gravity_calculation_point;
public float get_gravity_x(float x_pos, float y_pos){
	float x_grav = 0.0f;
	gravity_calculation_point.x = x_pos;
	gravity_calculation_point.y = y_pos;
	
	for(int i=0; i<nb_gravity_fields; i++){
		// Each active field adds its pull at the point, so with no fields the gravity is 0.
		x_grav += gravity_fields[i].get_x_gravity_at_point(gravity_calculation_point);
	}
	
	return(x_grav);
}
public float get_gravity_y(float x_pos, float y_pos){
	float y_grav = 0.0f;
	gravity_calculation_point.x = x_pos;
	gravity_calculation_point.y = y_pos;
	
	for(int i=0; i<nb_gravity_fields; i++){
		y_grav += gravity_fields[i].get_y_gravity_at_point(gravity_calculation_point);
	}
	
	return(y_grav);
}
//----------------------------------------------------------------------------------------------------
public void remove_gravity_fields(){
	// Only the count is reset; the field objects stay in the pool to be reconfigured by
	// add_gravity_field.
	nb_gravity_fields = 0;
}
//----------------------------------------------------------------------------------------------------
public void remove_walls(){
	nb_walls = 0;
}
//----------------------------------------------------------------------------------------------------
public float get_sideways_movement(){
	float sm = 0.0f;
	for(int i=0; i<nb_gravity_fields; i++){
		// This uses the point stored by the most recent get_gravity_x or get_gravity_y call, so
		// one of those must run first for the result to match the ball's current position.
		sm += gravity_fields[i].get_sideways_movement(gravity_calculation_point);
	}
	
	return(sm);
}


}
