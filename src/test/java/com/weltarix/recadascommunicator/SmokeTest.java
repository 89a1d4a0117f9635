package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertTrue;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashLeadsToMain() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppHost host = new AppHost();
            host.launch();
            assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
            host.click("tv_connect");
            assertTrue(host.waitUntil(() -> device.count("0x0951") > 0, 15000));
            host.pump(1000);
            System.out.println(host.screen());
            System.out.println(device.output());
            RecadasCommunicator.getInstance().finalize();
        }
    }
}
