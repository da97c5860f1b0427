package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

// subclass this to create your own table.  A table is designed for using with different types
// of items.

public class ch_table
{
	/**
	 * Caps how many items are shown and sizes each type's middle drawer, which holds
	 * max_nb_items-2 draws.
	 */
	private int max_nb_items;
	// the total list of types.  It's reallocated every time you add a type.
	private ch_table_type[] types;
	// total number of types created
	private int nb_types;
	// total number of items in the table, obtained from get_count()
	private int nb_items;
	// is a touch down
	private boolean touch_down;
	// if -1, no item is selected.
	protected int selected_item;

	// you can turn off the table to not draw it
	public boolean visible;

	public ch_point pos;
	public int item_width;
	public int item_height;

	// global access for the table and derived classes
	protected ch_global global;

	// width_of_item and height_of_item are the size of every item of the table.
	public ch_table(int max_number_of_items, int width_of_item, int height_of_item, ch_global g)
	{
		max_nb_items = max_number_of_items;
		global = g;
		item_width = width_of_item;
		item_height = height_of_item;
		pos = new ch_point();
		types = null;
		nb_types = 0;
		nb_items = 0;
		touch_down = false;
		selected_item = -1;
		visible = true;
		// on_create runs before notify_data_changed, so get_count() can use whatever on_create
		// allocates. Both run inside this constructor, before any subclass constructor body or
		// field initializers.
		on_create();
		notify_data_changed();
	}

	// adds a non-selectable type of item.  Returns the type that you created, which you can return
	// via get_type().  A type refers to a set of four textures: the top, middle and bottom parts,
	// and the texture used when the table holds a single item.
	public int add_type(ch_texture top_texture, ch_texture middle_texture, ch_texture bottom_texture, ch_texture single_texture)
	{
		// Type ids are indices into types, and the array only grows, so an id stays valid for the
		// life of the table.
		ch_table_type[] types_temp = new ch_table_type[nb_types+1];
		// copy over the first types into our temp
		for (int i = 0; i < nb_types; i++)
			types_temp[i] = types[i];
		// The middle drawer is null when max_nb_items is 2 or less, hence the null check below.
		types_temp[nb_types] = new ch_table_type(max_nb_items, false/*not selectable*/, global);
		types_temp[nb_types].single.set_texture(single_texture);
		types_temp[nb_types].top.set_texture(top_texture);
		// the middle drawer only exists when more than two items fit in the table
		if (types_temp[nb_types].middle != null)
			types_temp[nb_types].middle.set_texture(middle_texture);
		types_temp[nb_types].bottom.set_texture(bottom_texture);
		// and finally, replace old types with newly created types, so the old array can be GC'ed.
		types = types_temp;
		nb_types += 1;
		// return ourself the type we just created.
		return nb_types-1;
	}

	// same as add_type, but the type also has "selected" textures, drawn while the item is being
	// touched.
	public int add_type_selectable(ch_texture top_texture, ch_texture middle_texture, ch_texture bottom_texture, ch_texture single_texture,
								   ch_texture top_selected_texture, ch_texture middle_selected_texture, ch_texture bottom_selected_texture, ch_texture single_selected_texture)
	{
		ch_table_type[] types_temp = new ch_table_type[nb_types+1];
		// copy over the first types into our temp
		for (int i = 0; i < nb_types; i++)
			types_temp[i] = types[i];
		types_temp[nb_types] = new ch_table_type(max_nb_items, true/*selectable*/, global);
		types_temp[nb_types].single.set_texture(single_texture);
		types_temp[nb_types].top.set_texture(top_texture);
		// the middle drawer only exists when more than two items fit in the table
		if (types_temp[nb_types].middle != null)
			types_temp[nb_types].middle.set_texture(middle_texture);
		types_temp[nb_types].bottom.set_texture(bottom_texture);
		types_temp[nb_types].single_selected.set_texture(single_selected_texture);
		types_temp[nb_types].top_selected.set_texture(top_selected_texture);
		if (types_temp[nb_types].middle_selected != null)
			types_temp[nb_types].middle_selected.set_texture(middle_selected_texture);
		types_temp[nb_types].bottom_selected.set_texture(bottom_selected_texture);
		// and finally, replace old types with newly created types, so the old array can be GC'ed.
		types = types_temp;
		nb_types += 1;
		// return ourself the type we just created.
		return nb_types-1;
	}

	// call once per game loop
	public void update()
	{
		// if they just pressed, find the item they're touching
		if (global.touch.down && touch_down == false)
		{
			// Selection is worked out only on the frame the press begins. The first selectable row
			// under the touch wins.
			selected_item = -1;
			// iterate through all the items to see what we're touching
			for (int i = 0; i < nb_items; i++)
			{
				// An out-of-range type is logged and skipped, so that row can never be selected.
				int type = get_type(i);
				// verify that the type is valid.
				if (type < 0 || type >= nb_types)
				{
					ch.l("You are supplying an item type that does not exist to ch_table in get_type(), or you are not overriding get_type()");
					continue;
				}
				// if it's a type that we can select, determine if they're touching it...
				if (types[type].selectable == true && is_selectable(i))
				{
					// we only support single selection.
					if (global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
							global.touch.pos.y >= pos.y + item_height*i &&
							global.touch.pos.y < pos.y + (i+1)*item_height)
					{
						// Row i spans y from pos.y + i*item_height up to, but not including, the
						// next row. Example: with pos.y 100 and item_height 40, row 2 covers
						// 180..219.
						selected_item = i;
						break;
					}
				}
			}
			// touch_down latches the press, so the search above does not rerun while the finger is
			// held.
			touch_down = true;
		}
		// if we really let go...
		if (global.touch.down == false && touch_down == true)
		{
			// ...on the item that was pressed, it is selected
			if (selected_item >= 0 &&
					global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
					global.touch.pos.y >= pos.y + selected_item*item_height &&
					global.touch.pos.y < pos.y + (selected_item+1)*item_height)
				on_item_selected(selected_item);
			// A release always clears the selection. on_item_selected fires only when the finger
			// lifts inside the same row it pressed.
			selected_item = -1;
			touch_down = false;
		}
	}

	// Note that draw() doesn't really draw anything.  It adds draws to the drawers, and
	// submit_gl() does the actual drawing.
	public void draw()
	{
		int i;
		// clear our drawers
		for (i = 0; i < nb_types; i++)
			types[i].clear_draws();
		on_clear_draws();
		for (i = 0; i < nb_items; i++)
		{
			int type = get_type(i);
			int x = (int)pos.x;
			int y = (int)(pos.y + item_height*i);
			if (type < 0 || type >= nb_types)
			{
				// No part is drawn for an invalid type, but on_item_draw is still called for the
				// row.
				;
			}
			else
			{
				// The first row uses top, the last uses bottom and the rest use middle. single is
				// used only when the table holds exactly one item.
				if (i == 0)
				{
					// a table with a single item uses the single texture.
					if (nb_items == 1)
					{
						// The selected texture shows only while the finger is still inside the
						// row; sliding off reverts to the normal texture.
						if (i == selected_item)
						{
							if (global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
									global.touch.pos.y >= pos.y + selected_item*item_height &&
									global.touch.pos.y < pos.y + (selected_item+1)*item_height)
								types[type].single_selected.add_draw(x, y);
							else
								types[type].single.add_draw(x, y);
						}
						else
							types[type].single.add_draw(x, y);
					}
					else if (i == selected_item)
					{
						if (global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
								global.touch.pos.y >= pos.y + selected_item*item_height &&
								global.touch.pos.y < pos.y + (selected_item+1)*item_height)
							types[type].top_selected.add_draw(x, y);
						else
							types[type].top.add_draw(x, y);
					}
					else
						types[type].top.add_draw(x, y);
				}
				else if (i == nb_items-1)
				{
					if (i == selected_item)
					{
						if (global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
								global.touch.pos.y >= pos.y + selected_item*item_height &&
								global.touch.pos.y < pos.y + (selected_item+1)*item_height)
							types[type].bottom_selected.add_draw(x, y);
						else
							types[type].bottom.add_draw(x, y);
					}
					else
						types[type].bottom.add_draw(x, y);
				}
				else
				{
					// A middle row exists only when nb_items is at least 3, which needs
					// max_nb_items of at least 3, so middle is non-null. selected_item is set only
					// for selectable types, so middle_selected exists too.
					if (i == selected_item)
					{
						if (global.touch.pos.x >= pos.x && global.touch.pos.x < pos.x + item_width &&
								global.touch.pos.y >= pos.y + selected_item*item_height &&
								global.touch.pos.y < pos.y + (selected_item+1)*item_height)
							types[type].middle_selected.add_draw(x, y);
						else
							types[type].middle.add_draw(x, y);
					}
					else
						types[type].middle.add_draw(x, y);
				}
			}
			// allow the derived class to perform any miscellaneous draws as well.
			on_item_draw(i);
		}
	}

	public void submit_gl(GL10 gl)
	{
		// nothing is drawn when the table is not visible.
		if (visible)
		{
			global.set_blend_mode(ch_global.BLEND_ONE, gl);
			// submit all the drawers we own, and any additional drawers the derived class
			// draws.
			for (int i = 0; i < nb_types; i++)
				types[i].submit_gl(gl);
			// Derived-class drawers are submitted after every type drawer.
			on_submit_gl(gl);
		}
	}

	// overridden functions that you should implement in your class
	// -------------------------------------------------------------------------------------------------

	// derived classes should override this method for their own creation needs (such as
	// allocations of things inside the derived class).
	public void on_create()
	{
		;
	}

	// needs to know the total number of items the table has.  This function is called in
	// notify_data_changed().
	public int get_count()
	{
		return 0;
	}

	// should be for a valid type, one that you've called add_type_x() for.
	public int get_type(int item_id)
	{
		return -1;
	}

	// called when an item is touched and released.
	public void on_item_selected(int item_id)
	{
		;
	}

	// to do misc drawing for the table.
	public void on_item_draw(int item_id)
	{
		;
	}

	// it's nice to just say whether it's selectable or not.
	public boolean is_selectable(int item_id)
	{
		return true;
	}

	// this is called after our own clear_draws() in draw().
	public void on_clear_draws()
	{
		;
	}

	// this is called after our own drawers have been submitted in submit_gl().
	public void on_submit_gl(GL10 gl)
	{
		;
	}
	// overridden functions
	// -------------------------------------------------------------------------------------------------

	// call AFTER you have changed the number of items.
	public void notify_data_changed()
	{
		// Counts above max_nb_items are cut to the maximum, and negative counts become 0.
		nb_items = ch_math.clamp_to_range(get_count(), 0, max_nb_items);
		// anything selected can get misleading in the wake of a data change.
		cancel_clicks();
	}

	// cancels any items being selected in the table.
	public void cancel_clicks()
	{
		selected_item = -1;
	}

	// returns the total height of the table.
	public int get_total_height()
	{
		// Uses the clamped count, so it never exceeds max_nb_items*item_height.
		return nb_items * item_height;
	}

	// returns the y coordinate the item is at.
	public int get_item_y(int item_id)
	{
		return (int)(pos.y + item_height*item_id);
	}

	// simple structure for holding "types" of drawers.
	class ch_table_type
	{
		// whether the "selected" drawers exist and are used for this type.
		public boolean selectable;

		public ch_texture_drawer_draw_texture single;
		public ch_texture_drawer_draw_texture top;
		public ch_texture_drawer_draw_texture middle;
		public ch_texture_drawer_draw_texture bottom;

		public ch_texture_drawer_draw_texture single_selected;
		public ch_texture_drawer_draw_texture top_selected;
		public ch_texture_drawer_draw_texture middle_selected;
		public ch_texture_drawer_draw_texture bottom_selected;

		// only construct with the individual parts...the textures can be supplied later with
		// set_texture().
		public ch_table_type(int max_draw_count, boolean is_selectable, ch_global g)
		{
			selectable = is_selectable;
			single = new ch_texture_drawer_draw_texture(1, g);
			top = new ch_texture_drawer_draw_texture(1, g);
			// Example: max_draw_count 5 gives 1 top, 3 middle and 1 bottom draw.
			if (max_draw_count-2 > 0)
				middle = new ch_texture_drawer_draw_texture(max_draw_count-2, g);
			else
				middle = null;
			bottom = new ch_texture_drawer_draw_texture(1, g);
			if (selectable)
			{
				single_selected = new ch_texture_drawer_draw_texture(1, g);
				top_selected = new ch_texture_drawer_draw_texture(1, g);
				if (max_draw_count-2 > 0)
					middle_selected = new ch_texture_drawer_draw_texture(max_draw_count-2, g);
				else
					middle_selected = null;
				bottom_selected = new ch_texture_drawer_draw_texture(1, g);
			}
			else
			{
				single_selected = null;
				top_selected = null;
				middle_selected = null;
				bottom_selected = null;
			}
		}

		// WARNING!!!! DO NOT CALL THIS UNLESS YOU KNOW WHAT YOU'RE DOING
		// resets the draw count to zero, like what we do at the top of draw().
		public void clear_draws()
		{
			// The null checks mirror the constructor, which leaves middle drawers and unselectable
			// drawers null.
			single.clear_draws();
			top.clear_draws();
			if (middle != null)
				middle.clear_draws();
			bottom.clear_draws();
			if (selectable)
			{
				single_selected.clear_draws();
				top_selected.clear_draws();
				if (middle_selected != null)
					middle_selected.clear_draws();
				bottom_selected.clear_draws();
			}
		}

		// WARNING!!!! DO NOT CALL THIS UNLESS YOU KNOW WHAT YOU'RE DOING
		// submits all the drawers we contain into GL.
		public void submit_gl(GL10 gl)
		{
			single.submit_gl(gl);
			top.submit_gl(gl);
			if (middle != null)
				middle.submit_gl(gl);
			bottom.submit_gl(gl);
			if (selectable)
			{
				single_selected.submit_gl(gl);
				top_selected.submit_gl(gl);
				if (middle_selected != null)
					middle_selected.submit_gl(gl);
				bottom_selected.submit_gl(gl);
			}
		}
	}
}
