package com.weltarix.recadascommunicator;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command: the app as the phone runs it (through AppHost), driven by commands typed on
 * standard input, one a line. Not a test: run it with
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=com.weltarix.recadascommunicator.AppStart -Dexec.classpathScope=test}
 * (README, "Start"). The looper keeps running between commands, so the app goes on while the
 * user types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.Video.class, AppHost.RealSleep.class, AppHost.Cable.class, AppHost.UsbHost.class})
public class AppStart {

    static final String HELP = String.join("\n",
            "commands, one a line:",
            "  click <id or text>   tap a view (in a shown dialog: its buttons and list items too)",
            "  text <id> <value>    type into a text field",
            "  seek <id> <n>        move a seek bar",
            "  back                 the back key",
            "  screen               the top screen, a shown dialog, and the toasts since the last screen",
            "  shot <file.png>      a picture of the screen",
            "  wait <ms>            let the app run",
            "  answer <path>        the file the next camera or gallery request gets",
            "  usb <port>           plug the camera box in by USB; the device stand-in connected to this port is the box",
            "  usb off              unplug it",
            "  quit                 leave");

    private static final String END = "\u0000end";

    @Test
    public void run() throws Exception {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (IOException ignored) {
                // the input ended
            }
            commands.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        AppHost host = new AppHost();
        host.launch();
        System.out.println(HELP);
        System.out.println("started: " + host.top().getClass().getSimpleName());
        try {
            while (true) {
                host.step();
                if (host.top() == null) {
                    System.out.println("the app has left");
                    return;
                }
                String line = commands.poll(20, TimeUnit.MILLISECONDS);
                if (line == null) {
                    continue;
                }
                if (line.equals(END)) {
                    System.out.println("end of input");
                    return;
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] w = line.split("\\s+", 3);
                if (w[0].equals("quit")) {
                    return;
                }
                try {
                    System.out.println(run(host, w));
                } catch (RuntimeException | IOException e) {
                    System.out.println("? " + line + ": " + e);
                }
                System.out.flush();
            }
        } finally {
            RecadasCommunicator.getInstance().finalize();
        }
    }

    private static String run(AppHost host, String[] w) throws IOException {
        String rest = w.length > 1 ? (w.length > 2 ? w[1] + " " + w[2] : w[1]) : null;
        switch (w[0]) {
            case "click":
                host.click(need(rest));
                return "ok";
            case "text":
                host.text(w[1], w.length > 2 ? w[2] : "");
                return "ok";
            case "seek":
                host.seek(w[1], Integer.parseInt(w[2]));
                return "ok";
            case "back":
                host.back();
                return "ok";
            case "screen":
                return host.screen();
            case "shot":
                File file = new File(need(rest));
                host.shot(file.getPath());
                return "wrote " + file.getAbsolutePath();
            case "wait":
                host.pump(Long.parseLong(need(rest)));
                return "ok";
            case "answer":
                host.answer(need(rest));
                return "ok";
            case "usb":
                if (need(rest).equals("off")) {
                    host.unplugUsb();
                    return "unplugged";
                }
                host.plugUsb(Integer.parseInt(rest));
                return "plugged in; the cable's far end is port " + rest
                        + ": java stubs/device/DeviceStandIn.java 127.0.0.1 " + rest + " <dataDir>";
            case "help":
                return HELP;
            default:
                return "? unknown command " + w[0] + "; type help";
        }
    }

    private static String need(String argument) {
        if (argument == null) {
            throw new IllegalArgumentException("needs an argument");
        }
        return argument;
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Real pictures for shot need Robolectric's native graphics, which it ships for Linux
        // x86_64, macOS and Windows; elsewhere the app runs the same and shot draws nothing.
        String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
        if (os.startsWith("mac") || arch.equals("amd64") || arch.equals("x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
