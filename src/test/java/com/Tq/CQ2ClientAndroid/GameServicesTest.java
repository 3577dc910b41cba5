/*
 * Drives the game activity's device and service entry points under Robolectric: exit and hint
 * dialogs, memory, battery, network and storage queries, vibration, clipboard, orientation, APK
 * install and restart, on-demand asset packs and asset copying. Each test gets a started activity
 * from start, which first clears Robolectric's record of killed processes so kills can be checked
 * per test. Dialog checks go through shown, which runs pending main-looper work and then asserts
 * that the latest dialog cannot be cancelled and has the exit title and the given message. press
 * clicks a button and idles the looper again, so the click's effects are in place before the
 * asserts.
 */
package com.Tq.CQ2ClientAndroid;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static local.conquer.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.net.*;
import android.os.*;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    private static CQ2ClientActivity start() throws Exception {
        // Cleared before each start, so a kill recorded for an earlier activity in the same test
        // cannot satisfy a later wasKilled check.
        ShadowProcess.clearKilledProcesses();
        return GameStartTest.started();
    }

    private static AlertDialog shown(CQ2ClientActivity activity, int message) {
        // Dialogs come from posted main-thread work, so the looper has to be idled before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.dlg_exit_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post a finish or a process kill; idling runs them before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyShowsTheExitPromptWhereCancelStaysAndOkExits() throws Exception {
        CQ2ClientActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back returns true, so the key is handled here by the prompt and is not passed on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog prompt = shown(activity, R.string.dlg_exit_message);
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        // Each back press builds a new prompt, and shown picks up the latest one.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(shown(activity, R.string.dlg_exit_message), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noNetworkAndSignFailHintsExitOnEitherButton() throws Exception {
        CQ2ClientActivity activity = start();
        // Both hint dialogs exit whichever button is pressed; this test presses the negative
        // button on one and the positive button on the other.
        activity.onHintBox(CQ2ClientActivity.ON_HINT_NOT_NETWORK);
        press(shown(activity, R.string.dlg_not_network), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onHintBox(CQ2ClientActivity.ON_HINT_SIGN_FAIL);
        press(shown(activity, R.string.sign_fail), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Builds a connected NetworkInfo and sets its type name by reflection, because newInstance
     * takes none; name-based checks then see MOBILE or WIFI.
     */
    private static NetworkInfo net(int type, String name, boolean on) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, on);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void deviceQueries() throws Exception {
        CQ2ClientActivity activity = start();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4294967296 bytes is 4 × 1024³, so a RAM figure in gigabytes comes out as 4.0.
        memory.totalMem = 4294967296L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(4.0f, activity.GetCurrentDeviceRAM(), 0.0001f);

        // A sticky battery broadcast stays readable after it is sent; a level of 45 on a scale of
        // 50 gives 45 * 100 / 50 = 90 percent.
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        assertEquals(90, activity.GetCurrentBattery());
        assertEquals(0, activity.GetChannel());
        // Robolectric runs on the host JVM, so the expected value follows the host's architecture.
        assertEquals(System.getProperty("os.arch").contains("64"), activity.isARMv8aSupported());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, net(TYPE_MOBILE, "MOBILE", true));
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, net(TYPE_WIFI, "WIFI", true));
        assertTrue(BaseCode.isNetworkConnected(activity));
        assertTrue(BaseCode.isWifiActive(activity));
        // With no active network, isNetworkConnected is false even though the mobile entry still
        // reports connected, and the WiFi entry is now disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, net(TYPE_WIFI, "WIFI", false));
        assertFalse(BaseCode.isNetworkConnected(activity));
        assertFalse(BaseCode.isWifiActive(activity));

        // 2000000 blocks at Robolectric's default 4096 bytes per block give 8192000000; the total
        // uses the block count, not the free or available counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000, 500);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(8192000000L, BaseCode.getSDTotalSize());
        // A removed card reports 0 instead of the registered stats.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, BaseCode.getSDTotalSize());
    }

    @Test
    public void deviceActions() throws Exception {
        CQ2ClientActivity activity = start();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        shadowOf(vibrator).setHasVibrator(true);
        // PlaySystemSound vibrates for the given number of milliseconds.
        activity.PlaySystemSound(200);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // The framework would throw on an amplitude of 0 or 300.
        activity.PlaySystemVibrate(150, 300);
        // Neither out-of-range call may throw, and the duration of the last call, 120, is the one
        // recorded.
        activity.PlaySystemVibrate(120, 0);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        activity.CopyText("guild-1234");
        assertEquals("guild-1234", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        activity.ChangeScreenMode(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.ChangeScreenMode(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // A file missing from the resource path starts nothing and does not kill the process.
        activity.installApk("missing.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        File apk = new File(activity.getResPath(), "update.apk");
        apk.getParentFile().mkdirs();
        // A one-byte file under getResPath is enough for the install intent to be sent.
        Files.write(apk.toPath(), new byte[]{1});
        activity.installApk("update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed out through a content URI rather than a file URI.
        assertEquals("content", install.getData().getScheme());
        // Cleared so the kill checked below can only come from restartApp.
        ShadowProcess.clearKilledProcesses();
        activity.restartApp();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CQ2ClientActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void awaitLog(String text) throws InterruptedException {
        // Polls the ConquerOnline log until a message contains the text, because the pack and copy
        // work finishes off the test thread.
        until(() -> ShadowLog.getLogsForTag("ConquerOnline").stream().anyMatch(item -> item.msg.contains(text)));
    }

    @Test
    public void onDemandPackIsFetchedAndRetriedAfterFailure() throws Exception {
        CQ2ClientActivity activity = start();
        // Not in the store: the request fails and is reported.
        assertFalse(activity.isHadAssetsPack("ui_pack"));
        activity.StartOnDemandPack("ui_pack");
        // The log text is matched as a substring, so the exact status and error codes are part of
        // the expectation.
        awaitLog("AssetPack ui_pack status:5 error:-2");
        assertFalse(activity.isHadAssetsPack("ui_pack"));

        // A file under files/assetpack-store/ui_pack makes the pack available, and the retry
        // copies it into files/assetpacks/ui_pack.
        File store = new File(activity.getFilesDir(), "assetpack-store/ui_pack/assets/ui.png");
        store.getParentFile().mkdirs();
        Files.write(store.toPath(), "pixels".getBytes());
        activity.RestartOnDemandPack("ui_pack");
        // 6/6 matches the six bytes of "pixels" being moved.
        awaitLog("AssetPack ui_pack status:4 error:0 6/6");
        assertTrue(activity.isHadAssetsPack("ui_pack"));
        assertEquals("pixels", new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "assetpacks/ui_pack/assets/ui.png").toPath())));
        // A third request for the installed pack only logs and fetches nothing.
        activity.StartOnDemandPack("ui_pack");
        awaitLog("AssetPack ui_pack already installed");
    }

    @Test
    public void assetFilesAreReadCopiedWithProgressAndDeleted() throws Exception {
        CQ2ClientActivity activity = start();
        String from = CQ2ClientActivity.mAssetRealPath;
        File dst = new File(activity.getCacheDir(), "res");
        File version = new File(dst, "version.txt");
        // Read straight from the assets; used later to compare the copied file and to size the run
        // that keeps existing files.
        byte[] data = AssetHelper.getAssetFileData(activity, from + "/version.txt");
        // A missing asset returns null rather than throwing.
        assertNull(AssetHelper.getAssetFileData(activity, "no-such-asset"));

        assertTrue(AssetHelper.copyAssetFiles(activity, from, dst.getPath(), true));
        // Sum of all copied file sizes; with overwrite on, the max and current copy sizes must
        // both equal it.
        long total = Files.walk(dst.toPath()).mapToLong(p -> p.toFile().isFile() ? p.toFile().length() : 0).sum();
        assertEquals(total, AssetHelper.GetMaxCopySize());
        assertEquals(total, AssetHelper.GetCurCopySize());
        assertArrayEquals(data, Files.readAllBytes(version.toPath()));
        assertTrue(AssetHelper.deleteFileOrDir(dst));

        // Without the flag an existing file is kept and not counted.
        dst.mkdirs();
        Files.write(version.toPath(), "local".getBytes());
        assertTrue(AssetHelper.copyAssetFiles(activity, from, dst.getPath(), false));
        assertEquals("local", new String(Files.readAllBytes(version.toPath())));
        // The kept version.txt drops out of the planned total, so the max size shrinks by exactly
        // that asset's length.
        assertEquals(total - data.length, AssetHelper.GetMaxCopySize());

        // A target that cannot be written is a failed copy, and it is reported.
        assertFalse(AssetHelper.copyAssetFiles(activity, from + "/version.txt", new File(version, "x").getPath(), true));
        awaitLog("~copyAssetFile");
    }
}
