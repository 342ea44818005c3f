/*
 * Drives the page's openWPSFile bridge call through a failed download, a download while WPS is not
 * installed, and an open in WPS followed by two close broadcasts. Error feedback is read from the
 * latest dialog's message view, the WPS launch from the page's next started activity, and uploads
 * from OaServer's upload list. The first close arrives while the file is unchanged and must not
 * start an upload. The second follows an append to the saved file and must send exactly those
 * bytes as 5001.doc.
 */
package com.evbenia.oa.cloud.wps;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.evbenia.oa.cloud.activity.web.HtmlActivityTest;
import com.evbenia.oa.cloud.activity.web.external.WebAppContext;
import com.evbenia.oa.cloud.stub.OaServer;
import com.evbenia.oa.cloud.wps.support.WpsContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class WpsFileTest extends AppTestCase {

    /**
     * Message text of the most recent dialog, or null when there is no dialog or it has no
     * android.R.id.message view.
     */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void attachmentOpensInWpsAndEditedFileIsUploaded() throws Exception {
        signIn("zhangsan", "123456");
        HtmlActivity page = HtmlActivityTest.open("/document.html");
        WebAppContext app = HtmlActivityTest.bridge(page);

        // 附件下载失败
        app.openWPSFile("9999", "EditMode");
        waitUntil("下载失败提示", () -> "网络文件加载失败".equals(alertText()));
        // 未安装 WPS：下载后提示
        app.openWPSFile("5001", "EditMode");
        waitUntil("未安装提示", () -> alertText() != null && alertText().contains("未安装【WPS】"));

        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
        app.openWPSFile("5001", "EditMode");
        Intent[] opened = new Intent[1];
        // The array lets the wait condition keep the intent it found, since a lambda cannot assign
        // a local variable.
        waitUntil("WPS 打开附件", () -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals("cn.wps.moffice_eng", opened[0].getComponent().getPackageName());
        assertEquals("EditMode", opened[0].getStringExtra("OpenMode"));
        // SavePath names the downloaded copy handed to WPS; its name is the attachment id with a
        // .doc extension.
        File file = new File(opened[0].getStringExtra("SavePath"));
        assertEquals("5001.doc", file.getName());

        // WPS 关闭未修改的文件：不上传
        int before = OaServer.uploads().size();
        // Latest dialog before the broadcast; an upload started by the unchanged close would put a
        // new progress dialog in its place.
        Dialog loading = ShadowDialog.getLatestDialog();
        page.sendBroadcast(new Intent(WpsContext.BROADCAST_ACTION_CLOSE));
        idle();
        assertSame("不应出现上传进度框", loading, ShadowDialog.getLatestDialog());
        // 修改后关闭：上传修改后的文件
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Appending bytes changes the file, which the next close is expected to detect and
            // upload.
            out.write("修改".getBytes("UTF-8"));
        }
        page.sendBroadcast(new Intent(WpsContext.BROADCAST_ACTION_CLOSE));
        waitUntil("上传提示", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, OaServer.uploads().size());
        OaServer.Upload upload = OaServer.uploads().get(before);
        assertEquals("5001.doc", upload.name);
        // The server receives the whole modified file, byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), upload.bytes);
    }
}
