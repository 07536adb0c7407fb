/*
 * Drives MainActivity under Robolectric through its buttons and file dialog, checking which
 * controls are enabled, the progress text and the intents it starts. Clips are made in emulated
 * external storage with the ffmpeg that JAVE bundles, so conversions really run and their MP3
 * output can be measured on disk. Each test calls start first, because the helpers read the
 * activity it sets. Main-looper work is advanced with idle, while the background conversion is
 * watched through file size and real sleeps.
 */
package com.prilelio.mp4videoconvertertomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;
import com.prilelio.mp3videoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Bytes of a whole 128 kbit/s MP3 of the long clip (3600 s). */
    private static final long LONG_MP3_BYTES = 128000L / 8 * 3600;

    /**
     * Root of Robolectric's emulated external storage; clips and their MP3s live here, and the
     * file dialog opens here.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String progress() {
        return ((TextView) activity.findViewById(R.id.pbTv)).getText().toString();
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs the tasks due by then,
        // without real waiting; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> rows() {
        Adapter adapter = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    private void pick(String row) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rows().indexOf(row));
    }

    /** Browse, then the row of each name in turn. */
    private void choose(String... names) {
        // With no names this only opens the dialog; idle lets it show before rows are read.
        click(R.id.selectbtn);
        idle(100);
        for (String name : names) {
            pick(name);
        }
    }

    /** Makes a media file in storage with the ffmpeg that JAVE ships. */
    private File clip(String name, String... input) throws Exception {
        File file = new File(storage, name);
        // The command is ffmpeg, then -y to overwrite, -v error for quiet output, the inputs, and
        // last the path, whose extension picks the container.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new DefaultFFMPEGLocator().getExecutablePath(), "-y", "-v", "error"));
        command.addAll(Arrays.asList(input));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    private File shortClip(String name) throws Exception {
        // One second of 64x64 blue video and a sine tone, as MPEG-4 video and AAC audio; -shortest
        // ends at the shorter stream.
        return clip(name, "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1", "-f", "lavfi", "-i",
                "sine=d=1", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /** Chooses an hour-long clip, presses Convert and waits until the MP3 is being written. */
    private File convertLongClip() throws Exception {
        // An hour of silent 44.1 kHz stereo as FLAC, long enough that the conversion is still
        // running when the test acts on it.
        clip("long.mkv", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "3600", "-c:a", "flac");
        // The tests expect the MP3 beside the source, with the same name and the extension
        // changed.
        File mp3 = new File(storage, "long.mp3");
        choose("long.mkv");
        click(R.id.convbtn);
        // Only real time is waited here, up to 30 s, since the conversion writes from its own
        // thread.
        long deadline = System.currentTimeMillis() + 30000;
        while (mp3.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(mp3.length() > 0);
        return mp3;
    }

    private void assertStopped(File mp3) throws Exception {
        // Equal sizes 1 s apart mean writing has ended. Staying under 16,000 bytes/s times 3600 s
        // = 57,600,000 bytes shows it ended before the whole hour was encoded.
        Thread.sleep(500);
        long size = mp3.length();
        Thread.sleep(1000);
        assertEquals(size, mp3.length());
        assertTrue(size < LONG_MP3_BYTES);
    }

    private void awaitCompleted() throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        // Each pass runs 800 ms of looper time, which delivers progress posted by the converter,
        // and 50 ms of real sleep, which lets the converter advance; the loop gives up after 60 s.
        while (!progress().equals("Progress: Completed") && System.currentTimeMillis() < deadline) {
            idle(800);
            Thread.sleep(50);
        }
        assertEquals("Progress: Completed", progress());
    }

    private Intent nextStarted() {
        // Takes the oldest intent the activity started off Robolectric's queue, so each call
        // returns a different one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheLayoutWithItsButtons() {
        start();
        assertTrue(activity.getApplication() instanceof GlobaleState);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.bar).getVisibility());
        assertFalse(enabled(R.id.play) || enabled(R.id.convbtn) || enabled(R.id.abort));
        assertTrue(enabled(R.id.selectbtn) && enabled(R.id.rateus) && enabled(R.id.moreapps));
        // The stub Tracker logs each hit under the tag Tracker, including the screen view sent at
        // start.
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("Song List Home"));
    }

    @Test
    public void offlineStartAsksToEnableData() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report disconnected before start, so the activity sees no network
        // while it is created.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void browseListsFoldersAndMediaAndPicksAFile() throws Exception {
        File movies = new File(storage, "Movies");
        new File(storage, ".hidden").mkdirs();
        movies.mkdirs();
        // Only a.MP4 is listed: an upper-case extension still counts, while a.mp3, the text file,
        // the name with no extension and dot-named entries are left out.
        for (String name : new String[] {"a.MP4", "a.mp3", "notes.txt", ".b.mkv", "c"}) {
            new File(storage, name).createNewFile();
        }
        new File(movies, "trip.avi").createNewFile();
        start();
        choose();
        // Sets are compared because the order at the root is not asserted; inside Movies it is,
        // with Up first.
        assertEquals(new HashSet<String>(Arrays.asList("Movies", "a.MP4")), new HashSet<String>(rows()));
        pick("Movies");
        assertEquals(Arrays.asList("Up", "trip.avi"), rows());
        pick("trip.avi");
        assertTrue(enabled(R.id.convbtn));
        // Play stays off because no trip.mp3 exists beside the clip, whereas a.mp3 beside a.MP4
        // turns it on below.
        assertFalse(enabled(R.id.play));
        // The dialog reopens in Movies, the folder shown last, so Up leads back to the root.
        choose("Up");
        assertEquals(new HashSet<String>(Arrays.asList("Movies", "a.MP4")), new HashSet<String>(rows()));
        pick("a.MP4");
        assertTrue(enabled(R.id.play));
    }

    @Test
    public void browseShowsNoRowsWhereStorageCannotBeListed() throws Exception {
        start();
        // Storage becomes a plain file, so listing it fails and the dialog shows an empty list.
        assertTrue(storage.delete() && storage.createNewFile());
        choose();
        assertEquals(0, rows().size());
    }

    @Test
    public void convertsTwoFilesOneAfterTheOther() throws Exception {
        shortClip("one.mp4");
        shortClip("two.mov");
        start();
        for (String name : new String[] {"one.mp4", "two.mov"}) {
            choose(name);
            click(R.id.convbtn);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bar).getVisibility());
            assertTrue(enabled(R.id.abort) && !enabled(R.id.selectbtn));
            awaitCompleted();
            assertTrue(new File(MainActivity.getAudioFile(storage + "/" + name)).length() > 0);
            assertTrue(enabled(R.id.play) && enabled(R.id.selectbtn) && !enabled(R.id.abort));
        }
    }

    @Test
    public void abortStopsTheConversionAndReopens() throws Exception {
        start();
        File mp3 = convertLongClip();
        // Abort must set the text, disable converting, finish the activity and start a new
        // MainActivity, and the encoder must stop writing.
        click(R.id.abort);
        assertEquals("Progress: aborted", progress());
        assertTrue(enabled(R.id.selectbtn) && !enabled(R.id.convbtn) && !enabled(R.id.abort));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertStopped(mp3);
    }

    @Test
    public void stoppingKeepsConvertingAndLeavingStopsIt() throws Exception {
        start();
        File mp3 = convertLongClip();
        // Pausing and stopping must not halt the conversion: the MP3 still grows over the next
        // second.
        controller.pause().stop();
        Thread.sleep(500);
        long size = mp3.length();
        Thread.sleep(1000);
        assertTrue(mp3.length() > size);
        controller.restart().resume();
        activity.finish();
        controller.pause().stop();
        assertStopped(mp3);
    }

    @Test
    public void playOpensTheMp3() throws Exception {
        // Empty files suffice, since nothing is played; the existing song.mp3 is what turns Play
        // on for song.m4a.
        new File(storage, "song.m4a").createNewFile();
        File mp3 = new File(storage, "song.mp3");
        mp3.createNewFile();
        start();
        choose("song.m4a");
        click(R.id.play);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(mp3), intent.getData());
        assertEquals("audio/*", intent.getType());
    }

    @Test
    public void rateUsAndMoreAppsOpenTheirStorePages() {
        start();
        // Each button starts a view intent for its store page and sends an event that the stub
        // Tracker logs.
        click(R.id.rateus);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prilelio.mp4videoconvertertomp3",
                rate.getDataString());
        click(R.id.moreapps);
        assertEquals("http://play.google.com/store/search?q=pub:SampleStudio", nextStarted().getDataString());
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits.contains("Rate Us") && hits.contains("More APPS"));
    }

    @Test
    public void backShowsTheInterstitialAndStaysOpen() {
        start();
        // In the stub, show clears the loaded flag and only loadAd sets it, so being loaded after
        // back means an ad was loaded again.
        assertTrue(activity.mInterstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.mInterstitialAd.isLoaded());
    }
}
