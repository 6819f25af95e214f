/*
 * Stand-in for the time server the app asks for the date (ProductSyncBroadcast, SntpClient): an
 * SNTP server (RFC 4330) on UDP 127.0.0.1:123 that answers each request with its own clock.
 */
package com.renvaren.it.salesapp.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SntpServer implements Runnable {
    public static final int PORT = 123;
    private static final int PACKET_SIZE = 48;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    private final DatagramSocket socket;

    public SntpServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
    }

    /**
     * Starts answering on a daemon thread.
     */
    public SntpServer start() {
        Thread thread = new Thread(this, "sntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[PACKET_SIZE];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < PACKET_SIZE || (buffer[0] & 0x7) != MODE_CLIENT) {
                    continue;
                }
                int version = (buffer[0] >> 3) & 0x7;
                // the client's transmit time comes back as the originate time
                System.arraycopy(buffer, 40, buffer, 24, 8);
                buffer[0] = (byte) ((version << 3) | MODE_SERVER);
                buffer[1] = 1;
                writeTimeStamp(buffer, 32, received);
                writeTimeStamp(buffer, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(buffer, PACKET_SIZE, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a lost datagram: the client times out and falls back to its own clock
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>>= 8;
            fraction >>>= 8;
        }
    }
}
