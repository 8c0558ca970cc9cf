// Stand-in for a Play Games leaderboard entry.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private final String holder;
	private final long rawScore;
	private final long timestampMillis;

	LeaderboardScore(String holder, long rawScore, long timestampMillis) {
		this.holder = holder;
		this.rawScore = rawScore;
		this.timestampMillis = timestampMillis;
	}

	public String getScoreHolderDisplayName() {
		return holder;
	}

	public long getRawScore() {
		return rawScore;
	}

	public long getTimestampMillis() {
		return timestampMillis;
	}
}
