/*
 * Tests the launcher's download, verify, extract and update steps by creating DownloadActivity and
 * letting it talk to FileServer. FileServer.requests records each request as method, path and
 * status. Each test prepares files in the external files folder before the activity starts, then
 * taps the button or waits. It then checks the requests, the marker files, the extracted game
 * files and a single launch. Changes to a.endpoint or a.pack are made after create and before the
 * tap, so they apply to that run.
 */
package local.conquer.bootstrap;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import local.conquer.server.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Launcher jobs, through DownloadActivity as Android creates it, against FileServer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Expected pack hash, which a good install writes to the .legends-pack-v1 marker. Tests read
     * it back, or write it beforehand to skip the download.
     */
    private static final String PACK_SHA="b085b31e2b7ace44c2b026134e3bffc19007cc4ee278df27469317f03314f411";
    /**
     * root is the app's external files folder; game is the .ConquerOnline folder inside it, where
     * packs are extracted.
     */
    private File root,game;

    // Started per test, once Robolectric has installed its TLS provider, so both ends use the same one.
    @Before public void up()throws Exception{FileServer.start();FileServer.requests.clear();root=RuntimeEnvironment.getApplication().getExternalFilesDir(null);game=new File(root,".ConquerOnline");}
    @After public void down(){FileServer.stop();}

    /**
     * The text is trimmed, so a trailing newline in a marker file does not break comparisons.
     */
    private static String read(File f)throws Exception{return new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8).trim();}
    private static void write(File f,byte[] b)throws Exception{try(FileOutputStream o=new FileOutputStream(f)){o.write(b);}}
    /**
     * Counts GAME_LAUNCH_ONCE entries in the LegendsUpdate log; assertLaunched expects exactly
     * one.
     */
    private static int launches(){int n=0;for(ShadowLog.LogItem i:ShadowLog.getLogsForTag("LegendsUpdate"))if("GAME_LAUNCH_ONCE".equals(i.msg))n++;return n;}
    /**
     * setup runs create, start and resume, so jobs the activity begins on its own are already
     * running when this returns.
     */
    private static DownloadActivity create(){return Robolectric.buildActivity(DownloadActivity.class).setup().get();}
    /** Taps the button and waits until the launcher either launched or offers a retry. */
    private static void tap(DownloadActivity a)throws Exception{a.button.performClick();until(()->a.isFinishing()||a.button.isEnabled());}
    /**
     * A launch means the activity is finishing, exactly one launch was logged and
     * CQ2ClientActivity was started.
     */
    private void assertLaunched(DownloadActivity a){
        assertTrue(a.isFinishing());assertEquals(1,launches());
        assertEquals("com.Tq.CQ2ClientAndroid.CQ2ClientActivity",shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void firstStartDownloadsVerifiesExtractsThenChecksUpdates()throws Exception{
        DownloadActivity a=create();
        // Before any tap, the status already carries the download size line.
        assertTrue(a.status.getText().toString().contains("Download de 0.00 GB"));
        tap(a);
        // The marker holds the pack hash, and the archive is deleted once it has been extracted.
        assertEquals(PACK_SHA,read(new File(root,".legends-pack-v1")));
        assertFalse(new File(root,"legends-resources-v1.zip").exists());
        assertEquals("1.0.2",read(new File(game,"version.txt")));// pack 1.0.1, then update 2
        assertEquals(3000,new File(game,"map/map/arena.dmap").length());
        // Requests in order are the archive, the update list and update 2, each answered in full
        // with 200.
        assertEquals(Arrays.asList("GET /resources-v1.zip 200","GET /update.json 200","GET /update-2.zip 200"),FileServer.requests);
        assertLaunched(a);
    }

    @Test public void partialArchiveIsResumedWithRange()throws Exception{
        DownloadActivity a=create();
        // The first 600 bytes of the archive are already on disk, so the download must ask for the
        // rest and gets 206.
        write(new File(root,"legends-resources-v1.zip"),Arrays.copyOf(FileServer.file("resources-v1.zip"),600));
        tap(a);
        assertEquals("GET /resources-v1.zip 206",FileServer.requests.get(0));
        assertEquals(PACK_SHA,read(new File(root,".legends-pack-v1")));
        assertLaunched(a);
    }

    @Test public void differentCertificatePinIsRefused()throws Exception{
        DownloadActivity a=create();
        // The pin is replaced by a different 64-digit hex string; the refusal must come before any
        // request reaches the server.
        a.endpoint.put("tls_pin","00"+PACK_SHA.substring(2));
        tap(a);
        assertTrue(a.status.getText().toString(),a.status.getText().toString().contains("Certificado diferente do esperado"));
        assertTrue(FileServer.requests.isEmpty());
    }

    @Test public void corruptArchiveIsDeletedAndRetryOffered()throws Exception{
        DownloadActivity a=create();File archive=new File(root,"legends-resources-v1.zip");
        // 1016 zero bytes are not a valid archive, so verification fails and both the archive and
        // the marker must be gone.
        write(archive,new byte[1016]);
        tap(a);
        assertTrue(a.status.getText().toString().contains("Download incompleto. Toque para baixar novamente."));
        assertEquals("Tentar novamente",a.button.getText().toString());
        assertFalse(archive.exists());assertFalse(new File(root,".legends-pack-v1").exists());
        tap(a);// the retry downloads from zero
        // The retry starts with no partial file, so the answer is 200 rather than 206.
        assertEquals("GET /resources-v1.zip 200",FileServer.requests.get(0));
        assertLaunched(a);
    }

    @Test public void packWithOtherFileCountIsNotMarked()throws Exception{
        DownloadActivity a=create();
        // Expecting 6 files when the pack holds a different count stops the install without
        // writing the marker.
        a.pack.put("files",6);
        tap(a);
        assertTrue(a.status.getText().toString().contains("Pacote incompleto"));
        assertFalse(new File(root,".legends-pack-v1").exists());
    }

    @Test public void entryEscapingTheGameFolderIsRefused()throws Exception{
        ByteArrayOutputStream b=new ByteArrayOutputStream();
        // Builds a one-entry zip whose entry path climbs out of the target folder with ../.
        try(ZipOutputStream z=new ZipOutputStream(b)){z.putNextEntry(new ZipEntry("../escaped.txt"));z.write("x".getBytes());z.closeEntry();}
        DownloadActivity a=create();
        // The pack's hash, size and counts are set to match this zip, so only the path check is
        // left to fail.
        a.pack.put("sha256",DownloadActivity.hex(MessageDigest.getInstance("SHA-256").digest(b.toByteArray()))).put("bytes",b.size()).put("unpacked_bytes",1).put("files",1);
        write(new File(root,"legends-resources-v1.zip"),b.toByteArray());
        tap(a);
        assertTrue(a.status.getText().toString().contains("Caminho inválido no pacote"));
        assertFalse(new File(root,"escaped.txt").exists());assertFalse(new File(root,".legends-pack-v1").exists());
    }

    @Test public void secondStartWithMarkerGoesStraightToUpdateCheck()throws Exception{
        // With the pack marker and update 2 already recorded, the activity checks for updates on
        // its own and launches without a tap.
        write(new File(root,".legends-pack-v1"),PACK_SHA.getBytes());write(new File(root,".legends-update"),"2".getBytes());
        DownloadActivity a=create();
        until(a::isFinishing);
        assertEquals(Arrays.asList("GET /update.json 200"),FileServer.requests);
        assertLaunched(a);
    }

    @Test public void newerUpdateIsResumedAppliedRecordedAndLaunchedOnce()throws Exception{
        write(new File(root,".legends-pack-v1"),PACK_SHA.getBytes());
        // The first 100 bytes of update 2 are on disk, so the update download resumes with 206.
        write(new File(root,"legends-update-2.zip"),Arrays.copyOf(FileServer.file("update-2.zip"),100));
        final List<String> shown=new ArrayList<>();
        // Only create is run, so the watcher is attached before the status texts it records are
        // shown.
        DownloadActivity a=Robolectric.buildActivity(DownloadActivity.class).create().get();
        a.status.addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged(CharSequence s,int st,int c,int af){}
            @Override public void onTextChanged(CharSequence s,int st,int b,int c){shown.add(s.toString());}
            @Override public void afterTextChanged(Editable s){}});
        until(a::isFinishing);
        // At least one status shown during the run began with the update-download text.
        assertTrue(shown.toString(),shown.stream().anyMatch(s->s.startsWith("Baixando atualização…")));
        assertEquals(Arrays.asList("GET /update.json 200","GET /update-2.zip 206"),FileServer.requests);
        assertEquals("Update 2: new event.",read(new File(game,"data/event.txt")));
        assertEquals("2",read(new File(root,".legends-update")));
        assertFalse(new File(root,"legends-update-2.zip").exists());
        // Called again after the automatic launch, yet assertLaunched still finds one launch and
        // CQ2ClientActivity as the started activity.
        a.launch();// a stale second call is ignored
        assertLaunched(a);
    }

    @Test public void corruptUpdateIsNotRecordedAndRetryApplies()throws Exception{
        write(new File(root,".legends-pack-v1"),PACK_SHA.getBytes());File update=new File(root,"legends-update-2.zip");
        // 560 zero bytes as a partial update fail verification. The file is deleted, the update is
        // not recorded, nothing launches and the button is enabled for a retry.
        write(update,new byte[560]);
        DownloadActivity a=create();
        until(()->a.button.isEnabled());
        assertTrue(a.status.getText().toString().contains("Atualização corrompida"));
        assertFalse(update.exists());assertFalse(new File(root,".legends-update").exists());assertEquals(0,launches());
        // The retry downloads update 2 again, records it and launches.
        tap(a);
        assertEquals("2",read(new File(root,".legends-update")));
        assertLaunched(a);
    }
}
