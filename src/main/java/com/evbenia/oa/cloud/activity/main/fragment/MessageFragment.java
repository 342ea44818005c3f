/*
 * Shows recent chat sessions as a list and keeps it current. onCreateView builds the adapter,
 * loads the stored recent contacts once, and subscribes to recent-contact changes; both feeds go
 * through updateContacts. updateContacts replaces any row for the same session and inserts the new
 * one by time, newest first. renderItem turns a RecentContact into a BaseItem and fills the name
 * and icon from team or user data, fetching unknown users asynchronously and refreshing the list
 * when they arrive. Tapping a row opens that session.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.main.fragment.adapter.MessageAdapter;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.support.ItemClickListener;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;
import com.evbenia.oa.cloud.helper.im.IMSessionHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;

import java.util.List;

/**
 * 最近会话分页
 */
public class MessageFragment extends BaseFragment {
    private static MessageFragment messageFragment;
    private Context context;
    private MessageAdapter messageAdapter;

    /**
     * Returns one shared instance per process; only the first caller's Context is kept and later
     * contexts are ignored.
     */
    public static synchronized MessageFragment newInstance(Context context) {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            messageFragment.context = context;
        }
        return messageFragment;
    }

    /**
     * 会话列表变化：更新或新增会话
     */
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            updateContacts(recentContacts);
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void OnClick(BaseItem baseItem, View view) {
            // The session type is stored in the item as its int value and converted back here with
            // typeOfValue.
            IMSessionHelper.startSession(getContext(), baseItem.getSessionId(), SessionTypeEnum.typeOfValue(baseItem.getSessionType()));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageAdapter(getContext(), recyclerView).setItemClickListener(itemClickListener);
        recyclerView.setAdapter(messageAdapter);

        // The one-time query and the observer can deliver in either order; because updateContacts
        // replaces rows by session, overlapping results do not duplicate rows.
        IMMessageHelper.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // A failed query or a null result leaves the list unchanged, and the observer can
                // still fill it later.
                if (IMHelper.isFailure(code) || result == null) {
                    return;
                }
                updateContacts(result);
            }
        });
        IMMessageHelper.observeRecentContact(recentContactObserver, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the subscription made in onCreateView, so each view creation and destruction
        // registers and unregisters once.
        IMMessageHelper.observeRecentContact(recentContactObserver, false);
        super.onDestroyView();
    }

    /**
     * 替换已有的同一会话，按时间倒序插入（最新的在最前）
     */
    private void updateContacts(List<RecentContact> recentContacts) {
        // Events that arrive before onCreateView has built the adapter are dropped.
        if (messageAdapter == null) {
            return;
        }
        // The returned list is edited in place, and the adapter is told to refresh afterwards.
        List<BaseItem> items = messageAdapter.getAllItemList();
        for (RecentContact contact : recentContacts) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem it = items.get(i);
                // A session is identified by contact id plus session-type value, so a user and a
                // team with the same id stay in separate rows.
                if (it.getSessionId().equals(contact.getContactId()) && it.getSessionType() == contact.getSessionType().getValue()) {
                    // Only the first match is removed, which is enough because every insert below
                    // first removes the earlier row for that session.
                    items.remove(i);
                    break;
                }
            }
            int index = 0;
            // Skips every row whose time is at or after the contact's time, so a new row goes
            // after rows with an equal time. Times [300, 200, 100] with a contact at 200 give
            // index 2, producing [300, 200, new 200, 100].
            while (index < items.size() && items.get(index).getTimeMillis() >= contact.getTime()) {
                index++;
            }
            items.add(index, renderItem(contact));
        }
        // The list is refreshed once after the whole batch has been applied.
        messageAdapter.postNotifyDataSetChanged();
    }

    private BaseItem renderItem(RecentContact contact) {
        // The raw contact id is the name until team or user info replaces it; the unread count
        // goes to setAngleNumber.
        final BaseItem item = new BaseItem()
                .setId(contact.getContactId())
                .setSessionId(contact.getContactId())
                .setSessionType(contact.getSessionType().getValue())
                .setName(contact.getContactId())
                .setContent(contact.getContent())
                .setDate(AppHelper.formatContentTime(contact.getTime()))
                .setTimeMillis(contact.getTime())
                .setAngleNumber(contact.getUnreadCount());

        // 会话名称与头像：群组取群资料，单聊取用户资料（本地没有则从服务器获取）
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            // Team data is looked up locally only; if it is missing, the row keeps the id as its
            // name, has no icon, and no fetch is made.
            Team team = IMUserHelper.queryLocalTeam(contact.getContactId());
            if (team != null) {
                item.setName(team.getName()).setIcon(team.getIcon());
            }
            return item;
        }
        NimUserInfo userInfo = IMUserHelper.getUserInfo(contact.getContactId());
        if (userInfo != null) {
            item.setName(userInfo.getName()).setIcon(userInfo.getAvatar());
            return item;
        }
        // The row is returned now with the id as its name; the callback later edits this same item
        // object and refreshes the list.
        IMUserHelper.fetchUserInfo(contact.getContactId()).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                // A failure, a null result or an empty result leaves the placeholder name in
                // place.
                if (IMHelper.isFailure(code) || result == null || result.isEmpty()) {
                    return;
                }
                item.setName(result.get(0).getName()).setIcon(result.get(0).getAvatar());
                messageAdapter.postNotifyDataSetChanged();
            }
        });
        return item;
    }

    @Override
    public String getTitleText() {
        return context.getString(R.string.title_message);
    }
}
