/*
 * Immutable event that carries an AppSchedule to its listeners.
 */
package com.torsara.player.hosting.launcher;

public class ScheduleLoadedEvent {

	private final AppSchedule _schedule;
	
	public ScheduleLoadedEvent(AppSchedule schedule){
		_schedule = schedule;
	}
	
	public AppSchedule getSchedule(){
		return _schedule;
	}	

}
