/*
 * Runs one NetEase IM chat session on screen: the session id and type come from the launching
 * intent, and a ChatContentAdapter over a RecyclerView shows its messages. IM observers feed
 * received messages, revocations and read receipts into the adapter, filtered to the current
 * session. Outgoing messages come from the send methods overridden from ChatActivity and from
 * picker, camera and forward results in onActivityResult; each is sent through IMMessageHelper and
 * the returned message is added to the adapter. A long-pressed item is parked in
 * VariableContext.POPUP_MENU_CHAT_CONTENT for the later forward and revoke steps, and the
 * observers registered in initialize are released in onDestroy.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.chat.adapter.ChatContentAdapter;
import com.evbenia.oa.cloud.activity.chat.support.AudioPlayerHelper;
import com.evbenia.oa.cloud.activity.common.DownloadActivity;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.activity.common.viewphoto.PhotoViewActivity;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.support.RecyclerViewScrollListener;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.context.VariableContext;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.CameraHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.JsonBuilder;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.Validate;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;
import com.evbenia.oa.cloud.helper.im.IMSessionHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;
import com.evbenia.oa.cloud.helper.im.support.CurrentSession;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.wps.support.WpsFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleChatActivity extends ChatActivity {
    private static final String TAG = SimpleChatActivity.class.getSimpleName();

    /**
     * Set to this in onCreate so the anonymous listeners below can start activities and show
     * toasts without qualifying the outer class.
     */
    private Context context;

    private Toolbar toolbar;

    private RecyclerView recyclerView;

    /**
     * Shared by the RecyclerView and the adapter; when it reports a load it calls onLoadListener,
     * which pages in older history.
     */
    private RecyclerViewScrollListener recyclerViewScrollListener;

    private ChatContentAdapter chatContentAdapter;

    private InputPanel inputPanel;

    /**
     * Read once from the intent in initialize; every observer compares incoming session ids
     * against it and every send targets it.
     */
    private String sessionId;

    /**
     * Falls back to SessionTypeEnum.None when the intent carries no session type.
     */
    private SessionTypeEnum sessionTypeEnum;

    private RecyclerViewScrollListener.OnLoadListener onLoadListener = new RecyclerViewScrollListener.OnLoadListener() {
        @Override
        public void onLoad() {
            // Passing true asks the adapter for older history, unlike the initial load in
            // initialize, which passes false.
            loadChatContentList(true);
        }
    };

    /**
     * 群消息回执监听
     */
    private Observer<List<TeamMessageReceipt>> teamMessageReceiptObserver = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> teamMessageReceipts) {
            Log.d("ReceiptLog", "群组回执");
            // Team receipts are only logged with their ack and unack counts; nothing in the list
            // is updated for them.
            for (TeamMessageReceipt tm : teamMessageReceipts) {
                Log.d("ReceiptLog", "群组回执1" + tm.getAckCount());
                Log.d("ReceiptLog", "群组回执2" + tm.getUnAckCount());
            }
        }
    };

    /**
     * 单聊消息回执监听
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            for (MessageReceipt mr : messageReceipts) {
                Log.d("ReceiptLog", "已读消息回执" + AppHelper.formatContentTime(mr.getTime()));
            }

            // The logging loop above runs before this check, so only the adapter update is guarded
            // against a null or empty list.
            if (messageReceipts != null && messageReceipts.size() > 0) {
                if (chatContentAdapter != null) {
                    // Only the first receipt of a batch is applied; e.g. a batch of three receipts
                    // updates the list from the first one alone.
                    chatContentAdapter.updateReceipt(messageReceipts.get(0));
                    Log.d("ReceiptLog", "更新........");
                    chatContentAdapter.postNotifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 监听接收消息
     */
    private Observer<List<IMMessage>> receiveMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            for (IMMessage msg : imMessages) {
                Log.d(TAG, "收到 " + msg.getFromNick() + "(" + msg.getFromAccount() + ") 的新消息");
                // Messages for other sessions are logged but not shown; the id match ignores case.
                if (msg.getSessionId().equalsIgnoreCase(sessionId)) {
                    chatContentAdapter.addMessage(msg, true);
                    // A read receipt goes back for the session after each matched message is
                    // added.
                    chatContentAdapter.sendReceipt(sessionId);
                }
            }

            // Runs once per batch, after all messages are added, even if none of them belonged to
            // this session.
            recyclerView.scrollToPosition(chatContentAdapter.getItemCount() - 1);
        }
    };

    /**
     * 监听消息撤回
     */
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            IMMessage msg = notification.getMessage();
            Log.d(TAG, msg.getFromNick() + "(" + msg.getFromAccount() + ") 撤销了一条消息");
            // Revocations from other sessions are ignored; the message is removed here by its
            // uuid.
            if (!msg.getSessionId().equalsIgnoreCase(sessionId)) {
                return;
            }

            chatContentAdapter.deleteMessage(msg.getUuid());
        }
    };

    private ChatContentAdapter.ImageClickListener imageClickListener = new ChatContentAdapter.ImageClickListener() {
        @Override
        public void onClick(ImageAttachment imageAttachment, BaseItem item) {
            // The photo viewer is opened by message id, not by the attachment's local path.
            PhotoViewActivity.startForChat(SimpleChatActivity.this, item.getId());
        }
    };

    private ChatContentAdapter.FileClickListener fileClickListener = new ChatContentAdapter.FileClickListener() {
        @Override
        public void onClick(FileAttachment fileAttachment, BaseItem item) {
            String filePath = fileAttachment.getPath();
            String fileExtension = fileAttachment.getExtension();

            // 被发送文件不存在, 下载该文件
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                DownloadActivity.startByMessage(context, item.getId());
                return;
            }

            // 被发送文件为office文档, 打开该文档
            if (AppHelper.isOfficeExtension(fileExtension)) {
                WpsFileHelper.openWpsFile(filePath, WpsFileHelper.MODE_READ, WpsFileHelper.getMimeType(fileExtension));
            }
        }
    };

    private ChatContentAdapter.VideoClickListener videoClickListener = new ChatContentAdapter.VideoClickListener() {
        @Override
        public void onClick(VideoAttachment videoAttachment, BaseItem item) {
            String filePath = videoAttachment.getPath();

            // 被发送文件不存在, 下载该文件
            if (TextUtils.isEmpty(filePath)) {
                DownloadActivity.startByMessage(context, item.getId());
                return;
            }

            // 打开该视频文件
            AppHelper.playVideoFile(context, filePath);
        }
    };

    private ChatContentAdapter.AudioClickListener audioClickListener = new ChatContentAdapter.AudioClickListener() {
        @Override
        public void onClick(AudioAttachment audioAttachment, BaseItem item) {
            String filePath = audioAttachment.getPath();

            // 文件不存在 从服务器上播放
            if (TextUtils.isEmpty(filePath)) {
                AudioPlayerHelper.playMessage(item.getId());
                return;
            }

            // 文件存在 从本地播放
            AudioPlayerHelper.playFile(filePath);
        }
    };

    /**
     * 聊天列表长按事件
     */
    private ChatContentAdapter.ChatContentLongClickListener chatContentLongClickListener = new ChatContentAdapter.ChatContentLongClickListener() {
        @Override
        public void onLongClick(BaseItem item, View baseView) {
            // The pressed item is kept in a shared static field, not in the popup. The forward
            // result (RequestCode.MESSAGE_FORWARD) and the revoke callback read it back later,
            // after this listener has returned.
            VariableContext.POPUP_MENU_CHAT_CONTENT = item;

            // 弹出长按菜单
            PopupMenu popupMenu = new PopupMenu(context, baseView);
            popupMenu.inflate(R.menu.chat_content_popup);

            // 消息已超过2分钟, 或会话账号与当前用户IM账号不符时, 隐藏撤回菜单
            if ((System.currentTimeMillis() - item.getTimeMillis()) >= 2 * 60 * 1000
                    || !UserPreferences.getCurrentUserPreferences().getImAccount().equals(item.getSessionId())) {
                popupMenu.getMenu().findItem(R.id.menu_item_message_revoke).setVisible(false);
            }

            // One shared listener serves every popup; it learns which message was pressed from
            // VariableContext.POPUP_MENU_CHAT_CONTENT, not from the menu.
            popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
            popupMenu.show();
        }
    };

    /**
     * 聊天列表点击事件
     */
    private ChatContentAdapter.ChatItemClickListener chatItemClickListener = new ChatContentAdapter.ChatItemClickListener() {
        @Override
        public void onClick(BaseItem item, View baseView) {
            // Tapping any chat item closes the input panel.
            inputPanel.closeInput();
        }
    };

    /**
     * 长按菜单点击事件
     */
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_item_message_forward:
                    openMessageForwardTargetWindow();
                    break;
                case R.id.menu_item_message_revoke:
                    handleMessageRevoke();
                    break;
                default:
                    break;
            }

            // Returns true for every item, including unknown ones, so the click always counts as
            // handled.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_simple_chat);

        // 软键盘弹出时不调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // 初始化控件
        initialize();
    }

    private void initialize() {
        Intent intent = getIntent();
        // The intent extra keys are string resources, so the launching code must use the same
        // resource names.
        this.sessionId = intent.getStringExtra(getString(R.string.intent_session_id));
        this.sessionTypeEnum = SessionTypeEnum.typeOfValue(intent.getIntExtra(getString(R.string.intent_session_type), SessionTypeEnum.None.getValue()));


        toolbar = findViewById(R.id.toolbar_main);
        recyclerView = findViewById(R.id.recycler_view_chat_content);

        setSupportActionBar(toolbar);
        // 设置已初始化会话名称
        String sessionName = CurrentSession.getName();
        // With no cached session name, the title is fetched from the user info of sessionId; if
        // the fetch fails or returns no users the toolbar keeps no title.
        if (TextUtils.isEmpty(sessionName)) {
            IMUserHelper.fetchUserInfo(sessionId).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                @Override
                public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                    if (IMHelper.isFailure(code) || result == null || result.isEmpty()) {
                        return;
                    }

                    toolbar.setTitle(result.get(0).getName());
                }
            });
        } else {
            toolbar.setTitle(sessionName);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The IM session is ended before the activity finishes when the navigation icon is
                // pressed.
                IMSessionHelper.endSession();
                SimpleChatActivity.this.finish();
            }
        });

        // 初始化消息列表
        recyclerViewScrollListener = new RecyclerViewScrollListener(onLoadListener);
        // The adapter receives the RecyclerView and the scroll listener so it can drive paging
        // itself; the chained setters must run before the first load so clicks and session data
        // are in place.
        chatContentAdapter = new ChatContentAdapter(this, recyclerView, recyclerViewScrollListener);
        chatContentAdapter
                .setImageClickListener(imageClickListener)
                .setSessionId(sessionId)
                .setSessionTypeEnum(sessionTypeEnum)
                .setFileClickListener(fileClickListener)
                .setVideoClickListener(videoClickListener)
                .setAudioClickListener(audioClickListener)
                .setChatContentLongClickListener(chatContentLongClickListener)
                .setChatItemClickListener(chatItemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(chatContentAdapter);
        recyclerView.addOnScrollListener(recyclerViewScrollListener);
        // Initial load of the newest AppConstant.LOAD_MESSAGE_LIMIT messages; older pages come
        // through onLoadListener.
        loadChatContentList(false);

        // The input panel reads the session id and type from the intent on its own, not from the
        // fields set above.
        inputPanel = new InputPanel(this, intent.getStringExtra(context.getString(R.string.intent_session_id)),
                SessionTypeEnum.typeOfValue(intent.getIntExtra(context.getString(R.string.intent_session_type), 0)));
        // Each observer registered here is released with false in onDestroy; adding one here needs
        // the matching call there.
        IMMessageHelper.observeReceiveMessage(receiveMessageObserver, true);
        IMMessageHelper.observeRevokeMessage(revokeMessageObserver, true);
        IMMessageHelper.observeReceiptMessage(messageReceiptObserver, true);
        IMMessageHelper.observeTeamMessageReceipt(teamMessageReceiptObserver, true);
        // Marks this session as the one being chatted in; cleared again in onDestroy.
        IMMessageHelper.setChattingAccount(sessionId, sessionTypeEnum);
    }

    @Override
    protected boolean onBackKeyDown() {
        // The back key result is whatever closeInput returns.
        return inputPanel.closeInput();
    }

    /**
     * 加载会话信息
     *
     * @param loadHistory 是否加载历史记录
     */
    private void loadChatContentList(boolean loadHistory) {
        // Every load, first or paged, uses the same AppConstant.LOAD_MESSAGE_LIMIT page size.
        chatContentAdapter.loadChatContentList(loadHistory, AppConstant.LOAD_MESSAGE_LIMIT);
    }

    @Override
    protected String getSessionId() {
        return sessionId;
    }

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        return sessionTypeEnum;
    }

    @Override
    public void sendTextMessage(String sessionId, SessionTypeEnum sessionTypeEnum, String content) {
        // The message returned by the send call is added straight away, without waiting for
        // delivery.
        IMMessage imMessage = IMMessageHelper.sendTextMessage(sessionId, sessionTypeEnum, content);

        chatContentAdapter.addMessage(imMessage, true);
    }

    @Override
    public void sendImageMessage(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // At most FILE_PICKER_LIMIT images can be picked at once. They return through
        // RequestCode.IMAGE_PICKER.
        AppHelper.openImagePicker(this, "选择图像", AppConstant.FILE_PICKER_LIMIT);
    }

    @Override
    public void sendAudioMessage(String sessionId, SessionTypeEnum sessionTypeEnum, File audioFile, long duration) {
        // The recorded file and its duration are passed on unchanged; the sent message is shown at
        // once.
        IMMessage imMessage = IMMessageHelper.sendAudioMessage(sessionId, sessionTypeEnum, audioFile, duration);

        chatContentAdapter.addMessage(imMessage, true);
    }

    @Override
    public void openSystemCamera() {
        // The photo path is kept in VariableContext.CAMERA_TEMP_FILE and read back under
        // RequestCode.CAMERA.
        CameraHelper.openSystemCamera(this);
    }

    @Override
    public void sendFileMessage() {
        // The picker is started with no filters; chosen files are handled in onActivityResult.
        FilePickerActivity.start(SimpleChatActivity.this, null, null);
    }

    @Override
    public void sendVideoMessage() {
        // At most FILE_PICKER_LIMIT videos can be picked at once. They return through
        // RequestCode.VIDEO_PICKER.
        AppHelper.openVideoPicker(this, null, AppConstant.FILE_PICKER_LIMIT);
    }

    @Override
    protected void onDestroy() {
        // Observers are released, the chatting account cleared, audio stopped and the input panel
        // disposed before super.onDestroy.
        IMMessageHelper.observeReceiveMessage(receiveMessageObserver, false);
        IMMessageHelper.observeRevokeMessage(revokeMessageObserver, false);
        IMMessageHelper.observeReceiptMessage(messageReceiptObserver, false);
        IMMessageHelper.observeTeamMessageReceipt(teamMessageReceiptObserver, false);
        IMMessageHelper.clearChattingAccount();
        AudioPlayerHelper.stop();
        inputPanel.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped for every request code, so a cancelled picker
        // sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // These request codes are matched to the pickers, camera and forward
            // page started by this activity and its helpers. Changing a code on one side needs the
            // same change on the other.
            case RequestCode.IMAGE_PICKER: // 打开相册
                // "selectItems" is the extra key the image and video pickers return their paths
                // under.
                List<String> imagePathList = data.getStringArrayListExtra("selectItems");
                if (Validate.isEmpty(imagePathList)) {
                    ToastHelper.showToast(this, "没有选择任何图像");
                    return;
                }
                handleSendImageMessage(imagePathList);
                break;
            case RequestCode.CAMERA: // 拍照
                // An empty temp path means no photo was taken; a path with no file means the
                // capture failed.
                if (TextUtils.isEmpty(VariableContext.CAMERA_TEMP_FILE)) {
                    ToastHelper.showToast(this, "拍照取消");
                    return;
                }

                File cameraFile = new File(VariableContext.CAMERA_TEMP_FILE);
                if (!cameraFile.exists()) {
                    ToastHelper.showToast(this, "拍照失败");
                    return;
                }
                IMMessage message = IMMessageHelper.sendImageMessage(sessionId, sessionTypeEnum, VariableContext.CAMERA_TEMP_FILE);
                chatContentAdapter.addMessage(message, true);
                break;
            case RequestCode.GET_FILE: // 打开文件选择器
                handleSendFileMessage(data.getData());
                break;
            case RequestCode.VIDEO_PICKER: // 打开视频选择框
                handleSendVideoMessage(data.getStringArrayListExtra("selectItems"));
                break;
            case RequestCode.FILE_PICKER: // 选择多个文件发送
                // The "files" extra is a JSON array of paths; e.g. ["a.jpg","b.mp4","c.pdf"] sends
                // an image, a video and a file message, in that order.
                List<String> files = JsonBuilder.convertToList(data.getStringExtra("files"), String.class);
                List<IMMessage> imMessageList = new ArrayList<>();
                for (String file : files) {
                    IMMessage imMessage;
                    if (AppHelper.isImageFile(file)) { // 图片
                        imMessage = IMMessageHelper.sendImageMessage(sessionId, sessionTypeEnum, file);
                    } else if (AppHelper.isVideoFile(file)) { // 视频
                        imMessage = IMMessageHelper.sendVideoMessage(sessionId, sessionTypeEnum, file);
                    } else { // 文件
                        imMessage = IMMessageHelper.sendFileMessage(sessionId, sessionTypeEnum, file);
                    }
                    // Sends that return null are skipped; the rest are added to the adapter
                    // together in one batch.
                    if (imMessage != null) {
                        imMessageList.add(imMessage);
                    }
                }

                if (!imMessageList.isEmpty()) {
                    chatContentAdapter.addMessageList(imMessageList, true);
                }
                break;
            case RequestCode.MESSAGE_FORWARD: // 会话内容转发页 选择转发对象
                handleMessageForward(data);
                break;
            default:
                break;
        }
    }

    /**
     * 发送图片信息
     *
     * @param imagePathList 打开相册获取的图片文件路径
     */
    private void handleSendImageMessage(List<String> imagePathList) {
        // Each picked image is sent and added to the list one by one, in picker order.
        for (String picture : imagePathList) {
            IMMessage message = IMMessageHelper.sendImageMessage(sessionId, sessionTypeEnum, picture);
            chatContentAdapter.addMessage(message, true);
        }
    }

    private void handleSendFileMessage(Uri fileUri) {
        if (fileUri == null) {
            ToastHelper.showToast(this, "取消了文件选择");
            return;
        }

        // The content Uri is turned into a file path and checked for existence before anything is
        // sent.
        String filePath = AppHelper.getPathForUri(fileUri);
        File file = new File(filePath);

        if (!file.exists()) {
            ToastHelper.showToast(this, "文件不存在");
            return;
        }

        IMMessage imMessage;
        // Images picked through the generic file chooser still go out as image messages;
        // everything else is sent as a file.
        if (AppHelper.isImageFile(filePath)) {
            // 发送图片文件
            imMessage = IMMessageHelper.sendImageMessage(sessionId, sessionTypeEnum, file);
        } else {
            // 发送其他文件
            imMessage = IMMessageHelper.sendFileMessage(sessionId, sessionTypeEnum, file);
        }

        chatContentAdapter.addMessage(imMessage, true);
    }

    private void handleSendVideoMessage(List<String> selectedItems) {
        if (Validate.isEmpty(selectedItems)) {
            ToastHelper.showToast(this, "未选择任何视频");
            return;
        }
        // Each selected video is sent as its own message and added to the adapter on its own.
        for (String videoPath : selectedItems) {
            IMMessage imMessage = IMMessageHelper.sendVideoMessage(sessionId, sessionTypeEnum, videoPath);
            chatContentAdapter.addMessage(imMessage, true);
        }
    }

    /**
     * 会话内容转发交换对象选择页面
     */
    private void openMessageForwardTargetWindow() {
        // onActivityResult handles the chosen forward targets under this request code.
        HtmlActivity.navigation(HtmlActivity.class, this, "/test-upload", RequestCode.MESSAGE_FORWARD, null);
    }

    private void handleMessageForward(Intent data) {
        // The forward page returns the chosen targets as a JSON array; an empty array shows an
        // alert and forwards nothing.
        JSONArray resultArray = HtmlActivity.getWebViewArrayResult(data);
        if (resultArray.isEmpty()) {
            DialogHelper.alert(this, "未设置任何接收对象", "转发失败");
            return;
        }
        // The full message is fetched from local storage by the id of the long-pressed item saved
        // in VariableContext.
        IMMessage imMessage = IMMessageHelper.queryLocalMessageByUuidBlock(VariableContext.POPUP_MENU_CHAT_CONTENT.getId());
        IMMessageHelper.forwardMessage(imMessage, resultArray);
    }

    /**
     * 消息撤回处理
     */
    private void handleMessageRevoke() {
        // The revoke request is keyed by the stored long-pressed item's id.
        InvocationFuture<Void> revoke = IMMessageHelper.revokeMessage(VariableContext.POPUP_MENU_CHAT_CONTENT.getId());
        // A message no longer stored locally cannot be revoked.
        if (revoke == null) {
            ToastHelper.showToast(context, "消息撤回失败");
            return;
        }
        revoke.setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (IMHelper.isFailure(code)) {
                    ToastHelper.showToast(context, "消息撤回失败");
                    return;
                }

                // On success the revoked item is removed, the shared field cleared, and a revoke
                // tip message sent and shown in its place.
                chatContentAdapter.removeItem(VariableContext.POPUP_MENU_CHAT_CONTENT, true);
                VariableContext.POPUP_MENU_CHAT_CONTENT = null;

                // 发送撤回提示
                chatContentAdapter.addMessage(IMMessageHelper.sendRevokeTipMessage(sessionId, sessionTypeEnum), true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the chat menu items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; this method returns true for every item.
        super.onOptionsItemSelected(item);

        Log.d(TAG, "选中菜单 " + item.getTitle());

        switch (item.getItemId()) {
            case R.id.menu_item_view_session_info: // 查看会话信息
                showSessionInfo();
                break;
            case R.id.menu_item_clear_chat_history: // 清除会话信息
                clearChatHistory();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 查看会话信息
     */
    private void showSessionInfo() {
        // Session details are shown through HtmlActivity using the current session id and type.
        HtmlActivity.showSessionInfo(sessionId, sessionTypeEnum);
    }

    /**
     * 清除聊天记录
     */
    private void clearChatHistory() {
        DialogHelper.confirm(this, "确定删除聊天记录吗", "删除确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button clears; the stored history is removed first, then the
                // on-screen list.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }

                IMMessageHelper.clearChattingHistory(sessionId, sessionTypeEnum);
                chatContentAdapter.clear(true);
            }
        });
    }
}
