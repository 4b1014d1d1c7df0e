package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend: the Pusher push service. A WebSocket server at
 * ws://localhost:PORT/app/KEY speaking the part of the Pusher protocol the Java client uses:
 * connection_established on open, subscribe answered by subscription_succeeded, ping by pong.
 * publish sends an event to every connection subscribed to its channel.
 */
final class PusherRelay extends WebSocketServer {

    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    private final AtomicLong sockets = new AtomicLong();
    private volatile Exception failure;

    PusherRelay(int port) {
        super(new InetSocketAddress("localhost", port));
    }

    /** Starts the server thread and waits until its port is bound. */
    void open() throws InterruptedException {
        start();
        for (int i = 0; i < 250; i++) {
            if (failure != null) {
                throw new IllegalStateException("The Pusher relay could not open port " + getPort(), failure);
            }
            ServerSocketChannel server = (ServerSocketChannel) field("server");
            if (server != null && server.socket().isBound()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("The Pusher relay did not open port " + getPort());
    }

    /**
     * Stops the server and frees its port. This library version leaves its selector open, and a
     * closed channel still registered with an open selector keeps listening, so it is closed here.
     */
    void close() throws IOException, InterruptedException {
        stop();
        ((Selector) field("selector")).close();
    }

    /** A private field of WebSocketServer, which has no getter for the server channel or selector. */
    private Object field(String name) {
        try {
            Field f = WebSocketServer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every connection with a Pusher code in 4000-4099, which tells a client not to reconnect. */
    void closeAll() {
        for (WebSocket c : channels.keySet()) {
            channels.remove(c);
            c.close(4000, "Reset");
        }
    }

    void publish(String channel, String event, String data) {
        String message = message(event, channel, data);
        for (Map.Entry<WebSocket, Set<String>> c : channels.entrySet()) {
            if (c.getValue().contains(channel)) {
                c.getKey().send(message);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Only the "/app/" prefix is checked, so any app key is accepted, whereas Pusher closes
        // the connection with code 4001 when the app key does not exist.
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            conn.close(4001, "Unknown app");
            return;
        }
        channels.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", sockets.incrementAndGet() + "." + System.nanoTime() % 1000000);
        data.addProperty("activity_timeout", 120);
        conn.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in = JsonParser.parseString(text).getAsJsonObject();
        String event = Store.str(in, "event");
        JsonElement data = in.get("data");
        if (data != null && data.isJsonPrimitive()) {
            data = JsonParser.parseString(data.getAsString());
        }
        String channel = data != null && data.isJsonObject() ? Store.str(data.getAsJsonObject(), "channel") : "";
        Set<String> subscribed = channels.get(conn);
        if (event.equals("pusher:subscribe") && subscribed != null) {
            // Every channel is joined without checking an auth signature, while Pusher refuses to
            // subscribe to private- and presence- channels unless the subscribe message carries a
            // valid auth.
            subscribed.add(channel);
            conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if (event.equals("pusher:unsubscribe") && subscribed != null) {
            subscribed.remove(channel);
        } else if (event.equals("pusher:ping")) {
            conn.send(message("pusher:pong", null, "{}"));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
        }
        System.out.println("[stub] pusher relay: " + ex);
    }

    /** A Pusher message: event, channel when given, and data as a JSON string. */
    private static String message(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) {
            o.addProperty("channel", channel);
        }
        o.addProperty("data", data);
        return o.toString();
    }
}
