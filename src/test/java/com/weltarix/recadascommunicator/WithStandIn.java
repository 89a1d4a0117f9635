package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

/**
 * The start the job tests share: the app launched from its launcher, the state tab's connect
 * button tapped, and the device stand-in connected over TCP.
 */
abstract class WithStandIn {
    protected StandInDevice device;
    protected AppHost host;

    @Before
    public void connect() throws IOException {
        device = new StandInDevice();
        host = new AppHost();
        host.launch();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> device.count("0x0903") > 0
                && RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_SUCCESS, 20000));
    }

    @After
    public void disconnect() {
        while (host.top() != null && !(host.top() instanceof MainActivity)) {
            host.back();
        }
        RecadasCommunicator.getInstance().finalize();
        device.close();
    }

    /** Opens a row of the Setting tab and waits for its screen. */
    protected <T extends Activity> T open(String row, Class<T> screen) {
        host.click("nav_setting");
        assertTrue(row, host.waitUntil(() -> host.find(row) != null, 3000));
        host.click(row);
        assertTrue(row, host.waitUntil(() -> screen.isInstance(host.top()), 5000));
        return screen.cast(host.top());
    }

    protected String text(String name) {
        host.step();
        return String.valueOf(((android.widget.TextView) host.require(name)).getText());
    }

    protected String string(int id, Object... args) {
        return host.top().getString(id, args);
    }

    /** Waits until the device has printed a line containing the text. */
    protected boolean deviceSaw(String text) {
        return host.waitUntil(() -> device.count(text) > 0, 8000);
    }
}
