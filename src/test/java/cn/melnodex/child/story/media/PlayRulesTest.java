/*
 * Robolectric tests of playback against the catalogue server that setUp starts before each test.
 * The error tests share one flow: playFirstSong opens the list on the pager's page 2, clicks its
 * first row and keeps the service's PlayController, then error() calls that controller's listener
 * directly. The stop test fails the first entry's file and checks that a stop broadcast during the
 * retry wait leaves the index at 0 and playback off. The download tests check that PlayDownloader
 * resumes a partial file over HTTP or takes a whole reply, and the last test checks that a
 * released SystemNetPlayer reports position zero.
 */
package cn.melnodex.child.story.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.melnodex.child.story.Host;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The rules playback rests on: the error listener's retry window and give-up, and resuming. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    /**
     * Set by playFirstSong or by the stop test; error() needs it set first.
     */
    PlayController controller;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
    }

    void playFirstSong() throws Exception {
        InitiateFragmentActivity a = Host.launch().get();
        ListView songs = Host.list(Host.page(a, 2));
        Host.await(() -> songs.getCount() > 1);
        Host.click(songs, 0);
        controller = Host.service.get().player;
        // Waiting until the player is actually playing means the first error hits a running
        // player.
        Host.await(() -> controller.player != null && controller.player.isPlaying());
    }

    void error(int what, int extra) throws Exception {
        // The listener is called by hand rather than through the media player, so each test picks
        // the what and extra codes itself.
        controller.errorListener.onError(controller.player, what, extra);
        // Every call waits until playback runs again, both after a restart and after a skip to the
        // next entry, so the next error always meets a playing player.
        Host.await(() -> controller.player != null && controller.player.isPlaying());
    }

    @Test
    public void error31RestartsUntilSixComeWithinFiveSeconds() throws Exception {
        playFirstSong();
        for (int i = 0; i < 5; i++)
            error(31, 0);
        assertEquals(0, PlaybackState.mIndex);
        // Moving the window start back 6 s makes the elapsed time exceed the 5 s window, so this
        // error starts a fresh count of 1. Four more then make 5 with index still 0, and the sixth
        // skips to index 1 and resets the count to 0.
        controller.firstErrorTime -= 6000; // the next one comes after the window: a new count
        error(31, 0);
        assertEquals(1, controller.recentErrors);
        for (int i = 0; i < 4; i++)
            error(31, 0);
        assertEquals(0, PlaybackState.mIndex);
        error(31, 0);
        assertEquals(1, PlaybackState.mIndex);
        assertEquals(0, controller.recentErrors);
    }

    @Test
    public void otherErrorsRestartTwiceThenSkipTheEntry() throws Exception {
        playFirstSong();
        // What 1 with extra -1010 is MediaPlayer's unknown error with the unsupported extra. The
        // test expects two restarts and then a skip on the third.
        error(1, -1010);
        error(1, -1010);
        assertEquals(0, PlaybackState.mIndex);
        error(1, -1010);
        assertEquals(1, PlaybackState.mIndex);
        // The skipped entry's id is expected in the error list once playback has moved on.
        assertTrue(PlaybackState.mErrorList.contains(1001));
    }

    @Test
    public void stopWhileAFailedStartWaitsToRetryPlaysNoOtherEntry() throws Exception {
        // A null MediaInfo makes the shadow player fail on the first entry's cached file, while
        // every other source gets a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource(
                CommonUtil.getCacheFilePath("1001-788", "aac"))) ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
        InitiateFragmentActivity a = Host.launch().get();
        ListView songs = Host.list(Host.page(a, 2));
        Host.await(() -> songs.getCount() > 1);
        Host.click(songs, 0);
        controller = Host.service.get().player;
        Host.await(() -> controller.player != null);
        // Waiting 500 ms leaves the player inside the retry wait when the unmount broadcast stops
        // playback.
        Thread.sleep(500); // the first start has failed; the next waits 3 s
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        Host.idle(100);
        // 6.5 s covers the 3 s retry wait with room to spare, so any retry still pending would
        // have run before the asserts.
        Thread.sleep(6500);
        Host.idle(100);
        assertEquals(0, PlaybackState.mIndex);
        assertFalse(PlaybackState.mPlaying);
    }

    @Test
    public void downloadResumesAPartialFileWithARange() throws Exception {
        Host.launch();
        byte[] whole = Files.readAllBytes(new File("stubs/catalogue/audio/story.aac").toPath());
        File part = File.createTempFile("story", ".aac");
        part.deleteOnExit();
        // The partial file holds the clip's first 40000 bytes, which is the same file the server
        // serves at /audio/story.aac.
        Files.write(part.toPath(), Arrays.copyOf(whole, 40000));
        PlayDownloader d = new PlayDownloader(Host.server.url() + "/audio/story.aac", part.getPath(), 0,
                whole.length, new Handler(Looper.getMainLooper()));
        // The resume offset comes from the existing file length. The request should therefore ask
        // for bytes=40000-, and the server answers with 206 and the remaining bytes.
        assertEquals(40000, d.startOffset);
        d.start();
        Host.await(() -> !d.running && part.length() == whole.length);
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void downloadTakesAWholeReplyOfUnknownLengthThatIgnoresTheRange() throws Exception {
        Host.launch();
        byte[] whole = Files.readAllBytes(new File("stubs/catalogue/audio/story.aac").toPath());
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> { // chunked, no length, no ranges
            // A length of 0 makes the HTTP server send a chunked reply with no Content-Length. It
            // ignores any Range, so the resumed downloader receives all bytes from offset 0.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(whole);
            ex.close();
        });
        plain.start();
        String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/story.aac";
        File fresh = File.createTempFile("fresh", ".aac"), part = File.createTempFile("part", ".aac");
        // Deleting the temp file lets the unknown-length downloader start with no file at all.
        fresh.delete();
        Files.write(part.toPath(), Arrays.copyOf(whole, 40000));
        // A total length of 0 means the size is unknown.
        PlayDownloader unknown = new PlayDownloader(url, fresh.getPath(), 0, 0, new Handler(Looper.getMainLooper()));
        PlayDownloader resumed = new PlayDownloader(url, part.getPath(), 0, whole.length, new Handler(Looper.getMainLooper()));
        unknown.start();
        resumed.start();
        Host.await(() -> !unknown.running && !resumed.running);
        assertArrayEquals(whole, Files.readAllBytes(fresh.toPath()));
        // The resumed file must equal the whole clip, not the 40000-byte prefix followed by the
        // whole clip, so a 200 reply has to replace the partial data.
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        plain.stop(0);
        fresh.delete();
        part.delete();
    }

    @Test
    public void releasedPlayerReportsPositionZero() {
        // The player is released without ever being given a source.
        SystemNetPlayer p = new SystemNetPlayer();
        p.release();
        assertEquals(0, p.getPosition());
    }
}
