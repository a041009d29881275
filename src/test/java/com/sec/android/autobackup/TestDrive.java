package com.sec.android.autobackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Handler;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.EditText;

import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.stubs.MediaProvider;
import com.sec.android.autobackup.ui.HomeActivity;
import com.sec.android.autobackup.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone and its USB drive as the app's tests see them: files under external storage, indexed
 * by the media stand-in, and a folder mounted as a removable volume of an attached mass-storage
 * USB device.
 */
public final class TestDrive {
    public static final String USB_ID = "SERIAL1" + 0x5678 + 0x1234;

    private TestDrive() {
    }

    /** Phone storage, media index, battery, permissions; every app flag back to its start. */
    public static File phone() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(Utils.INTERNAL_PATH);
        Utils.deleteDir(root);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
        postBackgroundWork();
        Utils.resetFlags();
        Utils.setApplicationOpened(false);
        Utils.setOTGPath(app, null);
        Utils.setCancelledByUser(false);
        Utils.setAutobackupMode(false);
        Utils.setSelectedRestoreFolderName("");
        StorageProfileManager.reset();
        DataManager.resetDataManagerInstance();
        return root;
    }

    /** A file of the given size under phone storage. */
    public static File file(String path, int size) throws IOException {
        File file = new File(Utils.INTERNAL_PATH, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Mounts a new drive folder as Android does and tells the app, which remembers its path. */
    public static File attach() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File drive = Files.createTempDirectory("usb").toFile();
        ShadowStatFs.registerStats(drive, 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", drive, "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).setIsPrimary(false).build());
        UsbConfiguration configuration = new UsbConfiguration(1, "storage", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "storage", 8, 6, 80)});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker",
                "Drive", "1.0", new UsbConfiguration[]{configuration}, "SERIAL1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SERIAL1";
                    }
                });
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        return drive;
    }

    /**
     * Delivers a system broadcast to the manifest's receiver, as Android does: Robolectric's own
     * delivery drops the receiver's data scheme, so the media broadcasts would not match.
     */
    public static void send(Intent intent) {
        new UsbBackupReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        idle();
    }

    /**
     * Runs the main thread for a few frames. Frames are drawn only as time passes, so the
     * progress screen's endless animation cannot keep the main thread busy for ever.
     */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs what the app hands to AsyncTask one step later on the main thread, as a device's
     * background thread would finish after the screen that started it has resumed.
     */
    private static void postBackgroundWork() {
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(main::post);
    }

    /** Opens the screen an activity started, as Android does after startActivity. */
    public static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the service last started. Its extras are marshalled as they are when they cross to the
     * service; the result receiver stays the same object, as a binder does within one process.
     */
    public static <T extends Service> ServiceController<T> run(Class<T> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Parcelable receiver = started.getParcelableExtra("receiver");
        started.removeExtra("receiver");
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent crossed = Intent.CREATOR.createFromParcel(parcel);
        crossed.putExtra("receiver", receiver);
        ServiceController<T> controller = Robolectric.buildService(service, crossed).create().startCommand(0, 1);
        idle();
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            idle();
        }
        return controller;
    }

    /** Home, then its Backup card: the backup screen after its scan. */
    public static Activity backupScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardViewBackup).performClick();
        Activity backup = open(home);
        idle();
        return backup;
    }

    /** Names the folder, presses Start and runs the job the progress screen starts. */
    public static void backUp(Activity backup, String folder) {
        ((EditText) backup.findViewById(R.id.folder_name)).setText(folder);
        backup.findViewById(R.id.start_button).performClick();
        open(backup);
        run(ProcessService.class);
    }

    /** Waits, running the main thread, until work on the app's own threads makes it true. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lays the view out at the given size and draws it, as a screen's frame does. */
    public static void draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }
}
