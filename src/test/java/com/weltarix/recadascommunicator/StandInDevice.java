package com.weltarix.recadascommunicator;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The device stand-in (stubs/device/DeviceStandIn.java) run as its own process beside the app,
 * connecting to the app's TCP server on 127.0.0.1:5566 (or to the USB cable's end on another
 * port), with a fresh data folder. Its printed
 * lines are kept, and lines typed with {@link #type} reach its console.
 */
public class StandInDevice implements Closeable {
    public final Path dataDir;
    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();

    public StandInDevice() throws IOException {
        this(5566);
    }

    public StandInDevice(int port) throws IOException {
        dataDir = Files.createTempDirectory("device-data");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/device/DeviceStandIn.java", "127.0.0.1", String.valueOf(port), dataDir.toString())
                .redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** A command on the stand-in's console, e.g. "dsm 3" or "speed 60". */
    public void type(String command) throws IOException {
        console.write(command + "\n");
        console.flush();
    }

    /** How many printed lines contain the text. */
    public int count(String text) {
        synchronized (lines) {
            int n = 0;
            for (String line : lines) {
                if (line.contains(text)) {
                    n++;
                }
            }
            return n;
        }
    }

    public String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
