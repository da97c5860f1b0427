/*
 * Teleport gate that always queues two unrotated 16-unit end sprites and a line between its
 * endpoints into the gate manager's teleport batches.
 */
package com.belbevan.sling;

public class sl_gate_teleport extends sl_gate {

	public sl_gate_teleport(sl_global g) {
		super(g);
	}
	

	@Override
	public void draw() {	
		
		global.gate_manager.td_gate_teleport_end.add_draw(p1.x, p1.y, 16, 16, 0);	
				
		global.gate_manager.td_gate_teleport_end.add_draw(p2.x, p2.y, 16, 16, 0);
		
		global.gate_manager.td_gate_teleport_line.add_draw((p1.x + p2.x)/2, (p1.y + p2.y)/2, p1.distance_to(p2), 8, p1.direction_to(p2));
	
		
	}

}
