// Stand-in for a Play Games achievement as the server holds it.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	private final String id;
	private final String name;
	private final int type;
	private final int totalSteps;
	private final long xpValue;
	int currentSteps;
	/**
	 * Unlock state is this field, not getState() as in Play Games.
	 */
	public boolean unlocked;

	public Achievement(String id, String name, int type, int totalSteps, long xpValue) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.totalSteps = totalSteps;
		this.xpValue = xpValue;
	}

	public String getAchievementId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public long getXpValue() {
		return xpValue;
	}
}
