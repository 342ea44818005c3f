/*
 * Checks DialogHelper's alert, confirm, input, image picker, progress and loading dialogs,
 * ProgressWindow's floating window, and ToastHelper's toasts. They are shown over a bare
 * BaseActivity host that is rebuilt before each test. Dialogs are found through
 * ShadowDialog.getLatestDialog, and their visible text is gathered by walking the decor view; the
 * floating window is looked up among the window manager's root views. Buttons are pressed with
 * performClick followed by idle(). The shared reported list records callback results in order, so
 * later assertions read it by index.
 */
package com.evbenia.oa.cloud.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.component.image.ProgressWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DialogHelper、ProgressWindow、ToastHelper 的对话框与提示
 */
public class DialogHelperTest extends AppTestCase {

    /** 承载对话框的页面 */
    public static class HostActivity extends BaseActivity {
    }

    /**
     * Recreated by openHost before each test method.
     */
    private HostActivity host;
    /**
     * Callback log shared by listener and the input dialog; entries arrive in call order, so index
     * 1 is the input result and index 2 the picker's button.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Depth-first collection of each shown view of the given type under root, root included; views
     * that are not shown are skipped, so a GONE button's label is left out.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Texts of all shown TextViews, buttons included since Button extends TextView; the callers
     * use containsAll, so order does not matter.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView v : find(root, TextView.class)) out.add(v.getText().toString());
        return out;
    }

    /**
     * Calls idle() before reading the latest dialog and fails unless it is showing; the cast
     * requires the helper to have built a support AlertDialog.
     */
    static AlertDialog latest() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Records the pressed button as "which <code>", where DialogInterface uses -1 for the positive
     * button and -2 for the negative one.
     */
    private final DialogInterface.OnClickListener listener = (dialog, which) -> reported.add("which " + which);

    @Test
    public void alertConfirmInputAndImagePickerReportBack() {
        DialogHelper.alert(host, "保存成功", "提示");
        AlertDialog alert = latest();
        assertTrue(texts(alert.getWindow().getDecorView()).containsAll(List.of("提示", "保存成功", "确定")));
        // The alert offers a single confirm button; the negative button exists but is GONE.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        DialogHelper.confirm(host, "清空聊天记录？", listener);
        AlertDialog confirm = latest();
        assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(List.of("确认", "清空聊天记录？", "确定", "取消")));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("which " + DialogInterface.BUTTON_NEGATIVE), reported);

        // 输入框：带默认值，确定时交回输入的文字
        DialogHelper.showInput(host, "请输入备注", "备注", "草稿", new DialogHelper.OnInputDialogListener() {
            @Override
            public void onDismiss(String value, DialogInterface dialog) {
                reported.add("input " + value);
                // super.onDismiss is still called after recording the value, and the assertions
                // below expect the dialog to be closed after the positive click.
                super.onDismiss(value, dialog);
            }
        });
        AlertDialog input = latest();
        EditText edit = find(input.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("草稿", edit.getText().toString());
        edit.setText("周五交");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("input 周五交", reported.get(1));
        assertFalse(input.isShowing());

        // 图像选择对话框：列出媒体库中的图片
        for (String name : new String[]{"a.jpg", "b.png"}) {
            // Two image rows inserted into the media store; the picker's adapter is expected to
            // list exactly these two.
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith("png") ? "image/png" : "image/jpeg");
            host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        DialogHelper.showImagePicker(host, listener);
        AlertDialog picker = latest();
        RecyclerView grid = picker.findViewById(R.id.recycler_view_image_picker);
        assertEquals(2, grid.getAdapter().getItemCount());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("which " + DialogInterface.BUTTON_POSITIVE, reported.get(2));
    }

    @Test
    public void progressLoadingPopupAndToast() {
        // closeProgressDialog takes no argument, so the helper itself keeps the dialog that
        // showProgressDialog returned.
        ProgressDialog progress = DialogHelper.showProgressDialog(host);
        assertTrue(progress.isShowing());
        assertTrue(texts(progress.getWindow().getDecorView()).contains("正在处理…"));
        DialogHelper.closeProgressDialog();
        assertFalse(progress.isShowing());

        // Title, message, progress 30, max 100 and a false flag; progress and max are read back
        // from the dialog below.
        ProgressDialog loading = DialogHelper.showLoadingDialog(host, "下载", "工作计划.doc", 30, 100, false);
        assertTrue(loading.isShowing());
        assertEquals(30, loading.getProgress());
        assertEquals(100, loading.getMax());
        assertTrue(texts(loading.getWindow().getDecorView()).containsAll(List.of("下载", "工作计划.doc")));

        // 悬浮进度窗：在顶层页面弹出，进度更新后显示百分比与大小
        ProgressWindow window = ProgressWindow.popup("上传中", 200, 0);
        View popup = popupWith("上传中");
        assertTrue(window.setProgress(50));
        idle();
        assertTrue(texts(popup).containsAll(List.of("25%", "50B", "200B")));
        window.close();
        // After close, no window root contains the title any more, so popupWith returns null.
        assertEquals(null, popupWith("上传中"));

        // 后台线程发出的提示投递到主线程显示
        Thread thread = new Thread(() -> ToastHelper.showToast(host, "上传成功"));
        // The toast is requested from a background thread, and the test waits until it becomes the
        // latest toast.
        thread.start();
        waitUntil("提示", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Resource-id overload; the loading_text string is expected to read 正在加载….
        ToastHelper.showToast(host, R.string.loading_text);
        assertEquals("正在加载…", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first window root whose shown texts include text, or null when none does.
     */
    static View popupWith(String text) {
        idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (texts(root).contains(text)) return root;
        }
        return null;
    }
}
