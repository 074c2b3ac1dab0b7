/*
 * Builds and posts an ongoing playback notification. It carries the app name as its title, the
 * optional track title as its text and ticker, and a large icon when that can be decoded. Tapping
 * it opens InitiateFragmentActivity. showNotification posts under one fixed ID, so each call
 * replaces the previous notification, and cancelAll removes every notification the app has posted.
 */
package cn.melnodex.child.story.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.melnodex.child.story.App;
import cn.melnodex.child.story.R;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

public class NotificationHelper {

    /**
     * A fixed ID, so posting again updates the shown notification in place instead of adding a
     * second one.
     */
    public static final int NOTIFICATION_ID = 0x00010701;

    /**
     * Builds a Notification object that should be shown to inform the user that
     * the audio is playing back in the background.
     * 
     * @return the Notification object.
     */
    public static Notification buildNotification(String title) {
        Context mContext = App.getInstance();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.app_logo_small);
        builder.setContentTitle(AppConstants.APP_NAME);
        // The user cannot swipe an ongoing notification away; it stays until it is cancelled, for
        // example through cancelAll.
        builder.setOngoing(true);

        // A null or empty title leaves only the app name showing, with no content text and no
        // ticker.
        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setContentText(title);
            builder.setTicker("正在播放: " + title);
        }

        Bitmap largeIcon = decodeBitmapSafely(mContext.getResources(), R.drawable.app_logo);
        // The large icon is set only when the guarded decode succeeds; if that decode returns null
        // after its retry, the notification has no large icon.
        if (largeIcon != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.app_logo));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                InitiateFragmentActivity.class), 0);
        builder.setContentIntent(pendingIntent);
        return builder.getNotification();
    }

    // Retries the decode once after a GC when memory runs out
    private static Bitmap decodeBitmapSafely(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(res, resId);
        } catch (java.lang.OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = decodeBitmap(res, resId);
            } catch (java.lang.OutOfMemoryError ee) {}
        }
        return bitmap;
    }

    private static Bitmap decodeBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Cancels every notification from this app, not only NOTIFICATION_ID; any exception, such as
     * one from a null context, is printed and ignored.
     */
    public static void cancelAll(Context mContext) {
        try {
            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(String title) {
        NotificationManager mm = (NotificationManager) App.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mm.notify(NOTIFICATION_ID, buildNotification(title));
    }

}
