/*
 * Checks the rules that list loading depends on. JsonListParser reads a leading header object
 * whose hasmore flag sets hasMore, and sets complete for a page with no entries.
 * HttpResponseService.loadList must not hand back an earlier body when a later load fails.
 * ProtocolDownloader turns a 404, a refused connection and a success into DownloadError codes.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melnodex.child.story.download.DownloadError;
import cn.melnodex.child.story.download.ProtocolDownloader;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.model.XmlFileInfo;
import cn.melnodex.child.story.service.HttpResponseService;
import cn.melnodex.child.story.service.JsonListParser;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;

/** The rules the list loading rests on: the page header, and the downloader's error codes. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
        AppConfig.initialize(App.getInstance());
    }

    /**
     * Every parse runs against the same chapter, so results differ only by the JSON given.
     */
    static List parse(XmlFileInfo info) {
        return new JsonListParser().parseList(info, new ChapterItem(15, 5, "儿歌榜"));
    }

    /**
     * Wraps raw text as the parser's input, setting only its content.
     */
    static XmlFileInfo body(String json) {
        XmlFileInfo info = new XmlFileInfo();
        info.content = json;
        return info;
    }

    @Test
    public void headerSaysWhetherMoreFollowsAndAnEmptyPageIsComplete() {
        XmlFileInfo more = body("[{\"hasmore\":1},{\"name\":\"小星星\",\"id\":7,\"method\":4,\"child\":3,\"filesize\":900}]");
        List items = parse(more);
        assertTrue(more.hasMore);
        ChapterItem item = (ChapterItem) items.get(0);
        assertEquals(3, item.childCount);
        assertEquals(900, item.fileSize);
        // The entry's name is also taken as its search key.
        assertEquals("小星星", item.searchKey);

        XmlFileInfo last = body("[{\"hasmore\":0},{\"name\":\"a\",\"id\":8}]");
        assertEquals(1, parse(last).size());
        assertFalse(last.hasMore);
        // A last page that still carries entries is not marked complete; only the empty page below
        // is.
        assertFalse(last.complete);

        XmlFileInfo empty = body("[{\"hasmore\":0}]");
        assertNull(parse(empty));
        assertTrue(empty.complete);

        // A page whose only entry has no name parses to null, as does text that is not JSON.
        assertNull(parse(body("[{\"hasmore\":1},{\"id\":9}]")));
        assertNull(parse(body("not json")));
    }

    @Test
    public void aLoadThatGetsNothingReturnsNoEarlierBody() {
        HttpResponseService service = new HttpResponseService();
        ChapterItem songs = new ChapterItem(15, 5, "儿歌榜");
        assertTrue(service.loadList(songs, 0, 30, "15.dat").content.contains("小星星"));
        // Port 9 on the loopback address refuses the connection, so this load gets nothing. Its
        // content must be null, not the 小星星 body of the first call.
        AppConstants.URL_PREFIX = "http://127.0.0.1:9";
        assertNull(service.loadList(songs, 1, 30, "15.dat").content);
    }

    @Test
    public void downloaderReportsNotFoundAndRefusedConnections() throws Exception {
        assertEquals(DownloadError.NOT_FOUND_404,
                new ProtocolDownloader().start(Host.server.url() + "/audio/none.aac", 0, -1));
        assertEquals(DownloadError.CONNECT_ERROR,
                new ProtocolDownloader().start("http://127.0.0.1:9/ringweb/bbweb.php?type=gethotkey", 0, -1));
        assertTrue(DownloadError.EXCEPTION instanceof java.net.ConnectException);
        assertEquals(DownloadError.SUCCESS,
                new ProtocolDownloader().start(Host.server.url() + "/audio/song.aac", 0, 100));
    }
}
