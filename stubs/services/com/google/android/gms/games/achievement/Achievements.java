// Stand-in for Play Games' achievements API: the server's achievements, held in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class Achievements {
	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();
	}

	public final List<Achievement> list = new ArrayList<Achievement>();

	private Achievement find(String id) {
		for (Achievement a : list) {
			if (a.getAchievementId().equals(id))
				return a;
		}
		// An unknown ID throws here, whereas Play Games does not throw from unlock or increment
		// for one.
		throw new IllegalArgumentException("No achievement " + id);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(list));
		return new PendingResult<LoadAchievementsResult>(() -> buffer);
	}

	public void increment(GoogleApiClient client, String id, int numSteps) {
		Achievement a = find(id);
		a.currentSteps = Math.min(a.getTotalSteps(), a.currentSteps + numSteps);
		a.unlocked = a.currentSteps == a.getTotalSteps();
	}

	public void unlock(GoogleApiClient client, String id) {
		find(id).unlocked = true;
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
