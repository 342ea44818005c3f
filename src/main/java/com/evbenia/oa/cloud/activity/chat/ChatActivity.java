/*
 * Contract that a chat screen implements so InputPanel can hand off each kind of outgoing message,
 * and the camera action, without knowing how they are sent.
 */
package com.evbenia.oa.cloud.activity.chat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.evbenia.oa.cloud.activity.BaseActivity;

import java.io.File;

public abstract class ChatActivity extends BaseActivity {

    protected abstract String getSessionId();
    protected abstract SessionTypeEnum getSessionTypeEnum();
    public abstract void openSystemCamera();
    public abstract void sendImageMessage(String sessionId, SessionTypeEnum sessionType);
    public abstract void sendTextMessage(String sessionId, SessionTypeEnum sessionType, String text);
    public abstract void sendAudioMessage(String sessionId, SessionTypeEnum sessionType, File audioFile, long audioLength);
    public abstract void sendFileMessage();
    public abstract void sendVideoMessage();
}
