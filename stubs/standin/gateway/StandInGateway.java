// Stand-in for the gateway (N10) on the LAN: it hears the app's search announcement (the
// "SYVOLIN" signature, then "ip;port" in Base64), connects back to the app's listen port on
// 127.0.0.1 and sends "uid;port", the port of its session. On the session it counts the
// heartbeat's urgent bytes, and on "bind;<userId>" binds itself to that user on the cloud
// stand-in (GatewayArea.bindGateway, as the gateway's own request would) and answers "ok"; a
// dropping gateway resets the connection instead.
package standin.gateway;

import standin.cloud.GatewayArea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInGateway {
    private static final String SIGNATURE = "SYVOLIN";

    private final String uid;
    private final boolean dropping;
    private final ServerSocket sessionSocket;
    private final AtomicInteger heartbeats = new AtomicInteger();

    /** A gateway with serial number uid; a dropping one resets its session when asked to bind. */
    public StandInGateway(String uid, boolean dropping) throws IOException {
        this.uid = uid;
        this.dropping = dropping;
        sessionSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "StandInGateway " + uid);
        thread.setDaemon(true);
        thread.start();
    }

    /** Hears a search announcement and connects back to the app's listen port it names. */
    public void announce(DatagramPacket packet) {
        String data = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        if (!data.startsWith(SIGNATURE)) {
            return;
        }
        String message = new String(Base64.getMimeDecoder().decode(data.substring(SIGNATURE.length()).trim()),
                StandardCharsets.UTF_8);
        int listenPort = Integer.parseInt(message.substring(message.indexOf(';') + 1).trim());
        new Thread(() -> {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), listenPort)) {
                OutputStream out = socket.getOutputStream();
                out.write((uid + ";" + sessionSocket.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** How many heartbeat bytes the session has received. */
    public int heartbeats() {
        return heartbeats.get();
    }

    public void close() throws IOException {
        sessionSocket.close();
    }

    private void serve() {
        try (Socket socket = sessionSocket.accept()) {
            // The heartbeat is an urgent byte (0xFF): read in line, it is counted and left out.
            socket.setOOBInline(true);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == 0xFF) {
                    heartbeats.incrementAndGet();
                } else if (b != '\n') {
                    line.write(b);
                } else {
                    String text = line.toString("UTF-8");
                    line.reset();
                    if (text.startsWith("bind;")) {
                        if (dropping) {
                            socket.setSoLinger(true, 0);
                            return;
                        }
                        GatewayArea.bindGateway(text.substring("bind;".length()), uid);
                        socket.getOutputStream().write("ok\n".getBytes(StandardCharsets.UTF_8));
                        socket.getOutputStream().flush();
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }
}
