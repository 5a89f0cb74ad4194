// Replaces the Simple Facebook library's listener (not served by any registry).
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

	void onComplete(String id);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
