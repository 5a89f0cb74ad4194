// Replaces the Simple Facebook library's Profile (not served by any registry).
package com.sromku.simple.fb.entities;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Profile {

	private final GraphUser user;

	private Profile(GraphUser user) {
		this.user = user;
	}

	public static Profile create(GraphObject graphObject) {
		return new Profile(graphObject.cast(GraphUser.class));
	}

	public String getName() {
		return user.getName();
	}
}
