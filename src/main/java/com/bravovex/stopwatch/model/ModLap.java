/*
 * Holds one lap's time and saves it to a Bundle as JSON keyed by plug-in name and index, loading
 * it back through JsonEntity's Gson helpers.
 */
package com.bravovex.stopwatch.model;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The lap model
 */
public class ModLap extends JsonEntity {

	/**
	 * Milliseconds; the session stores here its elapsed time minus the time of earlier laps.
	 */
	@Expose
	@SerializedName("total_time")
	private long totalTime = 0;

	private final static ModLap prototype = new ModLap();

	public long getTotalTime() {
		return totalTime;
	}

	@Override
	protected ModLap decodeEntity(Bundle savedInstanceState, String plugInName, int index) {
		return (ModLap) decodeJson(savedInstanceState, getClass(), plugInName, index);
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	@Override
	protected void writeEntity(Bundle outState, String plugInName, int index) {
		encodeJson(outState, getClass(), plugInName, index);
	}
}
