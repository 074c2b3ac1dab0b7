/*
 * Reports app diagnostics to the Umeng analytics library. logRequestResult handles each finished
 * network request: through logRequestStatus it sends an event labelled with the outcome, and on
 * failure it also builds a comma-separated bug report whose REASON text comes from describeError.
 * Events go through logEvent and reports through logBugReport, and both pass the static mContext,
 * which stays null until setContext runs. Bug reports are sent only when debug is enabled, while
 * events are sent on every call.
 */
package cn.melnodex.child.story.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.melnodex.child.story.download.DownloadError;

public class ReportUtil {

    /**
     * Context handed to every MobclickAgent call in this class; it is null until setContext is
     * called.
     */
    private static Context mContext;
    
    /**
     * Builds the REASON text for a failed request, and isAnti is not read. HOST_NAME_RESOLVE_ERROR
     * (-7) and UNCOMPRESS_ERROR (-8) have no case here and fall to the default branch. For
     * example, -7 gives " -7 " followed by the stack trace.
     */
    private static String describeError(int error, boolean isAnti) {
        String res = null; 
        switch (error) {
        case DownloadError.UNKNOWN:
            res = " UNKNOWN " + DownloadError.getStackTrace();
            break;
        case DownloadError.CONNECT_TIMEOUT_FOR_CONN:
            res = " CONNECT_TIMEOUT_FOR_CONN " + DownloadError.getStackTrace();
            break;
        case DownloadError.CONNECT_TIMEOUT_FOR_IO_ERROR:
            res = " CONNECT_TIMEOUT_FOR_IO_ERROR " + DownloadError.getStackTrace();
            break;
        case DownloadError.NOT_FOUND_404:
            res = " NOT_FOUND_404 " + DownloadError.getStackTrace();
            break;
        case DownloadError.CANCEL:
            res = " CANCEL " + DownloadError.getStackTrace();
            break;
        case DownloadError.NO_AVALIABLE_NETWORK_BEFORE_CONN:
            res = " NO_AVALIABLE_NETWORK_BEFORE_CONN " + DownloadError.getStackTrace();
            break;
        default:
            res = " " + error + " " + DownloadError.getStackTrace();
        }
        return res;
    }
    
    /**
     * The event name comes from isAnti ("Request_Anti" or "Request_List"), and the label is the
     * status name plus DownloadError.getExceptionMessage(). Unlike describeError, this switch
     * names HOST_NAME_RESOLVE_ERROR and UNCOMPRESS_ERROR and has a SUCCESS case. Each status,
     * success included, produces exactly one event.
     */
    private static void logRequestStatus(int error, boolean isAnti) {
        switch (error) {
        case DownloadError.UNKNOWN:
            if (isAnti)
                logEvent("Request_Anti", "UNKNOWN " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "UNKNOWN " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.CONNECT_TIMEOUT_FOR_CONN:
            if (isAnti)
                logEvent("Request_Anti", "CONNECT_TIMEOUT_FOR_CONN " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "CONNECT_TIMEOUT_FOR_CONN " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.CONNECT_TIMEOUT_FOR_IO_ERROR:
            if (isAnti)
                logEvent("Request_Anti", "CONNECT_TIMEOUT_FOR_IO_ERROR " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "CONNECT_TIMEOUT_FOR_IO_ERROR " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.NOT_FOUND_404:
            if (isAnti)
                logEvent("Request_Anti", "NOT_FOUND_404 " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "NOT_FOUND_404 " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.CANCEL:
            if (isAnti)
                logEvent("Request_Anti", "CANCEL " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "CANCEL " + DownloadError.getExceptionMessage());
            break;
        // No exception message is attached here or for SUCCESS, so the label is only the status
        // name.
        case DownloadError.NO_AVALIABLE_NETWORK_BEFORE_CONN:
            if (isAnti)
                logEvent("Request_Anti", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
            else
                logEvent("Request_List", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
            break;
        case DownloadError.HOST_NAME_RESOLVE_ERROR:
            if (isAnti)
                logEvent("Request_Anti", "HOST_NAME_RESOLVE_ERROR " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "HOST_NAME_RESOLVE_ERROR " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.UNCOMPRESS_ERROR:
            if (isAnti)
                logEvent("Request_Anti", "UNCOMPRESS_ERROR " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", "UNCOMPRESS_ERROR " + DownloadError.getExceptionMessage());
            break;
        case DownloadError.SUCCESS:
            if (isAnti)
                logEvent("Request_Anti", "SUCCESS");
            else
                logEvent("Request_List", "SUCCESS");
            break;
        // A code with no case is labelled by number: say 42 with message "reset" gives " 42
        // reset".
        default:
            if (isAnti)
                logEvent("Request_Anti", " " + error + " " + DownloadError.getExceptionMessage());
            else
                logEvent("Request_List", " " + error + " " + DownloadError.getExceptionMessage());
        }
    }

    public static String getNetworkType() {
        return NetworkUtil.getNetworkType();
    }

    /**
     * The activity calls this only while Logger is disabled; otherwise events and reports keep
     * passing a null context.
     */
    public static void setContext(Context cxt) {
        mContext = cxt;
    }
    
    /**
     * Nothing happens unless CommonUtil.isDebugEnabled() is true. Failure reports from
     * logRequestResult and logException both end here, so with debug off they are dropped.
     */
    public static void logBugReport(String key) {
        if (CommonUtil.isDebugEnabled()) {
            Logger.logWarn("UMENG", "UMeng BugReport: " + key);
            MobclickAgent.a(mContext, key);
        }
    }
    
    /**
     * Network type and time are read before the event is sent, and the full report is built only
     * for a non-SUCCESS status. For CANCEL the report looks like
     * "api,IP=..,LOCA=..,TIME=..,REASON= CANCEL <trace>,TYPE=..,CONN=true,URL=..", where CONN is
     * network availability at report time. Any exception is caught and printed, so reporting never
     * throws into the request path.
     */
    public static void logRequestResult(String requestApi, int status, String url, boolean isAnti) {
        try {
            String type = getNetworkType();
            String date = CommonUtil.formatDateTime(System.currentTimeMillis());
            logRequestStatus(status, isAnti);
            if (status != DownloadError.SUCCESS) {
                StringBuilder sb = new StringBuilder();
                sb.append(requestApi)
                        .append(",IP=").append(AppConstants.IP_CLIENT_IP)
                        .append(",LOCA=").append(AppConstants.IP_DOMAIN)
                        .append(",TIME=").append(date)
                        .append(",REASON=").append(describeError(status, isAnti))
                        .append(",TYPE=").append(type)
                        .append(",CONN=").append(NetworkUtil.isNetworkAvailable())
                        .append(",URL=").append(url);
                logBugReport(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The full stack trace is appended directly after info with no separator, and the result goes
     * through logBugReport.
     */
    public static void logException(String info, Exception e) {
        StringWriter sw = new StringWriter(); 
        e.printStackTrace(new PrintWriter(sw)); 
        logBugReport(info + sw.toString());
    }
    
    /**
     * This has no debug check: every call is written to the warning log and forwarded with
     * mContext.
     */
    public static void logEvent(String event, String label) {
        Logger.logWarn("UMENG", "UMeng Event: " + event + " - " + label);
        MobclickAgent.a(mContext, event, label);
    }
}
