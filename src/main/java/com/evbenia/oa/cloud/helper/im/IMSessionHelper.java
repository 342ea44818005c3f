/*
 * Starts and ends chat sessions: starting records the session in CurrentSession first and then
 * launches SimpleChatActivity, passing the session id and type as intent extras whose keys come
 * from string resources.
 */
package com.evbenia.oa.cloud.helper.im;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.chat.SimpleChatActivity;
import com.evbenia.oa.cloud.helper.im.support.CurrentSession;

public final class IMSessionHelper {

    public final static void endSession() {
        CurrentSession.endSession();
    }

    public final static void startSession(Context context, String sessionId, SessionTypeEnum sessionTypeEnum) {
        CurrentSession.createSession(sessionId, sessionTypeEnum);
        Intent intent = new Intent(context, SimpleChatActivity.class);
        // The session type is carried as its getValue() int, not as the enum itself.
        intent.putExtra(context.getString(R.string.intent_session_id), sessionId).putExtra(context.getString(R.string.intent_session_type), sessionTypeEnum.getValue());
        context.startActivity(intent);
    }
}
