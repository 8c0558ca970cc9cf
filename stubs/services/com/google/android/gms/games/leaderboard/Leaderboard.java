// Stand-in for a Play Games leaderboard's metadata.
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
	private final String id;
	private final String displayName;

	public Leaderboard(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getLeaderboardId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
