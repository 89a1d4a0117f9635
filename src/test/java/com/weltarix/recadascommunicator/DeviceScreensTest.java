/*
 * Drives the app under Robolectric from the launcher to the device info screen, connected to a
 * fresh StandInDevice, and checks that each setting screen reads the device, refuses bad entries,
 * writes good ones and shows the written value the next time it opens. AppHost does the launching,
 * tapping by view name or text, typing, looper pumping and toast collecting. expect wraps each of
 * its waits so that a timeout fails with the screen and the device's printed lines. Every test
 * starts with openDeviceInfo, which must reach STATE_SUCCESS before the Setting tab is used. After
 * each test the communicator singleton is finalized and the device closed.
 */
package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.ApnDialActivity;
import com.weltarix.recadascommunicator.ui.activity.CarIdInfoActivity;
import com.weltarix.recadascommunicator.ui.activity.ConfigInfoActivity;
import com.weltarix.recadascommunicator.ui.activity.DeviceCommuniActivity;
import com.weltarix.recadascommunicator.ui.activity.DeviceInfoActivity;
import com.weltarix.recadascommunicator.ui.activity.ForderSelectorActivity;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.ui.activity.SelectDialogActivity;
import com.weltarix.recadascommunicator.ui.activity.ServerSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.TerminalIdActivity;
import com.weltarix.recadascommunicator.ui.activity.UpdateActivity;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Device info and the screens it opens, from the launcher, with the stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Replaced before every test; tests read its printed lines through count and output, and the
     * files it received under dataDir.
     */
    private StandInDevice device;
    /**
     * JUnit builds a new test instance per test method, so the toasts collected here never carry
     * over between tests.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startDevice() throws Exception {
        // A new device per test keeps its line counts at zero at the start, which deviceSaw relies
        // on when it expects exactly one match.
        device = new StandInDevice();
    }

    @After
    public void stop() {
        // RecadasCommunicator is a process-wide singleton, so its connection state would otherwise
        // reach the next test's openDeviceInfo.
        RecadasCommunicator.getInstance().finalize();
        device.close();
    }

    /** Launcher -> main screen -> connect -> Setting tab -> device info, which has read the device. */
    private void openDeviceInfo() {
        host.launch();
        // Waits for the launcher to hand over to the main screen before anything is tapped.
        expect(() -> host.top() instanceof MainActivity, 10000);
        host.click("tv_connect");
        // The connection gets the longest wait here; none of the later steps work until initState
        // reports success.
        expect(() -> RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_SUCCESS, 20000);
        host.click("nav_setting");
        // The device info row exists only once the Setting tab's content has been built.
        expect(() -> host.find("llDeviceInfo") != null, 3000);
        host.click("llDeviceInfo");
        // A non-empty server field shows that the screen has read the device, not merely opened.
        expect(() -> host.top() instanceof DeviceInfoActivity && !text("tvServer").isEmpty(), 5000);
    }

    /** From device info, the row's screen. */
    private void row(String row, Class<? extends Activity> screen) {
        host.click(row);
        // The screen class only arrives at run time, so the check goes through isInstance.
        expect(() -> screen.isInstance(host.top()), 3000);
    }

    /** Back to device info, which reads the device again (a row taps again only after half a second). */
    private void backToInfo() {
        host.back();
        expect(() -> host.top() instanceof DeviceInfoActivity, 3000);
        // Time is pumped rather than waited on, because nothing on screen marks the end of that
        // half second.
        host.pump(500);
    }

    /** Waits for the condition; when it fails, the screen and the device's lines tell why. */
    private void expect(BooleanSupplier condition, long millis) {
        if (!host.waitUntil(condition, millis)) {
            // The failure message holds both sides: what the app showed and what the device
            // printed.
            fail(host.screen() + "\n" + device.output());
        }
    }

    /** Waits until the device has printed one line containing the text. */
    private void deviceSaw(String text) {
        // Exactly one: if the command went out twice, the count passes 1, the wait times out and
        // the test fails.
        expect(() -> device.count(text) == 1, 5000);
    }

    private String text(String name) {
        // Trimmed so that any padding in the view's text does not upset the equals checks.
        return ((TextView) host.require(name)).getText().toString().trim();
    }

    private static String string(int id) {
        // Resolved from the app's resources, so expected texts follow the strings the screens
        // themselves use.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void toasted(int id) {
        expect(() -> host.toasts().contains(string(id)), 5000);
    }

    private File file(String name, byte[] content) throws Exception {
        // The path is later given to host.answer as the file a picker returns.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked/" + name);
        // The picked folder may not exist yet in a new cache dir.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void deviceInfoShowsTheDeviceOpensEachRowAndRestartsAndResets() {
        openDeviceInfo();
        // %024d pads 1 to 24 digits, so the expected id is "STANDIN-" followed by 23 zeros and a
        // 1.
        expect(() -> text("tvDeviceId").equals("STANDIN-" + String.format("%024d", 1)) && text("tvHardwareVersion").equals("HW-V1.0")
                && text("tvFirmwareVersion").equals("FW-V2.1.0") && text("tvSoftwareVersion").equals("SW-V3.2.0")
                && text("tvServer").equals("192.168.1.100:2000") && text("tvDeviceCommuiId").equals("13800000000")
                && text("tvApnDial").equals("*99#") && text("tvDeviceTerminalId").equals("TERM0001")
                && !text("tvApplicationVersion").isEmpty(), 5000);
        // Paired by index with screens: rows[i] must open screens[i]. Both update rows open
        // UpdateActivity.
        String[] rows = {"flFirmwareUpdate", "flSoftwareUpdate", "flServerSetting", "flSettingInfo", "flFirmwareComuni",
                "flTerminal", "flApnDial", "flCarId"};
        Class<?>[] screens = {UpdateActivity.class, UpdateActivity.class, ServerSettingActivity.class, ConfigInfoActivity.class,
                DeviceCommuniActivity.class, TerminalIdActivity.class, ApnDialActivity.class, CarIdInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The array is Class<?>[], so asSubclass narrows each entry to what row expects.
            row(rows[i], screens[i].asSubclass(Activity.class));
            backToInfo();
        }

        host.click("btnRestart");
        // The confirmation is tapped by its button text, taken from the app's own strings.
        host.click(string(R.string.device_info_alert_restart_positive));
        deviceSaw("<- 0x0930");
        // A null top activity means the app closed every screen after the restart.
        expect(() -> host.top() == null, 3000);

        // The app is gone after the restart, so the whole path is walked again from the launcher.
        openDeviceInfo();
        host.click("btnReset");
        host.click(string(R.string.device_info_alert_reset_positive));
        deviceSaw("settings back to their initial values");
        expect(() -> host.top() == null, 3000);
        // The reset leaves a single toast made of the two strings joined with no separator.
        assertTrue(host.toasts().contains(string(R.string.reset_success) + string(R.string.restarting)));
    }

    @Test
    public void serverAddressRefusesABadFormatAndSetsWhatTheNextOpenShows() {
        openDeviceInfo();
        row("flServerSetting", ServerSettingActivity.class);
        expect(() -> text("etIp").equals("192.168.1.100") && text("etPort").equals("2000"), 3000);
        // Three dotted parts; the format message comes straight after submit, before any
        // confirmation.
        host.text("etIp", "10.1.2");
        host.click("btnSubmit");
        toasted(R.string.server_data_format);
        // four parts with one empty, then an empty port: confirmed, each gets the same message
        confirmServer("10.1..3", "2000");
        toasted(R.string.server_data_format);
        confirmServer("10.1.2.3", "");
        toasted(R.string.server_data_format);
        host.text("etIp", "10.1.2.3");
        host.text("etPort", "7000");
        host.click("btnSubmit");
        host.click(string(R.string.server_setting_alert_positive));
        // The device's line shows the result code and the address it parsed.
        deviceSaw("-> 0x0958 set server address rc=0 (0 B) 10.1.2.3:7000");
        toasted(R.string.server_setting_success);
        backToInfo();
        // Device info reads the device again on return, so the new address proves the write
        // reached it.
        expect(() -> text("tvServer").equals("10.1.2.3:7000"), 3000);
        row("flServerSetting", ServerSettingActivity.class);
        expect(() -> text("etIp").equals("10.1.2.3") && text("etPort").equals("7000"), 3000);
    }

    /** Types the address and port, taps submit and confirms, with the toasts seen so far cleared. */
    private void confirmServer(String ip, String port) {
        host.text("etIp", ip);
        host.text("etPort", port);
        host.click("btnSubmit");
        // Cleared between submit and confirm, so a later toast check proves the message came from
        // confirming.
        host.toasts().clear();
        host.click(string(R.string.server_setting_alert_positive));
    }

    @Test
    public void apnIsReadAndSetAndTheNextOpenShowsIt() {
        openDeviceInfo();
        row("flApnDial", ApnDialActivity.class);
        expect(() -> text("etApn").equals("cmnet") && text("etPort").equals("*99#"), 3000);
        host.text("etApn", "iot.net");
        host.text("etPort", "*98#");
        host.text("etUserName", "fleet");
        host.text("etPwd", "secret");
        // Switching the toggle is what makes the device receive "LTE" as the network in the JSON
        // below.
        host.click("tb_apn_way");
        host.click("btn_submit");
        deviceSaw("{\"apn\":\"iot.net\",\"dialno\":\"*98#\",\"user\":\"fleet\",\"passwd\":\"secret\",\"network\":\"LTE\"}");
        toasted(R.string.server_setting_success);
        backToInfo();
        // Device info shows the dial number from the APN settings, not the APN name.
        expect(() -> text("tvApnDial").equals("*98#"), 3000);
        row("flApnDial", ApnDialActivity.class);
        expect(() -> text("etApn").equals("iot.net") && text("etUserName").equals("fleet")
                && ((ToggleButton) host.find("tb_apn_way")).isToggleOn(), 3000);
    }

    @Test
    public void communicationIdRefusesAWrongIdAndSetsWhatTheNextOpenShows() {
        openDeviceInfo();
        row("flFirmwareComuni", DeviceCommuniActivity.class);
        expect(() -> text("et_communi_id").equals("13800000000"), 3000);
        // Ten digits, one short of eleven, is refused.
        host.text("et_communi_id", "1380000000");
        host.click("btn_submit");
        toasted(R.string.device_communi_error);
        // "CA" plus eight digits is the other accepted form.
        host.text("et_communi_id", "CA12345678");
        host.click("btn_submit");
        deviceSaw("{\"id\":\"CA12345678\"}");
        toasted(R.string.server_setting_success);
        backToInfo();
        expect(() -> text("tvDeviceCommuiId").equals("CA12345678"), 3000);
        row("flFirmwareComuni", DeviceCommuniActivity.class);
        expect(() -> text("et_communi_id").equals("CA12345678"), 3000);
    }

    @Test
    public void terminalIdRefusesATooShortIdAndSetsWhatTheNextOpenShows() {
        openDeviceInfo();
        row("flTerminal", TerminalIdActivity.class);
        expect(() -> text("etTerminalId").equals("TERM0001"), 3000);
        host.text("etTerminalId", "TERM01");
        host.click("btn_submit");
        toasted(R.string.device_communi_error);
        // Lets the half-second tap guard on submit pass, or the next tap would be dropped.
        host.pump(500);
        host.text("etTerminalId", "TERM0002");
        host.click("btn_submit");
        deviceSaw("<- 0x0989");
        toasted(R.string.server_setting_success);
        backToInfo();
        // A slightly longer wait than the others, as the re-read after returning must also finish.
        expect(() -> text("tvDeviceTerminalId").equals("TERM0002"), 4000);
        row("flTerminal", TerminalIdActivity.class);
        expect(() -> text("etTerminalId").equals("TERM0002"), 3000);
    }

    @Test
    public void carColourAndPlateAreReadAndSetAndTheNextOpenShowsThem() {
        openDeviceInfo();
        row("flCarId", CarIdInfoActivity.class);
        expect(() -> text("etCarIdColor").equals(string(R.string.car_color_blue)) && text("etCarIdNum").equals("A12345"), 3000);
        // The colour field opens a choice dialog; yellow is picked by its text and confirmed.
        host.click("etCarIdColor");
        host.click(string(R.string.car_color_yellow));
        host.click(string(R.string.confirm));
        host.text("etCarIdNum", "B67890");
        host.click("btnSubmit");
        // Yellow reaches the device as colour 2, with the new plate.
        deviceSaw("-> 0x0975 set car info rc=0 (65 B) colour 2 plate B67890");
        toasted(R.string.server_setting_success);
        backToInfo();
        row("flCarId", CarIdInfoActivity.class);
        expect(() -> text("etCarIdColor").equals(string(R.string.car_color_yellow)) && text("etCarIdNum").equals("B67890"), 3000);
    }

    @Test
    public void configFilesArePushedByNameAndPulledIntoAChosenFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "configs");
        // mkdirs returns false if the folder already exists, so the test needs a folder that is
        // new.
        assertTrue(folder.mkdirs());
        byte[] config = "[adas]\nttc=1500\nsensitivity=3\n".getBytes("UTF-8");
        openDeviceInfo();
        row("flSettingInfo", ConfigInfoActivity.class);

        // Preloads the path the file picker will return for the next push.
        host.answer(file("adas.cfg", config).getPath());
        host.click("btnPushFile");
        toasted(R.string.push_config_file_success);
        expect(() -> device.count("config push: MD5 ok") == 1, 3000);
        // The bytes stored by the device must equal the picked file byte for byte.
        assertArrayEquals(config, Files.readAllBytes(device.dataDir.resolve("adas.cfg")));

        host.answer(file("adas.txt", config).getPath());
        host.click("btnPushFile");
        // Only the extension differs from the file before, and the push is refused with its own
        // message.
        toasted(R.string.config_file_type_not_exist);

        // pulled twice into the same folder: the file holds the config once
        for (int pull = 0; pull < 2; pull++) {
            host.toasts().clear();
            host.click("btnPullFile");
            expect(() -> host.top() instanceof SelectDialogActivity, 3000);
            host.click(string(R.string.pull_appdata_config));
            expect(() -> host.top() instanceof ForderSelectorActivity, 3000);
            // The folder selector lists the folder by name, so it is tapped by its text.
            host.click("configs");
            host.click(string(android.R.string.ok));
            toasted(R.string.pull_config_file_success);
            assertArrayEquals(Files.readAllBytes(device.dataDir.resolve("appdata.cfg")),
                    Files.readAllBytes(new File(folder, "appdata.cfg").toPath()));
        }
    }

    @Test
    public void firmwareGoesOutInChunksAndTheDeviceResultIsShown() throws Exception {
        byte[] firmware = new byte[40000];
        // A fixed seed gives the same 40000 bytes every run.
        new Random(7).nextBytes(firmware);
        openDeviceInfo();
        row("flFirmwareUpdate", UpdateActivity.class);
        expect(() -> text("tvTitle").equals(string(R.string.firmware_update)) && text("tvVersion").equals("FW-V2.1.0"), 3000);
        host.answer(file("fw.bin", firmware).getPath());
        host.click("btnGetFile");
        expect(() -> host.find("btnUpdate").isEnabled() && text("tvFileInfo").endsWith("fw.bin"), 3000);
        host.click("btnUpdate");
        host.click(string(R.string.update_alert_positive));
        // Taken just after the confirm, as the start of the first update's two-minute timer.
        long first = SystemClock.uptimeMillis();
        deviceSaw("firmware 40000 B, packages of 16384");
        // 40000 bytes in 16384-byte packages: offsets 0 and 16384 carry full packages, and 32768
        // carries the last 7232 (40000 - 32768).
        deviceSaw("0+16384");
        deviceSaw("16384+16384");
        deviceSaw("32768+7232");
        // The progress dialog shows the updating message while the device works.
        expect(() -> host.shownDialog() != null && text("message").equals(string(R.string.device_updating)), 3000);
        toasted(R.string.update_success);
        assertArrayEquals(firmware, Files.readAllBytes(device.dataDir.resolve("update-firmware.bin")));

        // a minute on, a second update; the first one's two-minute timer comes due during it and leaves it be
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.click("btnUpdate");
        host.click(string(R.string.update_alert_positive));
        // Idles up to the first update's two-minute mark: if 60 s plus some small x have passed
        // since first, this idles 60 s minus x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first + 120000 - SystemClock.uptimeMillis()));
        expect(() -> host.toasts().stream().filter(string(R.string.update_success)::equals).count() == 2, 5000);
        // The first timer coming due must not report a failure with code -1 for the second update.
        assertFalse(host.toasts().contains(string(R.string.send_update_file_failed) + "-1"));

        // the device reports its new firmware; the software screen shows its own version
        backToInfo();
        row("flFirmwareUpdate", UpdateActivity.class);
        // After the updates the device reports a newer firmware version, and the screen shows it.
        expect(() -> text("tvVersion").equals("FW-V2.1.2"), 3000);
        backToInfo();
        row("flSoftwareUpdate", UpdateActivity.class);
        expect(() -> text("tvTitle").equals(string(R.string.software_update)) && text("tvVersion").equals("SW-V3.2.0"), 3000);
    }
}
