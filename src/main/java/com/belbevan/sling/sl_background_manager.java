/*
 * Builds and drives a five-layer backdrop for each world, drawn with OpenGL ES 1.0 texture
 * drawers. The constructor sizes the layers from the view, creates one texture drawer per image
 * and queues a single view-covering quad for the plain background. setup_back_ground then clears
 * all layers and refills them for the chosen world through one reused element_def. Each frame,
 * update steps the layers, draw empties the per-element drawers and lets the layers queue draws at
 * an offset and scale taken from the camera, and submit_gl sends the drawers to GL or, with
 * backgrounds off, only clears the screen to the world colour.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_color;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * Preferences are read on every draw and submit_gl call to choose among the layered backdrop, the
 * single simple texture and a flat clear colour, so switching between them needs no new setup
 * call.
 */
public class sl_background_manager {
	
	/**
	 * Shared game state: view size, texture manager, preferences, camera and level data are all
	 * read through it.
	 */
	protected sl_global global;
	
	public sl_background_layer layer1, layer2, layer3, layer4, layer5; 
	/**
	 * Each factor grows by a tenth of the base per layer, so higher-numbered layers are larger;
	 * element sizes and offsets inside a layer are multiplied by that layer's factor.
	 */
	public float layer1_sf, layer2_sf, layer3_sf, layer4_sf, layer5_sf; 
	
	public int background_dim;
	
	/**
	 * One mutable definition reused for every add_element call; any field not reassigned before a
	 * call keeps what the previous element, or the previous world's setup, left in it.
	 */
	public sl_background_element_definition element_def;
	
	/**
	 * Used only as the GL clear colour when backgrounds are switched off; each setup_ method
	 * stores its world's colour here.
	 */
	private ch_color back_color;
	
	/**
	 * One drawer per image; layer elements point at these drawers, and submit_gl sends them in a
	 * fixed order.
	 */
	protected ch_texture_drawer_draw_texture td_sunshine_hills_back, td_city_nights_back, td_perilous_dunes_back, 
	td_paradise_island_back, td_lost_galaxy_back,
	td_sun, td_hill,
	td_cloud, td_simple_back;
	
	private ch_texture_drawer_draw_texture td_moon, td_buildings, td_pyramid, td_palm_tree,
	td_planet, td_mist;
	
	
	/**
	 * Needs global.view_width, view_height and texture_manager to be ready, since layer sizes and
	 * textures are taken from them here.
	 */
	public sl_background_manager(sl_global glob){
		
		global = glob;
		
		back_color = new ch_color();
		
		layer1 = new sl_background_layer(global);
		layer2 = new sl_background_layer(global);
		layer3 = new sl_background_layer(global);
		layer4 = new sl_background_layer(global);
		layer5 = new sl_background_layer(global);
		
		// smallest whole multiple of 512 that covers the view in both directions
		float main_sf = 1.0f;
		while(512.0f*main_sf < global.view_width || 512.0f*main_sf < global.view_height){
			main_sf +=1.0f;
		}
		
		// For an 800x480 view main_sf ends at 2.0 (512 < 800, then 1024 >= 800), giving factors
		// 2.0, 2.2, 2.4, 2.6 and 2.8.
		layer1_sf = main_sf;
		layer2_sf = main_sf * 1.1f;
		layer3_sf = main_sf * 1.2f;
		layer4_sf = main_sf * 1.3f;
		layer5_sf = main_sf * 1.4f;
		
		
		// Layers are square; with main_sf 2 their sides are 1024, 1126.4, 1228.8, 1331.2 and
		// 1433.6.
		layer1.dim.set(layer1_sf*512.0f,layer1_sf*512.0f);
		layer2.dim.set(layer2_sf*512.0f,layer2_sf*512.0f);
		layer3.dim.set(layer3_sf*512.0f,layer3_sf*512.0f);
		layer4.dim.set(layer4_sf*512.0f,layer4_sf*512.0f);
		layer5.dim.set(layer5_sf*512.0f,layer5_sf*512.0f);
		
		
		element_def = new sl_background_element_definition();
		
		td_sunshine_hills_back = new ch_texture_drawer_draw_texture(1,global);
		td_city_nights_back = new ch_texture_drawer_draw_texture(1,global);
		td_perilous_dunes_back = new ch_texture_drawer_draw_texture(1,global);
		td_paradise_island_back = new ch_texture_drawer_draw_texture(1,global);
		td_lost_galaxy_back = new ch_texture_drawer_draw_texture(1,global);
		
		
		td_sun = new ch_texture_drawer_draw_texture(1,global);
		td_moon = new ch_texture_drawer_draw_texture(1,global);
		td_hill = new ch_texture_drawer_draw_texture(5,global);
		td_buildings = new ch_texture_drawer_draw_texture(5,global);
		td_pyramid = new ch_texture_drawer_draw_texture(5,global);
		td_palm_tree = new ch_texture_drawer_draw_texture(5,global);
		
		td_planet = new ch_texture_drawer_draw_texture(5,global);
		
		td_cloud = new ch_texture_drawer_draw_texture(10,global);
		td_mist = new ch_texture_drawer_draw_texture(10,global);
		
		td_simple_back = new ch_texture_drawer_draw_texture(1,global);
		
		// td_simple_back starts on the sunshine hills image, and each setup_ method switches it to
		// its own world's backdrop.
		td_sunshine_hills_back.set_texture(global.texture_manager.im_back_sunshine_hills);
		td_city_nights_back.set_texture(global.texture_manager.im_back_city_nights);
		td_perilous_dunes_back.set_texture(global.texture_manager.im_back_perilous_dunes);
		td_paradise_island_back.set_texture(global.texture_manager.im_back_paradise_island);
		td_lost_galaxy_back.set_texture(global.texture_manager.im_back_lost_galaxy);
		td_sun.set_texture(global.texture_manager.im_sun);
		td_hill.set_texture(global.texture_manager.im_hill);
		td_cloud.set_texture(global.texture_manager.im_cloud);
		td_mist.set_texture(global.texture_manager.im_mist);
		td_moon.set_texture(global.texture_manager.im_moon);
		td_buildings.set_texture(global.texture_manager.im_buildings);
		td_pyramid.set_texture(global.texture_manager.im_pyramid);
		td_palm_tree.set_texture(global.texture_manager.im_palm_tree);
		td_planet.set_texture(global.texture_manager.im_planet);
		td_simple_back.set_texture(global.texture_manager.im_back_sunshine_hills);
		
		int s = 512;
		
		// Grows s in steps of 512 until it reaches both view dimensions. For an 800x480 view s
		// becomes 1024.
		while(s<global.view_width || s<global.view_height){
			s+=512;
		}
		
		// Queues one square centred on the origin, spanning -s/2 to s/2 on both axes; because s is
		// a multiple of 512 the halving is exact, and since draw never clears td_simple_back this
		// single quad is submitted every frame.
		td_simple_back.add_draw(-s/2,-s/2,s,s);
			
	}
	
	/**
	 * Forwards the per-frame step to every layer in order; this class keeps no timer or counter of
	 * its own.
	 */
	public void update(){
		
		layer1.update();
		layer2.update();
		layer3.update();
		layer4.update();
		layer5.update();
		
	}
	
	/**
	 * Rebuilds this frame's draw lists: every per-element drawer is emptied, then, for full
	 * backgrounds only, each layer queues its elements at the camera-derived offset and scale.
	 */
	public void draw(){
		
		// td_simple_back is not in this list, so the quad queued by the constructor stays in
		// place.
		td_sunshine_hills_back.clear_draws();
		td_city_nights_back.clear_draws();
		td_perilous_dunes_back.clear_draws();
		td_lost_galaxy_back.clear_draws();
		td_sun.clear_draws();
		td_moon.clear_draws();
		td_hill.clear_draws();
		td_buildings.clear_draws();
		td_pyramid.clear_draws();
		td_paradise_island_back.clear_draws();
		td_palm_tree.clear_draws();
		td_planet.clear_draws();
		td_cloud.clear_draws();
		td_mist.clear_draws();
		
		// With backgrounds off or set to simple, the drawers stay empty and the layers queue
		// nothing this frame.
		if(global.preferences_manager.use_backgrounds && !global.preferences_manager.use_simple_backgrounds){
			// Maps zoom linearly: 0.2 gives zf 0 and sf 1.0, 3.0 gives zf 1 and sf 1.8, and zoom
			// 1.6 gives zf 0.5 and sf 1.4.
			float zf = (global.camera_manager.zoom - 0.2f)/2.8f;
			float sf = 1.0f + 0.8f*zf;
			// The 2000 floor pads small levels, so on them the backdrop moves less per unit of
			// camera travel.
			float largest_level_dim_x = Math.max(global.level_manager.level_dim.x, 2000.0f);
			float largest_level_dim_y = Math.max(global.level_manager.level_dim.y, 2000.0f);
			// perc_x is camera x as a fraction of the padded width with the level centred in it;
			// for a 1000-wide level and camera x 0, (0 + 1000 - 500) / 2000 = 0.25, while for a
			// 3000-wide level it reduces to pos.x / 3000.
			float perc_x = (global.camera_manager.pos.x + largest_level_dim_x/2.0f - global.level_manager.level_dim.x/2.0f)/largest_level_dim_x;
			// perc_y lines the level up with the far end of the padded height instead of centring
			// it; for a 1000-tall level and camera y 0, (0 + 2000 - 1000) / 2000 = 0.5.
			float perc_y = (global.camera_manager.pos.y + largest_level_dim_y - global.level_manager.level_dim.y)/largest_level_dim_y;
			
			// Centred around 0.5, the sum equals perc itself, so the layers receive the camera
			// fractions unchanged.
			float off_x_perc = 0.5f + (perc_x - 0.5f);
			float off_y_perc = 0.5f + (perc_y - 0.5f);
			
			// All five layers get identical arguments; any difference between them comes from each
			// layer's own size and elements.
			layer1.draw(off_x_perc,off_y_perc,sf);
			layer2.draw(off_x_perc,off_y_perc,sf);
			layer3.draw(off_x_perc,off_y_perc,sf);
			layer4.draw(off_x_perc,off_y_perc,sf);
			layer5.draw(off_x_perc,off_y_perc,sf);
		}
		
	}
	
	public void submit_gl(GL10 gl){
		
		// The blend mode is set before any branch, so it is in effect on the clear path too; with
		// simple backgrounds only td_simple_back is sent.
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		
		if(global.preferences_manager.use_backgrounds){
		
			if(global.preferences_manager.use_simple_backgrounds){
				
				td_simple_back.submit_gl(gl);
				
			}
			else{
				
				// Drawers are submitted in this fixed order, not in layer order. Every world's
				// backdrop comes before the sun, hill, building and pyramid drawers.
				td_sunshine_hills_back.submit_gl(gl);
				td_city_nights_back.submit_gl(gl);
				td_perilous_dunes_back.submit_gl(gl);
				td_lost_galaxy_back.submit_gl(gl);
				td_paradise_island_back.submit_gl(gl);
				td_sun.submit_gl(gl);
				td_moon.submit_gl(gl);
				td_hill.submit_gl(gl);
				td_buildings.submit_gl(gl);
				td_pyramid.submit_gl(gl);
				td_planet.submit_gl(gl);
				td_cloud.submit_gl(gl);
				td_mist.submit_gl(gl);
				td_palm_tree.submit_gl(gl);
			
			}
			
		}
		else{
			
			// back_color holds whatever the last setup_ call stored; before any setup it is the
			// default from new ch_color().
			gl.glClearColor(back_color.red, back_color.green, back_color.blue, back_color.alpha); //set clear colour
	    	// Only the colour buffer is cleared here; depth and other buffers are left untouched.
	    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			
		}
		
	}
	
	/**
	 * Each setup_ method calls this first so that elements from the previous world do not remain
	 * in any layer.
	 */
	public void clear_setup(){
		layer1.remove_all_elements();
		layer2.remove_all_elements();
		layer3.remove_all_elements();
		layer4.remove_all_elements();
		layer5.remove_all_elements();
	}
	
	
	/**
	 * world_id 0 to 4 selects a world; any other id does nothing, leaving the previous world's
	 * elements, clear colour and simple texture in place.
	 */
	public void setup_back_ground(int world_id){
		
		switch (world_id) {
		case 0:
			setup_sunshine_hills();
			break;
		
		case 1:
			setup_city_nights();
			break;
			
		case 2:
			setup_perilous_dunes();
			break;
			
		case 3:
			setup_paradise_island();
			break;
			
		case 4:
			setup_lost_galaxy();
			break;
			
		default:
			
			break;
		}
		
	}
	
	/**
	 * Layout: layer1 backdrop, layer2 sun, layer3 three hills, layer4 six looping clouds.
	 */
	public void setup_sunshine_hills(){
		
		clear_setup();
		
		back_color.set(0.5f,0.8f,1.0f,1.0f);
		
		td_simple_back.set_texture(global.texture_manager.im_back_sunshine_hills);
		
		element_def.texture_drawer = td_sunshine_hills_back;
		// moving must be reset to false because element_def is shared and the previous world's
		// clouds left it true.
		element_def.moving = false;
		element_def.pos.set(0.0f,0.0f);
		// The backdrop takes layer1's size and starts at its origin.
		element_def.dim.set(layer1.dim);
		
		layer1.add_element(element_def);
		
		element_def.texture_drawer = td_sun;
		// The sun sits three quarters across and a quarter down layer2; with a 1126.4 side that is
		// (844.8, 281.6).
		element_def.pos.set(layer2.dim.x*3.0f/4.0f,layer2.dim.y/4.0f);
		element_def.dim.set(td_sun.get_texture_width()*layer2_sf,td_sun.get_texture_height()*layer2_sf);
		
		layer2.add_element(element_def);
		
		element_def.texture_drawer = td_hill;
		// Hill size and vertical offset both scale with layer3_sf; for a 1228.8 layer with factor
		// 2.4 the first hill's y is 1228.8 - 220 * 2.4 = 700.8.
		element_def.dim.set(td_hill.get_texture_width()*layer3_sf,td_hill.get_texture_height()*layer3_sf);
		element_def.pos.set(0.0f,layer3.dim.y-220.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		// Only pos changes for the second and third hills; texture and dim carry over from the
		// first.
		element_def.pos.set(layer3.dim.x*0.6f,layer3.dim.y-220.0f*layer3_sf);
		
		layer3.add_element(element_def);
	
		element_def.pos.set(layer3.dim.x*0.3f,layer3.dim.y-200.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		
		element_def.texture_drawer = td_cloud;
		// From here every layer4 element loops; movement_type and dim stay fixed, and only speed,
		// movement_pos and the path change per cloud.
		element_def.moving = true;
		element_def.movement_type = sl_background_element.MOVEMENT_LOOP;
		element_def.dim.set(td_cloud.get_texture_width()*layer4_sf,td_cloud.get_texture_height()*layer4_sf);
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.5f;
		// The path starts and ends two scaled cloud widths beyond layer4's left and right edges;
		// with a scaled width of 260 on a 1331.2 layer it runs from x -520 to x 1851.2.
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0002f;
		element_def.movement_pos = 0.2f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.4f);
		// This cloud's end y (0.3 of the layer) differs from its start y (0.4), so its path
		// slopes.
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.3f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0005f;
		element_def.movement_pos = 0.7f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0007f;
		element_def.movement_pos = 0.9f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.7f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.75f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.8f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0004f;
		element_def.movement_pos = 0.3f;
		// The last cloud runs along y 0 of layer4.
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		
		layer4.add_element(element_def);		
		
	}
	
	/**
	 * Same layout as sunshine hills with moon, buildings and mist in place of sun, hills and
	 * clouds, and a dark blue clear colour.
	 */
	public void setup_city_nights(){
		
		clear_setup();
		
		back_color.set(0.0f,0.0f,0.3f,1.0f);
			
		td_simple_back.set_texture(global.texture_manager.im_back_city_nights);
		
		element_def.texture_drawer = td_city_nights_back;
		element_def.moving = false;
		element_def.pos.set(0.0f,0.0f);
		element_def.dim.set(layer1.dim);
		
		layer1.add_element(element_def);
		
		element_def.texture_drawer = td_moon;
		element_def.pos.set(layer2.dim.x*3.0f/4.0f,layer2.dim.y/4.0f);
		element_def.dim.set(td_moon.get_texture_width()*layer2_sf,td_moon.get_texture_height()*layer2_sf);
		
		layer2.add_element(element_def);
		
		element_def.texture_drawer = td_buildings;
		// Buildings reuse the hill offsets of 220, 220 and 200 scaled by layer3_sf.
		element_def.dim.set(td_buildings.get_texture_width()*layer3_sf,td_buildings.get_texture_height()*layer3_sf);
		element_def.pos.set(0.0f,layer3.dim.y-220.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		element_def.pos.set(layer3.dim.x*0.6f,layer3.dim.y-220.0f*layer3_sf);
		
		layer3.add_element(element_def);
	
		element_def.pos.set(layer3.dim.x*0.3f,layer3.dim.y-200.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		
		// Mist follows the same six paths, speeds and movement_pos values as the clouds of the
		// other worlds.
		element_def.texture_drawer = td_mist;
		element_def.moving = true;
		element_def.movement_type = sl_background_element.MOVEMENT_LOOP;
		element_def.dim.set(td_mist.get_texture_width()*layer4_sf,td_mist.get_texture_height()*layer4_sf);
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.5f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0002f;
		element_def.movement_pos = 0.2f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.4f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.3f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0005f;
		element_def.movement_pos = 0.7f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0007f;
		element_def.movement_pos = 0.9f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.7f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.75f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.8f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0004f;
		element_def.movement_pos = 0.3f;
		element_def.start_pos.set(-td_mist.get_texture_width()*layer4_sf*2.0f,0.0f);
		element_def.end_pos.set(layer4.dim.x+td_mist.get_texture_width()*layer4_sf*2.0f,0.0f);
		
		layer4.add_element(element_def);		
		
	}
	
	/**
	 * Like sunshine hills but with pyramids on layer3, at y equal to layer3.dim.y minus 245, 235
	 * and 245 scaled units.
	 */
	public void setup_perilous_dunes(){
		
		clear_setup();
		
		back_color.set(1.0f,0.375f,0.0f,1.0f);
		
		td_simple_back.set_texture(global.texture_manager.im_back_perilous_dunes);
		
		element_def.texture_drawer = td_perilous_dunes_back;
		element_def.moving = false;
		element_def.pos.set(0.0f,0.0f);
		element_def.dim.set(layer1.dim);
		
		layer1.add_element(element_def);
		
		element_def.texture_drawer = td_sun;
		element_def.pos.set(layer2.dim.x*3.0f/4.0f,layer2.dim.y/4.0f);
		element_def.dim.set(td_sun.get_texture_width()*layer2_sf,td_sun.get_texture_height()*layer2_sf);
		
		layer2.add_element(element_def);
		
		element_def.texture_drawer = td_pyramid;
		element_def.dim.set(td_pyramid.get_texture_width()*layer3_sf,td_pyramid.get_texture_height()*layer3_sf);
		element_def.pos.set(0.0f,layer3.dim.y-245.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		element_def.pos.set(layer3.dim.x*0.6f,layer3.dim.y-235.0f*layer3_sf);
		
		layer3.add_element(element_def);
	
		element_def.pos.set(layer3.dim.x*0.3f,layer3.dim.y-245.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		
		element_def.texture_drawer = td_cloud;
		element_def.moving = true;
		element_def.movement_type = sl_background_element.MOVEMENT_LOOP;
		element_def.dim.set(td_cloud.get_texture_width()*layer4_sf,td_cloud.get_texture_height()*layer4_sf);
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.5f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0002f;
		element_def.movement_pos = 0.2f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.4f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.3f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0005f;
		element_def.movement_pos = 0.7f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0007f;
		element_def.movement_pos = 0.9f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.7f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.75f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.8f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0004f;
		element_def.movement_pos = 0.3f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		
		layer4.add_element(element_def);		
		
	}
	
	/**
	 * Palm trees use the same x fractions and vertical offsets as the pyramids; sun and clouds
	 * match sunshine hills.
	 */
	public void setup_paradise_island(){
		
		clear_setup();
		
		back_color.set(0.5f,0.6f,1.0f,1.0f);
		
		td_simple_back.set_texture(global.texture_manager.im_back_paradise_island);
		
		element_def.texture_drawer = td_paradise_island_back;
		element_def.moving = false;
		element_def.pos.set(0.0f,0.0f);
		element_def.dim.set(layer1.dim);
		
		layer1.add_element(element_def);
		
		element_def.texture_drawer = td_sun;
		element_def.pos.set(layer2.dim.x*3.0f/4.0f,layer2.dim.y/4.0f);
		element_def.dim.set(td_sun.get_texture_width()*layer2_sf,td_sun.get_texture_height()*layer2_sf);
		
		layer2.add_element(element_def);
		
		element_def.texture_drawer = td_palm_tree;
		element_def.dim.set(td_palm_tree.get_texture_width()*layer3_sf,td_palm_tree.get_texture_height()*layer3_sf);
		element_def.pos.set(0.0f,layer3.dim.y-245.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		element_def.pos.set(layer3.dim.x*0.6f,layer3.dim.y-235.0f*layer3_sf);
		
		layer3.add_element(element_def);
	
		element_def.pos.set(layer3.dim.x*0.3f,layer3.dim.y-245.0f*layer3_sf);
		
		layer3.add_element(element_def);
		
		
		element_def.texture_drawer = td_cloud;
		element_def.moving = true;
		element_def.movement_type = sl_background_element.MOVEMENT_LOOP;
		element_def.dim.set(td_cloud.get_texture_width()*layer4_sf,td_cloud.get_texture_height()*layer4_sf);
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.5f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.5f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0002f;
		element_def.movement_pos = 0.2f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.4f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.3f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0005f;
		element_def.movement_pos = 0.7f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.2f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0007f;
		element_def.movement_pos = 0.9f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.7f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.75f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0003f;
		element_def.movement_pos = 0.8f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,layer4.dim.y*0.1f);
		
		layer4.add_element(element_def);
		
		element_def.movement_speed = 0.0004f;
		element_def.movement_pos = 0.3f;
		element_def.start_pos.set(-td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		element_def.end_pos.set(layer4.dim.x+td_cloud.get_texture_width()*layer4_sf*2.0f,0.0f);
		
		layer4.add_element(element_def);		
		
	}
	
	/**
	 * Only layer1 and layer3 get elements, a backdrop and three planets, none of them moving, so
	 * the other layers stay empty after clear_setup.
	 */
	public void setup_lost_galaxy(){
		
		clear_setup();
		
		back_color.set(0.8f,0.8f,0.8f,1.0f);
		
		td_simple_back.set_texture(global.texture_manager.im_back_lost_galaxy);
		
		element_def.texture_drawer = td_lost_galaxy_back;
		element_def.moving = false;
		element_def.pos.set(0.0f,0.0f);
		element_def.dim.set(layer1.dim);
		
		layer1.add_element(element_def);
		
		element_def.texture_drawer = td_planet;
		element_def.dim.set(td_planet.get_texture_width()*layer3_sf,td_planet.get_texture_height()*layer3_sf);
		// Planets are placed by fractions of layer3's size rather than by offsets from its edge;
		// with a 1228.8 side the first sits at (122.88, 122.88).
		element_def.pos.set(layer3.dim.x*0.1f,layer3.dim.y*0.1f);
		
		layer3.add_element(element_def);
		
		element_def.pos.set(layer3.dim.x*0.6f,layer3.dim.y*0.8f);
		
		layer3.add_element(element_def);
	
		element_def.pos.set(layer3.dim.x*0.7f,layer3.dim.y*0.6f);
		
		layer3.add_element(element_def);
		
		
	}
	
	
}
