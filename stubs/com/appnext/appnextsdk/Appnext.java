/*
 * Stand-in for the Appnext ad SDK, which is not rebuilt here. It never shows an ad: the bubble is
 * only a flag that showBubble sets and hideBubble clears, so the screens' back-key branches run.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {

	private boolean bubbleVisible;

	public Appnext(Context context) {
	}

	public void setAppID(String appId) {
	}

	public void showBubble() {
		bubbleVisible = true;
	}

	public boolean isBubbleVisible() {
		return bubbleVisible;
	}

	public void hideBubble() {
		bubbleVisible = false;
	}
}
