/*
 * Plain holder of a command's label, type and priority, all set once by the constructor. The
 * constructor leaves strLongLabel null, so Screen shows the short label unless something else sets
 * the long one.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * A button of a Screen. Screen shows strLongLabel if set, else strShortLabel, at position
 * iPriority.
 */
public class Command {
	protected String strShortLabel = null;
	protected String strLongLabel = null;
	protected int iType = 0;
	protected int iPriority = 0;

	public Command(String label, int commandType, int priority) {
		strShortLabel = label;
		iType = commandType;
		iPriority = priority;
	}

	public int getCommandType() {
		return iType;
	}

	public int getPriority() {
		return iPriority;
	}
}
