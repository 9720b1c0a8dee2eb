package com.bravovex.stopwatch.model;

import android.os.Bundle;

import g5.a_2;
import g5.c_2;

/**
 * The lap model
 */
public class ModLap extends JsonEntity {

	@a_2
	@c_2("total_time")
	private long totalTime = 0;

	private final static ModLap prototype = new ModLap();

	public long getTotalTime() {
		return totalTime;
	}

	@Override
	protected ModLap decodeEntity(Bundle savedInstanceState, String plugInName, int index) {
		return (ModLap) decodeJson(savedInstanceState, getClass(), plugInName, index);
	}

	/**
	 * Holds one lap's own span in milliseconds. ModStopwatchSession.addLap passes the elapsed time
	 * with earlier laps already subtracted.
	 */
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	@Override
	protected void writeEntity(Bundle outState, String plugInName, int index) {
		encodeJson(outState, getClass(), plugInName, index);
	}
}
