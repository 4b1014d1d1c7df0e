/*
 * Callbacks for a WebSocket: connection opened, message received, connection closed.
 */
package com.talrimex.playboynow.pusher.de.roderick.weberknecht;

public interface WebSocketEventHandler {
	public void onOpen();
	
	public void onMessage(WebSocketMessage message);
	
	public void onClose();
}
