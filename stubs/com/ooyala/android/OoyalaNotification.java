// Stand-in for the video player SDK's notification: the argument OoyalaPlayer hands its observers.
package com.ooyala.android;

public class OoyalaNotification {
	private final String name;

	public OoyalaNotification(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
