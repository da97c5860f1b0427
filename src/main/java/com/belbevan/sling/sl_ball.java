/*
 * Keeps the ball's position, velocity, control state and effects, and moves it frame by frame.
 * update() first turns the touch offset into a steering vector while the ball is under control.
 * Then, while the ball is moving in the real-level mode, it advances the ball in several sub-steps
 * with gravity, sideways drift, gate checks, handle and wall collisions and a stop test, and it
 * also emits puff particles. draw() queues sprites into texture drawers and fades between the
 * active and stationary images, and submit_gl() afterwards sends them to GL. interrupt_update()
 * sets a flag that makes the sub-step loop stop at its next check.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_particle;
import com.belbevan.charcol.ch_particle_manager;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_ball {

	sl_global global;
	
	ch_point pos;
	ch_point vel;
	/**
	 * Position at the end of the previous sub-step, compared against by the stop test.
	 */
	private ch_point last_pos;
	
	float rotation;
	float radius;
	
	boolean moving;
	boolean control;
	boolean control_last;
	
	/**
	 * Counts consecutive sub-steps that pass the stop test; more than 10 clears moving.
	 */
	int stationary_steps;
	/**
	 * Alpha of the stationary sprite scaled to 0..255; at 255 only the stationary image is drawn.
	 */
	int active_fade;
	
	/**
	 * Set by interrupt_update() and cleared when the sub-step loop stops on it.
	 */
	private boolean update_interupt;
	
	private ch_texture_drawer_draw_texture td_ball_active;
	private ch_texture_drawer_draw_texture td_ball_stationary;
	private ch_texture_drawer_draw_texture td_ball_control;
	
	boolean simulated;
	public float simulated_length;
	
	public ch_particle_manager particle_cloud;
	public ch_particle_manager silver_star_particles;
	public ch_particle_manager gold_star_particles;
	public ch_particle_manager handles_particles;
	/**
	 * Accumulates time_factor per update; a puff is emitted once it exceeds 3.
	 */
	private float emmit_puff;
	
	private ch_point control_vector;
	private float control_sensivity = 0.5f;
	
	public int max_sling_speed;
	
	float time_factor_multiplier;
	
	public sl_ball(sl_global g)
	{
		global = g;
		
		pos = new ch_point();
		vel = new ch_point();
		last_pos = new ch_point();
		
		rotation = 0.0f;
		
		radius = 16.0f;
		pos.x = 160.0f;
		pos.y = 35.0f;
		
		moving = true;
		control = false;
		control_last = false;
		
		stationary_steps = 0;
		active_fade = 0;
		
		update_interupt = false;
		
		
		td_ball_active = new ch_texture_drawer_draw_texture(1, global);
		td_ball_stationary = new ch_texture_drawer_draw_texture(1, global);
		td_ball_control = new ch_texture_drawer_draw_texture(1, global);
		
		td_ball_active.set_texture(global.texture_manager.im_ball_active);
		td_ball_stationary.set_texture(global.texture_manager.im_ball_stationary);
		td_ball_control.set_texture(global.texture_manager.im_ball_control);
		
		simulated = false;
		
		particle_cloud = new ch_particle_manager(100, global);
		particle_cloud.set_texture(global.texture_manager.im_particle_puff);
		particle_cloud.start_size_min = 0.3f;
		particle_cloud.start_size_max = 0.5f;
		particle_cloud.end_size_min = 1.2f;
		particle_cloud.end_size_max = 1.2f;
		particle_cloud.start_color.set(1.0f, 1.0f, 0.8f, 1.0f);
		particle_cloud.end_color.set(1.0f, 0.8f, 0.8f, 0.0f);
		particle_cloud.life_length_min = 200; particle_cloud.life_length_max = 300;
		
		silver_star_particles = new ch_particle_manager(10, global);
		silver_star_particles.set_texture(global.texture_manager.im_star_silver);
		silver_star_particles.start_size_min = 0.3f;
		silver_star_particles.start_size_max = 0.5f;
		silver_star_particles.end_size_min = 1.2f;
		silver_star_particles.end_size_max = 1.2f;
		silver_star_particles.start_color.set(1.0f, 1.0f, 1.0f, 1.0f);
		silver_star_particles.end_color.set(1.0f, 1.0f, 1.0f, 0.0f);
		silver_star_particles.life_length_min = 40; silver_star_particles.life_length_max = 60;
		
		gold_star_particles = new ch_particle_manager(10, global);
		gold_star_particles.set_texture(global.texture_manager.im_gate_finish_end);
		gold_star_particles.start_size_min = 0.3f;
		gold_star_particles.start_size_max = 0.5f;
		gold_star_particles.end_size_min = 1.2f;
		gold_star_particles.end_size_max = 1.2f;
		gold_star_particles.start_color.set(1.0f, 1.0f, 1.0f, 1.0f);
		gold_star_particles.end_color.set(1.0f, 1.0f, 1.0f, 0.0f);
		gold_star_particles.life_length_min = 40; gold_star_particles.life_length_max = 60;
	
		handles_particles = new ch_particle_manager(10, global);
		handles_particles.set_texture(global.texture_manager.im_handle);
		handles_particles.start_size_min = 0.3f;
		handles_particles.start_size_max = 0.3f;
		handles_particles.end_size_min = 1.2f;
		handles_particles.end_size_max = 1.2f;
		handles_particles.start_color.set(1.0f, 1.0f, 1.0f, 1.0f);
		handles_particles.end_color.set(1.0f, 1.0f, 1.0f, 0.0f);
		handles_particles.life_length_min = 50; handles_particles.life_length_max = 50;
		
		emmit_puff = 0.0f;
		
		control_vector = new ch_point();
		
		max_sling_speed = 50;
		
		time_factor_multiplier = 1.0F;
	}
	
	/**
	 * Sets the velocity and restarts the path-length total that each sub-step adds to; unlike
	 * perform_sling it does not set moving.
	 */
	public void simulate_sling(float xs, float ys)
	{
		vel.set(xs, ys);
		
		simulated = true;
		simulated_length = 0.0f;
	}
	
	public void update()
	{
		//############## Control Vector ############
		if(global.touch.down == true)
		{
			if(control && global.camera_manager.touch_mode != sl_camera_manager.TOUCH_ZOOM)
			{
				// Ball minus touch in screen units, divided by half the view size, so dragging
				// half a screen width to the right gives x = -1, then -0.5 after sensitivity: the
				// ball is pushed away from the finger.
				control_vector.set(global.camera.get_screen_x(pos.x) - global.touch.pos.x, 
									global.camera.get_screen_y(pos.y) - global.touch.pos.y);
				control_vector.x /= (global.view_width / 2);
				control_vector.y /= (global.view_height / 2);
				control_vector.x *= control_sensivity;
				control_vector.y *= control_sensivity;
			}
		}
		else
		{
			if(control)
			{
				// Zeroing on release stops any further steering from being added in the sub-steps.
				control_vector.set(0.0f, 0.0f);
			}
		}
		
		if(moving == true)
		{
			// Movement is only integrated in GAME_REAL_LEVEL; puffs are still emitted otherwise.
			if(global.game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
								update_movement_normal();
			
			if(global.preferences_manager.use_particles)
			{
				if(emmit_puff > 3.0f)
				{
					ch_particle cp;
					cp = particle_cloud.emmit(pos.x, pos.y);
					if(cp != null)
					{	
						// Each puff drifts with a random velocity in [-0.1, 0.1) on each axis.
						cp.vel.x = (float)(Math.random() - 0.5) / 5.0f;
						cp.vel.y = (float)(Math.random() - 0.5) / 5.0f;
					}
					
					emmit_puff = 0.0f;
				}
				else
					emmit_puff += global.level_manager.time_factor;
			}
		}
		
		// The managers are ticked even when the ball has stopped, so existing particles finish
		// their lives.
		particle_cloud.update(global.level_manager.time_factor);
		silver_star_particles.update(global.level_manager.time_factor);
		gold_star_particles.update(global.level_manager.time_factor);
		handles_particles.update(global.level_manager.time_factor);
	}
	
	public void update_movement_normal()
	{
		//##### Set Multi-Step Updates ##########
		int nb_updates;
		// Sub-step count (speed/radius + 1) * time_factor + 1, truncated, which keeps each
		// sub-step shorter than one radius for positive time_factor; e.g. speed 32, radius 16,
		// time_factor 1 gives 4 sub-steps of 8 units.
		nb_updates = (int)(((this.vel.length() / radius) + 1.0f) * global.level_manager.time_factor + 1.0f);
		
		for(int j = 0; j < nb_updates; j++)
		{
			//#### Control Ball ####
			if(control)
			{
				// Split across sub-steps so the steering added per frame equals control_vector
				// whatever nb_updates is; unlike gravity it is not scaled by time_factor.
				this.vel.x += control_vector.x / nb_updates;
				this.vel.y += control_vector.y / nb_updates;
			}
			
			//#### Gravity ####
			this.vel.x += global.physics.get_gravity_x(pos.x, pos.y) * global.level_manager.time_factor / nb_updates;
			this.vel.y += global.physics.get_gravity_y(pos.x, pos.y) * global.level_manager.time_factor / nb_updates;
			
			//#### Sideways Movement ####
			float sm;
			sm = -global.physics.get_sideways_movement() / 10.0f;
			if(sm != 0.0f)
			{
				// Each sub-step moves vel.x 10% of the way toward the sideways value.
				this.vel.x = (this.vel.x * 9 + sm) / 10;
			}
			
			// Only a simulated sling sums the distance travelled, for use through
			// simulated_length.
			if(simulated)
				simulated_length += this.vel.length() * global.level_manager.time_factor / nb_updates;
			//#### Apply Velocity ####
			pos.x += this.vel.x * global.level_manager.time_factor / nb_updates;
			// The gate check below rebuilds the segment from the previous sub-step position by
			// subtracting this same step.
			pos.y += this.vel.y * global.level_manager.time_factor / nb_updates;
			
			//#### Check for Gate Passes ###
			if(global.game_manager.level_finished == false)
				global.gate_manager.check_for_passes(pos.x - this.vel.x * global.level_manager.time_factor / nb_updates,
					pos.y - this.vel.y * global.level_manager.time_factor / nb_updates,
					pos.x, pos.y);
			
			//#### Handle Collisions ####
			if(update_interupt == true)
			{
				//#### Stop Multi-Step ####
				last_pos.set(pos);
				update_interupt = false;
				// Breaking here skips handle and wall collisions and the stop test for this frame;
				// last_pos is synced first so the next frame's stop test compares against the
				// current position.
				break;
			}
			
			global.handle_manager.check_for_collisions();
			if(update_interupt == true)
			{
				//#### Stop Multi-Step ####
				last_pos.set(pos);
				update_interupt = false;
				// The flag is tested again after the handle check, before walls are processed.
				break;
			}
			
			// Wall
			for(int i = 0; i < global.physics.nb_walls; i++)
			{
				// Each wall is tested on its own, so one sub-step can bounce off several.
				if(global.physics.wall_collision(global.physics.walls[i]) == true)
				{
					//#### Bounce #####
					global.physics.do_bounce(global.physics.walls[i]);
					
					//#### Impulsive Bounce ####
					if(global.physics.walls[i].platform != null)
					{
						if(global.physics.walls[i].platform.type == sl_platform_definition.PLATFORM_REGULAR)
						{
							if(((sl_platform_regular)global.physics.walls[i].platform).bounce_mode == sl_platform_definition.BOUNCE_BOUNCY)
							{
								// On a bouncy regular platform the bounced direction is kept but
								// the speed is replaced by bounce_speed.
								global.physics.ball.vel.normalise_self();
								global.physics.ball.vel.x *= ((sl_platform_regular)global.physics.walls[i].platform).bounce_speed;
								global.physics.ball.vel.y *= ((sl_platform_regular)global.physics.walls[i].platform).bounce_speed;
							}
						}
					}
				}
			}
			
			//#### Check for Stop ####
			if(	(Math.abs(this.vel.x) <= 0.1f && Math.abs(this.vel.y) <= 0.1f) ||
				(pos.x >= last_pos.x - 0.2f && pos.x <= last_pos.x + 0.2f && pos.y >= last_pos.y - 0.2f && pos.y <= last_pos.y + 0.2f))
			{
				// The test passes when both velocity components are within 0.1 or the position
				// moved at most 0.2 on each axis; it counts sub-steps, so a fast ball with many
				// sub-steps can stop in fewer frames.
				stationary_steps ++;
				if(stationary_steps > 10)
				{
					moving = false;
					stationary_steps = 0;
					//#### Turn Off Camera Follow ####
					global.camera_manager.stop_camera_follow();
				}
			}
			else
			{
				stationary_steps = 0;
			}
			
			if(update_interupt == true)
			{
				//#### Stop Multi-Step ####
				last_pos.set(pos);
				update_interupt = false;
				// A return here ends the method just as a break would, since nothing follows the
				// loop.
				return; 
			}
			
			//#### Save Last Position ####
			last_pos.set(pos);
			
		}
	}
	
	
	
	public void draw()
	{
		td_ball_active.clear_draws();
		td_ball_stationary.clear_draws();
		td_ball_control.clear_draws();
		
		if((global.camera_manager.touch_mode == sl_camera_manager.TOUCH_SLING || moving == true) && active_fade != 0)
		{
			// While slinging or moving, the fade drops 50 per draw (255 to 0 in 6 draws); at rest
			// it rises 10 per draw (26 draws to 255).
			active_fade -= 50;
			if(active_fade < 0)
				active_fade = 0;
		}
		
		if(moving == false && global.camera_manager.touch_mode != sl_camera_manager.TOUCH_SLING && active_fade != 255)
		{
			active_fade += 10;
			if(active_fade > 255)
				active_fade = 255;
		}
		
		// The control image replaces the active one while control is set.
		if(active_fade != 255)
		{	
			if(control == false)
				td_ball_active.add_draw(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
			else
				td_ball_control.add_draw(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
				
		}
		
		if(active_fade != 0)
		{
			td_ball_stationary.color.set(1.0f, 1.0f, 1.0f, active_fade / 255.0f);
			td_ball_stationary.add_draw(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
		}
		
		particle_cloud.draw();
		silver_star_particles.draw();
		gold_star_particles.draw();
		handles_particles.draw();
	}
	
	public void submit_gl(GL10 gl)
	{
		// Submission order sets layering: the puff cloud under the ball, handles and stars over
		// it.
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		
		particle_cloud.submit_gl(gl);
		
		td_ball_active.submit_gl(gl);
		td_ball_stationary.submit_gl(gl);
		td_ball_control.submit_gl(gl);
		
		handles_particles.submit_gl(gl);
		
		silver_star_particles.submit_gl(gl);
		gold_star_particles.submit_gl(gl);
	}
	
	public void bounce(ch_point surface, float bounce, float friction)
	{
		ch_point ln = surface.normal_left();
		
		ch_point vp1, vp2;
		vp1 = vel.project(surface.normalise());
		vp2 = vel.project(ln.normalise());
		
		// Velocity is split into components along and across the surface: the along part is scaled
		// by friction, and the across part is reversed and scaled by bounce. E.g. vel (3,-4) on
		// surface (1,0), friction 1, bounce 0.5 gives (3,2).
		vel.x = vp1.x * friction - vp2.x * bounce;
		vel.y = vp1.y * friction - vp2.y * bounce;
	}

	public void interrupt_update()
	{
		//#### Set Flag ####
		update_interupt = true;
	}
	
	public void save_state()
	{
		// Paired with return_to_previous_state() to restore control later.
		control_last = control;
	}
	
	public void return_to_previous_state()
	{
		control = control_last;
	}
	
	public void perform_sling(float sx, float sy)
	{
		vel.set(sx, sy);
		
		moving = true;
	}
}
