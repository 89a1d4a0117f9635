/*
 * Checks the settings screens reached through the main screen's Setting tab against a
 * StandInDevice process. Each test opens a screen with open, waits until its controls show the
 * values the device reported, then taps controls and waits for the device to print the matching
 * setting it received. expect wraps every wait; on timeout it fails with the host's screen dump
 * and every line the device printed. Changes that restart the device are confirmed by waiting for
 * the app to close, and some tests then call open again, which relaunches and reconnects. After
 * each test the communicator is released and the device process is killed.
 */
package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.os.Environment;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.AdasSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.AlarmSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DevelopSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.ForderSelectorActivity;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The settings screens, from the launcher through the Setting tab, with the stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private StandInDevice device;
    /**
     * JUnit creates a new test instance per test, so each test gets its own AppHost; the device is
     * started in startDevice.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startDevice() throws Exception {
        device = new StandInDevice();
    }

    @After
    public void stop() {
        // The communicator is released before the process is killed, keeping the next test from
        // reusing this link.
        RecadasCommunicator.getInstance().finalize();
        device.close();
    }

    /** Launcher -> main screen -> connect -> Setting tab -> row, and waits for the screen it opens. */
    private void open(String row, Class<? extends Activity> screen) {
        host.launch();
        expect(() -> host.top() instanceof MainActivity, 10000);
        host.click("tv_connect");
        // Waits for the communicator's own init state instead of the status text, with up to 20 s
        // allowed.
        expect(() -> RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_SUCCESS, 20000);
        host.click("nav_setting");
        // The row is tapped only once it can be found on the Setting tab.
        expect(() -> host.find(row) != null, 3000);
        host.click(row);
        expect(() -> screen.isInstance(host.top()), 5000);
    }

    /** Waits for the condition; when it fails, the screen and the device's lines tell why. */
    private void expect(BooleanSupplier condition, long millis) {
        if (!host.waitUntil(condition, millis)) {
            // The failure message is the host's screen dump, then every line the device printed.
            fail(host.screen() + "\n" + device.output());
        }
    }

    /** Waits until the device has printed one line containing the text. */
    private void deviceSaw(String text) {
        // The count must be exactly 1, so each text passed here must be printed only once in the
        // test; a text already printed twice never satisfies it.
        expect(() -> device.count(text) == 1, 5000);
    }

    private boolean checked(String name) {
        // A view that is not found yet gives false instead of a failed cast, so this can be used
        // inside waits before the screen is built.
        return host.find(name) != null && ((Checkable) host.find(name)).isChecked();
    }

    private boolean on(String name) {
        return ((ToggleButton) host.require(name)).isToggleOn();
    }

    private String text(String name) {
        return ((TextView) host.require(name)).getText().toString();
    }

    private static String string(int id) {
        // Reads strings from the app's resources, so tests compare against the app's own wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean toasted(String text) {
        return host.toasts().contains(text);
    }

    @Test
    public void adasSettingsFillFromTheDeviceAndSendEachChoice() {
        open("llAdasSetting", AdasSettingActivity.class);
        // the stand-in's values: speed1 30, TTC1 1200, over speed 90, record on
        expect(() -> checked("rbSpeed1_2") && checked("rbTTC1_3") && checked("rb_over_speed_4") && on("tbRecord"), 5000);
        // Each tap must make the device print its setting line once; the first tap is also
        // answered by the success toast.
        host.click("rbTTC2_5");
        deviceSaw("ttc2=1200");
        expect(() -> toasted(string(R.string.setting_success)), 3000);
        host.click("rb_over_speed_5");
        deviceSaw("overSpeed=120");
        host.click("tbRecord");
        deviceSaw("record=0");
    }

    @Test
    public void dsmSettingsSendRecordAndSpeedAndAConfirmedCameraPlaceClosesTheApp() {
        open("llDsmSetting", DSMSettingActivity.class);
        expect(() -> checked("rbSpeed_20") && checked("rb_camera_left_a") && on("tbVideoRecord"), 5000);
        host.click("tbVideoRecord");
        deviceSaw("record=0");
        // showing the device's speed sent nothing back
        assertEquals(0, device.count("alarmActiveSpeed="));
        expect(() -> toasted(string(R.string.setting_success)), 3000);
        host.click("rbSpeed_30");
        deviceSaw("alarmActiveSpeed=30");
        // Choosing the center camera asks for confirmation before anything is sent.
        host.click("rb_camera_center");
        expect(() -> host.shownDialog() != null, 3000);
        host.click(string(R.string.develop_setting_alert_cvbs_positive));
        deviceSaw("place 2");
        // the device restarts: the screen and the main screen close
        expect(() -> host.top() == null, 5000);
        // The toast text is the success string and the restarting string joined with no separator.
        assertTrue(host.toasts().contains(string(R.string.setting_success) + string(R.string.restarting)));
    }

    @Test
    public void alarmSettingsShowTheDeviceSwitchesAndSendEachChange() {
        open("llAlarmSetting", AlarmSettingActivity.class);
        // the stand-in: all DSM alarms on, driver abnormal and infrared on, the ADAS alarms on, volume 40
        expect(() -> on("tbTired") && on("tbNoDriver") && on("tb_infrared_blocking") && on("tbFCWTooNearEnable")
                && ((SeekBar) host.find("seekbar")).getProgress() == 40 && text("tvProgress").equals("40"), 5000);
        // Five changes follow (one tap on each of four switches and one seek), and the final check
        // expects exactly five success toasts.
        host.click("tbSmoke");
        deviceSaw("alarmSwitch=247");
        host.click("tb_infrared_blocking");
        deviceSaw("driverIC=1");
        host.click("tbLDWAlarmEnable");
        deviceSaw("ldw=0");
        host.click("tb_over_speed");
        deviceSaw("limitSpeed=0");
        // Seeking to 25 sends "sound 25", and the label next to the bar follows.
        host.seek("seekbar", 25);
        deviceSaw("sound 25");
        assertEquals("25", text("tvProgress"));
        expect(() -> host.toasts().stream().filter(string(R.string.setting_success)::equals).count() == 5, 3000);
    }

    @Test
    public void developSettingsSendLanguageZoneCvbsFetchTheLogAndSwitchTheAppLanguage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "logs");
        // The logs folder must be created here, since the folder picker below taps it by name.
        assertTrue(folder.mkdirs());
        open("llDevelopSetting", DevelopSettingActivity.class);
        // work type 1 (on, actual speed), use speed off, voice Chinese, CVBS DSM; the zone comes after 3 s
        expect(() -> on("tbWorkType") && checked("rb_speed_actual") && !on("tbUseSpeed") && !on("tb_device_language")
                && checked("rbDsm") && text("tv_time_zone").equals("东八时区"), 8000);
        // default speed keeps test mode on: no restart, the link stays and the next setting is answered
        host.click("rb_speed_default");
        // The workMode=2 line must appear, and the link stays up for the settings that follow.
        deviceSaw("workMode=2");
        host.click("tb_device_language");
        deviceSaw("language 1");
        // The zone dialog sends each pick as soon as it is tapped; confirm only closes it, and the
        // label keeps the pick.
        host.click("tv_time_zone");
        host.click(string(R.string.time_zone_3_east));
        deviceSaw("3.0 east");
        host.click(string(R.string.confirm));
        assertEquals(string(R.string.time_zone_3_east), text("tv_time_zone"));

        host.click("btnGetLog");
        expect(() -> host.top() instanceof ForderSelectorActivity, 3000);
        // Picks the logs folder, then OK, as the download target.
        host.click("logs");
        host.click(string(android.R.string.ok));
        expect(() -> toasted(String.format(string(R.string.develop_setting_get_log_success), "Logger.zip")), 5000);
        // The saved Logger.zip must match the device's copy in its data folder byte for byte.
        assertArrayEquals(Files.readAllBytes(device.dataDir.resolve("Logger.zip")),
                Files.readAllBytes(new File(folder, "Logger.zip").toPath()));

        // CVBS to ADAS, confirmed: the device restarts and the app closes
        host.click("rbAdas");
        // The confirm button is tapped right after the radio button, so the CVBS dialog must
        // already be shown.
        host.click(string(R.string.develop_setting_alert_cvbs_positive));
        deviceSaw("CVBS 1");
        expect(() -> host.top() == null, 5000);

        open("llDevelopSetting", DevelopSettingActivity.class);
        // After the restart, the reopened screen shows ADAS and device language on, as read back
        // from the device.
        expect(() -> checked("rbAdas") && on("tb_device_language"), 5000);
        // English -> Chinese: the main screen comes back in Chinese, and so do the screens it opens
        host.click("tbLanguage");
        expect(() -> host.top() instanceof MainActivity && text("tvTitle").equals("设备状态"), 5000);
        host.click("nav_setting");
        expect(() -> host.find("llDevelopSetting") != null, 3000);
        host.click("llDevelopSetting");
        // Screens opened from the recreated main screen must use the new language too.
        expect(() -> host.top() instanceof DevelopSettingActivity && text("tv_title").equals("开发者设置"), 5000);
    }

    @Test
    public void workTypeAndUseSpeedEachRefuseWhileTheOtherIsOn() {
        open("llDevelopSetting", DevelopSettingActivity.class);
        expect(() -> on("tbWorkType") && !on("tbUseSpeed") && checked("rbDsm"), 5000);
        // CVBS change declined, then work type off and the back key: the switch comes back on
        host.click("rbAdas");
        // Declining the CVBS change leaves rbDsm checked.
        host.click(string(R.string.alert_negative));
        host.click("tbWorkType");
        // Back on the work type dialog cancels it; step runs the pending UI work so the checks
        // below see the result.
        host.shownDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
        assertTrue(on("tbWorkType") && checked("rbDsm") && host.shownDialog() == null);
        // While work type is on, use speed refuses with a tip toast and stays off.
        host.click("tbUseSpeed");
        expect(() -> toasted(string(R.string.develop_test_tip)), 3000);
        assertFalse(on("tbUseSpeed"));
        // work type off: confirmed, the device restarts and the app closes
        host.click("tbWorkType");
        host.click(string(R.string.develop_setting_alert_worktype_positive));
        deviceSaw("workMode=0");
        // The confirmed change restarts the device, and the app closes.
        expect(() -> host.top() == null, 5000);

        open("llDevelopSetting", DevelopSettingActivity.class);
        // With work type off and use speed off, the speed bar starts out disabled.
        expect(() -> !on("tbWorkType") && !on("tbUseSpeed") && !host.find("sbSpeed").isEnabled(), 5000);
        host.click("tbUseSpeed");
        deviceSaw("useSpeed=0");
        // Turning use speed on enables the speed bar.
        assertTrue(host.find("sbSpeed").isEnabled());
        host.seek("sbSpeed", 80);
        deviceSaw("speed=80");
        assertEquals("80", text("tvSpeed"));
        host.click("tbWorkType");
        // Now use speed blocks work type, which refuses with its own tip.
        expect(() -> toasted(string(R.string.develop_use_tip)), 3000);
        assertFalse(on("tbWorkType"));
        // Only the one earlier workMode change ever reached the device.
        assertEquals(1, device.count("workMode="));
    }

    @Test
    public void timeZoneRowsMapToEastAndWestZonesAndTheDeviceZoneComesBackAsText() {
        open("llDevelopSetting", DevelopSettingActivity.class);
        expect(() -> text("tv_time_zone").equals("东八时区"), 8000);
        host.click("tv_time_zone");
        pick(string(R.string.time_zone_0));
        deviceSaw("0.0 west");
        pick(string(R.string.time_zone_12_east_west));
        deviceSaw("12.0 east");
        pick(string(R.string.time_zone_1_west));
        // The leading space keeps this from also matching "11.0 west", which contains "1.0 west"
        // and would push the count past 1.
        deviceSaw(" 1.0 west");
        pick(string(R.string.time_zone_11_west));
        deviceSaw("11.0 west");
        host.click(string(R.string.confirm));
        // Back returns to the main screen with the Setting tab still showing, so the row can be
        // tapped again right away.
        host.back();
        expect(() -> host.top() instanceof MainActivity, 3000);
        host.click("llDevelopSetting");
        // The reopened screen shows the zone the device reports, as text.
        expect(() -> host.top() instanceof DevelopSettingActivity && text("tv_time_zone").equals("西十一时区"), 8000);
    }

    /** Taps a row of the shown list dialog, scrolling it into view first. */
    private void pick(String row) {
        ListView list = (ListView) host.require("select_dialog_listview");
        // Jumps the selection 4 rows at a time, stepping the UI after each jump, until the row can
        // be found or the list ends.
        for (int i = 0; host.find(row) == null && i < list.getCount(); i += 4) {
            list.setSelection(i);
            host.step();
        }
        host.click(row);
    }
}
