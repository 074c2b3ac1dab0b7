/*
 * Finds an audio format the device can play by copying sample files from the app assets into the
 * storage cache directory and playing each one in turn: aac first, then mp3, then wma. The first
 * format that plays is written to preferences as sp_support_media, sp_support_format and
 * sp_support_bitrate. checkCapabilities must run before probeFormat, because probeFormat returns
 * false while the static asset manager is still null. The static player field is shared by
 * probeFormat and releasePlayer.
 */
package cn.melnodex.child.story.media;

import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import cn.melnodex.child.story.storage.StorageType;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.PreferenceUtil;

/**
 * Android 播放能力测试类
 * 1.读取 assets 中的测试音频文件，写入到cache中
 * 2.用 SystemNetPlayer 播放cache中的文件
 * 3.哪个支持，则保存到配置中，供后面判断
 */
public class CapabilityChecker {

    /**
     * Set by checkCapabilities; probeFormat refuses to run while it is null.
     */
    private static AssetManager assets = null;
    /**
     * Holds the player for the probe in progress only; releasePlayer stops it and sets the field
     * back to null.
     */
    private static SystemNetPlayer player;


    /**
     * Returns false only when external storage is not mounted, after saving aac/24k defaults and
     * showing a toast. Otherwise it returns true, even when no format plays. Storage is checked
     * first because probeFormat writes each sample into the storage cache directory.
     */
    public static boolean checkCapabilities(FragmentActivity activity) {
        boolean status = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (!status) {
            Logger.logInfo("CapabilitiesTest", "SD卡未挂载");
            PreferenceUtil.putString("sp_support_format", "aac");
            PreferenceUtil.putString("sp_support_bitrate", "24k");
            CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_INIT);
            return false;

        } else {
            assets = activity.getAssets();

            // The order sets the preference: mp3 is tried only after aac fails. For example, a
            // device that cannot play aac but can play mp3 ends up with mp3/32k.
            if (probeFormat("test.aac")) {
                PreferenceUtil.putInt("sp_support_media", AppConstants.SUPPORT_AAC);
                PreferenceUtil.putString("sp_support_format", "aac");
                PreferenceUtil.putString("sp_support_bitrate", "24k");
                Logger.logInfo("CapabilitiesTest", "系统支持音频格式 aac");

            } else if (probeFormat("test.mp3")) {
                PreferenceUtil.putInt("sp_support_media", AppConstants.SUPPORT_MP3);
                PreferenceUtil.putString("sp_support_format", "mp3");
                PreferenceUtil.putString("sp_support_bitrate", "32k");
                Logger.logInfo("CapabilitiesTest", "系统支持音频格式 mp3");
            } else if (probeFormat("test.wma")) {
                PreferenceUtil.putInt("sp_support_media", AppConstants.SUPPORT_WMA);
                PreferenceUtil.putString("sp_support_format", "wma");
                PreferenceUtil.putString("sp_support_bitrate", "32k");
                Logger.logInfo("CapabilitiesTest", "系统支持音频格式 wma");
            } else {
                // With no playable format, sp_support_media records SUPPORT_NONE, but format and
                // bitrate are still set to mp3/32k so later readers find a value.
                Logger.logInfo("CapabilitiesTest", "系统不支持任何音频格式");
                PreferenceUtil.putInt("sp_support_media", AppConstants.SUPPORT_NONE);
                PreferenceUtil
                        .putString("sp_support_format", "mp3");
                PreferenceUtil
                        .putString("sp_support_bitrate", "32k");
            }

            return true;
        }
    }

    /**
     * The argument is both the asset name and the cache file name. Returns false for a null or
     * empty name, a null asset manager, any exception (which is logged), or two failed play
     * attempts.
     */
    public static boolean probeFormat(String url) {
        if (assets != null && url != null && !url.equals("")) {
            try {
                byte[] buffer = null;
                InputStream is = assets.open(url);

                File dir = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE));// use cache folder
                File file = new File(dir, url);
                // Mode "rwd" makes each write of file content reach the storage device
                // synchronously.
                RandomAccessFile fos = new RandomAccessFile(new File(file.getAbsolutePath()), "rwd");
                buffer = new byte[AppConstants.BUFFER_DOWNLOADER_LEN];
                int count = 0;
                int read;

                // Each read asks only for the space left in the buffer, and the buffer is written
                // out once full. For example, with an 8-byte buffer, reads of 3 and then 5 bytes
                // bring count to 8, trigger one write, and reset count to 0.
                while ((read = is.read(buffer, count, AppConstants.BUFFER_DOWNLOADER_LEN - count)) != -1) {
                    count += read;
                    if (count == AppConstants.BUFFER_DOWNLOADER_LEN) {
                        fos.write(buffer, 0, count);
                        count = 0;
                    }
                }

                // Writes the partial buffer left after the last full one.
                if (count != 0)
                    fos.write(buffer, 0, count);

                // Both streams are closed before playback, so the player opens a finished file.
                is.close();
                fos.close();

                player = new SystemNetPlayer();
                boolean result = player.play(file.getAbsolutePath());
                // A false result gets exactly one retry with the same file.
                if (!result) {
                    Logger.logInfo("CapabilitiesTest", "播放重试 " + url + " 2次");
                    result = player.play(file.getAbsolutePath());
                }

                // Released before returning, so the next probe starts with a new player.
                releasePlayer();
                return result;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return false;
    }

    /**
     * The null check makes a second call do nothing.
     */
    private static void releasePlayer() {
        if (player != null) {
            player.stopPlayer();
            player.release();
            player = null;
        }
    }

}
