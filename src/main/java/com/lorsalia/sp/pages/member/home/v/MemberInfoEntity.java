/*
 * Holds a member's level data and makes it Parcelable, so it can be passed between screens in a
 * Bundle. Besides growth, promotion and relegation numbers, icon, grade, name, colour and validity
 * period, it carries a list of credit entries and a list of rights. Each of these is a nested
 * Parcelable bean with its own CREATOR. Each Parcel constructor and its writeToParcel must keep
 * the same field order, since fields are read back purely by position.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.List;

public class MemberInfoEntity extends BaseEntity implements Parcelable {

    /**
     * The member screen shows this as the growth value and passes it, with promotionNum,
     * relegationNum and grade, to the level bar.
     */
    private int membershipNum;
    private int relegationNum;
    private int promotionNum;
    private String icon;
    private int grade;
    private String membershipName;
    private String colour;
    /**
     * The member screen shows only the text before the first space of this value.
     */
    private String validityPeriod;
    private List<CreditsListBean> creditsList;
    private List<RightsListBean> rightsList;

    /**
     * Lists every field, with the nested lists printed through their own toString. The member
     * screen writes this to its log.
     */
    @Override
    public String toString() {
        return "MemberInfoEntity{" +
                "membershipNum=" + membershipNum +
                ", relegationNum=" + relegationNum +
                ", promotionNum=" + promotionNum +
                ", icon='" + icon + '\'' +
                ", grade=" + grade +
                ", membershipName='" + membershipName + '\'' +
                ", colour='" + colour + '\'' +
                ", validityPeriod='" + validityPeriod + '\'' +
                ", creditsList=" + creditsList +
                ", rightsList=" + rightsList +
                '}';
    }

    public MemberInfoEntity() {
    }

    /**
     * Reads the ten fields in exactly the order writeToParcel writes them. A null list written by
     * writeTypedList comes back as null from createTypedArrayList.
     */
    protected MemberInfoEntity(Parcel in) {
        membershipNum = in.readInt();
        relegationNum = in.readInt();
        promotionNum = in.readInt();
        icon = in.readString();
        grade = in.readInt();
        membershipName = in.readString();
        colour = in.readString();
        validityPeriod = in.readString();
        creditsList = in.createTypedArrayList(CreditsListBean.CREATOR);
        rightsList = in.createTypedArrayList(RightsListBean.CREATOR);
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor, or every
     * later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(membershipNum);
        parcel.writeInt(relegationNum);
        parcel.writeInt(promotionNum);
        parcel.writeString(icon);
        parcel.writeInt(grade);
        parcel.writeString(membershipName);
        parcel.writeString(colour);
        parcel.writeString(validityPeriod);
        parcel.writeTypedList(creditsList);
        parcel.writeTypedList(rightsList);
    }

    /**
     * Required by Parcelable. Reading the entity back from a Bundle goes through it to the Parcel
     * constructor.
     */
    public static final Creator<MemberInfoEntity> CREATOR = new Creator<MemberInfoEntity>() {
        @Override
        public MemberInfoEntity createFromParcel(Parcel in) {
            return new MemberInfoEntity(in);
        }

        @Override
        public MemberInfoEntity[] newArray(int size) {
            return new MemberInfoEntity[size];
        }
    };

    public int getMembershipNum() {
        return membershipNum;
    }

    public void setMembershipNum(int membershipNum) {
        this.membershipNum = membershipNum;
    }

    public int getRelegationNum() {
        return relegationNum;
    }

    public void setRelegationNum(int relegationNum) {
        this.relegationNum = relegationNum;
    }

    public int getPromotionNum() {
        return promotionNum;
    }

    public void setPromotionNum(int promotionNum) {
        this.promotionNum = promotionNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getMembershipName() {
        // An empty name, as StringUtil.isEmpty judges it, comes back as "".
        if (StringUtil.isEmpty(membershipName)) return "";
        return membershipName;
    }

    public void setMembershipName(String membershipName) {
        this.membershipName = membershipName;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public List<CreditsListBean> getCreditsList() {
        return creditsList;
    }

    public void setCreditsList(List<CreditsListBean> creditsList) {
        this.creditsList = creditsList;
    }

    public List<RightsListBean> getRightsList() {
        return rightsList;
    }

    public void setRightsList(List<RightsListBean> rightsList) {
        this.rightsList = rightsList;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One credit total. The member screen shows name and creditsNum in a total view, and sends
     * creditsNum and id to the credit detail screen when it is clicked.
     */
    public static class CreditsListBean implements Parcelable {

        private int id;
        private String name;
        private int creditsNum;

        @Override
        public String toString() {
            return "CreditsListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", creditsNum=" + creditsNum +
                    '}';
        }

        public CreditsListBean() {
        }

        /**
         * Reads id, name and creditsNum in the same order writeToParcel writes them.
         */
        protected CreditsListBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            creditsNum = in.readInt();
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCreditsNum() {
            return creditsNum;
        }

        public void setCreditsNum(int creditsNum) {
            this.creditsNum = creditsNum;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeInt(creditsNum);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CreditsListBean> CREATOR = new Creator<CreditsListBean>() {
            @Override
            public CreditsListBean createFromParcel(Parcel in) {
                return new CreditsListBean(in);
            }

            @Override
            public CreditsListBean[] newArray(int size) {
                return new CreditsListBean[size];
            }
        };
    }

    /**
     * One member right shown in the horizontal rights list. An id of -1 makes the member screen
     * send -1 as the item to the equity screen instead of the item field.
     */
    public static class RightsListBean implements Parcelable {

        private int id;
        private String name;
        private String icon;
        private int iconRes;
        private String remarks;
        private int item;

        @Override
        public String toString() {
            return "RightsListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", iconRes=" + iconRes +
                    ", remarks='" + remarks + '\'' +
                    ", item=" + item +
                    '}';
        }

        public int getItem() {
            return item;
        }

        /**
         * Takes an Integer that is unboxed into the int field, so passing null throws a
         * NullPointerException.
         */
        public void setItem(Integer item) {
            this.item = item;
        }

        public RightsListBean() {
        }

        /**
         * Field order matches writeToParcel: id, name, icon, iconRes, remarks, item.
         */
        protected RightsListBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            icon = in.readString();
            iconRes = in.readInt();
            remarks = in.readString();
            item = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeString(icon);
            parcel.writeInt(iconRes);
            parcel.writeString(remarks);
            parcel.writeInt(item);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RightsListBean> CREATOR = new Creator<RightsListBean>() {
            @Override
            public RightsListBean createFromParcel(Parcel in) {
                return new RightsListBean(in);
            }

            @Override
            public RightsListBean[] newArray(int size) {
                return new RightsListBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
