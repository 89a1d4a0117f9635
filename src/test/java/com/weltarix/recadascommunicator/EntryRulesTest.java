package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.DeviceCommuniActivity;
import com.weltarix.recadascommunicator.ui.activity.ServerSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.TerminalIdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The checks the id and address screens make before anything is sent: which entries are refused
 * with their message (no device needed, nothing is sent for a refused entry).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryRulesTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        RecadasCommunicator.getInstance().finalize();
    }

    /** Types each entry, taps the button and lists the ones that got the message, each in brackets. */
    private String refused(String field, String button, int message, String... entries) {
        StringBuilder out = new StringBuilder();
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (String entry : entries) {
            host.toasts().clear();
            host.text(field, entry);
            host.click(button);
            if (host.toasts().contains(text)) {
                out.append('[').append(entry).append(']');
            }
            host.pump(520);   // the submit buttons take one tap in half a second
            while (host.shownDialog() != null) {
                host.back();
            }
        }
        return out.toString();
    }

    @Test
    public void communicationIdIsCaAndEightDigitsOrElevenDigits() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), DeviceCommuniActivity.class));
        assertEquals("[ca12345678][CA1234567][CA1234567X][1234567890][123456789012][1380000000A]",
                refused("et_communi_id", "btn_submit", R.string.device_communi_error,
                        "CA12345678", "ca12345678", "CA1234567", "CA1234567X", "12345678901", " 12345678901 ",
                        "1234567890", "123456789012", "1380000000A"));
    }

    @Test
    public void terminalIdNeedsSevenCharactersBesideSpaces() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), TerminalIdActivity.class));
        assertEquals("[123456][  12345  ]",
                refused("etTerminalId", "btn_submit", R.string.device_communi_error, "1234567", "123456", "  12345  ", "ABC-123"));
    }

    @Test
    public void serverAddressNeedsFourDottedParts() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ServerSettingActivity.class));
        assertEquals("[10.1.2][10.1.2.3.4][][10..1]",
                refused("etIp", "btnSubmit", R.string.server_data_format, "10.1.2.3", "10.1.2", "10.1.2.3.4", "", "10..1"));
    }
}
