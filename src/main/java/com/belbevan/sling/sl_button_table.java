/*
 * Draws a one-row selectable button 290 wide and 60 tall, centered horizontally near the bottom of
 * the view, with its text centered on the row. Selecting the row calls on_do_click(), which does
 * nothing here and can be overridden by subclasses.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_table;

import javax.microedition.khronos.opengles.GL10;

public class sl_button_table extends ch_table 
{
	int type_normal;
	
	ch_font_drawer back_fd;
	
	public sl_button_table(sl_global g, String text) 
	{
		super(1, 290, 60, g);
		
		// The label is queued once here with capacity equal to its length; on_item_draw only moves
		// and shows it.
		back_fd = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate, "font_metrics.cfm", text.length(), global);
		back_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		back_fd.h_align = ch_font_drawer.ALIGN_CENTER;
		back_fd.v_align = ch_font_drawer.ALIGN_CENTER;
		back_fd.add_draw(0.0f, 0.0f, text);
	}
	
	public void on_create()
	{
		type_normal = add_type_selectable(	((sl_global)global).texture_manager.im_table_gray_top,
											((sl_global)global).texture_manager.im_table_gray_middle,
											((sl_global)global).texture_manager.im_table_gray_bottom,
											((sl_global)global).texture_manager.im_table_gray_single,
											((sl_global)global).texture_manager.im_table_green_top,
											((sl_global)global).texture_manager.im_table_green_middle,										
											((sl_global)global).texture_manager.im_table_green_bottom,										
											((sl_global)global).texture_manager.im_table_green_single);
	
		// Row top at view_height - 80, leaving 20 units below the 60-tall row.
		pos.set(global.view_width / 2 - item_width / 2, global.view_height - 60 - 20);
	}
	
	public int get_count()
	{
		return 1;
	}
	
	public int get_type(int item_id)
	{
		return type_normal;
	}

	public void on_clear_draws()
	{
		// Hidden on each clear and shown again in on_item_draw, so the text appears only when row
		// 0 is drawn.
		back_fd.visible = false;
	}
	
	public void on_item_draw(int item_id)
	{
		float item_y = pos.y + item_height * item_id;
		
		if(item_id == 0)
		{
			back_fd.visible = true;
			// Offset to the row's center, where the centered alignment places the text.
			back_fd.draw_offset.set(pos.x + item_width / 2, item_y + item_height / 2);
		}
	}
	
	public void on_submit_gl(GL10 gl)
	{
		back_fd.submit_gl(gl);
	}

	public boolean is_selectable(int item_id)
	{
		return true;
	}
	
	public void on_item_selected(int item_id)
	{
		if(item_id == 0)
			on_do_click();
	}
	
	public void on_do_click()
	{
		
	}
}
