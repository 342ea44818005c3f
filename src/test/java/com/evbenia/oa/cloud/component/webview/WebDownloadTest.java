/*
 * Drives the web page's download listener through three successful attachment downloads and one
 * missing attachment. It checks the notifications that are posted, and the activity started when
 * the finished notification is tapped. The test method stores the listener, the notification
 * manager and its shadow in fields, and downloadAndTap reuses them for each file type. WPS is
 * registered as an installed package before the downloads so that the office document is routed to
 * it. Images go to PhotoViewActivity and other types to a plain view intent.
 */
package com.evbenia.oa.cloud.component.webview;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.DownloadListener;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.activity.common.viewphoto.PhotoViewActivity;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.evbenia.oa.cloud.activity.web.HtmlActivityTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebDownloadTest extends AppTestCase {

    /**
     * Attachment 5001 on the local server on port 18900; the failure case swaps the id to 9999.
     */
    private static final String URL = "http://127.0.0.1:18900/attachment/file/5001?dl=true";

    /**
     * These three fields are filled in by the test method after the page opens, and downloadAndTap
     * needs all of them set.
     */
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private DownloadListener listener;

    /** 页面下载一个附件（服务端给出的文件名与类型），等到完成通知，点击它，返回启动的页面 */
    private Intent downloadAndTap(String disposition, String mimeType, String fileName) throws Exception {
        // Clearing first leaves the new progress notification as the only entry, so get(0) below
        // is the download just started.
        manager.cancelAll();
        // 72 is the content length handed to the listener; it comes back as the progress bar
        // maximum asserted two lines down.
        listener.onDownloadStart(URL, "Mozilla/5.0", disposition, mimeType, 72);
        // 下载中：带进度条的自定义通知
        Notification progress = notifications.getAllNotifications().get(0);
        assertNotNull(progress.contentView);
        assertEquals(72, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // Done when one notification remains and it is no longer the progress one, so the result
        // replaced the progress notification instead of being added beside it.
        waitUntil("完成通知", () -> notifications.size() == 1
                && notifications.getAllNotifications().get(0) != progress);
        Notification done = notifications.getAllNotifications().get(0);
        assertEquals("文件载下载成功", done.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(done.extras.getString(Notification.EXTRA_TEXT).endsWith(fileName + " 文件载下载成功"));
        // Sending the content intent acts as the user's tap; idle() runs before the started
        // activity is read from the application shadow.
        done.contentIntent.send();
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The file name labels the assertion, so a failure shows which download opened nothing.
        assertNotNull(fileName, opened);
        return opened;
    }

    @Test
    public void downloadNotifiesAndTapOpensFile() throws Exception {
        signIn("zhangsan", "123456");
        // Registering a package with this name lets the office document be opened by WPS in this
        // test.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
        HtmlActivity page = HtmlActivityTest.open("/attachments.html");
        listener = shadowOf(HtmlActivityTest.webView(page)).getDownloadListener();
        manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);

        // 办公文件用 WPS 只读打开，图片用查看器，其他文件交给系统选择
        Intent doc = downloadAndTap("attachment; filename=%E5%B7%A5%E4%BD%9C%E8%AE%A1%E5%88%92.doc", "application/msword", ".doc");
        assertEquals("cn.wps.moffice_eng", doc.getComponent().getPackageName());
        assertEquals("ReadOnly", doc.getStringExtra("OpenMode"));
        assertTrue(doc.getData().toString().endsWith(".doc"));
        Intent image = downloadAndTap("attachment; filename=photo.png", "image/png", "photo.png");
        assertEquals(PhotoViewActivity.class.getName(), image.getComponent().getClassName());
        // The image path is only reachable through the extras' string form, so the test looks for
        // the download folder and file name inside it.
        assertTrue(image.getExtras().toString().contains("/download/photo.png"));
        Intent other = downloadAndTap("attachment; filename=files.zip", "application/zip", "files.zip");
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("application/zip", other.getType());
        assertTrue(other.getData().toString().endsWith("/download/files.zip"));

        // 附件不存在：进度通知换成失败通知
        manager.cancelAll();
        // Content length 0 here; only the final failure notification is checked, not the progress
        // one.
        listener.onDownloadStart(URL.replace("5001", "9999"), "Mozilla/5.0", "attachment; filename=lost.doc", "application/msword", 0);
        waitUntil("失败通知", () -> notifications.size() == 1 && "文件载下载失败".equals(
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("lost.doc 下载失败", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
