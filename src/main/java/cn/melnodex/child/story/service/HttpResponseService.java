package cn.melnodex.child.story.service;

import cn.melnodex.child.story.download.ByteArrayDownloader;
import cn.melnodex.child.story.download.DownloadError;
import cn.melnodex.child.story.download.ProtocolDownloader;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.model.XmlFileInfo;
import cn.melnodex.child.story.storage.StorageType;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.ReportUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpResponseService {

	private String url;
	private XmlFileInfo response;
	private ProtocolDownloader requester = new ProtocolDownloader();

	/**
	 * Runs when the downloader delivers bytes, and stores the parsed result in the enclosing
	 * service's response field; an empty payload leaves the field as it was.
	 */
	public class ResponseCallback implements ByteArrayDownloader.ByteCallback {
		String key;

		public ResponseCallback(String pKey) {
			key = pKey;
		}

		@Override
		public void onBytes(byte[] bytes) {
			try {
				XmlFileInfo parsed = parseResponse(bytes, key);
				if (parsed != null)
					response = parsed;
			} catch (Exception e) {
				e.printStackTrace();
				response.connResult = DownloadError.UNCOMPRESS_ERROR;
			}
		}

	}

	private XmlFileInfo parseResponse(byte[] bytes, String key) throws IOException {
		File savedFile;
		// Payloads of six bytes or fewer count as empty, and null is returned.
		if (bytes != null && bytes.length > 6) {
			XmlFileInfo xmlFileInfo = new XmlFileInfo();
			savedFile = saveXml(bytes, key);
			xmlFileInfo.xmlFile = savedFile;
			
			// JsonListParser later parses the body text as JSON.
			xmlFileInfo.content = new String(bytes, "UTF-8");
			if (savedFile != null)
				xmlFileInfo.connResult = DownloadError.SUCCESS;
			else {
				xmlFileInfo.connResult = DownloadError.UNCOMPRESS_ERROR;
				// This is the service's request path, not the key argument.
				xmlFileInfo.message = this.url;
			}
			return xmlFileInfo;
		} else {
			return null;
		}
	}

	private String fetch(String url) throws IOException {
		String s = null;
		HttpGet request = new HttpGet(url);
		HttpResponse result;
		
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			result = client.execute(request);
			// Only status 200 yields a body. Any other status returns null.
			if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				s = EntityUtils.toString(result.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return s;
	}

	private void logResult(String url, int result) {
		ReportUtil.logRequestResult("LIST_FAIL: ", result, url, false);
	}

	private void requestList(String key, String url) throws MalformedURLException {
		requester.setDataListener(new ByteArrayDownloader(new ResponseCallback(key)));
		Logger.logDebug("HttpResponseService", key + " Url==" + url);
		// The values 0 and -1 are passed as the start and end range of the request.
		int result = requester.start(url, 0L, -1L);
		Logger.logDebug("HttpResponseService", key + " ret==" + result);
		// This runs on every request, including successful ones.
		logResult(url, result);
		// The response is non-null at this point: loadList creates it first, and an empty parse
		// leaves it in place.
		response.connResult = result;
		response.message = url;
	}

	private File saveXml(byte[] bytes, String key) throws IOException {
		// The file name is the key passed in with ".xml" added. For example, "15.dat" becomes
		// "15.dat.xml".
		String fileName = key + ".xml";

		File dir = new File(AppConfig.getStorage().getDirPath(StorageType.XML));
		if (!dir.exists()) {
			dir.mkdir();
		}
		File savedFile = new File(dir, fileName);
		Logger.logDebug("HttpResponseService", "savedfile==" + savedFile);
		// An existing file is deleted first, so each load overwrites the previous copy.
		if (savedFile.exists()) {
			savedFile.delete();
		}
		savedFile.createNewFile();
		savedFile.setLastModified(System.currentTimeMillis());
		FileOutputStream fs = new FileOutputStream(savedFile);
		try {
			fs.write(bytes);
		} finally {
			fs.close();
		}

		return savedFile;

	}

	/**
	 * The method code picks the server query. Methods 3, 5 and 6 use fixed lists, method 2
	 * searches by the title, and methods 0 and 12 query by category. For any other code the url
	 * keeps its previous path.
	 */
	public XmlFileInfo loadList(ChapterItem source, int page, int count, String key) {

		StringBuffer request = new StringBuffer();

		if (source.method == AppConstants.ACTION_GET_HOTKEYS) {
			url = "/ringweb/bbweb.php?type=gethotkey&page=" + page + "&pagesize=" + count;
		} else if (source.method == AppConstants.ACTION_GET_HOTSONG) {

			url = "/ringweb/bbweb.php?type=getlist&page=" + page + "&pagesize=" + count
					+ "&listid=15&hotsong=1";
		} else if (source.method == AppConstants.ACTION_GET_HOTSTORY) {

			url = "/ringweb/bbweb.php?type=getlist&page=" + page + "&pagesize=" + count
					+ "&listid=68&hotstory=1";
		} else if (source.method == AppConstants.ACTION_GET_SONG_LISTS) {
			url = "/ringweb/bbweb.php?type=getlist&page=" + page + "&pagesize=" + count
					+ "&listid=" + source.tableId;
		} else if (source.method == AppConstants.ACTION_GET_ROOT_CATES || source.method == AppConstants.ACTION_GET_CATES) {
			url = "/ringweb/bbweb.php?type=getcate&page=" + page + "&pagesize=" + count
					+ "&cateid=" + source.tableId;
		} else if (source.method == AppConstants.ACTION_KEYWORD_SEARCH) {

			try {
				// The keyword is URL-encoded as UTF-8 so that non-ASCII titles survive in the
				// query string.
				url = "/ringweb/bbweb.php?type=search&page=" + page + "&pagesize=" + count
						+ "&keyword=" + URLEncoder.encode(source.searchKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		// The url is built as prefix + path + "&" + user params + "&srcver=story".
		request.append(AppConstants.URL_PREFIX).append(url).append("&").append(CommonUtil.buildUserParams())
				.append("&srcver=story");
		String requestUrl = request.toString();
		try {
			response = new XmlFileInfo();
			requestList(key, requestUrl);
		} catch (Exception e) {
			try {
				response.content = fetch(requestUrl);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Each call has a response object of its own, so no field of an earlier load is returned.
		return response;
	}
}
