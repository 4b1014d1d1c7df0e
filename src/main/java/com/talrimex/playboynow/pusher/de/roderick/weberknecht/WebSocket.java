/*
 * Contract for a text WebSocket client: connect, send strings and close, each able to throw
 * WebSocketException, with events going to an attached handler.
 */
package com.talrimex.playboynow.pusher.de.roderick.weberknecht;

public interface WebSocket {	
	public void connect() throws WebSocketException;
	
	public boolean isConnected();

	public void send(String data) throws WebSocketException;
	
	public void close() throws WebSocketException;	
	
	public void setEventHandler(WebSocketEventHandler eventHandler);
	
	public WebSocketEventHandler getEventHandler();

}
