package com.talrimex.playboynow.pusher.com.emorym.android_pusher;

/**
 * The interface for objects that emit Pusher events
 */
public interface PusherEventEmitter {
	/**
	 * bind targets one named event, and bindAll receives every event.
	 */
	public void bind(String event, PusherCallback callback);
	public void bindAll(PusherCallback callback);
	public void unbind(PusherCallback callback);
	public void unbindAll();
}
