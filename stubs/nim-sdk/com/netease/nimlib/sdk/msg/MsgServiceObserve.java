// Stand-in for the NetEase NIM SDK's MsgServiceObserve, written from this app's calls; see README.
// Events are posted to the main looper.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;

import java.util.List;

public class MsgServiceObserve {

    /** The sessions whose latest message or unread count changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        ImClient.observe(ImClient.RECENT, observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        ImClient.observe(ImClient.RECEIVE, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        ImClient.observe(ImClient.REVOKE, observer, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        ImClient.observe(ImClient.RECEIPT, observer, register);
    }

    public void observeTeamMessageReceipt(Observer<List<TeamMessageReceipt>> observer, boolean register) {
        ImClient.observe(ImClient.TEAM_RECEIPT, observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        ImClient.observe(ImClient.PROGRESS, observer, register);
    }

    /** A message whose attachment download ended (AttachStatusEnum transferred or fail). */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        ImClient.observe(ImClient.MSG_STATUS, observer, register);
    }
}
