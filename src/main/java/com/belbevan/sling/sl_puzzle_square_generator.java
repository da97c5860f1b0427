/*
 * Builds a 9 by 9 grid of gravity fields with random directions into the level definition,
 * surrounds it with four teleport gates, sets up the level, and then fires random sling shots
 * until one simulates a path longer than 2000. generate_square_layout keeps drawing random layouts
 * until none equals a stored one in level_setups.
 */
package com.belbevan.sling;

public class sl_puzzle_square_generator
{

	public static final int MAX_LEVEL_SETUPS = 100;
	public static final int LEVEL_SIZE = 9;
	
	private sl_global global;
	
	sl_puzzle_square_setup[] level_setups;
	int nb_level_setups;
	
	sl_puzzle_square_setup new_setup;
	
	public sl_puzzle_square_generator(sl_global global)
	{
		this.global = global;
		level_setups = new sl_puzzle_square_setup[MAX_LEVEL_SETUPS];
		nb_level_setups = 0;
		
		new_setup = new sl_puzzle_square_setup();
	}
	
	public void generate_new_level()
	{
		
		
		generate_square_layout();
		global.level_manager.level_definition.clear_setup();
		
		// Field (i, j) takes its direction from square_types[j * 9 + i], so i is the column and j
		// the row. For example, i=2 and j=1 gives index 11 at position (425, 225).
		for (int i=0; i<LEVEL_SIZE; i++)
		{
			for (int j=0; j<LEVEL_SIZE; j++)
			{
				sl_gravity_field_definition fdef = global.level_manager.level_definition.add_gravity_field();
				// Each 200 by 200 field is offset 25, so the grid spans 25 to 1825, inside the
				// 1850 level with a 25 margin on every side.
				fdef.pos.set(i * 200 + 25, j * 200  +25);
				fdef.dim.set(200, 200);
				fdef.direction_mode = new_setup.square_types[j * LEVEL_SIZE + i];
			}
		}
		
		global.level_manager.level_definition.level_setup.ball_start_pos.set(925, 125);
		global.level_manager.level_definition.level_setup.level_dim.set(1850,1850);
		
		// Four 1800-long teleport gates sit on the grid's edges: top, bottom, and then two rotated
		// 90 degrees for the left and right sides. Each is centred at 925.
		sl_gate_definition gdef = global.level_manager.level_definition.add_gate();
		gdef.pos.set(925,25);
		gdef.angle = 0;
		gdef.length = 1800;
		gdef.gate_type = sl_gate_definition.GATE_TELEPORT;
		
		gdef = global.level_manager.level_definition.add_gate();
		gdef.pos.set(925,1825);
		gdef.angle = 0;
		gdef.length = 1800;
		gdef.gate_type = sl_gate_definition.GATE_TELEPORT;
		
		gdef = global.level_manager.level_definition.add_gate();
		gdef.pos.set(25,925);
		gdef.angle = 90;
		gdef.length = 1800;
		gdef.gate_type = sl_gate_definition.GATE_TELEPORT;
		
		gdef = global.level_manager.level_definition.add_gate();
		gdef.pos.set(1825,925);
		gdef.angle = 90;
		gdef.length = 1800;
		gdef.gate_type = sl_gate_definition.GATE_TELEPORT;
		
		
		// The level must be set up before simulating, because simulate_sling relies on the physics
		// state that setup_level creates.
		global.level_manager.setup_level();		
		boolean finished_searching = false;
		
		while (!finished_searching)
		{
			// Each attempt uses x and y components drawn from -10 to 10. The loop repeats until
			// the simulated ball path is longer than 2000.
			global.game_manager.simulate_sling((float)(Math.random() * 20 - 10), (float)(Math.random() * 20 - 10));
			
			if (global.physics.ball.simulated_length > 2000)
			{
				sl.l(String.valueOf(global.physics.ball.simulated_length));
				finished_searching = true;
			}
		}
		
	}
	
	/**
	 * The loop ends only when the new layout equals none of the first nb_level_setups stored
	 * layouts. With no stored layouts, the first draw is accepted.
	 */
	public void generate_square_layout()
	{
		boolean new_setup_found = false;
		while (!new_setup_found)
		{
			new_setup.generate_random_squares();
			new_setup_found = true;
			for (int i=0; i<nb_level_setups; i++)
			{
				if (level_setups[i].compare_squares(new_setup))
				{
					new_setup_found = false;
					break;
				}
			}
		}
	}
	
}
