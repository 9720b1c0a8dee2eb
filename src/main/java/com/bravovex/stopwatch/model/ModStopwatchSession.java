package com.bravovex.stopwatch.model;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import enums.StopwatchStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop watch session model
 */
public class ModStopwatchSession extends JsonEntity
{
	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("session_uri")
	private String sessionUri;

	/*
	 * The time when the stop watch was started. It's 0 if the stop watch hasn't been started
	 */
	@Expose
	@SerializedName("started_time")
	private long startedTime;

	@Expose
	@SerializedName("finished_time")
	private long finishedTime;

	@Expose
	@SerializedName("total_time")
	/*
	 * The total time the stop watch ran. It's 0 after a reset and saved when pausing the stop watch.
	 */
	private long totalTime;

	/*
	 * The time the stop watch started to run after being paused. It's 0 when the stop watch is paused or finished.
	 */
	@Expose
	@SerializedName("running_since")
	private long runningSince;

	@Expose
	@SerializedName("status")
	private int status;

	@Expose
	@SerializedName("background_color")
	private int backgroundColor;

	@Expose
	@SerializedName("text_color")
	private int textColor;

	@Expose
	@SerializedName("laps")
	private List<ModLap> laps;

	private final static ModStopwatchSession prototype = new ModStopwatchSession();

	public ModStopwatchSession()
	{
		// Gson builds instances through this constructor, so fields absent from the JSON keep
		// these reset values.
		reset();
	}

	/**
	 * Adds a lap to the stop watch
	 */
	public void addLap()
	{
		// Laps stay null until the first lap is taken, and reset sets them back to null.
		if (laps == null)
		{
			laps = new ArrayList<ModLap>();
		}

		ModLap lap = new ModLap();
		// getElapsedTime already subtracts earlier laps, so each lap holds only its own span. Laps
		// taken at 10 s and 25 s store 10000 and 15000.
		lap.setTotalTime(getElapsedTime());
		laps.add(lap);
	}

	/**
	 * Abandons the stop watch
	 */
	public void abandon()
	{
		if (isRunning())
		{
			// runningSince is set to now rather than 0, so a later resume also counts the time
			// spent abandoned.
			long ct = System.currentTimeMillis();
			totalTime += ct - runningSince;
			runningSince = ct;
			status = StopwatchStatus.ABANDONED.getValue();
		}
	}

	@Override
	protected ModStopwatchSession decodeEntity(Bundle savedInstanceState, String plugInName, int index)
	{
		return (ModStopwatchSession) decodeJson(savedInstanceState, getClass(), plugInName, index);
	}

	/**
	 * Pauses the stop watch and stores the elapsed time
	 */
	public void pause()
	{
		if (isRunning())
		{
			totalTime += System.currentTimeMillis() - runningSince;
			// Zero marks that no span is running. getElapsedTime adds nothing live while paused.
			runningSince = 0;
			status = StopwatchStatus.PAUSED.getValue();
		}
	}

	/**
	 * Reset the stop watch
	 */
	public void reset()
	{
		sessionUri = "";
		startedTime = 0;
		finishedTime = 0;
		runningSince = 0;
		totalTime = 0;
		name = "";
		status = StopwatchStatus.UNKNOWN.getValue();
		laps = null;
	}

	/**
	 * Resumes the stop watch
	 */
	public void resume()
	{
		long ct = System.currentTimeMillis();
		// Only the abandoned state adds the gap since runningSince. Abandoned at 100 s and resumed
		// at 130 s adds 30000 ms.
		if (isAbandoned())
		{
			totalTime += ct - runningSince;
		}
		runningSince = ct;
		status = StopwatchStatus.RUNNING.getValue();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public void setSessionUri(String sessionUri)
	{
		this.sessionUri = sessionUri;
	}

	/**
	 * Starts the stop watch on the current timestamp
	 */
	public void start()
	{
		finishedTime = 0;
		// startedTime and runningSince share one timestamp, and any earlier totalTime is
		// discarded.
		runningSince = startedTime = System.currentTimeMillis();
		totalTime = 0;
		status = StopwatchStatus.RUNNING.getValue();
	}

	/**
	 * Completes the stop watch
	 */
	public void finish()
	{
		if (status != StopwatchStatus.FINISHED.getValue())
		{
			long ct = System.currentTimeMillis();

			// The closing lap is added only when laps already exist. It is added before totalTime
			// changes, so getElapsedTime counts the live span exactly once.
			if (laps != null && laps.size() > 0)
			{
				addLap();
			}

			if (isRunning())
			{
				totalTime += ct - runningSince;
			}

			finishedTime = ct;
			runningSince = 0;
			status = StopwatchStatus.FINISHED.getValue();
		}
	}

	/**
	 * Creates a new stop watch session instance from the given intent data
	 *
	 * @param intent The intent contains the stop watch session data
	 * @return Stop watch session instance
	 */
	public static ModStopwatchSession fromIntent(Intent intent)
	{
		// Returns null when the intent has no "entity_AJsonEntity" bundle.
		return (ModStopwatchSession) prototype.loadFromIntent(intent);
	}

	/**
	 * Creates a new stop watch session instance from the given bundle argument
	 *
	 * @param bundle Bundle with the stop watch session data
	 * @return Stop watch session instance
	 */
	public static ModStopwatchSession fromBundle(Bundle bundle)
	{
		return (ModStopwatchSession) prototype.loadFromBundle(bundle);
	}

	/**
	 * The elapsed time. The lap times are subtracted from the elapsed time.
	 *
	 * @return The elapsed time
	 */
	public long getElapsedTime()
	{
		// The result is totalTime plus the live span minus all lap totals. 5000 saved, 2000
		// running and 4000 in laps gives 3000.
		long lapTotalTime = 0;

		if (laps != null)
		{
			for (ModLap lap : laps)
			{
				lapTotalTime += lap.getTotalTime();
			}
		}

		long ct = System.currentTimeMillis();
		long elapsed = 0;
		if (isRunning())
		{
			elapsed = totalTime + (ct - runningSince);
		} else
		{
			elapsed = totalTime;
		}
		elapsed = elapsed - lapTotalTime;
		return elapsed;
	}

	public List<ModLap> getLaps()
	{
		return laps;
	}

	public String getName()
	{
		return name;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public String getTitle()
	{
		return name;
	}

	@Override
	protected void writeEntity(Bundle outState, String plugInName, int index)
	{
		encodeJson(outState, getClass(), plugInName, index);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public long getRunningSince()
	{
		return runningSince;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public long getTotalTime()
	{
		return totalTime;
	}

	public String getSessionUri()
	{
		return sessionUri;
	}

	public boolean isAbandoned()
	{
		return status == StopwatchStatus.ABANDONED.getValue();
	}

	public boolean isPaused()
	{
		return status == StopwatchStatus.PAUSED.getValue();
	}

	public boolean isRunning()
	{
		return status == StopwatchStatus.RUNNING.getValue();
	}
}
