/*
 * Save gate that, until passed_through is set, queues two 16-unit end sprites turned perpendicular
 * to the gate plus a connecting line. Once passed, it queues nothing.
 */
package com.belbevan.sling;

public class sl_gate_save extends sl_gate {

	boolean passed_through;
	
	public sl_gate_save(sl_global g) {
		super(g);
		
		passed_through = false;
	}
	

	@Override
	public void draw() {
		
		if (!passed_through) {
		
			global.gate_manager.td_gate_save_end.add_draw(p1.x, p1.y, 16, 16, p1.direction_to(p2) + 90);		
			global.gate_manager.td_gate_save_end.add_draw(p2.x, p2.y, 16, 16, p2.direction_to(p1) + 90);
		
			global.gate_manager.td_gate_save_line.add_draw((p1.x + p2.x)/2, (p1.y + p2.y)/2, p1.distance_to(p2), 8, p1.direction_to(p2));
			
		}
		
		
	}

}
