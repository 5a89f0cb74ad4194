// Replaces the Simple Facebook library's Privacy (not served by any registry).
package com.sromku.simple.fb.entities;

public class Privacy {

	public enum PrivacySettings {
		SELF, ALL_FRIENDS, FRIENDS_OF_FRIENDS, EVERYONE
	}

	private final PrivacySettings privacySettings;

	private Privacy(PrivacySettings privacySettings) {
		this.privacySettings = privacySettings;
	}

	/** The Graph API's privacy value, e.g. {"value":"ALL_FRIENDS"}. */
	public String getJSONString() {
		return "{\"value\":\"" + privacySettings + "\"}";
	}

	public static class Builder {
		private PrivacySettings privacySettings;

		public Builder setPrivacySettings(PrivacySettings privacySettings) {
			this.privacySettings = privacySettings;
			return this;
		}

		public Privacy build() {
			return new Privacy(privacySettings);
		}
	}
}
