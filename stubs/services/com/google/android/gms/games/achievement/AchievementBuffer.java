// Stand-in for Play Games' AchievementBuffer.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AchievementBuffer extends AbstractDataBuffer<Achievement> {
	AchievementBuffer(List<Achievement> items) {
		super(items);
	}
}
