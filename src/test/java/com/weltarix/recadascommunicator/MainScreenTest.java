/*
 * Drives the app's main screen end to end under Robolectric. Each test launches the app through
 * AppHost and usually connects to a StandInDevice process over Wi-Fi or through the shadowed USB
 * cable. It then types console commands into that process and polls the UI until the expected
 * text, icon, row count or top activity appears. A new device process is started in setUp, and it
 * is closed in tearDown along with the shared RecadasCommunicator, so a link from one test does
 * not reach the next. Helpers read views by resource name: text and image for single views, cell
 * for status icons, count and rows for alarm lists, and tab for bottom navigation. Every wait has
 * a time limit and its result is asserted, so a stalled screen fails the test instead of hanging.
 */
package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.AdasCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.AdasSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.AlarmDetailActivity;
import com.weltarix.recadascommunicator.ui.activity.AlarmSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.AppSplashActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DevelopSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DeviceInfoActivity;
import com.weltarix.recadascommunicator.ui.activity.GyroscopicActivity;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.ui.activity.RecoFaceActivity;
import com.weltarix.recadascommunicator.ui.activity.SteeringWheelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

/** The main screen's jobs, through the app as a user taps it, with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Used only to turn drawable resource ids back into entry names in image and cell.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in the USB test, so the process connects to the cable's port instead of the
     * default one.
     */
    private StandInDevice device;
    private AppHost host;

    @Before
    public void setUp() throws IOException {
        device = new StandInDevice();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Teardown runs in this order: unplug USB, release the communicator, then kill the device
        // process.
        host.unplugUsb();
        // The communicator is reached through getInstance, so it outlives a single test;
        // finalizing it keeps one test's link from carrying into the next.
        RecadasCommunicator.getInstance().finalize();
        device.close();
    }

    @Test
    public void splashLeadsToFiveTabsWhoseTitleFollows() {
        host.launch();
        assertTrue(host.top() instanceof AppSplashActivity);
        // The splash image is checked right after launch, before the 10 s wait that lets the
        // splash give way to MainActivity.
        assertEquals("loading_english", image("splash_image"));
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        assertEquals("Device status", text("tvTitle"));
        // Each tab call waits for both the title and a settled pager; ending on nav_state means
        // every title has been checked once.
        tab("nav_dsm", "DSM");
        tab("nav_adas", "ADAS");
        tab("nav_ch3", "CH3");
        tab("nav_setting", "Settings");
        tab("nav_state", "Device status");
    }

    @Test
    public void wifiStatusFollowsTheHeartbeatAndGoesOfflineWithoutIt() throws IOException {
        connect();
        // The assertions below expect this flag pair to show GPS as normal and Wi-Fi as abnormal.
        device.type("flag 1 0");
        device.type("speed 57");
        // Speed and the Wi-Fi icon are checked in one condition, so both updates must have arrived
        // before the remaining cells are read.
        assertTrue(host.waitUntil(() -> "57km/h".equals(text("tvSpeed")) && "wifi_abnormal".equals(cell(2)), 10000));
        assertEquals("heart_normal", cell(0));
        assertEquals("gps_normal", cell(1));
        assertEquals("ch3_normal", cell(11));
        // Closing the process stops its heartbeat and breaks the connection.
        device.close();
        host.pump(500);
        // Idling the main looper for 15 s of simulated time lets scheduled main-thread work run
        // without waiting in real time; the check that follows then allows only 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(host.waitUntil(() -> "heart_offline".equals(cell(0)) && "wifi_offline".equals(cell(2)), 1000));
        // With the link lost, speed falls back to 0 and the connection text reverts.
        assertEquals("0km/h", text("tvSpeed"));
        assertEquals("Device not connected", text("tv_equipment"));
    }

    // The box plugged in by USB, the stand-in at the cable's far end
    @Test
    @Config(shadows = {AppHost.Cable.class, AppHost.UsbHost.class})
    public void usbBoxIsOpenedOncePermittedAndAnswersOverTheCable() throws IOException {
        // The process started in setUp uses port 5566; it is replaced by one on 5567, the same
        // number passed to plugUsb below.
        device.close();
        device = new StandInDevice(5567);
        host.launch();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        host.plugUsb(5567);
        // Confirms the main screen is still on top after plugging in, so the tap below reaches
        // tv_connect.
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 3000));
        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> "Connected over USB".equals(text("tv_equipment")), 15000));
        device.type("flag 0 0");
        device.type("speed 42");
        assertTrue(host.waitUntil(() -> "42km/h".equals(text("tvSpeed")) && "gps_abnormal".equals(cell(1)), 10000));
        assertEquals("heart_normal", cell(0));
        tab("nav_setting", "Settings");
        host.click("llDeviceInfo");
        // A device id beginning with STANDIN- shows the answer came back over the cable.
        assertTrue(host.waitUntil(() -> host.top() instanceof DeviceInfoActivity && text("tvDeviceId").startsWith("STANDIN-"), 5000));
        host.back();
        // After unplugging, the state tab must show "Device not connected" within 3 s.
        host.unplugUsb();
        tab("nav_state", "Device status");
        assertTrue(host.waitUntil(() -> "Device not connected".equals(text("tv_equipment")), 3000));
    }

    @Test
    public void alarmsAreCountedPerTypeAndBothClearButtonsReset() throws IOException {
        connect();
        // Counts are read as a baseline first, and the first check compares against baseline plus
        // one.
        int distracted = count("Distracted");
        int near = count("Too close");
        device.type("dsm 1");
        device.type("adas 31");
        assertTrue(host.waitUntil(() -> count("Distracted") == distracted + 1 && count("Too close") == near + 1, 5000));
        host.click("btnClear");
        // btnClear must reset both types to zero, not just lower them.
        assertTrue(host.waitUntil(() -> count("Distracted") == 0 && count("Too close") == 0, 1000));
        device.type("dsm 1");
        assertTrue(host.waitUntil(() -> count("Distracted") == 1, 5000));
        // btn_clear_warn is the second reset path and must clear the count as well.
        host.click("btn_clear_warn");
        assertTrue(host.waitUntil(() -> count("Distracted") == 0, 1000));
    }

    @Test
    public void dsmTabShowsLiveSetsFaceRectAndListsItsAlarms() throws IOException {
        connect();
        tab("nav_dsm", "DSM");
        host.click("ivLive");
        // The device prints a line containing "DSM frame" when it serves the live view, so any
        // such line means the tap reached it.
        assertTrue(host.waitUntil(() -> device.count("DSM frame") > 0, 5000));
        host.click("cbShowFaceRect");
        // Waits for the device to print a line with this received command code after the checkbox
        // tap.
        assertTrue(host.waitUntil(() -> device.count("<- 0x0203") > 0, 5000));
        int rows = rows();
        // The ADAS alarm is typed first, so the DSM list must ignore it: exactly one new row, and
        // its type is the DSM one.
        device.type("adas 30");
        device.type("dsm 2");
        assertTrue(host.waitUntil(() -> rows() == rows + 1 && "Not looking ahead".equals(newestRow()), 5000));
        // Tapping a type cell in the list must open the alarm's detail screen.
        host.click("tvType");
        assertTrue(host.waitUntil(() -> host.top() instanceof AlarmDetailActivity, 3000));
    }

    @Test
    public void adasTabShowsLiveSetsFaceRectAndListsItsAlarms() throws IOException {
        connect();
        tab("nav_adas", "ADAS");
        host.click("ivLive");
        assertTrue(host.waitUntil(() -> device.count("ADAS frame") > 0, 5000));
        host.click("cbShowFaceRect");
        assertTrue(host.waitUntil(() -> device.count("<- 0x0403") > 0, 5000));
        int rows = rows();
        // Mirror of the DSM test: the DSM alarm must not add a row to the ADAS list.
        device.type("dsm 2");
        device.type("adas 30");
        assertTrue(host.waitUntil(() -> rows() == rows + 1 && "Dangerous deviation".equals(newestRow()), 5000));
        host.click("tvType");
        assertTrue(host.waitUntil(() -> host.top() instanceof AlarmDetailActivity, 3000));
    }

    @Test
    public void bsdTabShowsLiveAndSpeed() {
        connect();
        tab("nav_ch3", "CH3");
        // No speed is typed here, so 40 km/h is the value the device reports by itself.
        assertTrue(host.waitUntil(() -> "40km/h".equals(text("tvSpeed")), 5000));
        host.click("ivLive");
        assertTrue(host.waitUntil(() -> device.count("BSD frame") > 0, 5000));
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsLeaves() {
        host.launch();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        // The first back press only shows the hint toast.
        host.back();
        assertEquals("[Press back again to exit]", host.toasts().toString());
        // Waiting 2100 ms passes the 2 s window, so the next press counts as a first press again:
        // a second toast, no exit.
        host.pump(2100);
        host.back();
        assertEquals(2, host.toasts().size());
        assertTrue(host.top() instanceof MainActivity);
        // This press comes within 2 s of the previous one, so the app closes and no activity is
        // left on top.
        host.back();
        assertTrue(host.waitUntil(() -> host.top() == null, 2000));
    }

    @Test
    public void settingRowsAndSpeedButtonOpenTheirScreens() {
        connect();
        // The speed button on the state tab opens the develop settings screen directly.
        host.click("btn_set_speed");
        opensAndBack(DevelopSettingActivity.class);
        tab("nav_setting", "Settings");
        // rows[i] must open screens[i], so the two arrays must stay the same length and in the
        // same order.
        String[] rows = {"llDeviceInfo", "llDevelopSetting", "llAlarmSetting", "llDsmCamera", "llDsmSetting",
                "llAdasCamera", "llAdasSetting", "llFaceReco", "ll_gyroscopic", "ll_steering_wheel"};
        Class<?>[] screens = {DeviceInfoActivity.class, DevelopSettingActivity.class, AlarmSettingActivity.class,
                DSMCameraActivity.class, DSMSettingActivity.class, AdasCameraActivity.class, AdasSettingActivity.class,
                RecoFaceActivity.class, GyroscopicActivity.class, SteeringWheelActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.click(rows[i]);
            opensAndBack(screens[i]);
        }
    }

    // MainActivity's restored pages after a language change (recreate), and the splash in Chinese.
    @Test
    public void afterSwitchingToChineseTheTabsStillReachTheirPages() throws IOException {
        connect();
        tab("nav_setting", "Settings");
        host.click("llDevelopSetting");
        assertTrue(host.waitUntil(() -> host.top() instanceof DevelopSettingActivity, 3000));
        // Toggling the language recreates MainActivity, and its title must then be in Chinese.
        host.click("tbLanguage");
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity && "设备状态".equals(text("tvTitle")), 5000));
        // the link closed with the old state tab; Connect brings the device back and it answers again
        assertEquals("设备未连接", text("tv_equipment"));
        // Reconnects after the link was closed by the language switch.
        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> "WiFi已连接".equals(text("tv_equipment")), 15000));
        tab("nav_setting", "设置");
        host.click("llDeviceInfo");
        assertTrue(host.waitUntil(() -> host.top() instanceof DeviceInfoActivity && text("tvDeviceId").startsWith("STANDIN-"), 5000));
        host.back();
        tab("nav_dsm", "DSM");
        int rows = rows();
        device.type("dsm 2");
        assertTrue(host.waitUntil(() -> rows() == rows + 1, 5000));
        // Two back presses in a row: a hint first, then an exit within the 2 s window.
        host.back();
        host.back();
        assertTrue(host.waitUntil(() -> host.top() == null, 2000));
        host.launch();
        // After relaunching, the splash uses "loading" instead of "loading_english", so the
        // language choice outlives the closed activities.
        assertEquals("loading", image("splash_image"));
    }

    // MainActivity turned while the storage permission prompt's fragment is held: the tabs reach the restored pages.
    @Test
    public void turningThePhoneDuringThePermissionPromptKeepsTheTabsWorking() throws IOException {
        host.launch();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        // Storage permission is denied before the recreate, so the new instance meets the
        // permission prompt again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity turned = host.top();
        turned.recreate();
        // The top must be a different MainActivity instance, so the wait cannot pass on the old
        // one.
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity && host.top() != turned, 5000));
        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> "Connected over Wi-Fi".equals(text("tv_equipment")), 15000));
        tab("nav_dsm", "DSM");
        int rows = rows();
        device.type("dsm 2");
        // A new DSM row shows that the page reached after recreation still receives alarms.
        assertTrue(host.waitUntil(() -> rows() == rows + 1, 5000));
    }

    /**
     * Launch, wait up to 10 s for the splash to finish, tap connect, then wait up to 15 s for the
     * Wi-Fi status text.
     */
    private void connect() {
        host.launch();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> "Connected over Wi-Fi".equals(text("tv_equipment")), 15000));
    }

    /** Taps a bottom tab and waits until its page has scrolled in and the title says its name. */
    private void tab(String nav, String title) {
        // A tab counts as shown only when scrollX equals currentItem * width. For example, item 3
        // at width 1080 needs scrollX 3240, so later taps land on the page that has finished
        // scrolling in.
        host.click(nav);
        ViewPager pager = (ViewPager) host.find("viewpager");
        assertTrue(nav, host.waitUntil(() -> title.equals(text("tvTitle"))
                && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(), 3000));
    }

    private void opensAndBack(Class<?> screen) {
        // The class's simple name is the failure message, so a failed step names the screen it
        // expected.
        assertTrue(screen.getSimpleName(), host.waitUntil(() -> screen.isInstance(host.top()), 3000));
        host.back();
        assertTrue(screen.getSimpleName(), host.waitUntil(() -> host.top() instanceof MainActivity, 3000));
    }

    private String text(String id) {
        return ((TextView) host.require(id)).getText().toString();
    }

    private String image(String id) {
        ImageView view = (ImageView) host.require(id);
        // The shadow gives the resource id the drawable was created from; comparing entry names
        // avoids depending on generated id numbers.
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** The icon of status cell i (0 heartbeat ... 11 third camera). */
    private String cell(int i) {
        // Adapter position i; the tests read 0 as heartbeat, 1 as GPS, 2 as Wi-Fi and 11 as CH3.
        RecyclerView.ViewHolder holder = ((RecyclerView) host.require("rlvState")).findViewHolderForAdapterPosition(i);
        ImageView icon = holder.itemView.findViewById(R.id.ivRect);
        return app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The count shown beside an alarm type's name on the state tab. */
    private int count(String name) {
        RecyclerView list = (RecyclerView) host.require("rlvCount");
        // Only children attached to the RecyclerView are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvName);
            if (name.contentEquals(title.getText())) {
                return Integer.parseInt(((TextView) list.getChildAt(i).findViewById(R.id.tvCount)).getText().toString());
            }
        }
        // A missing type fails the test instead of returning a number.
        throw new AssertionError("no count " + name);
    }

    /** Rows of the alarm list on the shown tab. */
    private int rows() {
        // Uses the adapter's count instead of the child count, so rows scrolled off screen still
        // count.
        return ((ListView) host.require("listView")).getAdapter().getCount();
    }

    /** The alarm type shown in the top row of that list, once laid out. */
    private String newestRow() {
        ListView list = (ListView) host.require("listView");
        // Returns null while a layout is pending or the list is empty, so a poll keeps waiting
        // instead of reading an old top row.
        return list.isLayoutRequested() || list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(R.id.tvType)).getText().toString();
    }
}
