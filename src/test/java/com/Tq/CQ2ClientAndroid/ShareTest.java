/*
 * Tests CQ2ClientActivity.ShareImage when it saves a screenshot to the album and when it sends an
 * image or a link to another app. screenshot writes an 8x8 PNG into the app's external files dir,
 * and install registers an ACTION_SEND activity for a package and MIME type so the package manager
 * can resolve it. The album test first denies all-files access and expects a settings request with
 * REQUEST_SHARE_CODE and nothing saved. It then grants access and delivers the result, after which
 * the waiting image is written as a JPEG under DCIM and a media-scan broadcast goes out.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.os.Process;
import android.provider.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static File screenshot(Activity activity) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void install(Activity activity, String pkg, String type) throws Exception {
        // The component's class name is only a label; matching goes through the filter added
        // below.
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        // Implicit intents match only filters that have CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void albumSaveWaitsForAllFilesAccessThenWritesJpegUnderDcim() throws Exception {
        CQ2ClientActivity activity = GameStartTest.started();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File shot = screenshot(activity);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        String op = AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE;
        // MODE_ERRORED makes the all-files-access check fail, so the share has to ask for access
        // first.
        shadowOf(appOps).setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        // Returns true even though the save waits for the grant.
        assertTrue(activity.ShareImage(shot.getPath(), "", "", "", 3, 1));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        assertEquals(CQ2ClientActivity.REQUEST_SHARE_CODE, asked.requestCode);
        assertEquals(0, dcim.list().length);

        // The grant comes back: the waiting path is saved.
        shadowOf(appOps).setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Delivering the result retries the waiting path now that access is allowed.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The expected bytes re-encode the same PNG as a JPEG at quality 80, so the saved file
        // must match them byte for byte.
        BitmapFactory.decodeFile(shot.getPath()).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved[0].toPath()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void imageAndUrlGoToTheTargetAppOnlyWhenItIsInstalled() throws Exception {
        CQ2ClientActivity activity = GameStartTest.started();
        // With activity checking on, a target app that is not installed cannot be started, so
        // nothing is sent.
        shadowOf(activity.getApplication()).checkActivities(true);
        File shot = screenshot(activity);
        activity.ShareImage(shot.getPath(), "", "", "", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        install(activity, "com.facebook.katana", "image/*");
        activity.ShareImage(shot.getPath(), "", "", "", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The image goes out as a content URI from the app's file provider; querying it gives the
        // file's display name and size.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.Tq.CQ2ClientAndroid.fileProvider", uri.getAuthority());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("shot.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(shot.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        install(activity, "com.whatsapp", "text/plain");
        activity.ShareImage("", "https://game.example/event", "Title", "Join me", 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, a newline, then the URL.
        assertEquals("Join me\nhttps://game.example/event", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
