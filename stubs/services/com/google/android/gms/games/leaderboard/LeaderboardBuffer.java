// Stand-in for Play Games' LeaderboardBuffer.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardBuffer extends AbstractDataBuffer<Leaderboard> {
	LeaderboardBuffer(List<Leaderboard> items) {
		super(items);
	}
}
