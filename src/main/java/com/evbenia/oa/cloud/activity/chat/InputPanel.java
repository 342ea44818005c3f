/*
 * Drives the chat input bar inside layout_chat_input_container. It switches between typing and
 * hold-to-record audio, and shows an emoji grid or a plus-action grid in a container sized to the
 * soft keyboard's height. Actions end up in ChatActivity's abstract send methods, using the
 * session id and type given at construction. Recording is started and finished through
 * AudioRecorderHelper, and a background loop measures how long the button is held. Callers should
 * use closeInput for back handling and dispose when the screen ends.
 */
package com.evbenia.oa.cloud.activity.chat;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.chat.adapter.EmoticonAdapter;
import com.evbenia.oa.cloud.activity.chat.adapter.PlusIconAdapter;
import com.evbenia.oa.cloud.component.dialog.AudioRecordDialog;
import com.evbenia.oa.cloud.component.keyboard.KeyboardHeightProvider;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.im.AudioRecorderHelper;

import java.io.File;

public final class InputPanel {

    private InputMethodManager inputMethodManager;
    private EditText editContent;
    private ImageView btnPlus, btnMicroPhone, btnEmoji;
    private Button btnSend, btnAudio;
    private View layoutPlus;
    private RecyclerView recyclerViewPlus, recyclerViewEmoji;

    private ChatActivity chatWindow;
    private Context context;
    private View layoutRoot;
    private KeyboardHeightProvider keyboardHeightProvider;
    private int keyboardHeight = 0;
    // Shared by the UI thread and the recording thread.
    private volatile int audioRecordTime = 0;
    private volatile boolean audioRecording = false;
    private String sessionId;
    private SessionTypeEnum sessionTypeEnum;

    public InputPanel(ChatActivity chatWindow, String sessionId, SessionTypeEnum sessionTypeEnum){
        this.chatWindow = chatWindow;
        // Used for the adapters and for toasts; system services come from chatWindow instead.
        context = chatWindow.getBaseContext();
        this.sessionId = sessionId;
        this.sessionTypeEnum = sessionTypeEnum;
        // The activity's layout must already contain this container; otherwise layoutRoot is null
        // and initialize fails on the first lookup.
        layoutRoot = chatWindow.findViewById(R.id.layout_chat_input_container);
        initialize();
    }

    /**
     * Lookups are limited to the input container, and the generic return type avoids casts at each
     * call site.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return layoutRoot.findViewById(id);
    }

    private void initialize() {
        inputMethodManager = (InputMethodManager) chatWindow.getSystemService(Context.INPUT_METHOD_SERVICE);
        btnMicroPhone = findViewById(R.id.chat_input_icon_micro_phone);
        editContent = findViewById(R.id.chat_input_content);
        btnAudio = findViewById(R.id.chat_input_audio);
        btnEmoji = findViewById(R.id.chat_input_icon_emoji);
        btnPlus = findViewById(R.id.chat_input_icon_plus);
        btnSend = findViewById(R.id.btn_chat_input_send);
        layoutPlus = findViewById(R.id.panel_chat_plus_container);
        recyclerViewPlus = findViewById(R.id.recycler_view_chat_plus_icon);
        recyclerViewEmoji = findViewById(R.id.recycler_view_chat_emoji_icon);

        // The plus grid uses four columns and the emoji grid seven, both laid out vertically.
        recyclerViewPlus.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerViewPlus.setAdapter(new PlusIconAdapter(context, recyclerViewPlus, plusItemClickListener));
        recyclerViewEmoji.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
        recyclerViewEmoji.setAdapter(new EmoticonAdapter(context, recyclerViewEmoji, emoticonClickListener));

        btnPlus.setOnClickListener(clickListener);
        btnMicroPhone.setOnClickListener(clickListener);
        btnAudio.setOnTouchListener(btnAudioTouchListener);
        btnEmoji.setOnClickListener(clickListener);
        btnSend.setOnClickListener(clickListener);

        editContent.addTextChangedListener(textWatcher);
        editContent.requestFocus();

        keyboardHeightProvider = new KeyboardHeightProvider(chatWindow).init().setHeightListener(new KeyboardHeightProvider.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                // A height of 100 or more is treated as the keyboard being open. The container is
                // resized to the keyboard's height so that the emoji or plus grid later fills
                // exactly the space the keyboard used.
                if (height >= 100 && keyboardHeight != height){
                    ViewGroup.LayoutParams params = layoutPlus.getLayoutParams();
                    params.height = height;
                    layoutPlus.setLayoutParams(params);
                    AppHelper.showView(layoutPlus);
                    return;
                }
                // A height of 0 means the keyboard closed. The container is hidden only if neither
                // grid is showing, so closing the keyboard to open a grid does not collapse the
                // space.
                if (height == 0 && AppHelper.isVisibility(layoutPlus) && !AppHelper.isVisibility(recyclerViewEmoji) && !AppHelper.isVisibility(recyclerViewPlus)){
                    AppHelper.hideView(layoutPlus);
                }
            }
        });

        editContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The space is reserved before asking for the keyboard, so the bar does not jump
                // while the keyboard animates in.
                if (!AppHelper.isVisibility(layoutPlus)){
                    AppHelper.showView(layoutPlus);
                }
                inputMethodManager.showSoftInput(editContent, 0);
            }
        });

    }

    /**
     * 切换 音频输入和文本信息输入
     */
    private void changeAudioRecordState(){

        // 关闭所有面板，键盘
        inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        // Hides both grids and their container, so the switch always lands with no panel open.
        AppHelper.hideView(recyclerViewEmoji);
        AppHelper.hideView(recyclerViewPlus);
        AppHelper.hideView(layoutPlus);

        // 切换 音频输入和文本信息输入
        btnAudio.setVisibility(AppHelper.isVisibility(btnAudio) ? View.GONE : View.VISIBLE);
        editContent.setVisibility(AppHelper.isVisibility(editContent) ? View.GONE : View.VISIBLE);
        if (AppHelper.isVisibility(editContent)){

            // 确保焦点在文本输入框
            editContent.requestFocus();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // 输入为空，显示 plus 按钮 否则 显示 send 按钮
            if (s.length() != 0) {
                btnPlus.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
            } else {
                btnPlus.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids other than these four are ignored.
            switch (v.getId()) {
                case R.id.btn_chat_input_send:
                    sendTextMessage();
                    break;
                case R.id.chat_input_icon_emoji:
                    toggleEmojiPanel();
                    break;
                case R.id.chat_input_icon_plus:
                    togglePlusPanel();
                    break;
                case R.id.chat_input_icon_micro_phone:
                    changeAudioRecordState();
                    break;
            }
        }
    };

    private View.OnTouchListener btnAudioTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()){
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The 500 ms threshold decides the outcome. For example, a 300 ms hold cancels
                    // and deletes the file, while an 800 ms hold completes and sends it.
                    audioRecording = false;
                    if (audioRecordTime >= 500) {
                        AudioRecorderHelper.completeRecord(false);/*结束录音（并发送）*/
                    } else { //录音时间过短，则取消录音
                        AudioRecorderHelper.completeRecord(true);/*取消录音（删除文件）*/
                    }
                    audioRecordTime = 0;
                    AudioRecordDialog.close();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // 防止连续按多次
                    if (audioRecording) {
                        return false;
                    }
                    AudioRecordDialog.show(chatWindow);
                    // Recording starts here on the UI thread, so a release that comes before the
                    // thread runs still stops it. The loop runs off the UI thread and ticks
                    // audioRecordTime every 100 ms until ACTION_UP/CANCEL or the max-time callback
                    // clears audioRecording. Example: a 1.2 s hold gives about 1200 ms.
                    audioRecording = true;
                    audioRecordTime = 0;
                    AudioRecorderHelper.startAudioRecord(audioRecordCallback);/*开始录音*/
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (audioRecording) {
                                audioRecordTime += 100;
                                AppHelper.sleep(100);
                            }
                            audioRecording = false;
                            audioRecordTime = 0;
                        }
                    }).start();
                    break;
            }

            // Always returns false, including for ignored presses.
            return false;
        }
    };

    private final IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {

        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {

        }

        /**
         * 发送音频消息
         * @param audioFile 音频路径
         * @param audioLength 音频时长
         * @param recordType 音频编码类型
         */
        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            // Forwards the finished file and its length with the session captured at construction.
            chatWindow.sendAudioMessage(sessionId, sessionTypeEnum, audioFile, audioLength);
        }

        @Override
        public void onRecordFail() {}

        @Override
        public void onRecordCancel() {}

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            // Clearing the flag ends the timing loop, and the recording is completed and sent even
            // if the button is still held.
            audioRecording = false;
            AudioRecorderHelper.completeRecord(false);/*结束录音（并发送）*/
        }
    };

    /**
     * 发送文本信息
     */
    private void sendTextMessage(){
        String msg = editContent.getText().toString();
        // Empty input only shows a toast and leaves the field as is. After a send, the field is
        // cleared, which makes the text watcher show the plus button again.
        if (TextUtils.isEmpty(msg)){
            ToastHelper.showToast(context, "信息不能为空");
            return ;
        }
        chatWindow.sendTextMessage(sessionId, sessionTypeEnum, msg);
        editContent.setText("");
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(){
        chatWindow.sendImageMessage(sessionId, sessionTypeEnum);
    }

    /**
     * 发送文件消息
     */
    private void sendFileMessage(){
        chatWindow.sendFileMessage();
    }

    /**
     * 发送视频消息
     */
    private void sendVideoMessage(){
        chatWindow.sendVideoMessage();
    }

    /**
     * 打开系统相机，拍照
     */
    private void openSystemCamera(){
        chatWindow.openSystemCamera();
    }

    /**
     * 关闭输入面板
     * @return
     */
    public boolean closeInput(){
        // Acts only while the container is visible, and returns true in that case, so a caller
        // such as a back-key hook can consume the press.
        if (AppHelper.isVisibility(layoutPlus)){
            inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
            AppHelper.hideView(recyclerViewPlus);
            AppHelper.hideView(recyclerViewEmoji);
            AppHelper.hideView(layoutPlus);
            return true;
        }
        return false;
    }

    /**
     * 释放
     */
    public void dispose(){
        // Closes the panels first, then dismisses the keyboard height provider, which stops
        // further height callbacks.
        closeInput();
        keyboardHeightProvider.dismiss();
    }

    /**
     * 打开/关闭 表情面板
     */
    private void toggleEmojiPanel(){

        // Shows the container, hides the plus grid and forces text mode so the emoji grid has a
        // focused field to insert into.
        if (!AppHelper.isVisibility(layoutPlus)){
            AppHelper.showView(layoutPlus);
        }

        if (AppHelper.isVisibility(recyclerViewPlus)){
            AppHelper.hideView(recyclerViewPlus);
        }

        AppHelper.showView(editContent);
        AppHelper.hideView(btnAudio);
        editContent.requestFocus();

        // On the first tap the grid is shown and the keyboard hidden. Once the grid is visible,
        // further taps only toggle the keyboard, and the grid stays on screen.
        if (!AppHelper.isVisibility(recyclerViewEmoji)){
            AppHelper.showView(recyclerViewEmoji);
            inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        } else {
            inputMethodManager.toggleSoftInputFromWindow(editContent.getWindowToken(), 0, 0);
        }
    }

    /**
     * 打开/关闭 plus面板
     */
    private void togglePlusPanel(){

        if (!AppHelper.isVisibility(layoutPlus)){
            AppHelper.showView(layoutPlus);
        }

        if (AppHelper.isVisibility(recyclerViewEmoji)){
            AppHelper.hideView(recyclerViewEmoji);
        }

        AppHelper.showView(editContent);
        AppHelper.hideView(btnAudio);
        editContent.requestFocus();

        // Mirrors the emoji toggle: the first tap shows the plus grid and hides the keyboard, and
        // later taps toggle only the keyboard.
        if (!AppHelper.isVisibility(recyclerViewPlus)){
            AppHelper.showView(recyclerViewPlus);
            inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        } else {
            inputMethodManager.toggleSoftInputFromWindow(editContent.getWindowToken(), 0, 0);
        }
    }

    private PlusIconAdapter.PlusItemClickListener plusItemClickListener = new PlusIconAdapter.PlusItemClickListener() {
        @Override
        public void OnClick(int plusId, BaseItem item) {
            // The R.integer resource ids act as action keys; any other id shows an "in
            // development" toast.
            switch (plusId){
                case R.integer.chat_plus_image:
                    sendImageMessage();
                    break;
                case R.integer.chat_plus_camera:
                    openSystemCamera();
                    break;
                case R.integer.chat_plus_file:
                    sendFileMessage();
                    break;
                case R.integer.chat_plus_video:
                    sendVideoMessage();
                    break;
                default:
                    ToastHelper.showToast(context, "该功能还在开发中...");
                    break;
            }
        }
    };

    private EmoticonAdapter.EmoticonClickListener emoticonClickListener = new EmoticonAdapter.EmoticonClickListener() {
        @Override
        public void OnClick(String key, BaseItem item) {
            // Inserts the emoticon key into the text field through AppHelper, which also triggers
            // the text watcher's plus/send swap.
            AppHelper.addEmojiText(editContent, key);
        }
    };
}
