/*
 * Stores one 81-cell grid of square types, 0 to 3 each, fills it at random, and tests whether it
 * matches another grid cell for cell.
 */
package com.belbevan.sling;

public class sl_puzzle_square_setup
{
	
	byte[] square_types;
	
	public sl_puzzle_square_setup()
	{
		square_types = new byte[sl_puzzle_square_generator.LEVEL_SIZE * sl_puzzle_square_generator.LEVEL_SIZE];
	}
	
	public void generate_random_squares()
	{
		for (int i=0; i<sl_puzzle_square_generator.LEVEL_SIZE * sl_puzzle_square_generator.LEVEL_SIZE; i++)
		{
			// Math.random() * 4 truncates to 0, 1, 2 or 3, each equally likely.
			square_types[i] = (byte)(Math.random() * 4);
		}
	}
	
	/**
	 * Returns true only when all 81 cells match, and stops at the first difference.
	 */
	public boolean compare_squares(sl_puzzle_square_setup new_setup)
	{
		for (int i=0; i<sl_puzzle_square_generator.LEVEL_SIZE * sl_puzzle_square_generator.LEVEL_SIZE; i++)
		{
			if (square_types[i] != new_setup.square_types[i]) return false;
		}
		return true;
	}
	
}
