/*
 * Builds levels for a grid mode from an asset file: set_level_file names the file, set_up reads
 * the level count, and setup_level_definition then fills level_definition for one level. Each
 * level becomes a 9 by 9 grid of 200-unit rectangular gravity fields inside a 16-unit border, plus
 * one finish gate and four teleport gates on the edges.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_math;

import java.io.DataInputStream;
import java.io.IOException;

public class sl_gravity_square_manager
{
	private sl_global global;

	String filename;
	int nb_levels;	
	
	public sl_level_definition level_definition;
	
	public float sol_x;
	public float sol_y;
	
	public sl_gravity_square_manager(sl_global g)
	{
		global = g;
		filename = null;
		level_definition = new sl_level_definition();
	}	
	
	public void set_level_file(String fname)
	{
		filename = new String(fname);
	}
	
	public void set_up()
	{		
		try
		{
			DataInputStream ds = new DataInputStream(global.assets.open(filename));
			if(ds != null)
			{									
				// The count is stored little-endian, hence the swap; an IOException leaves
				// nb_levels unchanged.
				nb_levels = ds.readInt();				
				nb_levels = ch_math.int_swap_endian(nb_levels);

				ds.close();
			}
		}
		
		catch(IOException e)
		{			
		}	
	}
	
	public void setup_level_definition(int id)
	{
		// Ids outside 0 to nb_levels-1 leave level_definition untouched.
		if(!(id < 0 || id >= nb_levels))
		{		
			try
			{
				DataInputStream ds = new DataInputStream(global.assets.open(filename));
				if(ds != null)
				{
					// each level record is 101 bytes, after a 4 byte level count header
					ds.skip(4 + 101*id);					
					
					level_definition.clear_setup();
					// A record holds two floats, three ints and 81 direction bytes: 8 + 12 + 81 =
					// 101. The int pair on the next line is read and discarded.
					sol_x = ch_math.float_swap_endian(ds.readFloat());
					sol_y = ch_math.float_swap_endian(ds.readFloat());
					ds.readInt();ds.readInt();
					int gate_id = ds.readInt();
					gate_id = ch_math.int_swap_endian(gate_id);
					// Halving gate_id gives a row-major cell index; gate_id 23 gives 11, so column
					// 2, row 1, and a gate at (516, 316). The orientation comes from the level id,
					// so even levels get angle 0 and odd levels 90.
					int gate_x = (gate_id/2)%9;
					int gate_y = (gate_id/2)/9;
					int orientation_id = id%2;
										
					sl_gate_definition ga = level_definition.add_gate();
					ga.pos.set(gate_x*200+16+100, gate_y*200+16+100);
					ga.angle = orientation_id*90;
					ga.length = 100.0f;
					ga.gate_type = sl_gate_definition.GATE_FINISH;
					
					level_definition.level_setup.level_dim.x = 9*200+2*16;
					level_definition.level_setup.level_dim.y = 9*200+2*16;
					
					level_definition.level_setup.ball_start_pos.x = 16+100;
					level_definition.level_setup.ball_start_pos.y = (9*200+2*16)/2;
					
					ga = level_definition.add_gate();
					ga.pos.set(16,(9*200+2*16)/2);
					ga.angle = 90;
					ga.length = 9*200;
					ga.gate_type = sl_gate_definition.GATE_TELEPORT;
					
					ga = level_definition.add_gate();
					ga.pos.set((9*200+2*16-16),(9*200+2*16)/2);
					ga.angle = 90;
					ga.length = 9*200;
					ga.gate_type = sl_gate_definition.GATE_TELEPORT;
					
					ga = level_definition.add_gate();
					ga.pos.set((9*200+2*16)/2,16);
					ga.angle = 0;
					ga.length = 9*200;
					ga.gate_type = sl_gate_definition.GATE_TELEPORT;
					
					ga = level_definition.add_gate();
					ga.pos.set((9*200+2*16)/2,(9*200+2*16-16));
					ga.angle = 0;
					ga.length = 9*200;
					ga.gate_type = sl_gate_definition.GATE_TELEPORT;
					
					for(int j = 0; j < 9; ++j)
					{
						for(int i = 0; i < 9; ++i)
						{
							sl_gravity_field_definition g = level_definition.add_gravity_field();
							g.dim.set(200, 200);
							g.pos.set(i*200+16, j*200+16);						
							// Bytes follow row by row, one per cell, and become direction_mode
							// unchanged.
							g.direction_mode = ds.readByte();
							g.strength = 0.4f;
							g.shape = sl_gravity_field_definition.SHAPE_RECTANGLE;
						}
					}
										
					ds.close();	
				}
			}
			
			catch(IOException e)
			{			
			}	
		}
	}
	
}
