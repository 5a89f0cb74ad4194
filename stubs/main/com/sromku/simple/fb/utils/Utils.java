// Replaces the Simple Facebook library's Utils (not served by any registry).
package com.sromku.simple.fb.utils;

import com.facebook.Response;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;

import java.util.List;

public class Utils {

	/** The response's data list, as graph objects of the given type. */
	public static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> type) {
		return response.getGraphObjectAs(GraphMultiResult.class).getData().castToListOf(type);
	}
}
