// Stand-in for Play Games' leaderboards API: the server's leaderboards and each holder's best score, held in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public interface LeaderboardMetadataResult {
		LeaderboardBuffer getLeaderboards();
	}

	public interface LoadPlayerScoreResult {
		LeaderboardScore getScore();
	}

	public interface LoadScoresResult {
		LeaderboardScoreBuffer getScores();
	}

	private static final String PLAYER = "Player";
	public final List<Leaderboard> list = new ArrayList<Leaderboard>();
	private final Map<String, Map<String, LeaderboardScore>> scores = new HashMap<String, Map<String, LeaderboardScore>>();

	private Map<String, LeaderboardScore> scoresOf(String id) {
		return scores.computeIfAbsent(id, k -> new HashMap<String, LeaderboardScore>());
	}

	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
		final LeaderboardBuffer buffer = new LeaderboardBuffer(new ArrayList<Leaderboard>(list));
		return new PendingResult<LeaderboardMetadataResult>(() -> buffer);
	}

	public void addScore(String id, String holder, long score) {
		LeaderboardScore best = scoresOf(id).get(holder);
		// A score replaces the holder's best only if it is larger; Play Games leaderboards can
		// instead rank smaller scores first.
		if (best == null || best.getRawScore() < score)
			scoresOf(id).put(holder, new LeaderboardScore(holder, score, System.currentTimeMillis()));
	}

	public void submitScore(GoogleApiClient client, String id, long score) {
		addScore(id, PLAYER, score);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int span, int collection) {
		final LeaderboardScore score = scoresOf(id).get(PLAYER);
		return new PendingResult<LoadPlayerScoreResult>(() -> score);
	}

	/**
	 * span and collection are ignored, so daily, weekly and social requests all get one list; Play
	 * Games filters by both.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String id, int span, int collection, int maxResults) {
		List<LeaderboardScore> top = new ArrayList<LeaderboardScore>(scoresOf(id).values());
		top.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(top.subList(0, Math.min(maxResults, top.size())));
		return new PendingResult<LoadScoresResult>(() -> buffer);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
