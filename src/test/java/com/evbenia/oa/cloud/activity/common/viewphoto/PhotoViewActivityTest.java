/*
 * Opens PhotoViewActivity through each start overload (a file URI string, a drawable resource and
 * a File). Each time it checks that a PhotoView with a drawable ends up as the last child of the
 * root layout. The chat variant with an unknown message uuid must toast a load failure instead.
 * PNG is written to a temp file and used for both the URI case and the File case.
 */
package com.evbenia.oa.cloud.activity.common.viewphoto;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.PNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 13：从网址、图片资源或文件打开图片查看器
 */
public class PhotoViewActivityTest extends AppTestCase {

    /** 由 starter 打开查看器，等图片加载后返回显示的 PhotoView */
    private static PhotoView view(Consumer<Activity> starter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        // The viewer is built from the intent the starter made the host start.
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup root = viewer.findViewById(R.id.layout_photo_view);
        // Loading is asynchronous, so the test waits until the last child of the root is a
        // PhotoView.
        waitUntil("图片显示", () -> root.getChildAt(root.getChildCount() - 1) instanceof PhotoView);
        PhotoView photo = (PhotoView) root.getChildAt(root.getChildCount() - 1);
        assertNotNull(photo.getDrawable());
        return photo;
    }

    @Test
    public void showsImageFromUrlResourceAndFile() throws Exception {
        File file = new File(Files.createTempDirectory("photo").toFile(), "photo.png");
        Files.write(file.toPath(), PNG);

        // The asserted intrinsic width of 1 is that of PNG as decoded from the file.
        assertEquals(1, view(host -> PhotoViewActivity.start(host, Uri.fromFile(file).toString())).getDrawable().getIntrinsicWidth());
        // For the resource case, the test only checks that a drawable appears.
        view(host -> PhotoViewActivity.start(host, R.drawable.ic_app));
        assertEquals(1, view(host -> PhotoViewActivity.start(host, file)).getDrawable().getIntrinsicWidth());

        // 聊天里的图片消息本地已没有：提示加载失败
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewActivity.startForChat(host, "no-such-uuid");
        Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Idle lets the failed lookup post its toast.
        idle();
        assertEquals("图像加载失败", ShadowToast.getTextOfLatestToast());
    }
}
