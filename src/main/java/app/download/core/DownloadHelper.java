/*
 * Downloads url into dirPath/fileName through a temp file in the same directory, named with an
 * added suffix, which FileDownloader renames to the final name on completion. It returns true only
 * for result code 0.
 */
package app.download.core;

import android.content.Context;

import java.io.File;

public class DownloadHelper {
    public static boolean download(Context context, String url, String name, String dirPath, String fileName) {
        // name may be empty; only the URL, the directory and the file name are required.
        if (StringUtils.isAnyEmpty(url, dirPath, fileName)) return false;

        DownloadTask task = new DownloadTask(url, name);
        task.setTempFile(new File(dirPath, fileName + net.youmi.android.c_2.ah()));
        task.setFinalFile(new File(dirPath, fileName));

        FileDownloader downloader = new FileDownloader(context, task);
        DownloadResult result = downloader.download();
        return (result.getCode() == 0);
    }
}
