/*
 * Draws on the signature pad with synthetic touch events, switches pen colour and size, erases,
 * then presses OK under three server outcomes: unreachable, expired token and success. The
 * uploaded PNG is decoded and checked pixel by pixel for a white background, red strokes, a
 * thicker big-pen stroke and the absence of the erased stroke. okAndWait ties the OK click to the
 * upload list kept by the OA test server.
 */
package com.evbenia.oa.cloud.activity.signature;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.stub.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes the drawn bitmap hold real pixels, which the PNG checks rely on;
 * xxhdpi fixes the screen density for every run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class SignatureActivityTest extends AppTestCase {

    private SignatureActivity activity;

    /** 以每毫秒 1 像素的速度横向划一笔 */
    private void stroke(int y) {
        View pad = activity.findViewById(R.id.view_signature_pad);
        // All events share down time t and advance 10 ms per 10 px step, from x=30 to x=230 at a
        // constant y, so every stroke covers x=130.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, y, 0));
        for (int i = 1; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 30 + i * 10, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 230, y, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** x=130 处，y 附近被笔画覆盖的像素数 */
    private static int thickness(Bitmap bmp, int y) {
        int n = 0;
        // Counts non-white pixels in an 81-pixel column at x=130, running from y-40 to y+40.
        for (int i = y - 40; i <= y + 40; i++) {
            if (bmp.getPixel(130, i) != Color.WHITE) n++;
        }
        return n;
    }

    /** 笔色 #C62828（抗锯齿允许少许偏差） */
    private static void assertRed(int pixel) {
        // Each channel must be within 7 of C6, 28 and 28; the pixel in hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0xC6) < 8
                && Math.abs(Color.green(pixel) - 0x28) < 8 && Math.abs(Color.blue(pixel) - 0x28) < 8);
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view only when the latest dialog is a support AlertDialog; a
        // ProgressDialog or no dialog at all yields null.
        TextView message = dialog instanceof AlertDialog ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    private static int closedPort() throws Exception {
        // Binds an ephemeral loopback port and closes the socket on return, leaving a port number
        // with nothing listening, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private OaServer.Upload okAndWait() {
        // The upload count is taken before the click so the wait ends only when a new upload
        // arrives, and the newest upload is returned.
        int before = OaServer.uploads().size();
        click(R.id.btn_signature_ok);
        waitUntil("签名上传", () -> OaServer.uploads().size() > before);
        List<OaServer.Upload> uploads = OaServer.uploads();
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void drawAndUploadSignature() throws Exception {
        signIn("zhangsan", "123456");
        activity = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        idle();
        // The stroke at y=300 is drawn and then erased, so it must be missing from the image. The
        // later strokes at y=100 and y=200 use the red pen with the small and big dot.
        stroke(300);
        click(R.id.image_erase);
        click(R.id.image_pen_red);
        click(R.id.image_pen_dot_small);
        stroke(100);
        click(R.id.image_pen_dot_big);
        stroke(200);

        // 服务器连不上：提示框显示错误
        UserPreferences user = UserPreferences.getCurrentUserPreferences();
        // The closed port makes the upload fail with a connection error, which the alert text
        // shows.
        user.setOaServiceUrl("http://127.0.0.1:" + closedPort());
        click(R.id.btn_signature_ok);
        waitUntil("网络错误提示", () -> alertText() != null && alertText().contains("Failed to connect"));
        user.setOaServiceUrl(null);

        // 令牌失效：上传被拒，提示框显示服务端信息，页面不关闭
        OaServer.expireTokens();
        // With every token expired, the server rejects the upload, and the page must stay open.
        click(R.id.btn_signature_ok);
        waitUntil("失败提示", () -> "登录已失效".equals(alertText()));
        assertFalse(activity.isFinishing());

        // Signing in again issues a fresh token, so this upload succeeds.
        signIn("zhangsan", "123456");
        OaServer.Upload upload = okAndWait();
        waitUntil("成功提示", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals("signature.png", upload.name);
        // The latest dialog is the upload progress dialog; its maximum and final progress are
        // counted in bytes.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(upload.bytes.length, progress.getMax());
        assertEquals(upload.bytes.length, progress.getProgress());

        // 白底，红色笔画，粗笔比细笔粗，擦掉的笔画不在图中
        Bitmap png = BitmapFactory.decodeByteArray(upload.bytes, 0, upload.bytes.length);
        assertEquals(Color.WHITE, png.getPixel(5, 5));
        assertRed(png.getPixel(130, 100));
        assertRed(png.getPixel(130, 200));
        assertEquals(0, thickness(png, 300));
        int thin = thickness(png, 100), thick = thickness(png, 200);
        // thick > 2*thin means the big-dot stroke covers more than twice the column height of the
        // small-dot stroke; the failure message shows both counts.
        assertTrue(thin + " / " + thick, thin > 0 && thick > 2 * thin);
    }
}
