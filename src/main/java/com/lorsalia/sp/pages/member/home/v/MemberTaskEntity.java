/*
 * Holds one member task group: an id, a name and a list of TaskListBean tasks, each with display
 * text, status, progress strings, period settings and a list of TaskRewardBean rewards. All three
 * levels implement Parcelable so they can be written to and rebuilt from a Parcel. Each class
 * writes its fields in writeToParcel and reads them back in its Parcel constructor in the same
 * order, and nested lists go through writeTypedList and createTypedArrayList with the inner
 * class's CREATOR. The TASK_STATUS values are what the adapter and the details dialog compare
 * taskStatus against to choose the button style.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsalia.sp.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class MemberTaskEntity extends BaseEntity implements Parcelable {

    /**
     * Values of TaskListBean.taskStatus: -1 shows the get-task button, 0 the task's own button
     * text, 1 the get-award button, 2 the finished state; any other value matches none of those
     * branches.
     */
    public static final int TASK_STATUS_NO_GET_TASK = -1, TASK_STATUS_NO_FINISH = 0,
            TASK_STATUS_NO_GET_AWARD = 1, TASK_STATUS_FINISHED = 2;

    private int id;
    private String name;
    private List<TaskListBean> taskList;

    /**
     * Leaves every field at its default: id 0, name and taskList null.
     */
    public MemberTaskEntity() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both. A list written as null reads back as null.
     */
    protected MemberTaskEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        taskList = in.createTypedArrayList(TaskListBean.CREATOR);
    }

    @Override
    public String toString() {
        // Nested lists print through their own toString, so the output includes every task and
        // reward.
        return "MemberTaskEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", taskList=" + taskList +
                '}';
    }

    /**
     * The Android runtime looks up this public static field by the name CREATOR to rebuild the
     * object from a Parcel.
     */
    public static final Creator<MemberTaskEntity> CREATOR = new Creator<MemberTaskEntity>() {
        @Override
        public MemberTaskEntity createFromParcel(Parcel in) {
            return new MemberTaskEntity(in);
        }

        @Override
        public MemberTaskEntity[] newArray(int size) {
            return new MemberTaskEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Writes the list size and then each task through its own writeToParcel; a null list is
        // written as a marker that reads back as null.
        dest.writeTypedList(taskList);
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

    /**
     * May return null when the list was never set or arrived null, unlike
     * TaskListBean.getTaskReward.
     */
    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListBean> taskList) {
        this.taskList = taskList;
    }

    /**
     * One task row: name, icon, description, status and rewards are read for display; endTime,
     * intervalPeriod and intervalPeriodUnit drive the availability text; taskProgress and
     * taskCompletionNumber fill the progress count.
     */
    public static class TaskListBean implements Parcelable {

        public static final String JUMP_PATH_SETTING_HEAD_IMG = "SETTING_HEAD_IMG",
         JUMP_PATH_SETTING_NICK_NAME = "SETTING_NICK_NAME";

        /**
         * taskStatus holds one of the TASK_STATUS values; membershipNum is the growth value shown
         * first in the reward text when above zero.
         */
        private int id, taskStatus, membershipNum;
        /**
         * taskProgress, taskCompletionNumber and intervalPeriod are kept as strings; the adapter
         * joins the first two as text and parses intervalPeriod with Integer.valueOf only when
         * intervalPeriodUnit is "2".
         */
        private String name, description, icon, endTime, taskButton, taskProgress, taskCompletionNumber, intervalPeriod, intervalPeriodUnit, taskJumpPath;
        private List<TaskRewardBean> taskReward;

        @Override
        public String toString() {
            return "TaskListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", icon='" + icon + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", taskStatus=" + taskStatus +
                    ", taskButton='" + taskButton + '\'' +
                    ", taskProgress='" + taskProgress + '\'' +
                    ", taskCompletionNumber='" + taskCompletionNumber + '\'' +
                    ", membershipNum=" + membershipNum +
                    ", intervalPeriod='" + intervalPeriod + '\'' +
                    ", intervalPeriodUnit='" + intervalPeriodUnit + '\'' +
                    ", taskJumpPath='" + taskJumpPath + '\'' +
                    ", taskReward=" + taskReward +
                    '}';
        }

        /**
         * Ints and strings are read by position, so this order must mirror writeToParcel below; a
         * mismatch shifts every later value.
         */
        protected TaskListBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            description = in.readString();
            icon = in.readString();
            endTime = in.readString();
            taskStatus = in.readInt();
            taskButton = in.readString();
            taskProgress = in.readString();
            taskCompletionNumber = in.readString();
            membershipNum = in.readInt();
            intervalPeriod = in.readString();
            intervalPeriodUnit = in.readString();
            taskJumpPath = in.readString();
            taskReward = in.createTypedArrayList(TaskRewardBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor; membershipNum sits between
            // taskCompletionNumber and intervalPeriod in both.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(icon);
            dest.writeString(endTime);
            dest.writeInt(taskStatus);
            dest.writeString(taskButton);
            dest.writeString(taskProgress);
            dest.writeString(taskCompletionNumber);
            dest.writeInt(membershipNum);
            dest.writeString(intervalPeriod);
            dest.writeString(intervalPeriodUnit);
            dest.writeString(taskJumpPath);
            // taskReward is written as stored, so a null list reads back as null and getTaskReward
            // then supplies an empty one.
            dest.writeTypedList(taskReward);
        }

        /**
         * Used by MemberTaskEntity's Parcel constructor to rebuild each element of taskList.
         */
        public static final Creator<TaskListBean> CREATOR = new Creator<TaskListBean>() {
            @Override
            public TaskListBean createFromParcel(Parcel in) {
                return new TaskListBean(in);
            }

            @Override
            public TaskListBean[] newArray(int size) {
                return new TaskListBean[size];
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getTaskStatus() {
            return taskStatus;
        }

        public void setTaskStatus(int taskStatus) {
            this.taskStatus = taskStatus;
        }

        public String getTaskButton() {
            return taskButton;
        }

        public void setTaskButton(String taskButton) {
            this.taskButton = taskButton;
        }

        /**
         * Returned as text and shown unparsed in the adapter's progress label.
         */
        public String getTaskProgress() {
            return taskProgress;
        }

        public void setTaskProgress(String taskProgress) {
            this.taskProgress = taskProgress;
        }

        public String getTaskCompletionNumber() {
            return taskCompletionNumber;
        }

        public void setTaskCompletionNumber(String taskCompletionNumber) {
            this.taskCompletionNumber = taskCompletionNumber;
        }

        public int getMembershipNum() {
            return membershipNum;
        }

        public void setMembershipNum(int membershipNum) {
            this.membershipNum = membershipNum;
        }

        public String getIntervalPeriod() {
            return intervalPeriod;
        }

        public void setIntervalPeriod(String intervalPeriod) {
            this.intervalPeriod = intervalPeriod;
        }

        public String getIntervalPeriodUnit() {
            return intervalPeriodUnit;
        }

        public void setIntervalPeriodUnit(String intervalPeriodUnit) {
            this.intervalPeriodUnit = intervalPeriodUnit;
        }

        public String getTaskJumpPath() {
            return taskJumpPath;
        }

        public void setTaskJumpPath(String taskJumpPath) {
            this.taskJumpPath = taskJumpPath;
        }

        public List<TaskRewardBean> getTaskReward() {
            // Returns a new empty list when none was set, so the reward text builders can loop
            // without a null check; items added to that returned list are not stored in the bean.
            if (taskReward == null) return new ArrayList<>();
            return taskReward;
        }

        public void setTaskReward(List<TaskRewardBean> taskReward) {
            this.taskReward = taskReward;
        }

        /**
         * One reward, rendered in the theme colour as a plus sign, num and name, e.g. num 5 and
         * name gold give +5gold.
         */
        public static class TaskRewardBean implements Parcelable {

            private String name;
            private int num;

            @Override
            public String toString() {
                return "TaskRewardBean{" +
                        "name='" + name + '\'' +
                        ", num=" + num +
                        '}';
            }

            /**
             * Reads name then num, matching writeToParcel.
             */
            protected TaskRewardBean(Parcel in) {
                name = in.readString();
                num = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeInt(num);
            }

            /**
             * Used by TaskListBean's Parcel constructor to rebuild each reward.
             */
            public static final Creator<TaskRewardBean> CREATOR = new Creator<TaskRewardBean>() {
                @Override
                public TaskRewardBean createFromParcel(Parcel in) {
                    return new TaskRewardBean(in);
                }

                @Override
                public TaskRewardBean[] newArray(int size) {
                    return new TaskRewardBean[size];
                }
            };

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }
        }
    }
}
