/*
 * Builds and renders the level-complete screen: a stats table showing the run's time, sling count
 * and silver gate count against saved records and star goals, and a buttons table to replay, start
 * the next level or go back to level selection. The constructor creates every drawer and both
 * tables once and fixes their layout from the view size. setup then refills the per-run texts,
 * stars, icons, title and background from game_manager and level_manager, so it has to run before
 * each showing. update and draw forward to the two tables. submit_gl sends the background first,
 * then the tables, whose on_submit_gl hooks push the fonts and icons positioned in their
 * on_item_draw hooks.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drawers are created once and reused across showings; only setup changes their contents, apart
 * from the table layout.
 */
public class sl_menu_level_complete
{
	private sl_global global;
	
	/**
	 * setup adds one draw per stat row to exactly one of these two, full when level_definition
	 * marks that goal as earned.
	 */
	ch_texture_drawer_draw_texture star_empty_td;
	ch_texture_drawer_draw_texture star_full_td;
	/**
	 * Row icons for time, slings and gates, tinted the same dark grey (0.3) as the stat text.
	 */
	ch_texture_drawer_draw_texture time_icon_td;
	ch_texture_drawer_draw_texture sling_icon_td;
	ch_texture_drawer_draw_texture gate_icon_td;
	/**
	 * Button labels get their fixed text once in the constructor; setup only recolours
	 * font_play_next.
	 */
	ch_font_drawer font_play_again;
	ch_font_drawer font_play_next;
	ch_font_drawer font_select_level;
	/**
	 * Title and stat value fonts; setup clears and replaces their text on every call.
	 */
	ch_font_drawer font_title;
	ch_font_drawer font_time;
	ch_font_drawer font_nb_slings;
	ch_font_drawer font_nb_gates;
	/**
	 * Small-font deltas against the saved record, left empty when no record exists.
	 */
	ch_font_drawer font_time_difference;
	ch_font_drawer font_nb_slings_difference;
	ch_font_drawer font_nb_gates_difference;
	/**
	 * Star goal values, shown in place of the results while a stat row is selected.
	 */
	ch_font_drawer font_star_time;
	ch_font_drawer font_star_nb_slings;
	ch_font_drawer font_star_nb_gates;
	private ch_table stats_table;
	/**
	 * Type id returned by add_type_selectable; get_type returns it for every row.
	 */
	private int stats_table_type_normal;
	private ch_table buttons_table;
	private int buttons_table_type_normal;
	private ch_texture_drawer_draw_texture background_td;
	/**
	 * Edge length of the square background: the first multiple of 512 that is at least both view
	 * dimensions.
	 */
	private int background_size;

	/**
	 * Layout is computed here from view_width and view_height only once; setup reuses
	 * stats_table.pos for its stars and icons.
	 */
	public sl_menu_level_complete(sl_global g)
	{
		global=g;
		
		star_empty_td=new ch_texture_drawer_draw_texture(3,global);
		star_empty_td.set_texture(global.texture_manager.im_star_faint);
		star_full_td=new ch_texture_drawer_draw_texture(3,global);
		star_full_td.set_texture(global.texture_manager.im_star_full);
		time_icon_td=new ch_texture_drawer_draw_texture(1,global);
		time_icon_td.set_texture(global.texture_manager.im_icon_time);
		time_icon_td.color.set(0.3f,0.3f,0.3f,1.0f);
		sling_icon_td=new ch_texture_drawer_draw_texture(1,global);
		sling_icon_td.set_texture(global.texture_manager.im_icon_sling);
		sling_icon_td.color.set(0.3f,0.3f,0.3f,1.0f);
		gate_icon_td=new ch_texture_drawer_draw_texture(1,global);
		gate_icon_td.set_texture(global.texture_manager.im_icon_gate);
		gate_icon_td.color.set(0.3f,0.3f,0.3f,1.0f);

		// Each label gets its text here; on_item_draw later moves it to its row's centre.
		font_play_again=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",10,global);
		font_play_again.h_align=0;
		font_play_again.v_align=0;
		font_play_again.add_draw(0,0,"Play Again");
		font_play_again.color.set(1,1,1,1);
		
		font_play_next=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",9,global);
		font_play_next.h_align=0;
		font_play_next.v_align=0;
		font_play_next.add_draw(0,0,"Play Next");
		font_play_next.color.set(1,1,1,1);
		
		font_select_level=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",12,global);
		font_select_level.h_align=0;
		font_select_level.v_align=0;
		font_select_level.add_draw(0,0,"Select Level");
		font_select_level.color.set(1,1,1,1);
		
		// Left without text; setup adds the world name and the 1-based level number.
		font_title=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",21,global);
		font_title.h_align=0;
		font_title.v_align=0;

		font_time=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",10,global);
		font_time.h_align=0;
		font_time.v_align=0;
		font_time.color.set(0.3f,0.3f,0.3f,1.0f);

		font_nb_slings=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",5,global);
		font_nb_slings.h_align=0;
		font_nb_slings.v_align=0;
		font_nb_slings.color.set(0.3f,0.3f,0.3f,1.0f);
		
		font_nb_gates=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		font_nb_gates.h_align=0;
		font_nb_gates.v_align=0;
		font_nb_gates.color.set(0.3f,0.3f,0.3f,1.0f);
		
		// Difference fonts use the small plate with its own metrics file; setup picks their colour
		// on each call.
		font_time_difference=new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",13,global);
		font_time_difference.h_align=0;
		font_time_difference.v_align=0;
		
		font_nb_slings_difference=new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",8,global);
		font_nb_slings_difference.h_align=0;
		font_nb_slings_difference.v_align=0;

		font_nb_gates_difference=new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",9,global);
		font_nb_gates_difference.h_align=0;
		font_nb_gates_difference.v_align=0;

		font_star_time=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",8,global);
		font_star_time.h_align=0;
		font_star_time.v_align=0;
		font_star_time.color.set(0.3f,0.3f,0.3f,1.0f);

		font_star_nb_slings=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		font_star_nb_slings.h_align=0;
		font_star_nb_slings.v_align=0;
		font_star_nb_slings.color.set(0.3f,0.3f,0.3f,1.0f);
		
		font_star_nb_gates=new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		font_star_nb_gates.h_align=0;
		font_star_nb_gates.v_align=0;
		font_star_nb_gates.color.set(0.3f,0.3f,0.3f,1.0f);

		// Four rows: row 0 is the title, rows 1 to 3 hold time, slings and gates.
		stats_table=new ch_table(4,290,60,global)
		{
			public void on_create() { }
			public int get_count() { return 4; }
			// Only the title row cannot be selected; selecting any stat row switches all three
			// stat rows to their star goals.
			public boolean is_selectable(int item_id) { return (item_id!=0) ? true : false; }
			public int get_type(int item_id) { return stats_table_type_normal; }
			public void on_item_selected(int item_id) { }
			// Hides every stat text; on_item_draw turns back on only the fonts for the current
			// mode, so results and goals never show at once.
			public void on_clear_draws() 
			{
				font_title.visible=false;
				font_time.visible=false;
				font_nb_slings.visible=false;
				font_nb_gates.visible=false;
				
				font_star_time.visible=false;
				font_star_nb_slings.visible=false;
				font_star_nb_gates.visible=false;
				
				font_time_difference.visible=false;
				font_nb_slings_difference.visible=false;
				font_nb_gates_difference.visible=false;
			}
			public void on_item_draw(int item_id)
			{
				if (item_id==0)
				{
					font_title.visible=true;
					// Rows stack downward from pos, so row n is centred at pos.y plus item_height
					// times (2n+1)/2; the title uses n=0, giving item_height/2.
					font_title.draw_offset.set(pos.x+item_width/2,pos.y+item_height/2);
				}
				
				// while a stat row is selected, show the star goals instead of the results
				if ((selected_item==1) || (selected_item==2) || (selected_item==3))
				{
					if (item_id==1)
					{
						font_star_time.visible=true;
						font_star_time.draw_offset.set(pos.x+item_width/2,pos.y+item_height*3/2);
					}
					
					if (item_id==2)
					{
						font_star_nb_slings.visible=true;
						font_star_nb_slings.draw_offset.set(pos.x+item_width/2,pos.y+item_height*5/2);
					}
					
					if (item_id==3)
					{
						font_star_nb_gates.visible=true;
						font_star_nb_gates.draw_offset.set(pos.x+item_width/2,pos.y+item_height*7/2);
					}
				}
				else
				{
					if (item_id==1)
					{
						font_time.visible=true;
						// The result sits 30 left of the row centre and its delta 60 right of it,
						// sharing one row.
						font_time.draw_offset.set(pos.x+item_width/2-30,pos.y+item_height*3/2);
						
						font_time_difference.visible=true;
						font_time_difference.draw_offset.set(pos.x+item_width/2+60,pos.y+item_height*3/2);
					}
					
					if (item_id==2)
					{
						font_nb_slings.visible=true;
						font_nb_slings.draw_offset.set(pos.x+item_width/2-30,pos.y+item_height*5/2);
						
						font_nb_slings_difference.visible=true;
						font_nb_slings_difference.draw_offset.set(pos.x+item_width/2+60,pos.y+item_height*5/2);
					}
					
					if (item_id==3)
					{
						font_nb_gates.visible=true;
						font_nb_gates.draw_offset.set(pos.x+item_width/2-30,pos.y+item_height*7/2);
						
						font_nb_gates_difference.visible=true;
						font_nb_gates_difference.draw_offset.set(pos.x+item_width/2+60,pos.y+item_height*7/2);
					}
				}
			}
			// Also submits the star and icon drawers, after the fonts, so they render as part of
			// the stats table.
			public void on_submit_gl(GL10 gl)
			{
				font_title.submit_gl(gl);
				font_time.submit_gl(gl);
				font_nb_slings.submit_gl(gl);
				font_nb_gates.submit_gl(gl);
				
				font_star_time.submit_gl(gl);
				font_star_nb_slings.submit_gl(gl);
				font_star_nb_gates.submit_gl(gl);
				
				font_time_difference.submit_gl(gl);
				font_nb_slings_difference.submit_gl(gl);
				font_nb_gates_difference.submit_gl(gl);
				
				star_empty_td.submit_gl(gl);
				star_full_td.submit_gl(gl);
				time_icon_td.submit_gl(gl);
				sling_icon_td.submit_gl(gl);
				gate_icon_td.submit_gl(gl);
			}
		};
		
		// Registers one selectable row type, red-topped in the first set of four images and white
		// in the second; every row uses it.
		stats_table_type_normal=stats_table.add_type_selectable(global.texture_manager.im_table_red_top,global.texture_manager.im_table_white_middle,global.texture_manager.im_table_white_bottom,global.texture_manager.im_table_white_single,global.texture_manager.im_table_white_top,global.texture_manager.im_table_white_middle,global.texture_manager.im_table_white_bottom,global.texture_manager.im_table_white_single);
		// Centres the table horizontally, 15 below the top of the view.
		stats_table.pos.set(global.view_width/2-stats_table.item_width/2,15f);
		
		// Three buttons: replay this level, start the next one, return to level selection.
		buttons_table=new ch_table(3,290,60,global)
		{
			public void on_create() { }
			public int get_count() { return 3; }
			public boolean is_selectable(int item_id)
			{
				// Next is selectable only while current_level_id+1 is below nb_world1_levels; e.g.
				// with 20 levels, id 19 gives 20<20, which is false.
				if (item_id==1) return (((sl_global)global).game_manager.current_level_id+1<((sl_global)global).level_manager.nb_world1_levels) ? true : false;
				else
				{
					return true;
				}
			}
			public int get_type(int item_id) { return buttons_table_type_normal; }
			public void on_item_selected(int item_id)
			{
				if (item_id==0) ((sl_global)global).game_manager.start_level(((sl_global)global).game_manager.current_world_id,((sl_global)global).game_manager.current_level_id);
				if (item_id==1)
				{
					// The same bound as in is_selectable is checked again before start_level.
					if (((sl_global)global).game_manager.current_level_id+1<((sl_global)global).level_manager.nb_world1_levels) ((sl_global)global).game_manager.start_level(((sl_global)global).game_manager.current_world_id,((sl_global)global).game_manager.current_level_id+1);
				}
				// Leaves this screen through general_manager.
				if (item_id==2) ((sl_global)global).general_manager.go_to_menu_level();
			}
			public void on_clear_draws()
			{
				font_play_again.visible=false;
				font_play_next.visible=false;
				font_select_level.visible=false;
			}
			public void on_item_draw(int item_id)
			{
				if (item_id==0)
				{
					font_play_again.visible=true;
					font_play_again.draw_offset.set(pos.x+item_width/2,pos.y+item_height/2);
				}
				if (item_id==1)
				{
					font_play_next.visible=true;
					font_play_next.draw_offset.set(pos.x+item_width/2,pos.y+item_height*3/2);
				}
				if (item_id==2)
				{
					font_select_level.visible=true;
					font_select_level.draw_offset.set(pos.x+item_width/2,pos.y+item_height*5/2);
				}
			}
			public void on_submit_gl(GL10 gl)
			{
				font_play_again.submit_gl(gl);
				font_play_next.submit_gl(gl);
				font_select_level.submit_gl(gl);
			}
		};

		// Gray images in the first set of four, green in the second.
		buttons_table_type_normal=buttons_table.add_type_selectable(global.texture_manager.im_table_gray_top,global.texture_manager.im_table_gray_middle,global.texture_manager.im_table_gray_bottom,global.texture_manager.im_table_gray_single,global.texture_manager.im_table_green_top,global.texture_manager.im_table_green_middle,global.texture_manager.im_table_green_bottom,global.texture_manager.im_table_green_single);
		// Centred with stats_table.item_width; the bottom of all three rows, from
		// get_total_height, ends 15 above view_height.
		buttons_table.pos.set(global.view_width/2-stats_table.item_width/2,global.view_height-buttons_table.get_total_height()-15);
		
		background_td=new ch_texture_drawer_draw_texture(1,global);
		// grow the square background in 512 steps until it covers the whole view
		background_size=512;
		while ((background_size<global.view_width) || (background_size<global.view_height)) background_size+=512;
		// Centres the square on the view; for an 800 by 480 view the size reaches 1024 and the
		// origin is (-112,-272).
		background_td.add_draw(global.view_width/2-background_size/2,global.view_height/2-background_size/2,background_size,background_size);
	}
	
	/**
	 * Refreshes every per-run text and marker; the constructor leaves these empty, so this must
	 * run before the screen is shown.
	 */
	public void setup()
	{
		// Clearing first keeps repeated calls from stacking old texts and stars under the new
		// ones.
		font_title.clear_draws();
		font_time.clear_draws();
		font_nb_slings.clear_draws();
		font_nb_gates.clear_draws();
		
		font_star_time.clear_draws();
		font_star_nb_slings.clear_draws();
		font_star_nb_gates.clear_draws();
		
		font_time_difference.clear_draws();
		font_nb_slings_difference.clear_draws();
		font_nb_gates_difference.clear_draws();
		
		star_empty_td.clear_draws();
		star_full_td.clear_draws();

		time_icon_td.clear_draws();
		sling_icon_td.clear_draws();
		gate_icon_td.clear_draws();
		
		// current_time is divided by 1000 to share record_time's scale; e.g. 12340 is shown as
		// "12.34".
		font_time.add_draw(0,0,String.format("%.2f",global.game_manager.current_time/1000f));
		font_nb_slings.add_draw(0,0,String.valueOf(global.game_manager.current_nb_slings));
		font_nb_gates.add_draw(0,0,String.valueOf(global.game_manager.current_nb_silver_gates));
		
		// The star goal time is formatted as stored, without the 1000 divisor.
		font_star_time.add_draw(0,0,String.format("%.2f",global.game_manager.star_time));
		font_star_nb_slings.add_draw(0,0,String.valueOf(global.game_manager.star_nb_slings));
		font_star_nb_gates.add_draw(0,0,String.valueOf(global.game_manager.star_nb_gates));
		
		// Greys the Play Next label with the same bound is_selectable uses.
		if (global.game_manager.current_level_id+1<global.level_manager.nb_world1_levels) font_play_next.color.set(1,1,1,1);
		else font_play_next.color.set(0.5f,0.5f,0.5f,1.0f);

		// A record of -1 means none is saved, so no delta is added and the cleared font stays
		// empty.
		if (global.game_manager.record_time!=-1f)
		{
			// A negative delta is green and carries its own minus sign, e.g. 12.34 against 13.00
			// shows "(-0.66)"; a positive one gets a "+" and red; equal shows grey "(+0.00)".
			if (global.game_manager.current_time/1000f-global.game_manager.record_time<0f) 
			{
				font_time_difference.color.set(0.5f,0.9f,0.5f,1f);
				font_time_difference.add_draw(0,0,"("+String.format("%.2f",global.game_manager.current_time/1000f-global.game_manager.record_time)+")");
			}
			else
			{
				if (global.game_manager.current_time/1000f-global.game_manager.record_time>0f) 
				{
					font_time_difference.color.set(0.9f,0.5f,0.5f,1f);
					font_time_difference.add_draw(0,0,"(+"+String.format("%.2f",global.game_manager.current_time/1000f-global.game_manager.record_time)+")");
				}
				else
				{
					font_time_difference.color.set(0.6f,0.6f,0.6f,1f);
					font_time_difference.add_draw(0,0,"(+0.00)");
				}
			}
		}
		
		// Same scheme for slings: fewer than the record is green, more is red, equal is grey
		// "(+0)".
		if (global.game_manager.record_nb_slings!=-1)
		{
			if (global.game_manager.current_nb_slings-global.game_manager.record_nb_slings<0) 
			{
				font_nb_slings_difference.color.set(0.5f,0.9f,0.5f,1f);
				font_nb_slings_difference.add_draw(0,0,"("+String.valueOf(global.game_manager.current_nb_slings-global.game_manager.record_nb_slings)+")");
			}
			else
			{
				if (global.game_manager.current_nb_slings-global.game_manager.record_nb_slings>0) 
				{
					font_nb_slings_difference.color.set(0.9f,0.5f,0.5f,1f);
					font_nb_slings_difference.add_draw(0,0,"(+"+String.valueOf(global.game_manager.current_nb_slings-global.game_manager.record_nb_slings)+")");
				}
				else
				{
					font_nb_slings_difference.color.set(0.6f,0.6f,0.6f,1f);
					font_nb_slings_difference.add_draw(0,0,"(+0)");
				}
			}
		}
		
		// Gates use the opposite colours: fewer than the record is red and more is green, e.g. 5
		// against 3 shows a green "(+2)".
		if (global.game_manager.record_nb_gates!=-1)
		{
			if (global.game_manager.current_nb_silver_gates-global.game_manager.record_nb_gates<0) 
			{
				font_nb_gates_difference.color.set(0.9f,0.5f,0.5f,1f);
				font_nb_gates_difference.add_draw(0,0,"("+String.valueOf(global.game_manager.current_nb_silver_gates-global.game_manager.record_nb_gates)+")");
			}
			else
			{
				if (global.game_manager.current_nb_silver_gates-global.game_manager.record_nb_gates>0) 
				{
					font_nb_gates_difference.color.set(0.5f,0.9f,0.5f,1f);
					font_nb_gates_difference.add_draw(0,0,"(+"+String.valueOf(global.game_manager.current_nb_silver_gates-global.game_manager.record_nb_gates)+")");
				}
				else
				{
					font_nb_gates_difference.color.set(0.6f,0.6f,0.6f,1f);
					font_nb_gates_difference.add_draw(0,0,"(+0)");
				}
			}
		}
		
		// Each star sits near the right end of its stat row, offset from the row centre; full when
		// level_definition records that goal, faint otherwise.
		if (global.level_manager.level_definition.star_time==true) star_full_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*3/2-16f);
		else star_empty_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*3/2-16f);
		
		if (global.level_manager.level_definition.star_sling==true) star_full_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*5/2-16f);
		else star_empty_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*5/2-16f);

		if (global.level_manager.level_definition.star_gates==true) star_full_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*7/2-16f);
		else star_empty_td.add_draw(stats_table.pos.x+stats_table.item_width-16f-20f,stats_table.pos.y+stats_table.item_height*7/2-16f);
		
		// Icons sit 20 in from the left edge; each row's icon uses its own vertical offset from
		// the row centre.
		time_icon_td.add_draw(stats_table.pos.x+20f,stats_table.pos.y+stats_table.item_height*3/2-10f);
		sling_icon_td.add_draw(stats_table.pos.x+20f,stats_table.pos.y+stats_table.item_height*5/2-12f);
		gate_icon_td.add_draw(stats_table.pos.x+20f,stats_table.pos.y+stats_table.item_height*7/2-13f);

		// Worlds 0 to 4 each set a title and a background; any other id leaves the title empty and
		// keeps whatever background texture was set before.
		switch (global.game_manager.current_world_id)
		{
			case 0:
			{
				// Level ids are 0-based, so id 0 is shown as "- 1".
				font_title.add_draw(0,0,"Sunshine Hills - "+(global.game_manager.current_level_id+1));
				background_td.set_texture(global.texture_manager.im_back_sunshine_hills);
				break;
			}
			case 1:
			{
				font_title.add_draw(0,0,"City Nights - "+(global.game_manager.current_level_id+1));
				background_td.set_texture(global.texture_manager.im_back_city_nights);
				break;
			}
			case 2:
			{
				font_title.add_draw(0,0,"Perilous Dunes - "+(global.game_manager.current_level_id+1));
				background_td.set_texture(global.texture_manager.im_back_perilous_dunes);
				break;
			}
			case 3:
			{
				font_title.add_draw(0,0,"Paradise Island - "+(global.game_manager.current_level_id+1));
				background_td.set_texture(global.texture_manager.im_back_paradise_island);
				break;
			}
			case 4:
			{
				font_title.add_draw(0,0,"Lost Galaxy - "+(global.game_manager.current_level_id+1));
				background_td.set_texture(global.texture_manager.im_back_lost_galaxy);
				break;
			}
		}
	}
	
	/**
	 * Forwards per-frame updates to both tables, stats first.
	 */
	public void update()
	{
		stats_table.update();
		buttons_table.update();
	}
	
	/**
	 * Draws the stats table, then the buttons; font positions and visibility come from their
	 * on_item_draw hooks.
	 */
	public void draw()
	{
		stats_table.draw();
		buttons_table.draw();
	}
	
	public void submit_gl(GL10 gl)
	{
		// The background goes first with BLEND_ONE so both tables are drawn over it.
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		background_td.submit_gl(gl);
		stats_table.submit_gl(gl);
		buttons_table.submit_gl(gl);
	}
}
