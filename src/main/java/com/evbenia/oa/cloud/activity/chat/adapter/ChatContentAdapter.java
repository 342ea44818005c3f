/*
 * Turns the messages of one chat session into chat bubbles in a RecyclerView. Messages enter
 * through addMessage and addMessageList, which append at the bottom, or through
 * loadChatContentList, which pages older messages from the local store, falls back to the remote
 * server when that page is empty, and inserts them at the top. Each message is copied into a
 * BaseItem by renderItem and checked for a date label by splitDate before it is handed to the base
 * adapter. Besides those rows, raw messages are kept time-sorted in items, from which sendReceipt
 * picks the message to acknowledge. setSessionId and setSessionTypeEnum must be called before rows
 * are loaded or created, and click listeners before rows are bound, since binding only attaches
 * listeners that are present.
 */
package com.evbenia.oa.cloud.activity.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.evbenia.oa.cloud.component.image.CircleImageView;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;
import com.evbenia.oa.cloud.component.recycler.support.RecyclerViewScrollListener;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.Validate;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChatContentAdapter extends RecyclerViewAdapter {
    /**
     * Avatars are requested at 48 by 48, with the default avatar drawable used both while loading
     * and when the load fails.
     */
    private static final RequestOptions AVATAR_REQUEST_OPTION = new RequestOptions().override(48, 48)
            .error(R.drawable.ic_user_avatar).placeholder(R.drawable.ic_user_avatar);

    /**
     * Image thumbnails are requested at 120 by 100, with the image-file icon used while loading
     * and on failure; every image row shares this option.
     */
    private static final RequestOptions IMAGE_REQUEST_OPTION = new RequestOptions().override(120, 100)
            .error(R.drawable.ic_image_file).placeholder(R.drawable.ic_image_file);

    /**
     * Video thumbnails use the same size as images, with the video icon used while loading and on
     * failure.
     */
    private static final RequestOptions VIDEO_REQUEST_OPTION = new RequestOptions().override(120, 100)
            .error(R.drawable.ic_video).placeholder(R.drawable.ic_video);

    /**
     * Receives the tapped image row's attachment and item; the attachment is cast from the item's
     * attachment.
     */
    public interface ImageClickListener {
        void onClick(ImageAttachment attachment, BaseItem item);
    }

    public interface FileClickListener {
        void onClick(FileAttachment attachment, BaseItem item);
    }

    public interface VideoClickListener {
        void onClick(VideoAttachment attachment, BaseItem item);
    }

    public interface AudioClickListener {
        void onClick(AudioAttachment attachment, BaseItem item);
    }

    /**
     * Called for long presses on text, image, file, video and voice content, with the pressed view
     * passed along with the item.
     */
    public interface ChatContentLongClickListener {
        void onLongClick(BaseItem item, View view);
    }

    /**
     * Called for taps anywhere on a row's root layout.
     */
    public interface ChatItemClickListener {
        void onClick(BaseItem item, View view);
    }

    /**
     * Each external listener stays null until its setter runs; onBindViewHolder attaches the
     * matching internal listener only when the external one is non-null.
     */
    private ImageClickListener imageClickListener = null;
    private FileClickListener fileClickListener = null;
    private VideoClickListener videoClickListener = null;
    private AudioClickListener audioClickListener = null;
    private ChatContentLongClickListener chatContentLongClickListener = null;
    private ChatItemClickListener chatItemClickListener = null;

    /**
     * Told through setLoadingMore when a page load starts and ends; loadChatContentList clears the
     * flag on every callback before checking the result.
     */
    private RecyclerViewScrollListener recyclerViewScrollListener;

    /**
     * The session whose messages are queried locally and remotely; set through setSessionId.
     */
    private String sessionId;
    /**
     * Decides whether nicknames are shown and whether the read label stays visible; holders read
     * it when they are created, so it must be set before the first one is.
     */
    private SessionTypeEnum sessionTypeEnum;
    /**
     * The anchor time for local and remote history queries. Each message inserted at the top moves
     * it to one millisecond before the oldest message shown, so the next query continues from
     * there, whatever was added at the bottom since.
     */
    private long startMillis = System.currentTimeMillis();

    /**
     * Raw messages, re-sorted by time after each add; only getLastReceivedMessage reads it, so it
     * decides which message sendReceipt acknowledges. It is separate from the base adapter's rows,
     * and deleteMessage does not remove from it.
     */
    private List<IMMessage> items = new ArrayList<>();


    /**
     * Each internal listener is shared by every row: it reads the row's BaseItem from the view tag
     * set during binding, so a recycled view reports the item it shows now, then forwards the call
     * to the external listener.
     */
    private View.OnClickListener internalImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            // The cast holds because this listener is only attached to the image view, whose tag
            // is only set in the image branch of onBindViewHolder.
            imageClickListener.onClick((ImageAttachment) item.getMsgAttachment(), item);
        }
    };

    private View.OnClickListener internalFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            fileClickListener.onClick((FileAttachment) item.getMsgAttachment(), item);
        }
    };

    private View.OnClickListener internalVideoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            videoClickListener.onClick((VideoAttachment) item.getMsgAttachment(), item);
        }
    };

    private View.OnClickListener internalVoiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            audioClickListener.onClick((AudioAttachment) item.getMsgAttachment(), item);
        }
    };

    private View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            chatContentLongClickListener.onLongClick(item, v);
            // Returning true consumes the press, so no click follows it.
            return true;
        }
    };

    private View.OnClickListener internalChatItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_view_holder_item);
            chatItemClickListener.onClick(item, v);
        }
    };


    /**
     * The item's session id holds the sender account, set by renderItem, and it is opened as a P2P
     * session whatever the adapter's own session type is.
     */
    private View.OnClickListener internalAvatarClickListener = (view) -> {
        BaseItem item = (BaseItem) view.getTag(R.integer.tag_id_view_holder_item);
        HtmlActivity.showSessionInfo(item.getSessionId(), SessionTypeEnum.P2P);
    };

    /**
     * The scroll listener is kept so page loads can toggle its loading flag.
     */
    public ChatContentAdapter(Context mContext, RecyclerView mRecyclerView, RecyclerViewScrollListener recyclerViewScrollListener) {
        super(mContext, mRecyclerView);
        this.recyclerViewScrollListener = recyclerViewScrollListener;
    }


    /**
     * Every view type inflates the same layout, and binding shows only the parts a message needs;
     * the session type is passed so the holder can show nicknames in group sessions.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = View.inflate(mContext, R.layout.item_chat_content_from, null);
        return new ChatContentViewHolder(view, sessionTypeEnum);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChatContentViewHolder.
        ChatContentViewHolder holder = (ChatContentViewHolder) viewHolder;
        BaseItem item = getItem(position);
        int msgType = item.getMessageType();
        // Holders are reused, so every optional part is hidden first and only the parts for this
        // message type are shown again below.
        AppHelper.hideView(holder.edit_chat_content);
        AppHelper.hideView(holder.image_chat_content);
        AppHelper.hideView(holder.file_chat_layout);
        AppHelper.hideView(holder.video_chat_layout);
        AppHelper.hideView(holder.voice_chat_layout);
        AppHelper.hideView(holder.avatar);
        AppHelper.hideView(holder.text_chat_tip);
        AppHelper.hideView(holder.tv_unread);

        // The root is tagged on every bind; the notification callback compares this tag to tell
        // whether the holder still shows the item it was started for.
        holder.layout_chat_root.setTag(R.integer.tag_id_view_holder_item, item);
        // hasOnClickListeners stops the listener from being set again on each rebind; since the
        // listener reads the tag, one setting serves every later item.
        if (chatItemClickListener != null && !holder.layout_chat_root.hasOnClickListeners()) {
            holder.layout_chat_root.setOnClickListener(internalChatItemClickListener);
        }

        // Group sessions show the sender's nickname; the tip and notification branches hide it
        // again.
        if (sessionTypeEnum != SessionTypeEnum.P2P) {
            AppHelper.showView(holder.text_chat_from_nick_name);
            holder.text_chat_from_nick_name.setText(item.getName());
        }

        // Message types are compared as integers because renderItem stores the enum's value in the
        // item.
        if (msgType == MsgTypeEnum.text.getValue()) {
            AppHelper.showView(holder.edit_chat_content);
            // The size passed to renderEmojiText is 1.4 times the text size, truncated to an int;
            // a text size of 40 gives 56.
            holder.edit_chat_content.setText(AppHelper.renderEmojiText(item.getContent(), (int) (holder.edit_chat_content.getTextSize() * 1.4)));

            // The tag is still null only on the first text bind of this view, so the long-press
            // listener is set once; the tag is then updated to the current item for the listener
            // to read.
            if (chatContentLongClickListener != null && holder.edit_chat_content.getTag(R.integer.tag_id_view_holder_item) == null) {
                holder.edit_chat_content.setOnLongClickListener(internalLongClickListener);
            }
            holder.edit_chat_content.setTag(R.integer.tag_id_view_holder_item, item);

        } else if (msgType == MsgTypeEnum.image.getValue()) {
            ImageAttachment img = (ImageAttachment) item.getMsgAttachment();
            // A null attachment leaves the image view hidden with no image loaded.
            if (img != null) {
                holder.image_chat_content.setVisibility(View.VISIBLE);
                // Sources are tried in order: the remote thumbnail, then the local file if it
                // still exists, then the full remote URL. If none is available, the placeholder
                // is shown.
                if (!TextUtils.isEmpty(img.getThumbUrl())) {
                    Glide.with(holder.itemView).load(img.getThumbUrl()).apply(IMAGE_REQUEST_OPTION).into(holder.image_chat_content);
                } else if (!TextUtils.isEmpty(img.getPath()) && new File(img.getPath()).exists()) {
                    Glide.with(holder.itemView).load(img.getPath()).apply(IMAGE_REQUEST_OPTION).into(holder.image_chat_content);
                } else if (!TextUtils.isEmpty(img.getUrl())) {
                    Glide.with(holder.itemView).load(img.getUrl()).apply(IMAGE_REQUEST_OPTION).into(holder.image_chat_content);
                } else {
                    Glide.with(holder.itemView).clear(holder.image_chat_content);
                    holder.image_chat_content.setImageResource(R.drawable.ic_image_file);
                }
                holder.image_chat_content.setTag(R.integer.tag_id_view_holder_item, item);
                // The long-press listener is only added together with the click listener, so with
                // no image click listener the image gets no long press either.
                if (imageClickListener != null && !holder.image_chat_content.hasOnClickListeners()) {
                    holder.image_chat_content.setOnClickListener(internalImageClickListener);
                    if (chatContentLongClickListener != null) {
                        holder.image_chat_content.setOnLongClickListener(internalLongClickListener);
                    }
                }
            }


        } else if (msgType == MsgTypeEnum.file.getValue()) {
            // File rows cast the attachment without a null check, unlike the image branch.
            AppHelper.showView(holder.file_chat_layout);
            FileAttachment fileAttachment = (FileAttachment) item.getMsgAttachment();

            String displayName = fileAttachment.getDisplayName();
            // Falls back to the file name when the display name is empty or null.
            holder.file_chat_display.setText(TextUtils.isEmpty(displayName) ?
                    fileAttachment.getFileName() : displayName);

            // The icon is chosen from the file extension, and the size is formatted by AppHelper.
            holder.file_chat_icon.setImageResource(AppHelper.getFileIconResourceIdFromExtension(
                    fileAttachment.getExtension()));
            holder.file_chat_file_size.setText(AppHelper.formatFileSize(fileAttachment.getSize()));
            holder.file_chat_layout.setTag(R.integer.tag_id_view_holder_item, item);

            // Both listeners are set once per view, as in the image branch, and read the item from
            // the tag set just above.
            if (fileClickListener != null && !holder.file_chat_layout.hasOnClickListeners()) {
                holder.file_chat_layout.setOnClickListener(internalFileClickListener);
                if (chatContentLongClickListener != null) {
                    holder.file_chat_layout.setOnLongClickListener(internalLongClickListener);
                }
            }


        } else if (msgType == MsgTypeEnum.video.getValue()) {
            AppHelper.showView(holder.video_chat_layout);
            VideoAttachment video = (VideoAttachment) item.getMsgAttachment();
            // Only the remote thumbnail URL is tried for videos, with no local-file step as images
            // have.
            Glide.with(holder.itemView).load(video.getThumbUrl()).apply(VIDEO_REQUEST_OPTION).into(holder.video_chat_thumb);
            // Shows the video's formatted duration, not a size.
            holder.video_chat_file_size.setText(AppHelper.formatTime(video.getDuration()));
            holder.video_chat_layout.setTag(R.integer.tag_id_view_holder_item, item);

            if (videoClickListener != null && !holder.video_chat_layout.hasOnClickListeners()) {
                holder.video_chat_layout.setOnClickListener(internalVideoClickListener);
                if (chatContentLongClickListener != null) {
                    holder.video_chat_layout.setOnLongClickListener(internalLongClickListener);
                }
            }

        } else if (msgType == MsgTypeEnum.audio.getValue()) {
            // Voice rows show only the formatted duration; tapping the layout forwards the audio
            // attachment.
            AppHelper.showView(holder.voice_chat_layout);
            AudioAttachment audio = (AudioAttachment) item.getMsgAttachment();
            holder.text_chat_voice_content.setText(AppHelper.formatTime(audio.getDuration()));
            holder.voice_chat_layout.setTag(R.integer.tag_id_view_holder_item, item);
            if (audioClickListener != null && !holder.voice_chat_layout.hasOnClickListeners()) {
                holder.voice_chat_layout.setOnClickListener(internalVoiceClickListener);
                if (chatContentLongClickListener != null) {
                    holder.voice_chat_layout.setOnLongClickListener(internalLongClickListener);
                }
            }

        } else if (msgType == MsgTypeEnum.tip.getValue()) {
            AppHelper.showView(holder.text_chat_tip);
            // 是否是撤销消息
            Map<String, Object> extra = item.getExtra();
            // A tip with remote extras shows the revoke text only when its type matches the revoke
            // marker. Any other tip shows its own content instead.
            if (extra != null) {
                // The tip type is read under the key named by a string resource and compared with
                // the revoke string; a missing key gives null and falls to the content branch.
                String tipType = (String) extra.get(AppHelper.getString(R.string.tip_message_type));
                if (AppHelper.getString(R.string.tip_message_revoke).equals(tipType)) {
                    // The revoke text is built from the sender's name followed by a fixed phrase
                    // saying a message was revoked.
                    holder.text_chat_tip.setText(item.getName() + " 撤销了一条信息");
                } else {
                    holder.text_chat_tip.setText(item.getContent());
                }
            } else {
                holder.text_chat_tip.setText(item.getContent());
            }

            // Tips have no sender line, so the nickname shown earlier for group sessions is hidden
            // again.
            AppHelper.hideView(holder.text_chat_from_nick_name);
        } else if (msgType == MsgTypeEnum.notification.getValue()) {
            AppHelper.hideView(holder.text_chat_from_nick_name);
            AppHelper.showView(holder.text_chat_tip);

            NotificationAttachment attachment = (NotificationAttachment) item.getMsgAttachment();
            NotificationType nType = attachment.getType();
            // Only member invites, kicks and leaves look up names; for these types the attachment
            // is cast to MemberChangeAttachment to get the affected accounts.
            if (nType == NotificationType.InviteMember || nType == NotificationType.KickMember || nType == NotificationType.LeaveTeam) {
                MemberChangeAttachment nca = (MemberChangeAttachment) attachment;
                List<String> accounts = nca.getTargets();
                // This callback finishes asynchronously and writes into the holder it captured,
                // only while that holder still shows this item.
                IMUserHelper.fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        // The holder may have been rebound to another item by the time the lookup
                        // returns; the identity check on the root's tag drops such a late result.
                        if (IMHelper.isFailure(code) || holder.layout_chat_root.getTag(R.integer.tag_id_view_holder_item) != item) {
                            return;
                        }
                        // Each name is preceded by a comma, which substring(1) strips: names A and
                        // B build ",A,B", shown as "A,B" followed by the formatted notification
                        // type.
                        StringBuffer sb = new StringBuffer();
                        for (NimUserInfo u : result) {
                            sb.append(",");
                            sb.append(u.getName());
                        }
                        holder.text_chat_tip.setText(sb.substring(1) + " " + IMMessageHelper.formatTeamNotificationType(nType));
                    }
                });
            } else if (nType == NotificationType.DismissTeam) {
                // A dismissed team gets a fixed notice that the owner has dissolved the group.
                holder.text_chat_tip.setText("群主已将该群解散");
            }
        }

        // Only ordinary messages get an avatar, a time and a side; tips and notifications skip all
        // of it.
        if (msgType != MsgTypeEnum.tip.getValue() && msgType != MsgTypeEnum.notification.getValue()) {
            AppHelper.showView(holder.avatar);
            // Without an icon URL the avatar shows the name's text tail over a plain colour; the
            // Glide request is cleared first so a load started for an earlier item cannot replace
            // it.
            if (TextUtils.isEmpty(item.getIcon())) {
                holder.avatar.setText(AppHelper.getTextTail(item.getName()));
                Glide.with(holder.itemView).clear(holder.avatar);
                holder.avatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.color.colorAvatar));
            } else {
                // With an icon the text is cleared so text from a previous item does not remain.
                holder.avatar.setText(null);
                Glide.with(holder.itemView).load(item.getIcon()).apply(AVATAR_REQUEST_OPTION).into(holder.avatar);
            }
            holder.avatar.setTag(R.integer.tag_id_view_holder_item, item);

            // Set once per view; the listener reads the current item from the tag set just above.
            if (!holder.avatar.hasOnClickListeners()) {
                holder.avatar.setOnClickListener(internalAvatarClickListener);
            }

            // splitDate only sets a date when a label is due, so rows without one hide the time
            // view.
            String time = item.getDate();
            holder.tv_time.setText(time);
            holder.tv_time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);


            // These params belong to a recycled view, so each branch removes the opposite rule
            // before adding its own; otherwise a rule from the previous item's direction would
            // remain.
            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) holder.chat_content_layout.getLayoutParams();
            RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            RelativeLayout.LayoutParams nickParam = (RelativeLayout.LayoutParams) holder.text_chat_from_nick_name.getLayoutParams();
            // An incoming message puts the avatar on the left and the bubble to its right, and
            // hides the read state. Any other value mirrors this layout.
            if (item.getDirection() == AppConstant.MESSAGE_DIRECTION_IN) {
                AppHelper.hideView(holder.tv_unread);
                // Incoming rows anchor the avatar to the left edge and the content to its right,
                // with the incoming bubble background.
                iconParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.avatar.setLayoutParams(iconParam);

                contentParam.removeRule(RelativeLayout.LEFT_OF);
                contentParam.addRule(RelativeLayout.RIGHT_OF, R.id.icon_chat_avatar);
                holder.edit_chat_content.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_text_chat_in));
                holder.chat_content_layout.setLayoutParams(contentParam);

                // The nickname follows the content to the same side, but only in group sessions
                // where it is shown.
                if (sessionTypeEnum != SessionTypeEnum.P2P) {
                    nickParam.removeRule(RelativeLayout.LEFT_OF);
                    nickParam.addRule(RelativeLayout.RIGHT_OF, R.id.icon_chat_avatar);
                    holder.text_chat_from_nick_name.setLayoutParams(nickParam);
                }

            } else {
                // Outgoing rows show the read state from isRemoteRead, which addMessage clears for
                // messages added with update true.
                AppHelper.showView(holder.tv_unread);
                if (item.isRemoteRead()) {
                    holder.tv_unread.setText("已读");
                    holder.tv_unread.setTextColor(0x80888888);
                } else {
                    holder.tv_unread.setText("未读");
                    holder.tv_unread.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                }


                iconParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.avatar.setLayoutParams(iconParam);

                contentParam.removeRule(RelativeLayout.RIGHT_OF);
                contentParam.addRule(RelativeLayout.LEFT_OF, R.id.icon_chat_avatar);
                holder.edit_chat_content.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_text_chat_out));
                holder.chat_content_layout.setLayoutParams(contentParam);

                // In group sessions the read label is hidden again; the ack counts are only
                // logged.
                if (sessionTypeEnum != SessionTypeEnum.P2P) {
                    Log.d("chat_adapter", "群组未读:" + item.getTeamMsgUnAckCount());
                    Log.d("chat_adapter", "群组已读:" + item.getTeamMsgAckCount());
                    AppHelper.hideView(holder.tv_unread);
                    nickParam.removeRule(RelativeLayout.RIGHT_OF);
                    nickParam.addRule(RelativeLayout.LEFT_OF, R.id.icon_chat_avatar);
                    holder.text_chat_from_nick_name.setLayoutParams(nickParam);
                }
            }
        }

    }

    /**
     * history picks the scroll target and the empty-page behaviour: true scrolls to the top after
     * inserting, false scrolls to the bottom and toasts when the remote pull is empty. Both
     * queries start from startMillis and pass limit.
     */
    public void loadChatContentList(boolean history, int limit) {
        IMMessageHelper.queryLocalMessageList(sessionId, sessionTypeEnum, startMillis, limit)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // The loading flag is cleared before the failure check, so it is cleared
                        // on failure too.
                        if (recyclerViewScrollListener != null) {
                            recyclerViewScrollListener.setLoadingMore(false);
                        }
                        if (IMHelper.isFailure(code)) {
                            return;
                        }
                        // An empty local page switches to the remote server from the same anchor,
                        // and the loading flag is set again for that pull.
                        if (result == null || result.isEmpty()) {
                            recyclerViewScrollListener.setLoadingMore(true);
                            IMMessageHelper.pullRemoteMessage(sessionId, sessionTypeEnum, startMillis, limit).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                                @Override
                                public void onResult(int code, List<IMMessage> result, Throwable exception) {
                                    if (recyclerViewScrollListener != null) {
                                        recyclerViewScrollListener.setLoadingMore(false);
                                    }
                                    if (IMHelper.isFailure(code)) {
                                        return;
                                    }
                                    // The toast for an empty remote page is only shown when
                                    // history is false.
                                    if (!history) {
                                        if (result == null || result.isEmpty()) {
                                            ToastHelper.showToast(mContext, "没有更多的聊天记录了");
                                            return;
                                        }
                                    }
                                    // Results go in at the top, and each inserted message moves
                                    // startMillis back, so the next call pages further into the
                                    // past.
                                    addMessageList(0, result, true);
                                    if (!history) {
                                        mRecyclerView.scrollToPosition(getItemCount() - 1);
                                    } else {
                                        mRecyclerView.scrollToPosition(0);
                                    }

                                }
                            });
                        } else {
                            addMessageList(0, result, true);
                            // Only locally loaded pages trigger a read receipt here; remotely
                            // pulled pages do not.
                            sendReceipt(sessionId);
                            if (!history) {
                                mRecyclerView.scrollToPosition(getItemCount() - 1);
                            } else {
                                mRecyclerView.scrollToPosition(0);
                            }
                        }
                    }
                });

    }

    /**
     * Appends at the bottom: the raw message joins items, and its new row is compared with the
     * current last row for a date label before it is added.
     */
    public void addMessage(IMMessage msg, boolean update) {
        items.add(msg);
        sortMessages(items);
        BaseItem item = renderItem(null, msg);
        // With no rows yet there is nothing to compare with, so the first row never gets a label
        // here.
        if (getItemCount() > 0) {
            splitDate(getItem(getItemCount() - 1).getTimeMillis(), item);
        }
        // The position is the index the row will take, which is the current row count.
        item.setPosition(getItemCount());
        // With update true the message is shown unread and the list scrolls to it; with false,
        // notifying is left to the caller.
        if (update) {
            item.setRemoteRead(false);
        }
        addItem(item, update);
        if (update) {
            mRecyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    /**
     * Inserts one row at index without adding the message to items; addMessageList(int, ...) adds
     * its batch to items itself before calling this.
     */
    public void addMessage(int index, IMMessage msg, boolean update) {
        BaseItem item = renderItem(null, msg);
        // The row that was at index now follows the new message, so it is measured against it.
        if (index < getItemCount()) {
            splitDate(msg.getTime(), getItem(index));
        }
        // With startMillis at 9,000 and a message at 5,000 it becomes 4,999; a later insert of a
        // message at 7,000 leaves it at 4,999.
        startMillis = Math.min(startMillis, msg.getTime() - 1);
        item.setPosition(index);
        addItem(index, item, update);
        if (update) {
            mRecyclerView.scrollToPosition(index);
        }
    }

    /**
     * Appends each message without notifying per row and, when update is true, notifies one range
     * and scrolls to the end; rows are appended in the order given, while only items is re-sorted.
     */
    public void addMessageList(List<IMMessage> messages, boolean update) {
        if (Validate.isEmpty(messages)) {
            return;
        }
        // The count before appending is where the inserted range starts; with 10 rows and 3
        // messages it covers positions 10 to 12.
        int count = getItemCount();
        for (IMMessage msg : messages) {
            addMessage(msg, false);
        }
        if (update) {
            postNotifyItemRangeInserted(count, messages.size());
            mRecyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    /**
     * Every message in the batch is inserted at the same index, so each one goes above those
     * inserted before it in the loop: A, B, C inserted at index 0 end up as C, B, A.
     */
    public void addMessageList(int index, List<IMMessage> messages, boolean update) {
        if (Validate.isEmpty(messages)) {
            return;
        }
        // The whole batch joins items here because the single-row insert below does not add to it.
        items.addAll(messages);
        sortMessages(items);

        for (IMMessage msg : messages) {
            addMessage(index, msg, false);
        }
        if (update) {
            postNotifyItemRangeInserted(index, messages.size());
            // The row the batch was inserted before may have gained a date label.
            if (index + messages.size() < getItemCount()) {
                postNotifyItemChanged(index + messages.size());
            }
            mRecyclerView.scrollToPosition(index);
        }
    }

    /**
     * Removes the first row whose id matches ignoring case; an empty or null id returns at once,
     * and an id with no match changes nothing.
     */
    public void deleteMessage(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // The scan and removal run under the row list's lock; the loop stops right after removing,
        // so the length read before it is never used on the shortened list.
        synchronized (mItemList) {
            final int len = mItemList.size();
            for (int index = 0; index < len; ++index) {
                BaseItem item = mItemList.get(index);
                if (item != null && msgId.equalsIgnoreCase(item.getId())) {
                    removeItem(index, true);
                    break;
                }
            }
        }
    }


    /**
     * Copies message fields into a new or reused BaseItem. It also may send a group read receipt,
     * and resolves the sender's name and icon.
     */
    private BaseItem renderItem(BaseItem it, IMMessage msg) {
        // A null item gets a fresh BaseItem; a passed item is overwritten field by field.
        if (it == null) {
            it = new BaseItem();
        }
        // Direction and message type are stored as integer values, which onBindViewHolder
        // compares; the sender account goes into the session id that the avatar click opens.
        it.setId(msg.getUuid())
                .setContent(msg.getContent())
                .setSessionId(msg.getFromAccount())
                .setName(msg.getFromNick())
                .setDirection(msg.getDirect().getValue())
                .setMessageType(msg.getMsgType().getValue())
                .setMsgAttachment(msg.getAttachment())
                .setExtra(msg.getRemoteExtension()).setTimeMillis(msg.getTime())
                .setRemoteRead(msg.isRemoteRead());
        it.setTeamMsgUnAckCount(msg.getTeamMsgUnAckCount());
        it.setTeamMsgAckCount(msg.getTeamMsgAckCount());
        it.setNeedMsgAck(msg.needMsgAck());
        Log.d("chat_adapter", msg.getContent() + ",是否需要群组已读回执" +msg.needMsgAck());
        UserInfo userInfo = null;

        // Session types other than P2P, Team and SUPER_TEAM leave userInfo null and go to the
        // asynchronous lookup below.
        if (msg.getSessionType() == SessionTypeEnum.P2P) {
            userInfo = IMUserHelper.getUserInfo(msg.getFromAccount());
        } else if (msg.getSessionType() == SessionTypeEnum.Team || msg.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
            userInfo = IMUserHelper.getUserInfo(msg.getFromAccount());
            // 直接对收到的消息做群组已读回执
            if(msg.getDirect() == MsgDirectionEnum.In && msg.needMsgAck()) {
                Log.d("chat_adapter", "发送群组已读回执++++" + msg.getContent());
                // The team receipt is sent each time renderItem runs for an incoming message that
                // needs acknowledgement.
                NIMSDK.getTeamService().sendTeamMessageReceipt(msg);
            }
        }

        // The effectively-final copy is needed for the async callback. On success it updates the
        // name and icon, then refreshes the row that shows the item.
        BaseItem finalItem = it;
        // A cached user's name and avatar override the nick carried in the message.
        if (userInfo != null) {
            it.setName(userInfo.getName()).setIcon(userInfo.getAvatar());
        } else {
            IMUserHelper.fetchUserInfo(msg.getFromAccount()).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                @Override
                public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                    if (IMHelper.isFailure(code) || Validate.isEmpty(result)) {
                        return;
                    }
                    // Only the first returned user is used, since a single account was asked for.
                    NimUserInfo info = result.get(0);
                    finalItem.setName(info.getName()).setIcon(info.getAvatar());
                    // The row is found where it is now, since inserts above it move it down.
                    int position = mItemList.indexOf(finalItem);
                    if (position >= 0) {
                        postNotifyItemChanged(position);
                    }
                }
            });
        }
        return it;
    }

    /**
     * A row gets a date label when it follows the message shown above it by at least
     * MESSAGE_SPLIT_INTERVAL. For example, rows at 1,000,000 ms and 1,300,000 ms are 300,000 ms
     * apart, so the later one shows its date. The first row shown has nothing above it and no label.
     */
    private void splitDate(long previousMillis, BaseItem item) {
        // Math.abs makes the check work both ways, so a row also gets a label when it is older
        // than the one compared with, as when a page is inserted above it.
        if (Math.abs(item.getTimeMillis() - previousMillis) >= AppConstant.MESSAGE_SPLIT_INTERVAL) {
            item.setDate(AppHelper.formatContentTime(item.getTimeMillis()));
        }
    }

    /**
     * 发送已读回执
     *
     * @param sessionId
     */
    public void sendReceipt(String sessionId) {
        // Acknowledges the newest eligible message in items, not necessarily the last row shown;
        // if none qualifies, nothing is sent.
        IMMessage message = getLastReceivedMessage();
        if (!sendReceiptCheck(message)) {
            return;
        }

        Log.d("chat_adapter", "发送回执" + message.getContent());
        // The receipt uses the sessionId parameter, not the adapter's field of the same name.
        IMMessageHelper.getMessageService().sendMessageReceipt(sessionId, message);
    }


    private IMMessage getLastReceivedMessage() {
        IMMessage lastMessage = null;
        // items is kept sorted by time, so scanning from the end finds the newest eligible message
        // first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                lastMessage = items.get(i);
                break;
            }
        }
        return lastMessage;
    }


    /**
     * Only incoming messages that are neither tips nor notifications qualify; null does not.
     */
    private boolean sendReceiptCheck(IMMessage msg) {
        return msg != null
                && msg.getDirect() == MsgDirectionEnum.In
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification;
    }

    private static Comparator<IMMessage> comp = new Comparator<IMMessage>() {

        @Override
        public int compare(IMMessage o1, IMMessage o2) {
            // Returning the sign of the long difference avoids casting it to int, which could flip
            // the sign for gaps beyond the int range; Collections.sort is stable, so equal times
            // keep their insertion order.
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time < 0 ? -1 : 1);
        }
    };

    private void sortMessages(List<IMMessage> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, comp);
    }

    /**
     * Marks every row as read whatever the receipt's time; messages in items are untouched and no
     * row is notified, so bound rows show the change on their next bind.
     */
    public void updateReceipt(MessageReceipt messageReceipt) {
        Log.d("chat_adapter", "已读消息回执 adapter" + AppHelper.formatContentTime(messageReceipt.getTime()));
        if (mItemList != null) {
            int len = mItemList.size();
            for (int i = 0; i < len; i++) {
                mItemList.get(i).setRemoteRead(true);
            }
        }
    }


    /**
     * Setters return this for chaining; a listener only reaches views bound after it is set,
     * because binding attaches the internal listener once per view and only when the external one
     * is present.
     */
    public ChatContentAdapter setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
        return this;
    }

    public ChatContentAdapter setFileClickListener(FileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
        return this;
    }

    public ChatContentAdapter setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
        return this;
    }

    public ChatContentAdapter setAudioClickListener(AudioClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
        return this;
    }

    public ChatContentAdapter setChatContentLongClickListener(ChatContentLongClickListener chatContentLongClickListener) {
        this.chatContentLongClickListener = chatContentLongClickListener;
        return this;
    }

    public ChatContentAdapter setChatItemClickListener(ChatItemClickListener chatItemClickListener) {
        this.chatItemClickListener = chatItemClickListener;
        return this;
    }

    /**
     * Read by loadChatContentList for both the local query and the remote pull, so it must be set
     * before loading.
     */
    public ChatContentAdapter setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Must be set before the first holder is created, since the holder constructor and
     * onBindViewHolder both read it.
     */
    public ChatContentAdapter setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
        return this;
    }

    /**
     * Holds the views of the shared row layout, looked up once when the holder is created.
     */
    private static class ChatContentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_chat_root;
        private RelativeLayout chat_content_layout;
        private CircleImageView avatar;
        private AppCompatEditText edit_chat_content;

        private ImageView image_chat_content;

        private RelativeLayout file_chat_layout;
        private ImageView file_chat_icon;
        private TextView file_chat_display;
        private TextView file_chat_file_size;

        private RelativeLayout video_chat_layout;
        private ImageView video_chat_thumb;
        private TextView video_chat_file_size;

        private RelativeLayout voice_chat_layout;
        private TextView text_chat_voice_content;

        private TextView text_chat_tip;

        private TextView text_chat_from_nick_name;

        private TextView tv_time;

        private TextView tv_unread;

        public ChatContentViewHolder(@NonNull View itemView, SessionTypeEnum sessionTypeEnum) {
            super(itemView);
            layout_chat_root = itemView.findViewById(R.id.layout_chat_root);
            chat_content_layout = itemView.findViewById(R.id.layout_chat_content);
            avatar = itemView.findViewById(R.id.icon_chat_avatar);
            edit_chat_content = itemView.findViewById(R.id.edit_chat_content);
            tv_time = itemView.findViewById(R.id.text_chat_time);
            tv_unread = itemView.findViewById(R.id.tv_unread);

            image_chat_content = itemView.findViewById(R.id.image_chat_content);

            file_chat_layout = itemView.findViewById(R.id.file_chat_content);
            file_chat_icon = itemView.findViewById(R.id.file_chat_content_icon);
            file_chat_display = itemView.findViewById(R.id.file_chat_display_name);
            file_chat_file_size = itemView.findViewById(R.id.file_chat_file_size);

            video_chat_layout = itemView.findViewById(R.id.video_chat_content);
            video_chat_thumb = itemView.findViewById(R.id.video_chat_content_thumb);
            video_chat_file_size = itemView.findViewById(R.id.video_chat_file_size);

            voice_chat_layout = itemView.findViewById(R.id.voice_chat_layout);
            text_chat_voice_content = itemView.findViewById(R.id.text_chat_content_voice);

            text_chat_tip = itemView.findViewById(R.id.text_chat_tip);

            text_chat_from_nick_name = itemView.findViewById(R.id.text_chat_from_nick_name);

            // Group sessions show the nickname from creation; binding then hides it again for tips
            // and notifications.
            if (sessionTypeEnum != SessionTypeEnum.P2P) {
                AppHelper.showView(text_chat_from_nick_name);
            }

        }
    }

}
