/*
 * Download result codes, where 0 means success and each failure is a distinct negative number. A
 * single static EXCEPTION slot holds an exception, and getStackTrace and getExceptionMessage
 * format it; both return an empty string when the slot is null.
 */
package cn.melnodex.child.story.download;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 下载错误码
 */
public class DownloadError {
	public static final int SUCCESS = 0;
	public static final int UNKNOWN = -1;
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
	public static final int NOT_FOUND_404 = -3;
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
	public static final int CANCEL = -5;
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
	public static final int HOST_NAME_RESOLVE_ERROR = -7;
	public static final int UNCOMPRESS_ERROR = -8;
	public static final int OPEN_CONN_ERROR = -9;
	public static final int CONNECT_ERROR = -10;

	/**
	 * One shared slot for the whole process, so each assignment replaces whatever exception was
	 * stored before.
	 */
	public static Exception EXCEPTION = null;

	public static String getStackTrace() {
		String trace = "";
		if (EXCEPTION != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			trace = "EXCEPTION=" + sw.toString();
		}

		return trace;
	}

	public static String getExceptionMessage() {
		return EXCEPTION == null ? "" : EXCEPTION.toString();
	}
}
