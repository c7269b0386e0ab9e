/*
 * Holds one contact-list entry, which may describe a friend, a group or a chat room, as a flat set
 * of fields filled by setters and carried between Android components through Parcelable. Nested
 * classes supply the allowed constant values for several fields: IsTemporary, IsAdmin and IsMute
 * use 0 and 1, UserType and ChatType use strings, and ControlStatus lists request-handling states.
 * The static _2DTUserShip converts a UserType string into the SDK's DTConstant.UserShip code. The
 * Parcel constructor and writeToParcel list every field in the same order with matching types, and
 * they must stay that way.
 */
package com.priviren.aimcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTConstant;

public class Friends implements Parcelable {
    //好友的id(唯一id)
    private int id;
    //服务器返回的会话列表from字段(mxmpp@203.0.113.10) 在群聊中存放cmr(no#.mxmpp@conference.203.0.113.10)
    //在REST请求的通讯录中，如果有群表示群的owner
    private String from;
    //用于到服务器交互使用，在会话列表的时候会返回，如果有此字段，使用此字段
    private String to;
    private String nike_name;
    //头像地址
    private String head_img;
    private String last_msg;
    /**
     * Stored as a long and parcelled with writeLong; it is the only 64-bit field.
     */
    private long last_msg_time;
    private String unique_id;
    /**
     * Holds a UserType string, which _2DTUserShip turns into a DTConstant.UserShip code.
     */
    private String userType;
    private String msgType;
    private int last_msg_status;
    private int not_read_count;
    //是否为临时群
    private int isTemporary;
    /**
     * 这个字段目前大致与userType对应
     * either in rest of the group chat room assignments
     * service is a group/supportAgent is a chat room
     * <p>
     * 表示是否离开该群或者退出聊天室后，再次进来，没有初始化Object对象
     */
    private String itemType;
    //服务ID
    private int serviceId;
    //聊天室ID
    private int roomId;
    //聊天室名称
    private String name;
    //描述
    private String description;
    //自然名称
    private String naturalName;
    //所有者
    private String owner;
    //允许最大人数
    private int maxUsers;
    /**
     * 用户是否为管理员
     */
    private int isAdmin;
    /**
     * 用户是否被禁言
     */
    private int isMute;
    //是否接收消息
    private boolean isReceiveGroupMsg;

    /**
     * Leaves every field at its default: null strings, 0 numbers and false flags.
     */
    public Friends() {
    }

    public String getGroupNotify() {
        return groupNotify;
    }

    public void setGroupNotify(final String groupNotify) {
        this.groupNotify = groupNotify;
    }

    public boolean isFinishAct() {
        return isFinishAct;
    }

    public void setFinishAct(final boolean finishAct) {
        isFinishAct = finishAct;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(final String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public boolean isPublicGroup() {
        return isPublicGroup;
    }

    public void setPublicGroup(final boolean publicGroup) {
        isPublicGroup = publicGroup;
    }

    public boolean isMembersInvite() {
        return isMembersInvite;
    }

    public void setMembersInvite(final boolean membersInvite) {
        isMembersInvite = membersInvite;
    }

    public boolean isNeedManagerAgree() {
        return isNeedManagerAgree;
    }

    public void setNeedManagerAgree(final boolean needManagerAgree) {
        isNeedManagerAgree = needManagerAgree;
    }

    /**
     * These accessors for isGroupPush are named getIsGroupPush and setIsGroupPush, unlike the
     * isX/setX pairs the other flags use.
     */
    public boolean getIsGroupPush() {
        return isGroupPush;
    }

    public void setIsGroupPush(final boolean groupPush) {
        isGroupPush = groupPush;
    }

    /**
     * Group-setting flags and values, declared after the accessors that use them; each boolean is
     * parcelled as one byte.
     */
    private boolean isPublicGroup;
    private boolean isMembersInvite;
    private boolean isNeedManagerAgree;
    private boolean isGroupPush;
    private String groupNumber;
    private boolean isFinishAct;
    private String groupNotify;

    public boolean isReceiveGroupMsg() {
        return isReceiveGroupMsg;
    }

    public void setReceiveGroupMsg(final boolean receiveGroupMsg) {
        isReceiveGroupMsg = receiveGroupMsg;
    }

    /**
     * Parcelled between isReceiveGroupMsg and isAdmin, so its position must stay aligned in both
     * parcel methods.
     */
    private int o_id;

    public int getO_id() {
        return o_id;
    }

    public void setO_id(final int o_id) {
        this.o_id = o_id;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(final String itemType) {
        this.itemType = itemType;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(final int serviceId) {
        this.serviceId = serviceId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(final int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public void setNaturalName(final String naturalName) {
        this.naturalName = naturalName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(final String owner) {
        this.owner = owner;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(final int maxUsers) {
        this.maxUsers = maxUsers;
    }

    /**
     * @see IsTemporary
     */
    public int getIsTemporary() {
        return isTemporary;
    }

    public void setIsTemporary(final int isTemporary) {
        this.isTemporary = isTemporary;
    }

    public String getTo() {
        return to;
    }

    public void setTo(final String to) {
        this.to = to;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(final String msgType) {
        this.msgType = msgType;
    }

    public String getNike_name() {
        return nike_name;
    }

    public void setNike_name(final String nike_name) {
        this.nike_name = nike_name;
    }

    public int getNot_read_count() {
        return not_read_count;
    }

    public void setNot_read_count(final int not_read_count) {
        this.not_read_count = not_read_count;
    }

    /**
     * Sets only from; all other fields stay at their defaults.
     */
    public Friends(final String from) {
        super();
        this.from = from;
    }

    /**
     * @see UserType
     * 用户可能的关系状态，如好友，黑名单...
     */
    public String getUserType() {
        return userType;
    }

    public void setUserType(final String userType) {
        this.userType = userType;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(final String from) {
        this.from = from;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(final String head_img) {
        this.head_img = head_img;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(final String last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(final long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(final String unique_id) {
        this.unique_id = unique_id;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(final int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(final int isMute) {
        this.isMute = isMute;
    }

    public int getLast_msg_status() {
        return last_msg_status;
    }

    public void setLast_msg_status(final int last_msg_status) {
        this.last_msg_status = last_msg_status;
    }

    /**
     * Values stored in isTemporary: 0 for no, 1 for yes.
     */
    public class IsTemporary {
        public static final int no = 0;
        public static final int yes = 1;
    }

    /**
     * Strings matched by _2DTUserShip. They must stay compile-time constants because they serve as
     * switch case labels.
     */
    public class UserType {
        public static final String none = "none";//在group或者chat_room模块用此代表未加入或者未登入
        public static final String both = "both";//好友
        public static final String black_user = "black_user";//拉黑
        public static final String be_removed_black_user = "be_removed_black_user";//被拉黑
    }

    /**
     * String chat-type labels, separate from the int DTConstant.ChatType values that Conversation
     * compares against.
     */
    public class ChatType {
        public static final String GROUP = "GROUP";
        public static final String SINGLE = "SINGLE";
        public static final String CROOM = "CROOM";
    }

    //此处当请求方和被请求方已经处理过后，表示被拒绝，就算黑名单了
    public class ControlStatus {
        //未处理
        public static final int untreated = 0;
        //已同意
        public static final int agreed = 1;
        //过期未处理
        public static final int auto_untreated = 2;
        //过期自动同意
        public static final int auto_agreed = 3;
        //已被解散
        public static final int dismissed = 4;
        //已拒绝,此状态已开始为双方拉黑状态
        public static final int refused = -1;
    }

    /**
     * Values stored in isAdmin.
     */
    public class IsAdmin {
        public static final int no = 0;
        public static final int yes = 1;
    }

    /**
     * Values stored in isMute.
     */
    public class IsMute {
        public static final int no = 0;
        public static final int yes = 1;
    }

    /**
     * Reads every field in the same order and with the same types that writeToParcel writes them;
     * a mismatch shifts every later field.
     */
    protected Friends(Parcel in) {
        id = in.readInt();
        from = in.readString();
        to = in.readString();
        nike_name = in.readString();
        head_img = in.readString();
        last_msg = in.readString();
        last_msg_time = in.readLong();
        unique_id = in.readString();
        userType = in.readString();
        msgType = in.readString();
        last_msg_status = in.readInt();
        not_read_count = in.readInt();
        isTemporary = in.readInt();
        itemType = in.readString();
        serviceId = in.readInt();
        roomId = in.readInt();
        name = in.readString();
        description = in.readString();
        naturalName = in.readString();
        owner = in.readString();
        maxUsers = in.readInt();
        // Booleans travel as a single byte: 1 when true and 0 when false, and any non-zero byte
        // reads back as true.
        isReceiveGroupMsg = in.readByte() != 0;
        o_id = in.readInt();
        isAdmin = in.readInt();
        isMute = in.readInt();
        isPublicGroup = in.readByte() != 0;
        isMembersInvite = in.readByte() != 0;
        isNeedManagerAgree = in.readByte() != 0;
        isGroupPush = in.readByte() != 0;
        groupNumber = in.readString();
        isFinishAct = in.readByte() != 0;
        groupNotify = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };

    /**
     * Maps a UserType string to a DTConstant.UserShip code. For example, "both" gives BOTH,
     * "black_user" gives BLACK_LIST_BE_MYSELF, and an unmatched string such as "pending" falls to
     * NONE. Switching on a String compares with equals, and a null argument throws
     * NullPointerException before any case is tested.
     */
    public static int _2DTUserShip(String userNature) {
        int result;
        switch (userNature) {
            //none((在group或者chat_room模块用此代表未加入或者未登入)
            case UserType.none:
                result = DTConstant.UserShip.NONE;
                break;
            //both(好友)
            case UserType.both:
                result = DTConstant.UserShip.BOTH;
                break;
            //black_user(拉黑)
            case UserType.black_user:
                result = DTConstant.UserShip.BLACK_LIST_BE_MYSELF;
                break;
            //be_removed_black_user（被拉黑）
            case UserType.be_removed_black_user:
                result = DTConstant.UserShip.BLACK_LIST_AT_OTHER;
                break;
            // Unknown values share NONE with "none", so callers cannot tell an unrecognised type
            // from an explicit none.
            default:
                result = DTConstant.UserShip.NONE;
                break;
        }

        return result;

    }

    @Override
    public String toString() {
        // Prints only some fields. It leaves out last_msg_status, isReceiveGroupMsg, the
        // group-setting flags, groupNumber, isFinishAct and groupNotify.
        return "Friends{" +
                "id=" + id +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", nike_name='" + nike_name + '\'' +
                ", head_img='" + head_img + '\'' +
                ", last_msg='" + last_msg + '\'' +
                ", last_msg_time=" + last_msg_time +
                ", unique_id='" + unique_id + '\'' +
                ", userType='" + userType + '\'' +
                ", msgType='" + msgType + '\'' +
                ", not_read_count=" + not_read_count +
                ", isTemporary=" + isTemporary +
                ", itemType='" + itemType + '\'' +
                ", isAdmin=" + isAdmin +
                ", isMute=" + isMute +
                ", serviceId=" + serviceId +
                ", roomId=" + roomId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", naturalName='" + naturalName + '\'' +
                ", owner='" + owner + '\'' +
                ", maxUsers=" + maxUsers +
                ", o_id=" + o_id +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; keep the two lists
        // aligned entry by entry.
        dest.writeInt(id);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(nike_name);
        dest.writeString(head_img);
        dest.writeString(last_msg);
        dest.writeLong(last_msg_time);
        dest.writeString(unique_id);
        dest.writeString(userType);
        dest.writeString(msgType);
        dest.writeInt(last_msg_status);
        dest.writeInt(not_read_count);
        dest.writeInt(isTemporary);
        dest.writeString(itemType);
        dest.writeInt(serviceId);
        dest.writeInt(roomId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(naturalName);
        dest.writeString(owner);
        dest.writeInt(maxUsers);
        // Each boolean is written as byte 1 or 0 and read back with a non-zero test.
        dest.writeByte((byte) (isReceiveGroupMsg ? 1 : 0));
        dest.writeInt(o_id);
        dest.writeInt(isAdmin);
        dest.writeInt(isMute);
        dest.writeByte((byte) (isPublicGroup ? 1 : 0));
        dest.writeByte((byte) (isMembersInvite ? 1 : 0));
        dest.writeByte((byte) (isNeedManagerAgree ? 1 : 0));
        dest.writeByte((byte) (isGroupPush ? 1 : 0));
        // groupNumber and groupNotify may be null; writeString and readString carry null through
        // unchanged.
        dest.writeString(groupNumber);
        dest.writeByte((byte) (isFinishAct ? 1 : 0));
        dest.writeString(groupNotify);
    }
}
