/*
 * Describes one section: its height, its background id and a growable list of platform
 * definitions. Definitions enter through add_platform_definition and go to a platform manager
 * through add_platforms_to_setup. write_to_file and read_from_file handle fields in the same
 * order: height, background, count, then each definition. duplicate builds a copy with each used
 * definition duplicated.
 */
package com.belbevan.sling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_section_definition {

	public int height;
	public int background_id;
	/**
	 * Count of used slots; as_platform_definitions is the array's allocated length.
	 */
	int nb_platform_definitions;
	int as_platform_definitions;
	sl_platform_definition[] platform_definitions;
	
	sl_section_definition()
	{
		nb_platform_definitions = 0;
		as_platform_definitions = 10;
		platform_definitions = new sl_platform_definition[as_platform_definitions];
		height = 300;
		background_id = 0;
	}
	
	public void add_platform_definition(sl_platform_definition d)
	{
		// Doubles the capacity when full, so the 11th add grows the initial 10 slots to 20.
		if(nb_platform_definitions >= as_platform_definitions)
		{
			as_platform_definitions *= 2;
			
			sl_platform_definition[] temp = new sl_platform_definition[as_platform_definitions];
			
			for(int i=0; i<nb_platform_definitions; i++)
			{
				temp[i] = platform_definitions[i];
			}
			platform_definitions = temp;
			
		}
		
		// Stores the result of d.duplicate(), not d itself.
		platform_definitions[nb_platform_definitions] = d.duplicate();
		nb_platform_definitions++;
	}
	
	public void add_platforms_to_setup(sl_platform_manager pm)
	{
		for(int i=0; i<nb_platform_definitions; i++)
		{
			pm.add_platform(platform_definitions[i]);
		}
	}
	
	public void write_to_file(DataOutputStream fout)throws IOException
	{
		fout.writeInt(height);
		fout.writeInt(background_id);
		
		fout.writeInt(nb_platform_definitions);
		for(int i=0; i<nb_platform_definitions; i++)
		{
			platform_definitions[i].write_to_file(fout);
		}
	}
	
	public void read_from_file(DataInputStream fin)throws IOException
	{
		height = fin.readInt();
		background_id = fin.readInt();
		
		nb_platform_definitions = fin.readInt();
		
		//keep the allocated size in step with the array so later additions can grow it
		as_platform_definitions = Math.max(nb_platform_definitions, 1);
		// Capacity is at least 1, because doubling 0 in add_platform_definition would stay 0; a
		// section with no platforms gets a length-1 array.
		platform_definitions = new sl_platform_definition[as_platform_definitions];
		
		for(int i=0; i<nb_platform_definitions; i++)
		{
			platform_definitions[i] = new sl_platform_definition();
			platform_definitions[i].read_from_file(fin);
		}
		
		
	}
	
	/**
	 * Keeps the source's capacity and fills only the used slots with duplicated definitions.
	 */
	public sl_section_definition duplicate()
	{
		sl_section_definition temp = new sl_section_definition();
		
		temp.height = height;
		temp.background_id = background_id;
		temp.platform_definitions = new sl_platform_definition[as_platform_definitions];
		
		for(int i=0; i<nb_platform_definitions; i++)
		{
			temp.platform_definitions[i] = platform_definitions[i].duplicate();
		}
		
		temp.as_platform_definitions = as_platform_definitions;
		temp.nb_platform_definitions = nb_platform_definitions;
		
		return temp;
	}
	
}
