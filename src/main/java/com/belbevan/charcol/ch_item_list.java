/*
 * Runs a vertically scrolling list of variable-height items, driven each frame by polling the
 * shared touch state in update. A drag past a small threshold scrolls the list by following the
 * finger. On release, a fast enough swipe keeps the list coasting with decaying speed, and the
 * list springs back if it is dragged past either end. A release without scrolling is a tap, routed
 * to on_item_click for the visible item under the finger. Subclasses supply item heights and
 * drawing through the overridable on_ and get_ hooks, and set_number_of_items or
 * notify_data_changed must be called whenever the item count or heights change.
 */
package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

// scrollable item list
public class ch_item_list {
    
    private ch_global global;
    
    public ch_point pos;
    public ch_point dim;
    
    private int nb_items;
    
    /**
     * Y of the first item's top relative to the list top. It is 0 at the top and negative when
     * scrolled down; the resting range is dim.y - total_height up to 0.
     */
    private float position_offset;
    
    /**
     * Inclusive range of item ids overlapping the list area, kept by calculate_visible_range; the
     * max stays -1 when there are no items, so draw loops do nothing.
     */
    public int item_visible_min_id;
    public int item_visible_max_id;
    /**
     * Top of item_visible_min_id relative to pos.y; it may be negative when that item is partly
     * scrolled off the top.
     */
    private float item_visible_min_pos;
    
    /**
     * Sum of all item heights, cached by notify_data_changed and used as the lower scroll bound.
     */
    private int total_height;
    
    /**
     * Smoothed vertical finger movement per update while touching; it becomes movement_speed on
     * release.
     */
    private float swipe_speed;
    private ch_point initial_touch_pos;
    private ch_point last_touch_pos;
    private float initial_position_offset;
    
    private float movement_speed;
    
    /**
     * While set, speed is cut to 60% each update. It is set when coasting drops under 1 or the
     * list is out of bounds, and is cleared by the next scroll release.
     */
    private boolean brakes_on;
    private boolean touch_down;
    
    private boolean touch_scrolling;
    /**
     * Vertical pixels the finger must move from its start before a touch counts as a scroll
     * instead of a tap; the default is 20.
     */
    public float touch_move_initiation;
    
    public ch_item_list(ch_global g) {
        global = g;
        pos = new ch_point();
        
        // The list fills the view by default, taking the view size at construction time.
        dim = new ch_point();
        dim.x = global.view_width;
        dim.y = global.view_height;
        
        initial_touch_pos = new ch_point();
        last_touch_pos = new ch_point();
        
        movement_speed = 0;
            
        position_offset = 0;
        
        item_visible_min_pos = 0;
        
        touch_down = false;
        touch_scrolling = false;
        touch_move_initiation = 20;
        
        // Called at the end of this constructor, so in a subclass override any field initializers
        // of the subclass have not yet run.
        on_create();
    }
    
    /**
     * Forgets the current press, so the next update treats a held finger as a fresh press.
     */
    public void clear_clicks() {
        touch_down = false;
    }
    
    /**
     * Meant to run once per frame. Press and release are detected by comparing the shared touch
     * state with touch_down, so a press shorter than one update is never seen.
     */
    public void update() {        
        float yp, ih;
        int i;
                
        // on touch down        
        if(global.touch.down && touch_down == false)
        {
            // store items for movement calculations
            initial_touch_pos.set(global.touch.pos);            
            // Storing the start offset lets the drag set the offset absolutely from it, so the
            // list tracks the finger without drift.
            initial_position_offset = position_offset;
            
            last_touch_pos.set(global.touch.pos);            
            swipe_speed = 0;
            
            touch_down = true;
        }
           
        
        // on touch up
        if(touch_down && global.touch.down == false)
        {
            if(touch_scrolling)
            {
                touch_scrolling = false;
                
                // keep the list moving if the swipe was fast enough
                if(Math.abs(swipe_speed) > 8)
                {
                    // Over 8 pixels per update coasts on; slower releases stop at once.
                    movement_speed = swipe_speed;
                }
                else
                {
                    movement_speed = 0;
                }
                
                brakes_on = false;
            }
            else
            {                
                // Tap hit test: it walks only the visible items, and coordinates passed to
                // on_item_click are relative to the item's top-left corner.
                if(global.touch.pos.in_rectangle(pos.x, pos.y, dim.x, dim.y))
                {                
                    yp = pos.y + item_visible_min_pos;
                    
                    for(i = item_visible_min_id; i <= item_visible_max_id; i++)
                    {
                        ih = get_item_height(i);
                       
                        if(global.touch.pos.in_rectangle(pos.x, yp, dim.x, ih))
                            on_item_click((int)(global.touch.pos.x-pos.x), (int)(global.touch.pos.y-yp), i);
                        
                        yp += ih;
                    }                                                            
                }
            }
            
                                                            
            touch_down = false;
        }
        
        if(touch_down)
        {
            // Only vertical movement counts toward the threshold, so a sideways wobble stays a
            // tap.
            if(touch_scrolling == false && Math.abs(global.touch.pos.y - initial_touch_pos.y) > touch_move_initiation)
            {
                touch_scrolling = true;
            }
            
            if(touch_scrolling)
            {
                position_offset = initial_position_offset + global.touch.pos.y - initial_touch_pos.y;
                calculate_visible_range(false);                
                
                on_movement();
            }
                        
            // A bigger per-update move replaces the speed at once; a smaller one blends in at 10%,
            // so swipe_speed 20 followed by a move of 5 gives (5 + 180) / 10 = 18.5.
            if(Math.abs(swipe_speed) < Math.abs(global.touch.pos.y - last_touch_pos.y))
            {
                swipe_speed = global.touch.pos.y - last_touch_pos.y;   // instant change to more force only
            }
            else
            {
                swipe_speed = (global.touch.pos.y - last_touch_pos.y + 9*swipe_speed)/10;                            
            }
                        
            last_touch_pos.set(global.touch.pos);            
        }
        else
        {
            // Coasting decay: under 10 speed drops by 20% each update, otherwise by 5%, and under
            // 1 the brakes also apply.
            if(Math.abs(movement_speed) < 1)
               brakes_on = true;
            
            if(Math.abs(movement_speed) < 10)  // slower
                movement_speed = movement_speed * 0.8f;
            else
                movement_speed = movement_speed * 0.95f;                
                        
            // Only half the speed is added to the offset; once the speed falls to 0.5 or less it
            // is zeroed.
            if(Math.abs(movement_speed) > .5f)
            {
                position_offset += movement_speed / 2;
                on_movement();
                calculate_visible_range(false);
            }
            else
            {
                movement_speed = 0;
            }
            
            // Out-of-bounds spring: an offset of 30 past the top subtracts 6 from the speed,
            // pulling back in proportion to the overshoot.
            if(position_offset > 0)
            {
                movement_speed -= position_offset/5;
                brakes_on = true;
            }
            else if(position_offset < dim.y - total_height)
            {
                movement_speed += ((dim.y - total_height) - position_offset)/5;
                brakes_on = true;
            }
            
            if(brakes_on)
                movement_speed *= 0.6f;
        }
    }
    
    /**
     * Calls on_predraw once, then on_item_draw for each visible item at its screen position,
     * stacking heights from the first visible item's top.
     */
    public void draw() {
        int i;
        float item_pos, ih;
        
        item_pos = item_visible_min_pos;
        
        on_predraw((int)pos.x, (int)(pos.y+item_pos));
        
        for(i = item_visible_min_id; i <= item_visible_max_id; i++)
        {
            on_item_draw((int)pos.x, (int)(pos.y+item_pos), i);            
            
            ih = get_item_height(i);
            item_pos += ih;                                                   
        }
    }
    
    public void submit_gl(GL10 gl) {
        start_submit_gl(gl);
        
        on_submit_gl(gl);
        
        end_submit_gl(gl);
    }
    
    // total number of items in the list
    // will do an update
    public void set_number_of_items(int n) {
        nb_items = n;
        notify_data_changed();
    }
    
    /**
     * Walks every item from the top each call, so the cost grows with nb_items.
     * on_view_range_changed fires only when the min or max id changes, or when forced.
     */
    private void calculate_visible_range(boolean force_refresh) {
        int i;
        float ih;
        float yp;
        int old_min, old_max;
        boolean prev_yp_less_than_zero;
        
        old_min = item_visible_min_id;
        old_max = item_visible_max_id;
        
        // Positions here are relative to the list top, so the visible window is 0 up to dim.y.
        yp = position_offset;                
        item_visible_min_id = -1;            
        item_visible_max_id = -1;
        
        prev_yp_less_than_zero = true;
        
        for(i = 0; i < nb_items; i++)
        {           
            ih = get_item_height(i);
            
            // The last item still starting above the bottom edge and ending at or below the top
            // edge becomes the max.
            if(yp < dim.y && yp + ih >= 0)
                item_visible_max_id = i;
                        
            yp += ih;
            
            // The first item whose bottom reaches 0 is the top visible item; yp - ih recovers its
            // top.
            if(yp >= 0 && prev_yp_less_than_zero)
            {
                item_visible_min_id = i;
                item_visible_min_pos = yp - ih;
                prev_yp_less_than_zero = false;
            }
        }
        
        // With no items, or every item above the area, the range starts at 0, positioned at the
        // scroll offset.
        if(item_visible_min_id == -1)
        {
            item_visible_min_id = 0;
            item_visible_min_pos = position_offset;
        }
        
        // force_refresh lets a data change notify listeners even when the id range happens to stay
        // the same.
        if(old_min != item_visible_min_id || old_max != item_visible_max_id || force_refresh)
            on_view_range_changed();
    }
    
    // you've changed your data source and want it to be parsed from scratch
    public void notify_data_changed() {
        int i;
                
        // get_item_height is called for every item, so heights must match what drawing and hit
        // tests later get.
        total_height = 0;
        
        for(i = 0; i < nb_items; i++)
            total_height += get_item_height(i);
        
        calculate_visible_range(true);
    }

    // max item draws simplifies possible draw space
    public int get_max_item_draws(int min_height) {
        // Float division, then truncation: a 410-pixel list with minimum height 20 gives 20.5 + 2,
        // so 22.
        return (int)(dim.y / min_height + 2);
    }
    
    public void start_submit_gl(GL10 gl) {
        gl.glEnable(GL10.GL_SCISSOR_TEST);        
        // GL scissor y counts up from the bottom of the view, so the list top is flipped:
        // view_height 800, pos.y 100 and dim.y 400 give 300.
        gl.glScissor((int)pos.x, (int)(global.view_height-pos.y-dim.y), (int)dim.x, (int)dim.y);        
    }
    
    public void end_submit_gl(GL10 gl) {
        gl.glDisable(GL10.GL_SCISSOR_TEST);        
    }
    
    // called at the end of construction
    public void on_create() {
        
    }
    
    // all submits done before anything else is drawn
    public void on_predraw(int x, int y) {
        
    }
    
    // a single item is drawn
    public void on_item_draw(int x, int y, int id) {
        
    }
    
    // call calculate the height of an item, by default it's 20
    public int get_item_height(int id) {
        // Every item is 20 pixels unless a subclass overrides this.
        return 20; 
    }
    
    // the user clicks on an item
    public void on_item_click(int x, int y, int id) {
        
    }
    
    // called when the visible item range changes, may be called in the middle of list movement
    public void on_view_range_changed() {
        
    }
    
    // call when the list moves, gets called continuously so only do something here if it's an ininerint thing to do 60 times a second
    public void on_movement() {
        
    }
    
    // user submits
    public void on_submit_gl(GL10 gl) {
        
    }
}
