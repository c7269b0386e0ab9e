/*
 * Holds one contact's display and relationship data for the contact list and carries it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel form a pair that
 * must read and write the same nineteen fields in the same order, with each boolean stored as a
 * single byte. The two-argument constructor builds an entry from only a label and a local image
 * value and leaves the other strings empty. Apart from getFirstPinyin, every accessor is a plain
 * read or write of its field.
 */
package com.lorsalia.sp.pages.contactList.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

/**
 * 联系人列表实体类
 */

public class ContactListEntity extends BaseEntity<ContactListEntity> implements Parcelable {
    private String firstPinyin;//拼音首字母
    private String pinyin;//拼音
    private String nickname;//昵称
    private String headImg;//头像路径
    /**
     * Set by the two-argument constructor, by setLocalImgRes or from a Parcel; it stays 0
     * otherwise.
     */
    private int localImgRes;
    private String parallelId;//账号id(另外通信)
    private String remarks;//备注名
    private String otherRemarks;//好友真实昵称
    private String groupNick;
    private boolean notDisturbing = false;//是否免打扰
    private String membershipIcon;//会员徽章
    private String area;//地区
    private boolean blacklistRelation;//黑名单关系
    private boolean friendRelation;//好友关系
    private boolean blacked;//进入他人的黑名单
    private boolean friended;//进入他人的好友列表
    private int sex;//性别
    /**
     * Starts at -1 rather than 0, and only the Parcel constructor or setSource changes it, so an
     * entity built any other way reports -1.
     */
    private int source = -1;//来源
    private String businessUrl;


    /**
     * Prints every field, including the boolean and int values, and Java string concatenation
     * turns a null String into the text null rather than failing.
     */
    @Override
    public String toString() {
        return "ContactListEntity{" +
                "firstPinyin='" + firstPinyin + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", localImgRes=" + localImgRes +
                ", parallelId='" + parallelId + '\'' +
                ", remarks='" + remarks + '\'' +
                ", otherRemarks='" + otherRemarks + '\'' +
                ", groupNick='" + groupNick + '\'' +
                ", notDisturbing=" + notDisturbing +
                ", membershipIcon='" + membershipIcon + '\'' +
                ", area='" + area + '\'' +
                ", blacklistRelation=" + blacklistRelation +
                ", friendRelation=" + friendRelation +
                ", blacked=" + blacked +
                ", friended=" + friended +
                ", sex=" + sex +
                ", source=" + source +
                ", businessUrl='" + businessUrl + '\'' +
                '}';
    }

    /**
     * Leaves every String null, the flags false, sex 0 and source -1; callers fill the rest
     * through the setters.
     */
    public ContactListEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering or adding a field on only one side shifts every later value. Any
     * non-zero byte comes back as true.
     */
    protected ContactListEntity(Parcel in) {
        firstPinyin = in.readString();
        pinyin = in.readString();
        nickname = in.readString();
        headImg = in.readString();
        localImgRes = in.readInt();
        parallelId = in.readString();
        remarks = in.readString();
        otherRemarks = in.readString();
        groupNick = in.readString();
        notDisturbing = in.readByte() != 0;
        membershipIcon = in.readString();
        area = in.readString();
        blacklistRelation = in.readByte() != 0;
        friendRelation = in.readByte() != 0;
        blacked = in.readByte() != 0;
        friended = in.readByte() != 0;
        sex = in.readInt();
        source = in.readInt();
        businessUrl = in.readString();
    }


    /**
     * Stores the nickname argument in remarks, not in nickname, and sets every other String field
     * to an empty string, so their getters return "" rather than null. The flags stay false, sex
     * stays 0 and source stays -1.
     */
    public ContactListEntity(String nickname, int localImgRes) {
        this.remarks = nickname;
        this.otherRemarks = "";
        this.groupNick = "";
        this.pinyin = "";
        this.nickname = "";
        this.headImg = "";
        this.localImgRes = localImgRes;
        this.parallelId = "";
        this.firstPinyin = "";
        this.area = "";
        this.membershipIcon = "";
        this.businessUrl = "";
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<ContactListEntity> CREATOR = new Creator<ContactListEntity>() {
        @Override
        public ContactListEntity createFromParcel(Parcel in) {
            return new ContactListEntity(in);
        }

        @Override
        public ContactListEntity[] newArray(int size) {
            return new ContactListEntity[size];
        }
    };

    public String getGroupNick() {
        return groupNick;
    }

    public void setGroupNick(String groupNick) {
        this.groupNick = groupNick;
    }

    public boolean isNotDisturbing() {
        return notDisturbing;
    }

    public void setNotDisturbing(boolean notDisturbing) {
        this.notDisturbing = notDisturbing;
    }

    public String getMembershipIcon() {
        return membershipIcon;
    }

    public void setMembershipIcon(String membershipIcon) {
        this.membershipIcon = membershipIcon;
    }

    /**
     * Returns "" whenever StringUtil.isEmpty judges the stored value empty, so callers that group
     * or compare by first letter always receive a String from here; the field itself is not
     * changed.
     */
    public String getFirstPinyin() {
        return StringUtil.isEmpty(firstPinyin) ? "" : firstPinyin;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getLocalImgRes() {
        return localImgRes;
    }

    public void setLocalImgRes(int localImgRes) {
        this.localImgRes = localImgRes;
    }

    /**
     * 0 declares that the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, with each boolean sent as
     * byte 1 or 0. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstPinyin);
        dest.writeString(pinyin);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeInt(localImgRes);
        dest.writeString(parallelId);
        dest.writeString(remarks);
        dest.writeString(otherRemarks);
        dest.writeString(groupNick);
        dest.writeByte((byte) (notDisturbing ? 1 : 0));
        dest.writeString(membershipIcon);
        dest.writeString(area);
        dest.writeByte((byte) (blacklistRelation ? 1 : 0));
        dest.writeByte((byte) (friendRelation ? 1 : 0));
        dest.writeByte((byte) (blacked ? 1 : 0));
        dest.writeByte((byte) (friended ? 1 : 0));
        dest.writeInt(sex);
        dest.writeInt(source);
        dest.writeString(businessUrl);
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isBlacklistRelation() {
        return blacklistRelation;
    }

    public void setBlacklistRelation(boolean blacklistRelation) {
        this.blacklistRelation = blacklistRelation;
    }

    public String getOtherRemarks() {
        return otherRemarks;
    }

    public void setOtherRemarks(String otherRemarks) {
        this.otherRemarks = otherRemarks;
    }

    public boolean isFriended() {
        return friended;
    }

    public void setFriended(boolean friended) {
        this.friended = friended;
    }

    public boolean isFriendRelation() {
        return friendRelation;
    }

    public void setFriendRelation(boolean friendRelation) {
        this.friendRelation = friendRelation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isBlacked() {
        return blacked;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }
}
