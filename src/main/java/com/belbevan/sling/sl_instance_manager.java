/*
 * Saves the game mode, and the menu mode when in the menu, to a Bundle and restores them the same
 * way.
 */
package com.belbevan.sling;

import android.os.Bundle;

public class sl_instance_manager
{

	sl_global global;

	public sl_instance_manager(sl_global g)
	{
		global = g;
	}

	public void load_state()
	{

	}

	public void save_state()
	{

	}

	public void save_to_bundle(Bundle b)
	{
		b.putInt("SLING_MODE", global.general_manager.mode);

		if(global.general_manager.mode == sl_general_manager.MODE_MENU)
		{
			b.putInt("SLING_MENU_MODE", global.menu_manager.mode);
			switch(global.menu_manager.mode)
			{
				default:
					break;
			}
		}
	}

	public void load_from_bundle(Bundle b)
	{
		global.general_manager.mode = b.getInt("SLING_MODE");

		// Menu mode is read back only when the saved mode is MODE_MENU, matching when
		// save_to_bundle stores it.
		if(global.general_manager.mode == sl_general_manager.MODE_MENU)
		{
			global.menu_manager.mode = b.getInt("SLING_MENU_MODE");
		}
	}

}
