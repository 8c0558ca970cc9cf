// Stand-in for Play Games: a game's server held in memory, which a test fills with achievements and leaderboards.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	/**
	 * A plain string here, unlike Play services, where API is an Api object.
	 */
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}
}
