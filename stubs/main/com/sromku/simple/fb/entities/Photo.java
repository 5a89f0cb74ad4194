// Replaces the Simple Facebook library's Photo (not served by any registry): the Graph API's
// photo upload parameters, the image going as an attachment.
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;
import android.os.Bundle;

public class Photo {

	private final Bundle bundle;

	private Photo(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public static class Builder {
		private final Bundle bundle = new Bundle();

		public Builder setImage(Bitmap bitmap) {
			bundle.putParcelable("picture", bitmap);
			return this;
		}

		public Builder setName(String name) {
			bundle.putString("name", name);
			return this;
		}

		public Builder setPrivacy(Privacy privacy) {
			bundle.putString("privacy", privacy.getJSONString());
			return this;
		}

		public Photo build() {
			return new Photo(bundle);
		}
	}
}
