/*
 * Holds the data for one list row as a mutable bag of fields that the adapters in this package
 * read when binding: ContactAdapter shows the name, and ImagePickerAdapter stores a media id, a
 * file path in content and the selection state in checked. Most setters return this so an item can
 * be built in one chained expression, while the four acknowledgement and read-state setters return
 * void and end a chain. Nothing here validates or copies values; every field keeps exactly what
 * was last set.
 */
package com.evbenia.oa.cloud.component.recycler.adpater;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.Map;

public class BaseItem {

    private String id;
    private String name;
    private String type;
    private String icon;

    private String comment;
    private String content;
    private String date;
    /**
     * Any caller-defined object; it is stored and returned by reference.
     */
    private Object tag;

    private long size;

    /**
     * hasCheckbox only records whether a row should offer a checkbox; checked is the selection
     * flag that ImagePickerAdapter toggles on each click in its checkbox mode.
     */
    private boolean hasCheckbox;
    private boolean checked;
    private boolean hasDelete;
    private int angleNumber;
    private String sessionId;
    private int direction;
    private int sessionType;

    private int flag;

    private int messageType;

    private MsgAttachment msgAttachment;

    /**
     * A stored value only: the adapters here neither set it nor keep it in step with the row
     * index, so it can differ from the item's place in the list after inserts or removals.
     */
    private int position;

    /**
     * setExtra stores the given map itself, so later changes the caller makes to that map show
     * through getExtra.
     */
    private Map<String, Object> extra;

    private long timeMillis;

    private boolean needMsgAck;
    private int teamMsgAckCount;
    private int teamMsgUnAckCount;
    /**
     * Starts true, unlike the other flags, which start false; numeric fields start at 0 and object
     * fields at null until set.
     */
    private boolean isRemoteRead = true;

    public boolean isNeedMsgAck() {
        return needMsgAck;
    }

    public void setNeedMsgAck(boolean needMsgAck) {
        this.needMsgAck = needMsgAck;
    }

    public int getTeamMsgAckCount() {
        return teamMsgAckCount;
    }

    public void setTeamMsgAckCount(int teamMsgAckCount) {
        this.teamMsgAckCount = teamMsgAckCount;
    }

    public int getTeamMsgUnAckCount() {
        return teamMsgUnAckCount;
    }

    public void setTeamMsgUnAckCount(int teamMsgUnAckCount) {
        this.teamMsgUnAckCount = teamMsgUnAckCount;
    }

    public boolean isRemoteRead() {
        return isRemoteRead;
    }

    /**
     * The bean-style pair isRemoteRead and setRemoteRead both map onto the isRemoteRead field.
     */
    public void setRemoteRead(boolean remoteRead) {
        isRemoteRead = remoteRead;
    }

    public String getId() {
        return id;
    }

    public BaseItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public BaseItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public BaseItem setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public BaseItem setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getContent() {
        return content;
    }

    public BaseItem setContent(String content) {
        this.content = content;
        return this;
    }

    public String getDate() {
        return date;
    }

    public BaseItem setDate(String date) {
        this.date = date;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public BaseItem setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public boolean isHasCheckbox() {
        return hasCheckbox;
    }

    public BaseItem setHasCheckbox(boolean hasCheckbox) {
        this.hasCheckbox = hasCheckbox;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public BaseItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isHasDelete() {
        return hasDelete;
    }

    public BaseItem setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
        return this;
    }

    public int getAngleNumber() {
        return angleNumber;
    }

    public BaseItem setAngleNumber(int angleNumber) {
        this.angleNumber = angleNumber;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public BaseItem setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public BaseItem setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public int getSessionType() {
        return sessionType;
    }

    public BaseItem setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public BaseItem setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public int getMessageType() {
        return messageType;
    }

    public BaseItem setMessageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    /**
     * The attachment is kept by reference; nothing here checks it against messageType.
     */
    public MsgAttachment getMsgAttachment() {
        return msgAttachment;
    }

    public BaseItem setMsgAttachment(MsgAttachment msgAttachment) {
        this.msgAttachment = msgAttachment;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public BaseItem setPosition(int position) {
        this.position = position;
        return this;
    }

    public long getSize() {
        return size;
    }

    public BaseItem setSize(long size) {
        this.size = size;
        return this;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public BaseItem setExtra(Map<String, Object> extra) {
        this.extra = extra;
        return this;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * A plain long; no clock is read here, so it stays 0 until a caller stores a time.
     */
    public BaseItem setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        return this;
    }
}
