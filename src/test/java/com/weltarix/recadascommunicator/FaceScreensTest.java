package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.adapter.UserListAdapter;
import com.weltarix.recadascommunicator.bean.PersonData;
import com.weltarix.recadascommunicator.ui.activity.FaceListActivity;
import com.weltarix.recadascommunicator.ui.activity.RecoFaceActivity;
import com.weltarix.recadascommunicator.ui.activity.SelectDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Recognition, registration and the face list, against the device stand-in's face store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RealSleep.class)
public class FaceScreensTest extends WithStandIn {

    /** No match while nobody is registered; the registered person's name once there is one. */
    @Test
    public void recognitionShowsNoMatchThenTheRegisteredName() {
        open("llFaceReco", RecoFaceActivity.class);
        host.click("btnFaceReco");
        assertTrue(host.waitUntil(() -> string(R.string.no_match_person).equals(text("tvState")), 5000));
        register("Alice", "btnCameraRegist", () -> faceFromDevice(), registered(1));
        host.click("btnFaceReco");
        assertTrue(host.waitUntil(() -> text("tvState").startsWith(string(R.string.face_reco_success) + "Alice"), 5000));
    }

    /** Faces from the device's camera, the album and the phone's camera, each cut to 720x948, uploaded with its MD5 and registered. */
    @Test
    public void registrationUploadsDeviceAndFileFacesWithTheirMd5() throws Exception {
        open("llFaceReco", RecoFaceActivity.class);
        register("Alice", "btnCameraRegist", () -> faceFromDevice(), registered(1));
        List<File> earlier = files("picture");
        File album = photo(Color.LIGHT_GRAY);
        File camera = photo(Color.CYAN);
        register("Bob", "btnFileRegist", () -> {
            faceFromFile(R.string.get_from_album, album);
            faceFromFile(R.string.take_photo, camera);
        }, registered(2));
        List<File> cut = files("picture");
        cut.removeAll(earlier);
        assertEquals(2, cut.size());
        for (File face : cut) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(face.getPath(), size);
            assertEquals(720, size.outWidth);
            assertEquals(948, size.outHeight);
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(face.toPath()))));
            assertTrue(device.count("md5 " + md5) > 0);
        }
        assertEquals(3, device.count(" B face taken"));
        assertEquals(3, device.count(" registered"));
    }

    /** Every registered person with name and photo; deleting one leaves the other. */
    @Test
    public void faceListShowsEachPersonWithPhotoAndDeletesOne() {
        open("llFaceReco", RecoFaceActivity.class);
        register("Ann", "btnCameraRegist", () -> faceFromDevice(), registered(1));
        register("Ben", "btnCameraRegist", () -> faceFromDevice(), registered(1));
        host.click("btnFaceDB");
        assertTrue(host.waitUntil(() -> host.top() instanceof FaceListActivity && photos() == 2, 8000));
        assertTrue(names().startsWith("Ann") && names().contains("|Ben"));
        host.click("rlContainer");
        host.click("llDelete");
        assertTrue(deviceSaw("<- 0x0102"));
        assertTrue(host.waitUntil(() -> photos() == 1 && names().startsWith("Ben"), 8000));
    }

    /** A row scrolled onto a person whose photo is missing shows no photo. */
    @Test
    public void recycledRowShowsNoPhotoForAPersonWithoutOne() throws Exception {
        PersonData ann = new PersonData();
        ann.personName = "Ann";
        ann.personId = new byte[8];
        ann.imageData = Files.readAllBytes(photo(Color.BLUE).toPath());
        PersonData ben = new PersonData();
        ben.personName = "Ben";
        ben.personId = new byte[8];
        UserListAdapter adapter = new UserListAdapter(host.top(), new ArrayList<>(List.of(ann, ben)));
        ListView parent = new ListView(host.top());
        View row = adapter.getView(0, null, parent);
        assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivImage)).getDrawable()).getBitmap() != null);
        adapter.getView(1, row, parent);
        Drawable photo = ((ImageView) row.findViewById(R.id.ivImage)).getDrawable();
        assertTrue(photo == null || ((BitmapDrawable) photo).getBitmap() == null);
    }

    /** No face or no name is refused with its message, and nothing is sent. */
    @Test
    public void registrationNeedsAFaceAndAName() {
        open("llFaceReco", RecoFaceActivity.class);
        host.click("btnCameraRegist");
        host.click("cb1");
        assertTrue(host.toasts().contains(string(R.string.please_add_person_face)));
        faceFromDevice();
        host.click("cb1");
        assertTrue(host.toasts().contains(string(R.string.please_add_person_name)));
        host.pump(500);
        assertEquals(0, device.count("<- 0x0101"));
    }

    /** A face whose file has gone is skipped, one the device refuses is not registered; with the device silent nothing registers. */
    @Test
    public void registrationCountsOnlyFacesTheDeviceTook() throws Exception {
        open("llFaceReco", RecoFaceActivity.class);
        List<File> earlier = files("RecoFacActivity/cache");
        register("Cat", "btnCameraRegist", () -> {
            faceFromDevice();
            faceFromDevice();
            List<File> added = files("RecoFacActivity/cache");
            added.removeAll(earlier);
            assertTrue(added.get(0).delete());
        }, registered(1));
        // a face the device refuses (its file emptied) does not cost the face after it
        register("Eve", "btnCameraRegist", () -> {
            List<File> before = files("RecoFacActivity/cache");
            faceFromDevice();
            List<File> first = files("RecoFacActivity/cache");
            first.removeAll(before);
            faceFromDevice();
            try {
                Files.write(first.get(0).toPath(), new byte[0]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, registered(1));
        device.close();
        File photo = photo(Color.LIGHT_GRAY);
        register("Dan", "btnFileRegist", () -> faceFromFile(R.string.get_from_album, photo), string(R.string.regist_failed));
        assertEquals(2, device.count(" registered"));
    }

    private interface Faces {
        void add();
    }

    /** Opens a registration dialog, adds the faces, names the person and waits for the outcome's message. */
    private void register(String name, String button, Faces faces, String outcome) {
        host.toasts().clear();
        host.click(button);
        assertTrue(host.waitUntil(() -> host.find("etName") != null, 3000));
        // the title, however long, stays clear of the Close button
        TextView title = (TextView) host.require("tvTitle");
        title.setText(title.getText().toString().repeat(30));
        host.pump(100);
        assertTrue(title.getRight() <= host.require("rlDismiss").getLeft());
        faces.add();
        host.text("etName", name);
        host.click("cb1");
        assertTrue(outcome, host.waitUntil(() -> host.toasts().contains(outcome), 20000));
    }

    private String registered(int faces) {
        return string(R.string.regist_success_count, faces);
    }

    /** The dialog's add button: a face image from the device's camera. */
    private void faceFromDevice() {
        int before = grid().getAdapter().getCount();
        host.click("btnAddFace");
        assertTrue(host.waitUntil(() -> grid().getAdapter().getCount() == before + 1, 5000));
    }

    /** The grid's add tile, then the choice in the select dialog, answered with the photo. */
    private void faceFromFile(int choice, File photo) {
        int before = grid().getAdapter().getCount();
        host.answer(photo.getPath());
        ViewGroup tile = (ViewGroup) grid().getChildAt(grid().getChildCount() - 1);
        tile.findViewById(R.id.imageview_grid).performClick();
        assertTrue(host.waitUntil(() -> host.top() instanceof SelectDialogActivity, 3000));
        host.click(string(choice));
        assertTrue(host.waitUntil(() -> host.top() instanceof RecoFaceActivity
                && grid().getAdapter().getCount() == before + 1, 8000));
    }

    private AdapterView<?> grid() {
        host.step();
        return (AdapterView<?>) host.require("gridview");
    }

    /** The files in a folder of the app's JKCache. */
    private List<File> files(String folder) {
        File[] files = new File(JKFile.GetPublicCachePath(host.top()) + "/JKCache/" + folder).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** A 1000x800 JPEG, as the phone's album or camera would hand it over. */
    private static File photo(Color background) throws Exception {
        BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 1000, 800);
        g.setColor(Color.ORANGE);
        g.fillOval(350, 150, 300, 500);
        g.dispose();
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** How many face list rows show a photo. */
    private int photos() {
        host.step();
        ListView list = (ListView) host.find("listView");
        int n = 0;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ImageView photo = list.getChildAt(i).findViewById(R.id.ivImage);
            if (photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null) {
                n++;
            }
        }
        return list == null || n != list.getAdapter().getCount() ? -1 : n;
    }

    /** The names in the face list, in order, joined by '|'. */
    private String names() {
        ListView list = (ListView) host.require("listView");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString();
            names.append(i > 0 ? "|" : "").append(text.substring(text.indexOf('：') + 1));
        }
        return names.toString();
    }
}
