/*
 * Silver gate that queues its end sprites and line into the shared batches only while not passed.
 * passed_through_previous holds the snapshot the gate manager saves and restores.
 */
package com.belbevan.sling;

public class sl_gate_silver extends sl_gate {

	boolean passed_through;
	boolean passed_through_previous;
	
	public sl_gate_silver(sl_global g) {
		super(g);
		
		passed_through = false;
		passed_through_previous = false;
	}
	
	@Override
	public void draw() {
		
		if (!passed_through) {
			
			global.gate_manager.td_gate_silver_end.add_draw(p1.x, p1.y, 16, 16, 0);		
			global.gate_manager.td_gate_silver_end.add_draw(p2.x, p2.y, 16, 16, 0);
		
			global.gate_manager.td_gate_silver_line.add_draw((p1.x + p2.x)/2, (p1.y + p2.y)/2, p1.distance_to(p2), 8, p1.direction_to(p2));
		}
		
	}

}
