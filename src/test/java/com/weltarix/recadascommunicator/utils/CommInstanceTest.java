package com.weltarix.recadascommunicator.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommInstanceTest {
    private static final int PORT = 5566; // fixed by CommInstance
    private static final File LOG_DIR = new File("/sdcard/RecoLogger/Log/"); // fixed by SaveUtils

    private final List<Boolean> results = new CopyOnWriteArrayList<>();
    private CommInstance comm;

    @Before
    public void freshInstance() throws Exception {
        Field f = CommInstance.class.getDeclaredField("commInstance");
        f.setAccessible(true);
        f.set(null, null);
        comm = CommInstance.getInstance();
        comm.initType = CommInstance.InitType.TCP_TYPE;
        // Another test run may still hold the port for a moment.
        for (int i = 0; i < 100; i++) {
            try (ServerSocket probe = new ServerSocket(PORT)) {
                break;
            } catch (Exception busy) {
                Thread.sleep(100);
            }
        }
    }

    @After
    public void shutDown() {
        comm.finalize();
    }

    @Test
    public void deviceConnectingAndSendingMakesLinkSucceedAndReceivesCommands() throws Exception {
        comm.init(RuntimeEnvironment.getApplication(), results::add);
        assertEquals(CommInstance.InitState.STATE_RUNNING, comm.initState);

        try (Socket device = new Socket("127.0.0.1", PORT)) {
            device.getOutputStream().write(RecadasCommand.getResetCommand());
            for (int i = 0; i < 100 && results.isEmpty(); i++) Thread.sleep(50);
            assertEquals(Boolean.TRUE, results.get(0));
            assertEquals(CommInstance.InitState.STATE_SUCCESS, comm.initState);

            // The 3 s watchdog leaves a successful link alone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(CommInstance.InitState.STATE_SUCCESS, comm.initState);
            assertFalse(results.contains(false));

            byte[] cmd = RecadasCommand.getCaptureCommand(1);
            byte[] got = new byte[cmd.length];
            DataInputStream in = new DataInputStream(device.getInputStream());
            device.setSoTimeout(200);
            for (int i = 0; i < 25; i++) {
                // The sender attaches just after the first bytes arrive; a send before it is dropped.
                comm.sendCommand(cmd);
                try {
                    got[0] = (byte) in.read();
                    break;
                } catch (SocketTimeoutException notYet) {
                    // send again
                }
            }
            device.setSoTimeout(5000);
            in.readFully(got, 1, got.length - 1);
            assertArrayEquals(cmd, got);
        }
    }

    @Test
    public void watchdogFailsLinkWhenNoDeviceSendsWithin3Seconds() {
        comm.init(RuntimeEnvironment.getApplication(), results::add);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(CommInstance.InitState.STATE_RUNNING, comm.initState);
        assertTrue(results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CommInstance.InitState.STATE_FAILED, comm.initState);
        assertEquals(List.of(false), results);
    }

    @Test
    public void retryWithinTheWatchdogGetsItsOwnFullWait() throws Exception {
        comm.init(RuntimeEnvironment.getApplication(), results::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // A device that connects but stays silent: the first server has then left its accept,
        // whose close would free the port only some moments later, so the retry can bind it.
        try (Socket silent = new Socket("127.0.0.1", PORT)) {
            Thread.sleep(500);
            comm.init(RuntimeEnvironment.getApplication(), results::add);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(CommInstance.InitState.STATE_RUNNING, comm.initState);
        assertTrue(results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(false), results);
    }

    @Test
    public void initFailsAtOnceWhenPortIsTaken() throws Exception {
        try (ServerSocket taken = new ServerSocket(PORT)) {
            comm.init(RuntimeEnvironment.getApplication(), results::add);
            assertEquals(CommInstance.InitState.STATE_FAILED, comm.initState);
            assertEquals(List.of(false), results);
        }
    }

    @Test
    public void trafficLogRecordsSentAndReceivedFramesAsHex() throws Exception {
        Map<String, Long> before = new HashMap<>();
        String[] names = LOG_DIR.list();
        if (names != null) for (String n : names) before.put(n, new File(LOG_DIR, n).length());

        byte[] time = RecadasCommand.getSetTimeCommand("2031/02/03 04:05:06");
        byte[] big = RecadasCommand.getRegistInfoCommand("log test"); // 367 bytes, logged up to 150
        comm.sendCommand(time);
        comm.sendCommand(big);
        byte[] reply = RecadasCommand.getCaptureCommand(2);
        new RecadasCommandParser(new RecadasCommandCallbackImpl()).readAndParse(reply, 0, reply.length);

        StringBuilder added = new StringBuilder();
        for (String n : LOG_DIR.list()) {
            try (RandomAccessFile f = new RandomAccessFile(new File(LOG_DIR, n), "r")) {
                long from = before.getOrDefault(n, 0L);
                byte[] b = new byte[(int) (f.length() - from)];
                f.seek(from);
                f.readFully(b);
                added.append(new String(b, StandardCharsets.UTF_8));
            }
        }
        List<String> lines = Arrays.asList(added.toString().split("\n"));
        assertTrue(added.toString(), lines.stream().anyMatch(l -> l.endsWith(" send :     " + hex(time, time.length))));
        assertTrue(added.toString(), lines.stream().anyMatch(l -> l.endsWith(" send :     " + hex(big, 150))));
        assertTrue(added.toString(), lines.stream().anyMatch(l -> l.contains(" received : " + hex(reply, reply.length))));
    }

    private static String hex(byte[] data, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i > 0 ? " " : "").append(String.format("%02X", data[i] & 0xFF));
        return sb.toString();
    }
}
