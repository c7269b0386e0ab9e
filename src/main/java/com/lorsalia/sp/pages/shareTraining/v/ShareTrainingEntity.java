/*
 * Holds one shared question-and-answer item as a Parcelable: the answer and its type, the citation
 * and like counts, the like state and the robot's id, name and icon. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order. robotId sits between
 * praiseNum and question in that order, not where it is declared. Instances are built from parcels
 * through CREATOR; the adapter reads them, and the activity changes praiseNum and praiseState
 * after a thumbs-up succeeds.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareTrainingEntity implements Parcelable {

    private String     answer;
    /**
     * Selects how the adapter shows the answer: 0 is text, 1 is an app action, 2 voice, 3 image, 4
     * video, 5 form, 6 link.
     */
    private int        answerType;
    private int        citeNum;
    private int        id;
    /**
     * Read for app answers, type 1; the adapter looks for substrings such as "call" in it.
     */
    private String     identifier;
    private int        praiseNum;
    private String     question;
    private String     robotIcon;
    private String     robotName;
    /**
     * Whether a thumbs-up has already been given; the activity flips it and moves praiseNum up or
     * down by 1 to match.
     */
    private boolean    praiseState;
    /**
     * Kept as a String; RobotCardActivity gets it after Integer.valueOf parses it.
     */
    private String     robotId;

    /**
     * The read order must match writeToParcel exactly, since a Parcel has no field names; a swap
     * would give fields each other's values.
     */
    protected ShareTrainingEntity(Parcel in) {
        answer = in.readString();
        answerType = in.readInt();
        citeNum = in.readInt();
        id = in.readInt();
        identifier = in.readString();
        praiseNum = in.readInt();
        robotId  = in.readString();
        question = in.readString();
        robotIcon = in.readString();
        robotName = in.readString();
        // The boolean is read back from a byte, and any value other than 0 counts as true.
        praiseState = in.readByte() != 0;
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild instances and arrays.
     */
    public static final Creator<ShareTrainingEntity> CREATOR = new Creator<ShareTrainingEntity>() {
        @Override
        public ShareTrainingEntity createFromParcel(Parcel in) {
            return new ShareTrainingEntity(in);
        }

        @Override
        public ShareTrainingEntity[] newArray(int size) {
            return new ShareTrainingEntity[size];
        }
    };

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public boolean isPraiseState() {
        return praiseState;
    }

    public void setPraiseState(boolean praiseState) {
        this.praiseState = praiseState;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public int getCiteNum() {
        return citeNum;
    }

    public void setCiteNum(int citeNum) {
        this.citeNum = citeNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getRobotIcon() {
        return robotIcon;
    }

    public void setRobotIcon(String robotIcon) {
        this.robotIcon = robotIcon;
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    @Override
    public String toString() {
        return "ShareTrainingEntity{" +
                "answer='" + answer + '\'' +
                ", answerType=" + answerType +
                ", citeNum=" + citeNum +
                ", id=" + id +
                ", identifier='" + identifier + '\'' +
                ", praiseNum=" + praiseNum +
                ", question='" + question + '\'' +
                ", robotIcon='" + robotIcon + '\'' +
                ", robotName='" + robotName + '\'' +
                ", praiseState=" + praiseState +
                ", robotId=" + robotId +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeInt(answerType);
        dest.writeInt(citeNum);
        dest.writeInt(id);
        dest.writeString(identifier);
        dest.writeInt(praiseNum);
        dest.writeString(robotId);
        dest.writeString(question);
        dest.writeString(robotIcon);
        dest.writeString(robotName);
        // Parcel here has no boolean write, so the flag is written as byte 1 or 0.
        dest.writeByte((byte)(praiseState ? 1 : 0));
    }
}
