// Replaces the Simple Facebook library's Score (not served by any registry).
package com.sromku.simple.fb.entities;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

public class Score {

	private final Profile user;
	private final int score;

	private Score(Profile user, int score) {
		this.user = user;
		this.score = score;
	}

	/**
	 * Reads one score entry: {"user":{...},"score":N}. A whole answer whose entry sits in its
	 * data list gives that entry.
	 */
	public static Score create(GraphObject graphObject) {
		GraphObjectList<GraphObject> data = graphObject.getPropertyAsList("data", GraphObject.class);
		if (data != null) {
			graphObject = data.get(0);
		}
		return new Score(Profile.create(graphObject.getPropertyAs("user", GraphObject.class)),
				((Number) graphObject.getProperty("score")).intValue());
	}

	public Profile getUser() {
		return user;
	}

	public int getScore() {
		return score;
	}
}
