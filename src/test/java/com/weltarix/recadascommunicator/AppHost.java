package com.weltarix.recadascommunicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Robolectric playing the phone for the app: Wi-Fi reported connected, the permissions the app
 * asks for granted as a user tapping Allow would, storage mounted, each activity the app starts shown in turn and
 * its result handed back when it finishes (as Android's activity manager does), a request to
 * another app (camera, gallery) answered with the file named by {@link #answer}, and the main
 * looper kept running in step with real time, and the camera box plugged in by USB on request
 * ({@link #plugUsb}). Used by the start command (AppStart) and the tests.
 */
public class AppHost {

    /** An activity on the back stack, with the request it was started by. */
    private static class Shown {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Shown(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Shown> stack = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest lastPermissions;
    private File answer;
    private long clock = System.nanoTime();
    private UsbDevice usbBox;
    /** The box's end of the USB cable while it is plugged in; the Cable shadow reaches it here. */
    private static volatile BoxEnd cable;

    public AppHost() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the launcher activity named by the manifest. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(intent, -1);
        step();
        return top();
    }

    /** Shows an activity of the app, as if the app had started it. */
    public Activity start(Intent intent) {
        show(intent, -1);
        step();
        return top();
    }

    /**
     * Plugs the camera box in by USB, as Android does: the device (vendor 0x1a86, product 0x7523)
     * with one interface and a bulk endpoint each way, the attach broadcast, and the activity
     * whose attach filter matches started by name. The far end of the cable is the TCP port
     * given, which the device stand-in connects to (with the Cable and UsbHost shadows).
     */
    public void plugUsb(int port) throws IOException {
        unplugUsb();
        cable = new BoxEnd(port);
        usbBox = usbDevice(0x1a86, 0x7523);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbBox, false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbBox);
        app.sendBroadcast(attached);
        ActivityInfo screen = app.getPackageManager().queryIntentActivities(attached, 0).get(0).activityInfo;
        top().startActivity(new Intent(attached).setClassName(screen.packageName, screen.name));
        step();
    }

    /** Unplugs the box: it leaves the device list, the detach broadcast goes out, the cable closes. */
    public void unplugUsb() {
        if (usbBox != null) {
            shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(usbBox);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbBox));
            usbBox = null;
            cable.close();
            cable = null;
            step();
        }
    }

    /** A USB device with one interface and a bulk endpoint each way, as the camera box shows itself. */
    private static UsbDevice usbDevice(int vendor, int product) {
        UsbInterface bulk = new UsbInterface(0, 0, "bulk", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bulk.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "box", 0, 250);
        configuration.setInterfaces(new UsbInterface[]{bulk});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0, "maker", "camera box", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The file handed back to the next camera or gallery request. */
    public void answer(String path) {
        answer = new File(path);
    }

    /**
     * Runs the main looper for the real time passed since the last step, then does what the
     * phone does with what the app asked for.
     */
    public void step() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - clock)));
        clock = now;
        for (Toast toast : shadowOf(app).getShownToasts().subList(toastsSeen, shadowOf(app).getShownToasts().size())) {
            toasts.add(toastText(toast));
        }
        toastsSeen = shadowOf(app).getShownToasts().size();
        Activity top = top();
        if (top == null) {
            return;
        }
        computeScroll(top.getWindow().getDecorView());
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != lastPermissions) {
            lastPermissions = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(top).getNextStartedActivity();
            if (isOwn(started.intent)) {
                Shown below = stack.get(stack.size() - 1);
                below.controller.pause().stop();
                show(started.intent, started.requestCode);
                if (top.isFinishing()) {
                    stack.remove(below);
                    below.controller.destroy();
                }
            } else {
                answerOtherApp(top, started);
            }
        } else if (top.isFinishing() || top.isDestroyed()) {
            close();
        }
    }

    /** Steps until the condition holds; false when it did not within the time. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            sleep(20);
        }
        step();
    }

    /** Clicks a view by its id name, or by its text; a shown dialog first. */
    public void click(String name) {
        View view = find(name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        // A view that takes no click itself taps what holds it: a list row, or a clickable layout
        // (a row that takes clicks itself gets the tap, not the list).
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !(row instanceof AdapterView) && !row.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        step();
    }

    public void text(String name, String value) {
        ((TextView) require(name)).setText(value);
        step();
    }

    /** Moves a SeekBar as a finger would leave it: start, progress, stop. */
    public void seek(String name, int progress) {
        SeekBar bar = (SeekBar) require(name);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress(), true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        step();
    }

    /** Holds a finger on a view for the time given (a long press, if long enough), then lifts it. */
    public void hold(String name, long millis) {
        View view = require(name);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pump(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        step();
    }

    public void back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        step();
    }

    /** The top activity, the shown dialog, each visible view's text and checked state, and the toasts since the last call. */
    public String screen() {
        step();
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "(none: the app has left)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            describe(top.getWindow().getDecorView(), out, "  ");
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        for (String toast : toasts) {
            out.append("toast: ").append(toast).append('\n');
        }
        toasts.clear();
        return out.toString();
    }

    /** Draws the top activity and a shown dialog into a PNG (needs native graphics). */
    public void shot(String path) throws IOException {
        step();
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** How many pictures the app has posted to a SurfaceView (with the Surface shadow). */
    public int frames(String name) {
        return ((Surface) Shadow.extract(require(name))).posted;
    }

    /**
     * The lines and paths the app drew on the last picture it posted to a SurfaceView (with the
     * Surface shadow), each as its ARGB colour in hex and the corners of its bounds in the view's
     * pixels: "FFFF0000 0.0 85.6 320.0 85.6".
     */
    public List<String> lines(String name) {
        return ((Surface) Shadow.extract(require(name))).shownLines;
    }

    public List<String> toasts() {
        step();
        return toasts;
    }

    public Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public View find(String name) {
        Dialog dialog = shownDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), name);
        if (view == null && top() != null) {
            view = find(top().getWindow().getDecorView(), name);
        }
        return view;
    }

    public View require(String name) {
        View view = find(name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return view;
    }

    private View find(View view, String name) {
        if (!onScreen(view)) {
            return null;
        }
        if (name.equals(idName(view)) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves scrolls in progress (a pager turning to a tab) on, as drawing a frame does on a phone. */
    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (id != null || text) {
            out.append(indent).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
            } else if (view instanceof com.zcw.togglebutton.ToggleButton) {
                out.append(((com.zcw.togglebutton.ToggleButton) view).isToggleOn() ? " [on]" : " [off]");
            } else if (view instanceof SeekBar) {
                out.append(" ").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax());
            }
            if (view.isSelected()) {
                out.append(" (selected)");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }

    /** Shown, and not on a pager page beside the current one (scrolled-off views still count). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String toastText(Toast toast) {
        if (toast.getView() != null) {
            View message = toast.getView().findViewById(R.id.tvMessage);
            if (message instanceof TextView) {
                return ((TextView) message).getText().toString();
            }
        }
        Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
        return String.valueOf(text);
    }

    private boolean isOwn(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        return component != null && component.getPackageName().equals(app.getPackageName());
    }

    private void show(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Shown(controller, intent, requestCode));
        controller.setup();
    }

    /** The top activity finished: its result goes to the one below, which comes back. */
    private void close() {
        Shown closing = stack.remove(stack.size() - 1);
        Activity finished = closing.controller.get();
        if (!finished.isDestroyed()) {
            closing.controller.pause();
        }
        if (!stack.isEmpty()) {
            Shown below = stack.get(stack.size() - 1);
            if (closing.requestCode >= 0) {
                shadowOf(below.controller.get()).callOnActivityResult(closing.requestCode,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            below.controller.restart().resume();
        }
        if (!finished.isDestroyed()) {
            closing.controller.stop().destroy();
        }
        step();
    }

    /** Camera and gallery requests get the answer file, as the user would pick it there. */
    private void answerOtherApp(Activity top, ShadowActivity.IntentForResult started) {
        Intent data = null;
        int result = Activity.RESULT_CANCELED;
        if (answer != null && started.requestCode >= 0) {
            try {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                    Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        out.write(Files.readAllBytes(answer.toPath()));
                    }
                } else {
                    data = new Intent().setData(Uri.fromFile(answer));
                }
                result = Activity.RESULT_OK;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            answer = null;
        }
        // Robolectric does not tell which activity asked; one that is finishing (a chooser that
        // closes once its choice is made) would lose the answer, so it goes to the one below.
        Activity asker = top;
        for (int i = stack.size() - 1; asker.isFinishing() && i > 0; i--) {
            asker = stack.get(i - 1).controller.get();
        }
        shadowOf(asker).callOnActivityResult(started.requestCode, result, data);
    }

    /**
     * A SurfaceView's surface as the phone shows it: what the app draws through the holder
     * (lockCanvas, unlockCanvasAndPost, from any thread) is kept and drawn where the view is, so
     * shot() pictures show live camera frames. Used with
     * {@code @Config(shadows = {AppHost.Surface.class, AppHost.Video.class})}.
     */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private volatile Bitmap shown;
        private volatile int posted;
        private volatile List<String> shownLines = new ArrayList<>();
        private Bitmap drawing;
        private List<String> drawingLines;

        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public void addCallback(Callback callback) {
                getFakeSurfaceHolder().addCallback(callback);
            }

            @Override
            public Set<Callback> getCallbacks() {
                return getFakeSurfaceHolder().getCallbacks();
            }

            @Override
            public void removeCallback(Callback callback) {
                getFakeSurfaceHolder().removeCallback(callback);
            }

            @Override
            public Canvas lockCanvas() {
                if (realView.getWidth() == 0 || realView.getHeight() == 0) {
                    return null;
                }
                drawing = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
                drawingLines = new ArrayList<>();
                return new Canvas(drawing) {
                    @Override
                    public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                        drawingLines.add(String.format(Locale.ROOT, "%08X %.1f %.1f %.1f %.1f", paint.getColor(), x0, y0, x1, y1));
                        super.drawLine(x0, y0, x1, y1, paint);
                    }

                    @Override
                    public void drawPath(Path path, Paint paint) {
                        RectF bounds = new RectF();
                        path.computeBounds(bounds, true);
                        drawingLines.add(String.format(Locale.ROOT, "%08X %.1f %.1f %.1f %.1f", paint.getColor(), bounds.left, bounds.top, bounds.right, bounds.bottom));
                        super.drawPath(path, paint);
                    }
                };
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                shown = drawing;
                shownLines = drawingLines;
                posted++;
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, realView.getWidth(), realView.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            Bitmap frame = shown;
            if (frame != null) {
                canvas.drawBitmap(frame, 0, 0, null);
            }
        }
    }

    /** A VideoView is a SurfaceView, so it takes the surface above too (VideoView's own code runs). */
    @Implements(VideoView.class)
    public static class Video extends Surface {
    }

    /**
     * SystemClock.sleep blocking its thread as on a phone (Robolectric's only moves its clock on),
     * so the app's waits for the device's replies last. Used with
     * {@code @Config(shadows = AppHost.RealSleep.class)}.
     */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            long end = System.nanoTime() + millis * 1_000_000;
            boolean interrupted = false;
            for (long left = millis; left > 0; left = (end - System.nanoTime()) / 1_000_000) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The phone's USB service answering a permission request as a user tapping Allow: the app may
     * open the device and its PendingIntent gets the answer. Used with
     * {@code @Config(shadows = AppHost.UsbHost.class)}.
     */
    @Implements(UsbManager.class)
    public static class UsbHost extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent answer) {
            grantPermission(device);
            try {
                answer.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The USB cable: a bulk transfer on the box's OUT endpoint goes out on the TCP connection at
     * the box's end ({@link #plugUsb}), one on its IN endpoint reads from it within the timeout
     * given. Used with {@code @Config(shadows = AppHost.Cable.class)}.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Cable extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            BoxEnd end = cable;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return end == null ? -1 : end.write(buffer, offset, length);
            }
            if (end == null) {
                sleep(timeout);
                return -1;
            }
            return end.read(buffer, offset, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** The box's end of the cable: a TCP port that the device stand-in connects to, again after it restarts. */
    private static class BoxEnd extends Thread {
        private final ServerSocket server;
        private volatile Socket box;

        BoxEnd(int port) throws IOException {
            super("usb cable");
            server = new ServerSocket(port);
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket accepted = server.accept();
                    accepted.setTcpNoDelay(true);
                    box = accepted;
                }
            } catch (IOException e) {
                // unplugged
            }
        }

        int write(byte[] data, int offset, int length) {
            Socket to = box;
            if (to == null) {
                return -1;
            }
            try {
                to.getOutputStream().write(data, offset, length);
                return length;
            } catch (IOException e) {
                drop(to);
                return -1;
            }
        }

        /** What the box has sent, up to length bytes; -1 when nothing came within the timeout. */
        int read(byte[] data, int offset, int length, int timeout) {
            long end = System.currentTimeMillis() + timeout;
            while (box == null && System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
                AppHost.sleep(20);
            }
            Socket from = box;
            if (from == null) {
                return -1;
            }
            try {
                from.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                int n = from.getInputStream().read(data, offset, length);
                if (n < 0) {
                    drop(from);
                }
                return n;
            } catch (SocketTimeoutException e) {
                return -1;
            } catch (IOException e) {
                drop(from);
                return -1;
            }
        }

        /** The box went (it restarts): nothing comes until it connects again. */
        private void drop(Socket gone) {
            if (box == gone) {
                box = null;
            }
            try {
                gone.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            Socket last = box;
            if (last != null) {
                drop(last);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
