package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.weltarix.recadascommunicator.ui.activity.AlarmDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** An alarm row of the DSM or ADAS tab opens its detail, which fetches and plays the video. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailTest extends WithStandIn {

    /** A DSM alarm's type, time, speed and place; its video fetched in slices and played. */
    @Test
    public void dsmAlarmRowShowsDetailAndPlaysFetchedVideo() throws Exception {
        openAlarm("nav_dsm", "dsm 4", R.string.tired);
        assertTrue(text("tvAlarmTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("60.0km/h", text("tvSpeed"));
        assertEquals("N 22.543096,E 113.949647", text("tvLocation"));
        playsDeviceVideo();
        assertEquals(6, device.count("<- 0x0208"));
    }

    /** An ADAS alarm (types 30-39) fetches its video with the ADAS commands. */
    @Test
    public void adasAlarmRowFetchesVideoWithAdasCommands() throws Exception {
        openAlarm("nav_adas", "adas 31", R.string.dangerous_near);
        playsDeviceVideo();
        assertEquals(1, device.count("<- 0x0408"));
        assertEquals(6, device.count("<- 0x0409"));
        assertEquals(0, device.count("<- 0x0207"));
    }

    /** A fetch that failed, tried again as its 60 s timeout runs out, still fetches and plays. */
    @Test
    public void retryAfterAFailedFetchIsNotEndedByTheFirstTimeout() throws Exception {
        byte[] video = Files.readAllBytes(device.dataDir.resolve("alarm.avi"));
        Files.delete(device.dataDir.resolve("alarm.avi"));
        openAlarm("nav_dsm", "dsm 4", R.string.tired);
        host.click("ivLive");
        assertTrue(host.waitUntil(() -> host.toasts().contains(string(R.string.get_alarm_file_failed)), 8000));
        Files.write(device.dataDir.resolve("alarm.avi"), video);
        host.toasts().clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        playsDeviceVideo();
        assertFalse(host.toasts().contains(string(R.string.get_alarm_file_failed)));
    }

    /** Shows the tab, makes the device raise the alarm, and taps its row. */
    private void openAlarm(String tab, String alarm, int type) throws Exception {
        host.click(tab);
        ViewPager pager = (ViewPager) host.require("viewpager");
        assertTrue(host.waitUntil(() -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(), 3000));
        device.type("speed 60");
        device.type(alarm);
        assertTrue(host.waitUntil(() -> host.find(string(type)) != null, 8000));
        assertTrue(deviceSaw("=> 0x020C"));
        host.pump(300);
        String time = text("tvTime");
        host.click(string(type));
        assertTrue(host.waitUntil(() -> host.top() instanceof AlarmDetailActivity, 5000));
        assertEquals(string(type), text("tvAlarmType"));
        assertEquals(time, text("tvAlarmTime"));
    }

    /** Taps play: the video comes into the cache in slices, equal to the device's file, and plays. */
    private void playsDeviceVideo() throws Exception {
        host.click("ivLive");
        ShadowVideoView video = shadowOf((VideoView) host.require("videoView"));
        assertTrue(host.waitUntil(() -> video.getVideoPath() != null, 20000));
        assertArrayEquals(Files.readAllBytes(device.dataDir.resolve("alarm.avi")), Files.readAllBytes(Paths.get(video.getVideoPath())));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
