package timeserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Plain stand-in of a network time server (not a real one) that the app asks for the network time:
 * an HTTP server on 127.0.0.1 that answers every request with an empty "204 No Content" whose Date
 * header is its own clock, which runs offsetSeconds apart from this machine's so that a run tells
 * the network time from the phone's. A plain socket, because the JDK's HttpServer (the token server
 * stand-in's) stamps every answer with this machine's clock.
 */
public class TimeServer {
    private final ServerSocket socket;
    private final long offsetSeconds;

    /** Starts serving on 127.0.0.1:port (0 = any free port, see getPort()). */
    public TimeServer(int port, long offsetSeconds) throws IOException {
        this.offsetSeconds = offsetSeconds;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "time-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                String line = in.readLine();
                while (line != null && !line.isEmpty()) {
                    line = in.readLine(); // the request's headers: any request gets the time
                }
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(offsetSeconds));
                client.getOutputStream().write(("HTTP/1.1 204 No Content\r\nDate: " + date + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // stop() closed the socket, or the client went away
            }
        }
    }
}
