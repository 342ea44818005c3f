/*
 * Checks FilePickerActivity and its adapter against a storage root filled with test files. It
 * covers which extensions show under each type filter, folders listed before files, entering a
 * folder, switching category tabs, the selection cap with its toast, and rows added from another
 * thread reaching the list only on the main thread. Each picker is built from the intent
 * FilePickerActivity.start gives a host. waitForRows blocks until the scan has listed the expected
 * number of rows.
 */
package com.evbenia.oa.cloud.activity.common.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.clickFile;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.file;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.frame;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.shownFiles;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.storage;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 文件选择器的规则：类型筛选、目录分类、最多选择数
 */
public class FilePickerAdapterTest extends AppTestCase {

    private File root;

    @Before
    public void emptyStorage() {
        // Each test takes the root from storage() and fills it with its own files.
        root = storage();
    }

    /** 打开文件选择器并等 count 行列出 */
    private static FilePickerActivity open(String category, String fileType, int count) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerActivity.start(host, category, fileType);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The scan runs off the main thread, so the expected rows are awaited rather than read at
        // once.
        waitForRows(picker, count);
        return picker;
    }

    private static List<String> sorted(List<String> names) {
        // Copies before sorting so the caller's list is untouched. Used where listing order is not
        // what is asserted.
        List<String> list = new ArrayList<>(names);
        Collections.sort(list);
        return list;
    }

    @Test
    public void typeFilterAndCategories() throws Exception {
        for (String name : new String[]{"a.png", "b.mp4", "c.doc", "d.mp3", "e.zip", "f.xyz", "noext"}) {
            // The files have four bytes each; only names and folders matter to the picker.
            file(root, name, new byte[4]);
        }
        file(new File(root, "sub"), "g.pdf", new byte[4]);
        file(new File(root, "tencent/QQfile_recv/2024"), "h.xlsx", new byte[4]);
        file(new File(root, "tencent/QQfile_recv"), "i.jpg", new byte[4]);

        // 不限类型：允许的扩展名
        FilePickerActivity all = open(null, null, 7);
        assertEquals(Arrays.asList("a.png", "b.mp4", "c.doc", "d.mp3", "e.zip"), sorted(shownFiles(all)));
        // With a type filter there are three rows: the two folders and the one matching file.
        assertEquals(Arrays.asList("a.png"), shownFiles(open(null, "image", 3)));
        assertEquals(Arrays.asList("b.mp4"), shownFiles(open(null, "video", 3)));
        assertEquals(Arrays.asList("c.doc"), shownFiles(open(null, "office", 3)));

        // 目录排在文件前；进入子目录：返回上一级的条目和其中的文件
        RecyclerView list = all.findViewById(R.id.recycler_view_file_picker);
        // Only the first two positions are checked because folders come first, and the loop opens
        // sub once it is found.
        for (int i = 0; i < 2; i++) {
            // Scrolls into place and draws a frame so the holder exists before it is read.
            list.scrollToPosition(i);
            frame();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView folder = row.findViewById(R.id.text_folder_name);
            assertEquals(View.VISIBLE, folder.getVisibility());
            if ("sub".contentEquals(folder.getText())) {
                row.performClick();
                break;
            }
        }
        // Inside sub there are two rows: the parent entry and g.pdf.
        waitForRows(all, 2);
        assertEquals("上一级目录", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_folder_name)).getText().toString());
        assertEquals(Arrays.asList("g.pdf"), shownFiles(all));

        // 从没有文件的微信分类切到 QQ 分类：递归查找其下载目录
        FilePickerActivity chats = open(FilePickerAdapter.CATEGORY_WECHAT, null, 0);
        ViewGroup tabs = chats.findViewById(R.id.layout_file_picker_category);
        assertEquals("QQ", ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.getChildAt(4).performClick();
        waitForRows(chats, 2);
        // Both the file in the QQ receive folder and the one in its dated subfolder appear, which
        // shows the search recurses.
        assertEquals(Arrays.asList("h.xlsx", "i.jpg"), sorted(shownFiles(chats)));
    }

    @Test
    public void selectionStopsAtLimitWithToast() throws Exception {
        for (int i = 0; i < 10; i++) file(root, "f" + i + ".txt", new byte[4]);
        FilePickerActivity picker = open(null, null, 10);
        // After nine files are selected, the tenth click is refused with the toast.
        for (int i = 0; i < 10; i++) clickFile(picker, "f" + i + ".txt");
        assertEquals("已达到可选择文件的最大数量", ShadowToast.getTextOfLatestToast());

        // 取消一个后可以再选
        clickFile(picker, "f0.txt");
        // After f0 is deselected, f9 is accepted, so the result has nine paths, including f9 and
        // not f0.
        clickFile(picker, "f9.txt");
        picker.findViewById(R.id.btn_file_selected_done).performClick();
        // The result carries the chosen paths as a JSON string array under "files".
        List<String> files = JSON.parseArray(shadowOf(picker).getResultIntent().getStringExtra("files"), String.class);
        assertEquals(9, files.size());
        assertTrue(files.contains(new File(root, "f9.txt").getAbsolutePath()));
        assertFalse(files.contains(new File(root, "f0.txt").getAbsolutePath()));

        // 扫描线程加的行在主线程上连同通知一起加入列表
        FilePickerAdapter adapter = (FilePickerAdapter) ((RecyclerView) picker.findViewById(R.id.recycler_view_file_picker)).getAdapter();
        // addItem is called from a worker thread. The row count stays at 10 until idle runs the
        // posted main-thread work, then it becomes 11.
        Thread scan = new Thread(() -> adapter.addItem(new BaseItem().setName("新文件"), true));
        scan.start();
        scan.join();
        assertEquals(10, adapter.getItemCount());
        idle();
        assertEquals(11, adapter.getItemCount());
    }
}
