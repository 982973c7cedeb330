/*
 * Holds one split configuration: a name, size, level, position and two string settings named state
 * and background. Name and state cannot be changed after construction, while size, level and
 * position have setters.
 */
package com.prineren.utility;

public final class SplitSettings
{
	private String name;
	private int count;
	private int size;
	private int level;
	private int position = 0;
	private String state;
	private String background;
	/**
	 * Defaults used when no values are supplied.
	 */
	public SplitSettings()
	{
		name = "MyCollegeLife";
		count = 0;
		size = 0;
		level = 0;
		state = "off";
		background = "back";
	}
	public SplitSettings(String name, int size, int level, String state , String background)
	{
		this.name = name;
		// Count starts at 0 in both constructors and has no accessor.
		count = 0;
		this.size = size;
		this.level = level;
		this.state = state;
		this.background = background;
	}
	public final String getState()
	{
		return state;
	}
	public final String getBackground()
	{
		return background;
	}
	public final int getPosition()
	{
		return position;
	}
	public final void setPosition(int pos)
	{
		position = pos;
	}
	public final String getName()
	{
		return name;
	}
	public final int getSize()
	{
		return size;
	}
	public final void setSize(int size)
	{
		this.size = size;
	}
	public final int getLevel()
	{
		return level;
	}
	public final void setLevel(int level)
	{
		this.level = level;
	}
	
}
