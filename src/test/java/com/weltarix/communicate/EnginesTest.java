/*
 * Round-trip tests for the communication engines under Robolectric: a TCP client against a TCP
 * server on a free loopback port, UDP against a plain DatagramSocket peer, and the serial engine
 * against a named pipe made with mkfifo. Each test fills a parameter object, builds the engine,
 * attaches a Sink as its callback, expects init() to return 0, and exchanges sub-ranges of ASCII
 * arrays. Each engine's finalize() runs in a finally block, so ports and file handles are released
 * even when an assertion fails. Results are polled with Sink.await because data arrives through
 * callbacks rather than as return values.
 */
package com.weltarix.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.communicate.serial_port.SerialPortEngine;
import com.weltarix.communicate.serial_port.SerialPortParameter;
import com.weltarix.communicate.tcp.TcpEngine;
import com.weltarix.communicate.tcp.TcpParameter;
import com.weltarix.communicate.tcp.TcpServerEngine;
import com.weltarix.communicate.udp.UdpEngine;
import com.weltarix.communicate.udp.UdpParameter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EnginesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Collects received bytes, copying them since engines reuse their buffers. */
    static class Sink implements CommEngine.CommCallback {
        /**
         * Guarded by the Sink's monitor: callbacks write it while the test thread reads it.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public synchronized void onDataReceive(byte[] data, int len) {
            // Only len bytes are copied, so stale bytes past the data in a longer buffer are
            // ignored.
            bytes.write(data, 0, len);
        }

        synchronized String text() {
            return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
        }

        /** Polls up to 5 s for the text; an optional resend covers a sender not yet attached. */
        String await(String expected, Runnable resend) throws InterruptedException {
            // 100 tries at 50 ms each give about 5 s. The loop ends early once the text starts
            // with the expected string, so extra trailing bytes do not delay it.
            for (int i = 0; i < 100 && !text().startsWith(expected); i++) {
                // Resends only while nothing has arrived, though sends already in flight can still
                // add copies.
                if (resend != null && text().isEmpty()) resend.run();
                Thread.sleep(50);
            }
            return text();
        }
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static int freeTcpPort() throws Exception {
        // Port 0 picks a free ephemeral port. The socket closes before returning so the engine can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void tcpClientAndServerEnginesExchangeBothWays() throws Exception {
        TcpParameter sp = new TcpParameter();
        sp.port = freeTcpPort();
        TcpServerEngine server = new TcpServerEngine(sp);
        Sink atServer = new Sink();
        server.setCommCallback(atServer);

        TcpParameter cp = new TcpParameter();
        cp.host = "127.0.0.1";
        cp.port = sp.port;
        TcpEngine client = new TcpEngine(cp);
        Sink atClient = new Sink();
        client.setCommCallback(atClient);
        CountDownLatch connected = new CountDownLatch(1);
        client.setInitCallBack(new TcpEngine.InitCallBack() {
            @Override public void onSuccess() { connected.countDown(); }
            @Override public void onError() { }
        });
        try {
            assertEquals(0, server.init());
            assertEquals(0, client.init());
            // Sending waits until the client reports it is connected.
            assertTrue(connected.await(5, TimeUnit.SECONDS));

            // Only the part of the array given goes out.
            byte[] ping = ascii("<ping>");
            // Offset 1 and length 4 of "<ping>" give "ping", so the server must see no angle
            // brackets.
            client.asyncSend(ping, 1, 4);
            assertEquals("ping", atServer.await("ping", null));

            byte[] pong = ascii("<pong>");
            // The server may not have accepted the client yet, so it resends while the client has
            // nothing. Repeats can give "pongpong", which is why only the first four characters
            // are compared.
            assertEquals("pong", atClient.await("pong", () -> server.asyncSend(pong, 1, 4)).substring(0, 4));
        } finally {
            client.finalize();
            server.finalize();
        }
    }

    @Test
    public void tcpClientReportsErrorWhenNobodyListens() throws Exception {
        TcpParameter cp = new TcpParameter();
        cp.host = "127.0.0.1";
        // A free port with no listener, so the connection is refused and onError is expected
        // within 10 s.
        cp.port = freeTcpPort();
        TcpEngine client = new TcpEngine(cp);
        CountDownLatch failed = new CountDownLatch(1);
        client.setInitCallBack(new TcpEngine.InitCallBack() {
            @Override public void onSuccess() { }
            @Override public void onError() { failed.countDown(); }
        });
        try {
            client.init();
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            // Passes as long as sending after a failed connect throws nothing.
            client.asyncSend(ascii("lost"), 0, 4); // dropped, as nothing is connected
        } finally {
            client.finalize();
        }
    }

    @Test
    public void udpEngineSendsToPeerAndReceivesFromIt() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The 5 s timeout makes peer.receive fail with SocketTimeoutException instead of
            // hanging when nothing is sent.
            peer.setSoTimeout(5000);
            UdpParameter p = new UdpParameter();
            // Borrows a free UDP port for the engine's local end and closes it before the engine
            // binds it.
            try (DatagramSocket probe = new DatagramSocket(0)) {
                p.port = probe.getLocalPort();
            }
            p.peerAddress = "127.0.0.1";
            p.peerPort = peer.getLocalPort();
            UdpEngine engine = new UdpEngine(p);
            Sink sink = new Sink();
            engine.setCommCallback(sink);
            try {
                assertEquals(0, engine.init());

                byte[] hello = ascii("hello");
                engine.asyncSend(hello, 0, hello.length);
                DatagramPacket in = new DatagramPacket(new byte[64], 64);
                peer.receive(in);
                assertEquals("hello", new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));

                byte[] back = ascii("back");
                // Sent to p.port, the engine's own local port.
                peer.send(new DatagramPacket(back, back.length, InetAddress.getByName("127.0.0.1"), p.port));
                assertEquals("back", sink.await("back", null));
            } finally {
                engine.finalize();
            }
        }
    }

    @Test
    public void serialEngineReadsAndWritesThroughFifo() throws Exception {
        File fifo = new File(tmp.getRoot(), "tty");
        Process mk = new ProcessBuilder("mkfifo", fifo.getPath()).start();
        assertTrue(mk.waitFor(10, TimeUnit.SECONDS));
        // The mkfifo command must exist on the machine running the test and exit with 0.
        assertEquals(0, mk.exitValue());

        // The stand-in's open of the read side waits for a writer, so the device end opens
        // from another thread.
        AtomicReference<FileOutputStream> device = new AtomicReference<>();
        Thread opener = new Thread(() -> {
            try {
                device.set(new FileOutputStream(fifo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Opening a FIFO for writing blocks until a reader opens it, so this thread finishes only
        // after engine.init() has opened the read side.
        opener.start();

        SerialPortParameter p = new SerialPortParameter();
        p.path = fifo.getPath();
        SerialPortEngine engine = new SerialPortEngine(p);
        Sink sink = new Sink();
        engine.setCommCallback(sink);
        try {
            assertEquals(0, engine.init());
            // If the open has not completed within 5 s, device.get() is still null and the next
            // line fails.
            opener.join(5000);
            device.get().write(ascii("AT"));
            device.get().flush();
            assertEquals("AT", sink.await("AT", null));

            // The FIFO loops what the engine writes back to its own reader.
            byte[] ok = ascii("xxOKxx");
            // Bytes 2 and 3 of "xxOKxx" are "OK". Written into the same FIFO, they reach the
            // engine's reader after "AT", giving "ATOK".
            assertTrue(engine.send(ok, 2, 2));
            assertEquals("ATOK", sink.await("ATOK", null));
        } finally {
            engine.finalize();
            // The null check covers an opener that never completed its open.
            if (device.get() != null) device.get().close();
        }
    }

    @Test
    public void serialEngineInitFailsOnMissingDevice() {
        SerialPortParameter p = new SerialPortParameter();
        p.path = new File(tmp.getRoot(), "missing").getPath();
        SerialPortEngine engine = new SerialPortEngine(p);
        // Init is expected to return -1 for a path that does not exist, and send afterwards to
        // return false rather than throw.
        assertEquals(-1, engine.init());
        assertEquals(false, engine.send(new byte[]{1}, 0, 1));
    }
}
