package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.weltarix.recadascommunicator.ui.activity.AdasCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.GyroscopicActivity;
import com.weltarix.recadascommunicator.ui.activity.SteeringWheelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera calibration screens and the tooling check, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.Video.class})
public class CameraScreensTest extends WithStandIn {

    /** The device's lines over its live picture; moved lines and changed sizes reach the device. */
    @Test
    public void adasCameraDrawsDeviceLinesAndSendsChanges() throws Exception {
        open("llAdasCamera", AdasCameraActivity.class);
        // Waiting for the device's first value first matters: clicks made before the fields are
        // filled would move from the wrong start.
        assertTrue(host.waitUntil(() -> "300".equals(text("etLandLine")), 5000));
        assertEquals("480", text("etCoverLine"));
        assertEquals("640", text("etCenterLine"));
        assertEquals("130", text("etCameraHeight"));
        host.click("cbLandLine");
        host.click("cbCoverLine");
        host.click("cbCenterLine");
        // Each click moves a value by one, so the land line goes 300−20=280, centre 640+40=680,
        // height 130+3=133, and car width down five to 175.
        clicks("btnLandUp", 20);
        clicks("btnCenterRight", 40);
        clicks("btnCameraHeightUp", 3);
        clicks("btnCarWidthDown", 5);
        assertTrue(deviceSaw("landLine=280"));
        assertTrue(deviceSaw("centreLine=680"));
        assertTrue(deviceSaw("cameraHeight=133"));
        assertTrue(deviceSaw("carWidth=175"));
        live("ivLive", "surfaceView");
        // The picture is 720 high and 1280 wide, so a line at y=280 sits at 280/720 of the view's
        // height, whatever size the view has.
        assertTrue(line("surfaceView", true, 280 / 720f, Color.RED));
        assertTrue(line("surfaceView", true, 480 / 720f, Color.BLUE));
        assertTrue(line("surfaceView", false, 680 / 1280f, Color.YELLOW));
    }

    /** Lines stay within the picture, sizes within the code's ranges (a few clicks past each end); the limits reach the device. */
    @Test
    public void adasCameraKeepsLinesAndSizesWithinLimits() throws Exception {
        open("llAdasCamera", AdasCameraActivity.class);
        assertTrue(host.waitUntil(() -> "300".equals(text("etLandLine")), 5000));
        // Each row holds: the button, the number of clicks, the field, the value it must stop at,
        // and the device log text. Every count is three past the range end; for example, the land
        // line needs 300 clicks to go from 300 to 0, so 303 are made.
        Object[][] limits = {
                {"btnLandUp", 303, "etLandLine", "0", "landLine=0"},
                {"btnCoverDown", 243, "etCoverLine", "720", "coverLine=720"},
                {"btnCenterRight", 643, "etCenterLine", "1280", "centreLine=1280"},
                {"btnCameraHeightUp", 123, "etCameraHeight", "250", "cameraHeight=250"},
                {"btnCameraCenterDown", 23, "etCameraToCenter", "-20", "toCentre=-20"},
                {"btnCameraToWheelDown", 93, "etCameraToWheel", "10", "toWheel=10"},
                {"btnCarWidthUp", 123, "etCarWidth", "300", "carWidth=300"},
                {"btnCameraToHeadDown", 143, "etCameraToHead", "10", "toBumper=10"}};
        for (Object[] limit : limits) {
            clicks((String) limit[0], (Integer) limit[1]);
            assertEquals((String) limit[0], limit[3], text((String) limit[2]));
        }
        // The device is checked only after all the clicks, since each limit value must have been
        // sent once it was reached.
        for (Object[] limit : limits) {
            assertTrue((String) limit[4], deviceSaw((String) limit[4]));
        }
        // Leaving and reopening makes the screen read its values back from the device, which tests
        // that the negative offset survives the round trip.
        host.back();
        open("llAdasCamera", AdasCameraActivity.class);
        assertTrue("a camera left of centre reads back negative",
                host.waitUntil(() -> "-20".equals(text("etCameraToCenter")), 5000));
    }

    /** The DSM camera's live picture; the face position check shows the device's answer. */
    @Test
    public void dsmCameraShowsLivePictureAndChecksFacePosition() {
        open("llDsmCamera", DSMCameraActivity.class);
        live("iv_live", "surface");
        // The live tap must have sent 0x0904 with a one-byte payload; the check button must then
        // send 0x0962, and the success toast comes from the device's answer.
        assertTrue(deviceSaw("<- 0x0904 capture (1 B)"));
        host.click("btnSubmit");
        assertTrue(deviceSaw("<- 0x0962"));
        assertTrue(host.waitUntil(() -> host.toasts().contains(string(R.string.check_face_position_success)), 5000));
    }

    /** The BSD picture with its four lines; a held button moves its line and the device gets it. */
    @Test
    public void steeringWheelDrawsFourLinesAndHeldButtonSendsMoves() throws Exception {
        open("ll_steering_wheel", SteeringWheelActivity.class);
        assertTrue(host.waitUntil(() -> "240".equals(text("etHorizontalLineUp")), 5000));
        live("ivLive", "surface");
        assertTrue(line("surface", true, 240 / 720f, Color.BLUE));
        assertTrue(line("surface", true, 480 / 720f, Color.GREEN));
        assertTrue(line("surface", false, 533 / 1280f, Color.RED));
        assertTrue(line("surface", false, 960 / 1280f, Color.YELLOW));
        host.hold("btnLandUp", 1500);
        int up = Integer.parseInt(text("etHorizontalLineUp"));
        // The line starts at 240, so a value below 236 means the hold produced at least five
        // repeated steps, not one tap.
        assertTrue("held for 1.5 s: " + up, up < 236);
        assertTrue(deviceSaw("topLine=" + up));
        // The frame count is taken before waiting, so the line check below looks at a picture
        // drawn after the move.
        int posted = host.frames("surface");
        assertTrue(host.waitUntil(() -> host.frames("surface") > posted, 5000));
        assertTrue(line("surface", true, up / 720f, Color.BLUE));
    }

    /** Top stays above bottom, left left of right, both within the picture. */
    @Test
    public void steeringWheelKeepsLinesInOrderAndInPicture() {
        open("ll_steering_wheel", SteeringWheelActivity.class);
        assertTrue(host.waitUntil(() -> "240".equals(text("etHorizontalLineUp")), 5000));
        // The counts overshoot on purpose. The top line (240) goes down until it meets the bottom
        // line at 480, and the bottom line then cannot rise past it. The right line (960) stops at
        // 1280 and the left (533) stops at 0.
        clicks("btnLandDown", 300);
        clicks("btnCoverUp", 3);
        clicks("btnCameraHeightRight", 400);
        clicks("btnCenterLeft", 600);
        assertEquals("480", text("etHorizontalLineUp"));
        assertEquals("480", text("etHorizontalLineBelow"));
        assertEquals("1280", text("etVerticalLineRight"));
        assertEquals("0", text("etVerticalLineLeft"));
        assertTrue(deviceSaw("topLine=480"));
        assertTrue(deviceSaw("rightLine=1280"));
        assertTrue(deviceSaw("leftLine=0"));
    }

    /** Gyroscope, light sensor and authorisation from the device; the check button asks again. */
    @Test
    public void toolingCheckShowsDeviceStatesAndRechecks() {
        open("ll_gyroscopic", GyroscopicActivity.class);
        assertTrue(host.waitUntil(() -> string(R.string.authorization_success).equals(text("mTvAuthoriState"))
                && string(R.string.gyroscopic_has_install).equals(text("mTvInstallState"))
                && string(R.string.gyroscopic_state_normal).equals(text("mTvWorkState"))
                && string(R.string.light_sensor_has).equals(text("mTvLightState")), 5000));
        host.click("mBtnCheck");
        // Each request shows up twice: once when the screen opens and once more after the check
        // button.
        assertTrue(host.waitUntil(() -> device.count("<- 0x0972") == 2 && device.count("<- 0x0967") == 2
                && device.count("<- 0x0947") == 2, 5000));
    }

    private void clicks(String button, int times) {
        for (int i = 0; i < times; i++) {
            host.click(button);
        }
    }

    /** Taps the live button and waits for pictures drawn after that. */
    private void live(String button, String surface) {
        host.click(button);
        int posted = host.frames(surface);
        // More than one new frame is required beyond the count at the tap, not just any later
        // frame.
        assertTrue(host.waitUntil(() -> host.frames(surface) > posted + 1, 8000));
    }

    /** Whether the last picture has a line of the colour right across it at that share of its height (or width). */
    private boolean line(String surface, boolean horizontal, float at, int color) {
        View view = host.require(surface);
        float across = at * (horizontal ? view.getHeight() : view.getWidth());
        float length = horizontal ? view.getWidth() : view.getHeight();
        // Each record holds a hex colour, then x0 y0 x1 y1.
        for (String line : host.lines(surface)) {
            String[] f = line.split(" ");
            float x0 = Float.parseFloat(f[1]), y0 = Float.parseFloat(f[2]), x1 = Float.parseFloat(f[3]), y1 = Float.parseFloat(f[4]);
            float a0 = horizontal ? y0 : x0, a1 = horizontal ? y1 : x1, from = horizontal ? x0 : y0, to = horizontal ? x1 : y1;
            // Parsing through long lets an ARGB value like ff0000ff, which is too big for int,
            // narrow to the same negative int as Color.RED. The line must be straight (a0 == a1),
            // within half a pixel of the target, and run across the whole view from 0 to its
            // length.
            if ((int) Long.parseLong(f[0], 16) == color && a0 == a1 && Math.abs(a0 - across) < 0.5f && from == 0 && to == length) {
                return true;
            }
        }
        return false;
    }
}
