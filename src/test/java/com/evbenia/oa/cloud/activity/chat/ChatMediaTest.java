/*
 * Tests the chat plus panel end to end. Images come from the picker and the camera; files and
 * videos come from the file picker. Each test signs in on clean storage and an empty IM server,
 * prepares files or media rows, and opens a one-to-one chat. It taps a panel item and builds the
 * launched picker from the captured intent. It then feeds the picker's result back into the chat
 * by hand and checks the messages the server received by type and name. The public static helpers
 * are also shared with other page tests.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.activity.common.ImagePickerActivity;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.context.VariableContext;
import com.evbenia.oa.cloud.helper.im.IMSessionHelper;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 聊天加号面板：图片、拍照（任务 7），文件与视频（任务 8）
 */
public class ChatMediaTest extends AppTestCase {

    /** 1x1 的 PNG */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Before
    public void signInAsZhangsan() {
        storage();
        ImServer.reset();
        signIn("zhangsan", "123456");
    }

    // ------------------------------------------------ 本包及其它页面测试共用

    /** 推进时钟让界面完成一次布局 */
    public static void frame() {
        // Unlike AppTestCase.idle, this advances the clock, so layout and scroll work posted for
        // later also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** 点击列表第 pos 行 */
    public static void clickRow(RecyclerView list, int pos) {
        // RecyclerView binds holders only for rows on screen, so the row is scrolled into view and
        // laid out before its holder is looked up.
        list.scrollToPosition(pos);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        // findViewHolderForAdapterPosition returns null for a row that has not been bound.
        assertNotNull("第 " + pos + " 行未显示", holder);
        holder.itemView.performClick();
        idle();
    }

    /** 文件选择器各行的文件名，目录行为 null */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each row is scrolled into view and laid out so its holder exists before its name is
        // read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frame();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_file_name);
            // Directory rows hide the name view and are stored as null, which keeps list index
            // equal to adapter position for clickRow.
            names.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return names;
    }

    /** 点击文件选择器中文件名为 name 的行 */
    public static void clickFile(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view_file_picker);
        // indexOf picks the first row with that name.
        int pos = rows(list).indexOf(name);
        assertTrue("文件列表中没有 " + name, pos >= 0);
        clickRow(list, pos);
    }

    /** 文件选择器显示的文件名 */
    public static List<String> shownFiles(Activity picker) {
        List<String> names = rows(picker.findViewById(R.id.recycler_view_file_picker));
        // Removes every null, which drops all directory rows.
        names.removeAll(Collections.singleton(null));
        return names;
    }

    public static File file(File dir, String name, byte[] bytes) throws IOException {
        // Creates missing parent folders; an existing file is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** 清空的手机存储根目录：AppConstant 在本 JVM 内只取一次，让本测试的设备存储也用它 */
    public static File storage() {
        File root = new File(AppConstant.EXTERNAL_STORAGE_ROOT);
        // Deleted and recreated so files left by an earlier test never appear in a picker.
        delete(root);
        root.mkdirs();
        // Robolectric's Environment now reports this folder as external storage.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    private static void delete(File f) {
        // listFiles is null for plain files and missing paths, so the recursion stops there and
        // leaves are deleted before their parents.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** 等文件选择器的查找线程列出 count 行 */
    public static void waitForRows(Activity picker, int count) throws InterruptedException {
        RecyclerView list = picker.findViewById(R.id.recycler_view_file_picker);
        // 扫描线程加的行在主线程上加入列表
        waitUntil("等待 " + count + " 行", () -> list.getAdapter().getItemCount() == count);
        // After the count is reached, a real pause and a simulated frame let the last rows be
        // bound before they are read.
        Thread.sleep(100);
        idle();
        frame();
    }

    /** 设备媒体库中新增的图片（相册 DCIM 下） */
    public static List<File> mediaStore(String... names) throws IOException {
        List<File> files = new ArrayList<>();
        // Each name becomes one row in Robolectric's media provider, and the PNG bytes are written
        // to the path the provider reports, so the image picker finds a real file. Files are
        // returned in argument order; for example, ("a.png", "b.png", "c.png") gives three files,
        // with a.png first.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // 媒体库给出文件位置 _data，照片写在那里
            try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // The query targets the single inserted row, so the first row holds its path.
                c.moveToFirst();
                File f = new File(c.getString(0));
                files.add(file(f.getParentFile(), f.getName(), PNG));
            }
        }
        return files;
    }

    /** 最近弹出的提示框的文字 */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("没有弹出提示框", dialog);
        // Reads the standard message view of the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** 设备能读出时长的视频 */
    public static void playableVideo(File video) {
        // Registers a 3000 ms duration for this file's Uri, so a MediaPlayer opened on it has info
        // to report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** 从会话入口打开与 sessionId 的单聊 */
    public static SimpleChatActivity openChat(String sessionId) {
        // 会话列表所在的页面
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMSessionHelper.startSession(host, sessionId, SessionTypeEnum.P2P);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Built from the captured intent so the chat receives the session id and type extras.
        SimpleChatActivity chat = Robolectric.buildActivity(SimpleChatActivity.class, intent).setup().get();
        // Lets the chat's initial loads post their results.
        idle();
        return chat;
    }

    /** 打开加号面板并点击第 index 项：0 图片，1 拍照，2 文件，3 视频 */
    public static ShadowActivity.IntentForResult tapPlusItem(Activity chat, int index) {
        // The panel is opened before its list is clicked, so the row being tapped is on screen.
        chat.findViewById(R.id.chat_input_icon_plus).performClick();
        clickRow(chat.findViewById(R.id.recycler_view_chat_plus_icon), index);
        // Takes the start-for-result request from the shadow's queue, so each tap must be followed
        // by a fresh call.
        ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("加号面板没有打开页面", next);
        return next;
    }

    /** 服务端收到的、from 发往 to 的某类消息 */
    public static List<IMMessage> received(String to, String from, MsgTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        // Keeps the server's order of messages visible to the receiver, filtered by sender and
        // type.
        for (IMMessage m : ImServer.visible(to)) {
            if (m.getFromAccount().equals(from) && m.getMsgType() == type) list.add(m);
        }
        return list;
    }

    static String name(IMMessage m) {
        // Used on image, video and file messages in these tests, so each of those attachments is
        // read as a FileAttachment.
        return ((FileAttachment) m.getAttachment()).getDisplayName();
    }

    // ------------------------------------------------ 任务

    @Test
    public void picturesFromPickerAndCameraAreSent() throws Exception {
        // Three album images are created; grid rows 0 and 2 are expected to be the first and third
        // of them.
        List<File> album = mediaStore("a.png", "b.png", "c.png");
        SimpleChatActivity chat = openChat("lisi");

        // 图片：多选相册中的两张
        ShadowActivity.IntentForResult pick = tapPlusItem(chat, 0);
        // The image picker is launched with request code 2.
        assertEquals(2, pick.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_view_image_picker);
        clickRow(grid, 0);
        clickRow(grid, 2);
        picker.findViewById(R.id.btn_image_selected_done).performClick();
        // Robolectric does not deliver results between activities, so the picker's result is
        // passed to the chat by hand.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        // 拍照：相机没有写出照片时提示失败，写出后发送
        ShadowActivity.IntentForResult camera = tapPlusItem(chat, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        // No photo exists at the recorded path yet, so this result must produce the failure toast
        // and send nothing.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        // Tapping again records a new path in VariableContext.CAMERA_TEMP_FILE; the photo is
        // written there before the result arrives.
        camera = tapPlusItem(chat, 1);
        File photo = new File(VariableContext.CAMERA_TEMP_FILE);
        file(photo.getParentFile(), photo.getName(), PNG);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        List<IMMessage> images = received("lisi", "zhangsan", MsgTypeEnum.image);
        // Two picked images plus one photo make three; the failed camera attempt adds no message.
        assertEquals(3, images.size());
        assertEquals(Arrays.asList(album.get(0).getName(), album.get(2).getName(), photo.getName()),
                Arrays.asList(name(images.get(0)), name(images.get(1)), name(images.get(2))));
        // One chat row per sent image, in the same count as on the server.
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat_content)).getAdapter().getItemCount());
    }

    @Test
    public void filesAndVideosGoOutByType() throws Exception {
        File root = new File(AppConstant.EXTERNAL_STORAGE_ROOT);
        // Four files: an image, a video, a document and an unknown type.
        file(root, "photo.png", PNG);
        File video = file(root, "clip.mp4", new byte[64]);
        file(root, "plan.doc", "plan".getBytes());
        file(root, "notes.xyz", new byte[8]);
        // Makes clip.mp4 readable as a video.
        playableVideo(video);
        SimpleChatActivity chat = openChat("lisi");

        // 文件：所有允许的类型，未选择就完成时提示
        ShadowActivity.IntentForResult pick = tapPlusItem(chat, 2);
        // The file picker is launched with request code 7.
        assertEquals(7, pick.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // Three rows are expected, so notes.xyz is not listed among the allowed types.
        waitForRows(picker, 3);
        picker.findViewById(R.id.btn_file_selected_done).performClick();
        // Pressing done with nothing selected must show this alert instead of returning a result.
        assertEquals("未选择任何文件", alertMessage());
        clickFile(picker, "photo.png");
        clickFile(picker, "clip.mp4");
        clickFile(picker, "plan.doc");
        picker.findViewById(R.id.btn_file_selected_done).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // One pick sends three messages, each typed by its file: image, video and plain file.
        assertEquals(Arrays.asList("photo.png"), names(received("lisi", "zhangsan", MsgTypeEnum.image)));
        assertEquals(Arrays.asList("clip.mp4"), names(received("lisi", "zhangsan", MsgTypeEnum.video)));
        assertEquals(Arrays.asList("plan.doc"), names(received("lisi", "zhangsan", MsgTypeEnum.file)));

        // 视频：选择器只列出视频，结果走 RequestCode.VIDEO_PICKER（"selectItems"）
        pick = tapPlusItem(chat, 3);
        assertEquals(RequestCode.VIDEO_PICKER, pick.requestCode);
        FilePickerActivity videoPicker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        waitForRows(videoPicker, 1);
        // Only the video is listed, even though the other files are still in storage.
        assertEquals(Arrays.asList("clip.mp4"), shownFiles(videoPicker));
        clickFile(videoPicker, "clip.mp4");
        videoPicker.findViewById(R.id.btn_file_selected_done).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(videoPicker).getResultCode(), shadowOf(videoPicker).getResultIntent());
        idle();
        // Both sends of clip.mp4 reach the server as video messages.
        assertEquals(Arrays.asList("clip.mp4", "clip.mp4"), names(received("lisi", "zhangsan", MsgTypeEnum.video)));
        // Four chat rows: the three sent from the file picker and one from the video picker.
        assertEquals(4, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat_content)).getAdapter().getItemCount());
    }

    static List<String> names(List<IMMessage> messages) {
        List<String> list = new ArrayList<>();
        // Keeps the input order, so lists can be compared with asList directly.
        for (IMMessage m : messages) list.add(name(m));
        return list;
    }
}
