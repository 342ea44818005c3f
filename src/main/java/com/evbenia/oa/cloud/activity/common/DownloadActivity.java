/*
 * Looks up a chat message by the UUID passed in the intent, shows its attachment's name and size,
 * and asks the IM SDK to download the attachment. Two SDK observers are registered in onCreate
 * before the download request and removed in onDestroy, and both ignore events for other UUIDs.
 * The progress observer updates the bar and the percentage text. The status observer shows a toast
 * and closes the screen once the attachment is transferred or has failed. If the message or its
 * file attachment is missing, the activity finishes before either observer is registered.
 */
package com.evbenia.oa.cloud.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;

/**
 * 下载聊天消息的附件并显示进度，完成后关闭
 */
public class DownloadActivity extends BaseActivity {

    private static final String EXTRA_UUID = "message-uuid";

    private String uuid;
    private ProgressBar progressBar;
    private TextView textProgress;

    public static void startByMessage(Context context, String uuid) {
        context.startActivity(new Intent(context, DownloadActivity.class).putExtra(EXTRA_UUID, uuid));
    }

    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress events for every transfer reach this observer, so other UUIDs are skipped;
            // a total of zero or less is skipped to avoid dividing by zero.
            if (!uuid.equals(progress.getUuid()) || progress.getTotal() <= 0) {
                return;
            }
            // Multiplying by 100 before dividing keeps integer division from truncating to 0:
            // 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35.
            int percent = (int) (100 * progress.getTransferred() / progress.getTotal());
            progressBar.setProgress(percent);
            textProgress.setText(percent + "%");
        }
    };

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!uuid.equals(message.getUuid())) {
                return;
            }
            // Any other attachment status leaves the screen open and waiting for further events.
            if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                ToastHelper.showToast(AppHelper.getContext(), "文件下载完成");
                finish();
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                ToastHelper.showToast(AppHelper.getContext(), "文件下载失败");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.title_download);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_bar_download);
        textProgress = findViewById(R.id.text_download_progress);

        // uuid must be set before the observers are registered, because both compare against it on
        // every event.
        uuid = getIntent().getStringExtra(EXTRA_UUID);
        IMMessage message = IMMessageHelper.queryLocalMessageByUuidBlock(uuid);
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) {
            ToastHelper.showToast(this, "文件不存在");
            finish();
            return;
        }
        // The label reads as the display name followed by the size formatted by AppHelper in
        // full-width brackets.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        ((TextView) findViewById(R.id.text_download_file_name)).setText(
                attachment.getDisplayName() + "（" + AppHelper.formatFileSize(attachment.getSize()) + "）");

        // Observers are registered before downloadAttachment is requested, so progress or status
        // events fired early are not missed.
        IMMessageHelper.getMessageServiceObserve().observeAttachmentProgress(attachmentProgressObserver, true);
        IMMessageHelper.getMessageServiceObserve().observeMsgStatus(messageStatusObserver, true);
        // false：下载原文件而非缩略图
        IMMessageHelper.getMessageService().downloadAttachment(message, false);
    }

    @Override
    protected void onDestroy() {
        IMMessageHelper.getMessageServiceObserve().observeAttachmentProgress(attachmentProgressObserver, false);
        IMMessageHelper.getMessageServiceObserve().observeMsgStatus(messageStatusObserver, false);
        super.onDestroy();
    }
}
