/*
 * Owns fixed, pre-allocated pools of every gate type, plus one batched end-sprite drawer and one
 * line drawer per type. add_gate turns a level's gate definitions into live pool entries, and
 * clear_gates empties the pools by resetting counts. Each frame, draw refills the batches only
 * when update_draw is set, and submit_gl then sends lines followed by end sprites to GL.
 * check_for_passes tests one ball movement segment against every live gate and applies that type's
 * effect: finishing the level, counting a silver gate, boosting, teleporting to the start, or
 * recording a save point. Silver gate state can be snapshotted and restored as a pair.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_standard;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

public class sl_gate_manager {
	
	//------------------------------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------------------------------	
		
	private final static int MAX_FINISH_GATES = 50;
	/**
	 * Each MAX_* caps its pool; gates beyond the cap are dropped with a log message. The caps also
	 * size the matching line drawers.
	 */
	public final static int MAX_SILVER_GATES = 50;
	public final static int MAX_BOOST_GATES = 50;
	public final static int MAX_TELEPORT_GATES = 50;
	private final static int MAX_CONTROL_GATES = 50;
	private final static int MAX_SAVE_GATES = 50;
	
	
	//------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------	
	
	public sl_gate_finish[] finish_gates;
	public int nb_finish_gates;
	public sl_gate_silver[] silver_gates;
	public int nb_silver_gates;
	public sl_gate_boost[] boost_gates;
	public int nb_boost_gates;
	public sl_gate_teleport[] teleport_gates;
	public int nb_teleport_gates;
	public sl_gate_control[] control_gates;
	public int nb_control_gates;
	public sl_gate_save[] save_gates;
	public int nb_save_gates;


	public sl_global global;
	
	/**
	 * Dirty flag for the draw batches. It starts true so the first draw call fills them;
	 * request_redraw sets it again whenever gate visibility changes.
	 */
	public boolean update_draw;
	
	/**
	 * End drawers hold 100 sprites because every gate queues two end sprites, so 50 gates of one
	 * type fill one drawer exactly.
	 */
	public ch_texture_drawer_standard td_gate_silver_end;
	public ch_texture_drawer_standard td_gate_finish_end;
	public ch_texture_drawer_standard td_gate_boost_end;
	public ch_texture_drawer_standard td_gate_teleport_end;
	public ch_texture_drawer_standard td_gate_control_end;
	public ch_texture_drawer_standard td_gate_save_end;
	
	/**
	 * Each gate queues one line, so each line drawer's capacity equals its gate cap.
	 */
	public ch_texture_threepatch_drawer td_gate_silver_line;
	public ch_texture_threepatch_drawer td_gate_finish_line;
	public ch_texture_threepatch_drawer td_gate_boost_line;
	public ch_texture_threepatch_drawer td_gate_teleport_line;
	public ch_texture_threepatch_drawer td_gate_control_line;
	public ch_texture_threepatch_drawer td_gate_save_line;
	
	/**
	 * Set once any save gate is crossed; nothing in this class resets it.
	 */
	public boolean save_gate_passed;

	/**
	 * Scratch points reused by add_gate so placing a gate allocates nothing; their contents only
	 * matter within a single call.
	 */
	ch_point wp1;
	ch_point wp2;
	ch_point wp3;
	


	public sl_gate_manager(sl_global g) {
		
		global = g;
		
		// Gate objects are created once here and reused. add_gate overwrites slots in place, and
		// entries from index nb_* onward are ignored.
		finish_gates = new sl_gate_finish[MAX_FINISH_GATES];
		for (int i = 0; i < MAX_FINISH_GATES; i++) {
			finish_gates[i] = new sl_gate_finish(global);
		}
		
		nb_finish_gates = 0;
		
		silver_gates = new sl_gate_silver[MAX_SILVER_GATES];
		for (int i = 0; i < MAX_SILVER_GATES; i++) {
			silver_gates[i] = new sl_gate_silver(global);
		}
		
		nb_silver_gates = 0;
		
		boost_gates = new sl_gate_boost[MAX_BOOST_GATES];
		for (int i = 0; i < MAX_BOOST_GATES; i++) {
			boost_gates[i] = new sl_gate_boost(global);
		}
		
		nb_boost_gates = 0;
		
		teleport_gates = new sl_gate_teleport[MAX_TELEPORT_GATES];
		for (int i = 0; i < MAX_TELEPORT_GATES; i++) {
			teleport_gates[i] = new sl_gate_teleport(global);
		}
		
		nb_teleport_gates = 0;
		
		control_gates = new sl_gate_control[MAX_CONTROL_GATES];
		for (int i = 0; i < MAX_CONTROL_GATES; i++) {
			control_gates[i] = new sl_gate_control(global);
		}
		
		nb_control_gates = 0;
		
		save_gates = new sl_gate_save[MAX_SAVE_GATES];
		for (int i = 0; i < MAX_SAVE_GATES; i++) {
			save_gates[i] = new sl_gate_save(global);
		}
		
		nb_save_gates = 0;
	
		update_draw = true;
		
		wp1 = new ch_point();
		wp2 = new ch_point();
		wp3 = new ch_point();
		
		td_gate_silver_end = new ch_texture_drawer_standard(100, global);
		td_gate_finish_end = new ch_texture_drawer_standard(100, global);
		td_gate_boost_end = new ch_texture_drawer_standard(100, global);
		td_gate_teleport_end = new ch_texture_drawer_standard(100, global);
		td_gate_control_end = new ch_texture_drawer_standard(100, global);
		td_gate_save_end = new ch_texture_drawer_standard(100, global);
		
		td_gate_silver_end.set_texture(global.texture_manager.im_gate_silver_end);
		td_gate_finish_end.set_texture(global.texture_manager.im_gate_finish_end);
		td_gate_boost_end.set_texture(global.texture_manager.im_gate_boost_end);
		td_gate_teleport_end.set_texture(global.texture_manager.im_gate_teleport_end);
		td_gate_control_end.set_texture(global.texture_manager.im_gate_control_end);
		td_gate_save_end.set_texture(global.texture_manager.im_gate_save_end);
		
		td_gate_silver_line = new ch_texture_threepatch_drawer(MAX_SILVER_GATES, global);
		td_gate_finish_line = new ch_texture_threepatch_drawer(MAX_FINISH_GATES, global);
		td_gate_boost_line = new ch_texture_threepatch_drawer(MAX_BOOST_GATES, global);
		td_gate_teleport_line = new ch_texture_threepatch_drawer(MAX_TELEPORT_GATES, global);
		td_gate_control_line = new ch_texture_threepatch_drawer(MAX_CONTROL_GATES, global);
		td_gate_save_line = new ch_texture_threepatch_drawer(MAX_SAVE_GATES, global);
		
		td_gate_silver_line.set_texture(global.texture_manager.im_sling_line);
		// All six line drawers share one texture and differ only in RGBA tint, each at alpha 0.6;
		// the end sizes are assigned before constuct_texture_coordinates is called.
		td_gate_silver_line.color.set(1.0f,1.0f,1.0f,0.6f);
		td_gate_silver_line.left_end = 6;
		td_gate_silver_line.right_end = 8;
		td_gate_silver_line.constuct_texture_coordinates();
		
		td_gate_finish_line.set_texture(global.texture_manager.im_sling_line);
		td_gate_finish_line.color.set(1.0f,1.0f,0.0f,0.6f);
		td_gate_finish_line.left_end = 6;
		td_gate_finish_line.right_end = 8;
		td_gate_finish_line.constuct_texture_coordinates();
		
		td_gate_boost_line.set_texture(global.texture_manager.im_sling_line);
		td_gate_boost_line.color.set(0.0f,1.0f,0.0f,0.6f);
		td_gate_boost_line.left_end = 6;
		td_gate_boost_line.right_end = 8;
		td_gate_boost_line.constuct_texture_coordinates();
		
		td_gate_teleport_line.set_texture(global.texture_manager.im_sling_line);
		td_gate_teleport_line.color.set(1.0f,0.0f,0.0f,0.6f);
		td_gate_teleport_line.left_end = 6;
		td_gate_teleport_line.right_end = 8;
		td_gate_teleport_line.constuct_texture_coordinates();
		
		td_gate_control_line.set_texture(global.texture_manager.im_sling_line);
		td_gate_control_line.color.set(1.0f,0.64f,0.0f,0.6f);
		td_gate_control_line.left_end = 6;
		td_gate_control_line.right_end = 8;
		td_gate_control_line.constuct_texture_coordinates();
		
		td_gate_save_line.set_texture(global.texture_manager.im_sling_line);
		td_gate_save_line.color.set(1.0f,1.0f,1.0f,0.6f);
		td_gate_save_line.left_end = 6;
		td_gate_save_line.right_end = 8;
		td_gate_save_line.constuct_texture_coordinates();

		
	}

	
	/**
	 * Places the two ends half the length to either side of def.pos along the x axis, then rotates
	 * both about def.pos by def.angle. For example, pos (100,50), length 40 and angle 0 give p1
	 * (80,50) and p2 (120,50). The type checks are independent ifs, so a gate_type matching none
	 * of them adds nothing.
	 */
	public void add_gate(sl_gate_definition def) {
		
		wp1.set(def.pos.x - def.length/2,def.pos.y);
		wp1.rotate_about_point(def.pos.x, def.pos.y, def.angle);			
		
		wp2.set(def.pos.x + def.length/2,def.pos.y);
		wp2.rotate_about_point(def.pos.x, def.pos.y, def.angle);
		
		
		if (def.gate_type == sl_gate_definition.GATE_FINISH) {
			
			if (nb_finish_gates < MAX_FINISH_GATES) {				

				finish_gates[nb_finish_gates].p1.set(wp1);
				finish_gates[nb_finish_gates].p2.set(wp2);
				
				++nb_finish_gates;
			}
			else {
				sl.l("run out of space for storing finish gates, increase MAX_FINISH_GATES in the gate manager");
			}
			
		}
		
		
		
		if (def.gate_type == sl_gate_definition.GATE_SILVER) {
			
			if (nb_silver_gates < MAX_SILVER_GATES) {				

				silver_gates[nb_silver_gates].p1.set(wp1);
				silver_gates[nb_silver_gates].p2.set(wp2);
				// Both flags are cleared because a reused slot would otherwise keep its passed
				// state from an earlier level.
				silver_gates[nb_silver_gates].passed_through = false;
				silver_gates[nb_silver_gates].passed_through_previous = false;
				
				++nb_silver_gates;
				
			}
			else {
				sl.l("run out of space for storing silver gates, increase MAX_SILVER_GATES in the gate manager");
			}
			
		}
		
		if (def.gate_type == sl_gate_definition.GATE_BOOST) {
			
			if (nb_boost_gates < MAX_BOOST_GATES) {				

				boost_gates[nb_boost_gates].p1.set(wp1);
				boost_gates[nb_boost_gates].p2.set(wp2);
				
				// The boost direction is perpendicular to the gate, 90 degrees on from p1 towards
				// p2, and is treated as degrees by the PI/180 conversion. If p1 to p2 points at 0
				// degrees, the direction is 90 and ball_motion is (0, boost_speed).
				boost_gates[nb_boost_gates].direction = wp1.direction_to(wp2) + 90;
				boost_gates[nb_boost_gates].ball_motion.set(def.boost_speed * (float)Math.cos(boost_gates[nb_boost_gates].direction * Math.PI / 180.0),
												  def.boost_speed * (float)Math.sin(boost_gates[nb_boost_gates].direction * Math.PI / 180.0));
				// A unit vector along the boost direction, added to the gate's midpoint, so the
				// ball is repositioned one unit off the line on the boost side.
				wp3.set(1.0f,0.0f);
				wp3.rotate_about_point(0, 0, boost_gates[nb_boost_gates].direction);
				boost_gates[nb_boost_gates].ball_position.set(wp3.x + (boost_gates[nb_boost_gates].p1.x 
															+ boost_gates[nb_boost_gates].p2.x) / 2,
															  wp3.y + (boost_gates[nb_boost_gates].p1.y 
															+ boost_gates[nb_boost_gates].p2.y) / 2);
				
				++nb_boost_gates;
				
			}
			else {
				sl.l("run out of space for storing boost gates, increase MAX_BOOST_GATES in the gate manager");
			}
			
		}
		
		if (def.gate_type == sl_gate_definition.GATE_TELEPORT) {
			
			if (nb_teleport_gates < MAX_TELEPORT_GATES) {				

				teleport_gates[nb_teleport_gates].p1.set(wp1);
				teleport_gates[nb_teleport_gates].p2.set(wp2);
				
				++nb_teleport_gates;
				
			}
			else {
				sl.l("run out of space for storing teleport gates, increase MAX_TELEPORT_GATES in the gate manager");
			}
			
		}
		
		
		if (def.gate_type == sl_gate_definition.GATE_CONTROL) {
			
			if (nb_control_gates < MAX_CONTROL_GATES) {				

				control_gates[nb_control_gates].p1.set(wp1);
				control_gates[nb_control_gates].p2.set(wp2);
				
				++nb_control_gates;
				
			}
			else {
				sl.l("run out of space for storing control gates, increase MAX_CONTROL_GATES in the gate manager");
			}
			
		}
		
		if (def.gate_type == sl_gate_definition.GATE_SAVE) {

			if (nb_save_gates < MAX_SAVE_GATES) {				

				save_gates[nb_save_gates].p1.set(wp1);
				save_gates[nb_save_gates].p2.set(wp2);
				// Save gates reset only passed_through; unlike silver gates they keep no
				// previous-state snapshot.
				save_gates[nb_save_gates].passed_through = false;
				
				++nb_save_gates;
				
			}
			else {
				sl.l("run out of space for storing save gates, increase MAX_SAVE_GATES in the gate manager");
			}
			
		}
		
	}
	
	
	/**
	 * Only the counts are reset; the gate objects keep their old data until add_gate overwrites
	 * them. update_draw is not set here.
	 */
	public void clear_gates() {
		
		nb_finish_gates = 0;
		nb_silver_gates = 0;
		nb_boost_gates = 0;
		nb_teleport_gates = 0;
		nb_control_gates = 0;
		nb_save_gates = 0;
		
		
	}
	
	/**
	 * Rebuilds the batches only while update_draw is set; otherwise the batches from the last
	 * rebuild stay as they are and submit_gl resends them.
	 */
	public void draw() {
		
		if (update_draw) {
			
			td_gate_silver_end.clear_draws();
			td_gate_finish_end.clear_draws();
			td_gate_boost_end.clear_draws();
			td_gate_teleport_end.clear_draws();
			td_gate_control_end.clear_draws();
			td_gate_save_end.clear_draws();
			
			td_gate_silver_line.clear_draws();
			td_gate_finish_line.clear_draws();
			td_gate_boost_line.clear_draws();
			td_gate_teleport_line.clear_draws();
			td_gate_control_line.clear_draws();
			td_gate_save_line.clear_draws();
			
			// Finish gates disappear once the level is finished. Because this is only checked
			// during a rebuild, the change shows only after request_redraw.
			if (!global.game_manager.level_finished) {
				for (int i = 0; i < nb_finish_gates; ++i) {
					finish_gates[i].draw();		
				}
			}
			
			for (int i = 0; i < nb_silver_gates; ++i) {
				silver_gates[i].draw();				
			}
			for (int i = 0; i < nb_boost_gates; ++i) {
				boost_gates[i].draw();				
			}
			for (int i = 0; i < nb_teleport_gates; ++i) {
				teleport_gates[i].draw();			
			}
			for (int i = 0; i < nb_control_gates; ++i) {
				control_gates[i].draw();			
			}
			for (int i = 0; i < nb_save_gates; ++i) {
				save_gates[i].draw();
			}
			
			
			// Cleared after the rebuild so later frames skip it until something requests another
			// redraw.
			update_draw = false;
		}
		
		
	}
	
	/**
	 * Lines go first under BLEND_NORMAL, then end sprites under BLEND_ONE, so the end caps are
	 * drawn over the line ends.
	 */
	public void submit_gl(GL10 gl) {

		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		
		td_gate_silver_line.submit_gl(gl);
		td_gate_finish_line.submit_gl(gl);
		td_gate_boost_line.submit_gl(gl);
		td_gate_teleport_line.submit_gl(gl);
		td_gate_control_line.submit_gl(gl);
		td_gate_save_line.submit_gl(gl);
		
		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		
		td_gate_silver_end.submit_gl(gl);
		td_gate_finish_end.submit_gl(gl);
		td_gate_boost_end.submit_gl(gl);
		td_gate_teleport_end.submit_gl(gl);
		td_gate_control_end.submit_gl(gl);
		td_gate_save_end.submit_gl(gl);
		
		
	}
	
	
	/**
	 * Restores each silver gate from its snapshot and recounts current_nb_silver_gates from zero
	 * to match. A redraw is requested because drawing depends on passed_through.
	 */
	void return_silver_gates_to_previous(){
		global.game_manager.current_nb_silver_gates = 0;
		for (int i = 0; i < nb_silver_gates; i++){
			silver_gates[i].passed_through = silver_gates[i].passed_through_previous;
			if (silver_gates[i].passed_through) {
				++global.game_manager.current_nb_silver_gates;
			}
			
		}
		this.request_redraw();
	}
	
	/**
	 * Snapshot that return_silver_gates_to_previous restores; it must run before any state that
	 * may need undoing.
	 */
	void save_silver_gates_state() {
		for (int i = 0; i < nb_silver_gates; i++){
			
			silver_gates[i].passed_through_previous = silver_gates[i].passed_through;
		}
		
	}
	
	/**
	 * The segment runs from the start to the end position. Every gate type is tested against this
	 * same segment, and every gate hit applies its effect, so one call can trigger several gates.
	 */
	public void check_for_passes(float start_pos_x,float start_pos_y,float end_pos_x,float end_pos_y) {
		
		int i;
		
		// Finish gates keep no passed flag, so level_completed runs for every finish gate the
		// segment crosses, on every call that crosses one.
		for (i = 0; i < nb_finish_gates; ++i) {
			if (finish_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
				global.game_manager.level_completed(finish_gates[i]);
			}
		}
		
		for (i = 0; i < nb_silver_gates; ++i) {
			// Already-passed silver gates are skipped, so each is reported to the game manager
			// only once until its state is restored.
			if (!silver_gates[i].passed_through) {
				if (silver_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
					silver_gates[i].passed_through = true;
					this.request_redraw();
					global.game_manager.silver_gate_passed(silver_gates[i]);
				}
			}
		}
		
		for (i = 0; i < nb_boost_gates; ++i) {
			if (boost_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
				// Replaces the ball's velocity and position outright and interrupts its update.
				// Later loops in this call still test the original segment, not the new position.
				global.physics.ball.vel.set(boost_gates[i].ball_motion);
				global.physics.ball.pos.set(boost_gates[i].ball_position);
				global.physics.ball.interrupt_update();
				
			}
		}

		
		for (i = 0; i < nb_teleport_gates; ++i) {
			if (teleport_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
				
				// Stops the ball at the level's initial position and points the camera there
				// instead of following the ball.
				global.physics.ball.vel.set(0,0);
				global.physics.ball.pos.set(global.level_manager.ball_init_pos);
				global.physics.ball.moving = false;
				
				global.camera_manager.stop_camera_follow();
				global.camera_manager.target_pos.set(global.physics.ball.pos);

				global.physics.ball.interrupt_update();
				global.game_manager.teleport_gate_passed();
			}
		}
		
		for (i = 0; i < nb_control_gates; ++i) {
			if (control_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
				global.game_manager.control_gate_passed();
			}
		}
		
		for (i = 0; i < nb_save_gates; ++i) {
			if (!save_gates[i].passed_through) {
				if (save_gates[i].passes_through_gate(start_pos_x,start_pos_y,end_pos_x,end_pos_y)) {
					this.save_gate_passed = true;
					// The save point is the gate's midpoint, truncated to int. For example, p1
					// (10,0) and p2 (15,3) give (12,1).
					global.game_manager.save_gate_passed((int)((save_gates[i].p1.x + save_gates[i].p2.x)/2), (int)((save_gates[i].p1.y + save_gates[i].p2.y)/2));
					save_gates[i].passed_through = true;
					this.request_redraw();
					// The level manager is asked to redraw as well as this manager.
					global.level_manager.request_redraw();
				}
			}
		}
		
	}
	
	/**
	 * Sets the dirty flag only; the batches are rebuilt on the next draw call.
	 */
	public void request_redraw() {
		
		update_draw = true;
	}
	
}
