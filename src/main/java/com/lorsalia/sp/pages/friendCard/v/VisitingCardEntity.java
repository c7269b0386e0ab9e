/*
 * Holds one module of a friend's card page (a name, an int type and a list of child modules) and
 * makes each child module Parcelable so it can be written to a Parcel and rebuilt from it; the
 * outer module itself is not Parcelable.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 好友名片页的一个模块 (一个标签页). 有子模块时按子模块的 type 加载发布信息
 */
public class VisitingCardEntity {

    private String name;//模块名
    private int type;//模块类型
    private List<ChildModuleBean> childModule;//子模块

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<ChildModuleBean> getChildModule() {
        return childModule;
    }

    /**
     * 子模块, 放进 Fragment 参数里传递, 所以是 Parcelable
     */
    public static class ChildModuleBean implements Parcelable {
        private String name;
        private int type;

        /**
         * Reads name and then type, the same order writeToParcel writes them; the two must change
         * together or the fields come back swapped or corrupt.
         */
        protected ChildModuleBean(Parcel in) {
            name = in.readString();
            type = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field to rebuild ChildModuleBean objects and arrays
         * from a Parcel.
         */
        public static final Creator<ChildModuleBean> CREATOR = new Creator<ChildModuleBean>() {
            @Override
            public ChildModuleBean createFromParcel(Parcel in) {
                return new ChildModuleBean(in);
            }

            @Override
            public ChildModuleBean[] newArray(int size) {
                return new ChildModuleBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(type);
        }
    }
}
