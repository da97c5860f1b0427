/*
 * Queues a finish gate's drawing into the gate manager's shared batches: a 32-unit sprite at each
 * end and a line stretched between the two ends.
 */
package com.belbevan.sling;

public class sl_gate_finish extends sl_gate {

	public sl_gate_finish(sl_global g) {
		super(g);
	}
	

	@Override
	public void draw() {	
		
		global.gate_manager.td_gate_finish_end.add_draw(p1.x, p1.y, 32, 32, 0);		
		global.gate_manager.td_gate_finish_end.add_draw(p2.x, p2.y, 32, 32, 0);
		
		global.gate_manager.td_gate_finish_line.add_draw((p1.x + p2.x)/2, (p1.y + p2.y)/2, p1.distance_to(p2), 8, p1.direction_to(p2));

		
	}

}
