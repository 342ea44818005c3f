/*
 * Checks the image picker in single-choice mode. It is started for result from a host activity and
 * lists the images placed in the media store. It refuses to finish with nothing chosen and returns
 * only the last tapped image's path. It also clears the selection highlight when a holder is
 * rebound to another image.
 */
package com.evbenia.oa.cloud.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.alertMessage;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.clickRow;
import static com.evbenia.oa.cloud.activity.chat.ChatMediaTest.mediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 20：图像选择器列出设备中的图片；单选时只留最后点的一张；未选就完成时提示
 */
public class ImagePickerActivityTest extends AppTestCase {

    @Test
    public void singleChoiceReturnsLastTappedImage() throws Exception {
        List<File> album = mediaStore("a.png", "b.png");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePickerActivity.start(host, null, false);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The picker is started for result with request code 2.
        assertEquals(2, started.requestCode);
        // Builds the picker from the intent the host started, so it sees the same extras that
        // start put there.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        assertEquals("选择图像", ((Toolbar) picker.findViewById(R.id.toolbar_main)).getTitle().toString());
        RecyclerView grid = picker.findViewById(R.id.recycler_view_image_picker);
        assertEquals(2, grid.getAdapter().getItemCount());

        picker.findViewById(R.id.btn_image_selected_done).performClick();
        assertEquals("未选择任何图像", alertMessage());
        // An empty selection shows an alert and keeps the picker open.
        assertFalse(picker.isFinishing());

        clickRow(grid, 0);
        // Tapping a second image in single mode drops the first, so the result holds only the path
        // of the second file.
        clickRow(grid, 1);
        picker.findViewById(R.id.btn_image_selected_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(album.get(1).getAbsolutePath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems"));

        // 高亮跟着选中的图片：选中的行复用给别的图片时不再高亮
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
        // Position 1 is selected, and rebinding its holder to position 0 must reset the background
        // to transparent. So the highlight follows the data, not the reused view.
        grid.getAdapter().bindViewHolder(holder, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) holder.itemView.getBackground()).getColor());
    }
}
