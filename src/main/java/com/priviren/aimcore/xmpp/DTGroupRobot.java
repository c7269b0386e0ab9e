/*
 * Represents a group robot as a group member that also carries a robot account, a display name and
 * a logo. It passes between components as a Parcelable: the parent DTMember fields are written and
 * read first, then the three robot strings.
 */
package com.priviren.aimcore.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.DTMember;

/**
 * 群机器人：作为群成员出现在机器人列表里，另带机器人账号、名称和头像。
 */
public class DTGroupRobot extends DTMember implements Parcelable {

    //机器人账号
    private String robotName;
    //机器人名称
    private String name;
    //机器人头像
    private String logo;

    public DTGroupRobot() {
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * 先读 DTMember 的字段，再读 robotName、name、logo，与 writeToParcel 顺序一致。
     */
    protected DTGroupRobot(Parcel in) {
        // super(in) has to run first so the parcel cursor moves past the DTMember fields before
        // the robot strings are read; reading these out of order would put each value into the
        // wrong field.
        super(in);
        robotName = in.readString();
        name = in.readString();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor: parent fields first, then robotName,
        // name and logo.
        super.writeToParcel(dest, flags);
        dest.writeString(robotName);
        dest.writeString(name);
        dest.writeString(logo);
    }

    public static final Parcelable.Creator<DTGroupRobot> CREATOR = new Parcelable.Creator<DTGroupRobot>() {
        @Override
        public DTGroupRobot createFromParcel(Parcel source) {
            return new DTGroupRobot(source);
        }

        @Override
        public DTGroupRobot[] newArray(int size) {
            return new DTGroupRobot[size];
        }
    };

    @Override
    public String toString() {
        return "DTGroupRobot{" +
                "robotName='" + robotName + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", member=" + super.toString() +
                '}';
    }
}
