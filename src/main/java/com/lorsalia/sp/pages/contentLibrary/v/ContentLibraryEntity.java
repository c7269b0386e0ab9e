/*
 * Holds one content library item (question, answer, media links, audit and sharing state, praise
 * and citation counts) together with its attached application, form and candidate knowledge list,
 * and lets Android pass it between components as a Parcelable. Each class here writes its fields
 * to a Parcel in writeToParcel and reads them back in a Parcel constructor in the same sequence.
 * The outer entity nests ApplicationBean and FormBean as parcelables and carries the candidates as
 * a typed list. Adding, removing or reordering a field therefore means editing both methods of
 * that class in step, because a Parcel stores values by position, not by name.
 */
package com.lorsalia.sp.pages.contentLibrary.v;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Unparceling always builds a new object through the Parcel constructor, so setters called on the
 * receiving side, for example to change praiseState or praiseNum, leave the sender's instance
 * untouched.
 */
public class ContentLibraryEntity implements Parcelable {
    /**
     * 0 正在审核中
     * 1 审核通过
     * -1 审核不通过
     */
    public static final String AUDITING = "0", AUDIT_PASSED = "1", AUDIT_FAILED = "-1";

    /**
     * answer : string
     * application : {"applicationId":1,"description":"string","identifier":"string","name":"string","price":"string"}
     * candidateKnowledgeList : [{"createdTime":"string","id":0,"knowledgeId":0,"name":"string","sceneId":0,"slotId":0,"updatedTime":"string"}]
     * audioUrl : string
     * fileUrl : string
     * hyperlinkUrl : string
     * id : 0      //主键
     * imgUrl : string
     * isHighFrequencyQuestion : string      //是否高频
     * question : string      //问题
     * robotId : 0     //robot
     * scene : string     //场景
     * videoUrl : string   //视频
     */

    private String answer;//内容
    /**
     * Written with writeParcelable, so a null application is allowed and is read back as null.
     */
    private ApplicationBean application;
    /**
     * Parceled as a typed list without per-element class names; each element is rebuilt through
     * CandidateKnowledgeListBean.CREATOR, and a null list comes back as null.
     */
    private List<CandidateKnowledgeListBean> candidateKnowledgeList;
    private String audioUrl;//音频文件
    private String fileUrl;//附件
    private String hyperlinkUrl;//链接
    private int id;//主键
    private String imgUrl;//图片
    private String isHighFrequencyQuestion;//是否高频
    private String question;//问题
    private int robotId;//robot
    private String scene;//场景
    private String videoUrl;//视频
    private int praiseNum;//点赞数
    private boolean praiseState = false;//是否已点赞
    private int citeNum;//引用数
    private String robotIcon;
    private String robotName;
    /**
     * Being a String, it matches AUDITING, AUDIT_PASSED or AUDIT_FAILED only through equals, for
     * example "1".equals(auditState) for a passed audit; a null value matches none of the three.
     */
    private String auditState;//审核状态
    private String auditTime;
    private String cause;//审核不通过原因
    private boolean shareStatus;//是否公共语
    /**
     * Boxed so it can hold null; writeToParcel writes null as 0 and the Parcel constructor reads a
     * plain int, so after a round trip a null shareId arrives as 0.
     */
    private Integer shareId;//分享公共语的id
    private boolean isExample;
    /**
     * Declared last but parceled third, right after application; the position in the Parcel, not
     * the declaration order, is what must stay fixed.
     */
    private FormBean form;

    /**
     * Returns the stored list itself, so adding or removing items through it changes this entity
     * and what writeToParcel later writes.
     */
    public List<CandidateKnowledgeListBean> getCandidateKnowledgeList() {
        return candidateKnowledgeList;
    }

    /**
     * May return null, so callers that unbox it into an int need a null check first.
     */
    public Integer getShareId() {
        return shareId;
    }

    public void setShareId(Integer shareId) {
        this.shareId = shareId;
    }

    public void setCandidateKnowledgeList(List<CandidateKnowledgeListBean> candidateKnowledgeList) {
        this.candidateKnowledgeList = candidateKnowledgeList;
    }

    public FormBean getForm() {
        return form;
    }

    public void setForm(FormBean form) {
        this.form = form;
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

    /**
     * Reads every field in exactly the order writeToParcel writes it; reading one value out of
     * turn shifts all later reads onto the wrong bytes and corrupts the rest of the object. It is
     * the class's only constructor.
     */
    protected ContentLibraryEntity(Parcel in) {
        answer = in.readString();
        application = in.readParcelable(ApplicationBean.class.getClassLoader());
        form = in.readParcelable(FormBean.class.getClassLoader());
        // Uses the nested CREATOR directly to rebuild each element; a list written as null yields
        // null here.
        candidateKnowledgeList = in.createTypedArrayList(CandidateKnowledgeListBean.CREATOR);
        audioUrl = in.readString();
        fileUrl = in.readString();
        hyperlinkUrl = in.readString();
        id = in.readInt();
        imgUrl = in.readString();
        isHighFrequencyQuestion = in.readString();
        question = in.readString();
        robotId = in.readInt();
        scene = in.readString();
        videoUrl = in.readString();
        praiseNum = in.readInt();
        // Booleans travel as one byte: true is written as 1, and any nonzero byte reads back as
        // true, so true becomes 1, and 1 != 0 gives true again.
        praiseState = in.readByte() != 0;
        citeNum = in.readInt();
        robotIcon = in.readString();
        robotName = in.readString();
        auditState = in.readString();
        auditTime = in.readString();
        cause = in.readString();
        // Always yields an int, so shareId is never null after this line, even if the sender's
        // value was null.
        shareId = in.readInt();
        // Read after shareId because writeToParcel writes it after, although the fields are
        // declared the other way round.
        shareStatus = in.readByte() != 0;
        isExample = in.readByte() != 0;
    }

    /**
     * The Parcelable contract looks this field up by name to rebuild entities, including when a
     * list or array of them is parceled, so it must stay public static final and keep the name
     * CREATOR.
     */
    public static final Creator<ContentLibraryEntity> CREATOR = new Creator<ContentLibraryEntity>() {
        @Override
        public ContentLibraryEntity createFromParcel(Parcel in) {
            return new ContentLibraryEntity(in);
        }

        @Override
        public ContentLibraryEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ContentLibraryEntity[size];
        }
    };

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraiseState() {
        return praiseState;
    }

    public void setPraiseState(boolean praiseState) {
        this.praiseState = praiseState;
    }

    public int getCiteNum() {
        return citeNum;
    }

    public void setCiteNum(int citeNum) {
        this.citeNum = citeNum;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public boolean isShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(boolean shareStatus) {
        this.shareStatus = shareStatus;
    }

    public boolean isExample() {
        return isExample;
    }

    public void setExample(boolean example) {
        isExample = example;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public ApplicationBean getApplication() {
        return application;
    }

    public void setApplication(ApplicationBean application) {
        this.application = application;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public void setHyperlinkUrl(String hyperlinkUrl) {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIsHighFrequencyQuestion() {
        return isHighFrequencyQuestion;
    }

    public void setIsHighFrequencyQuestion(String isHighFrequencyQuestion) {
        this.isHighFrequencyQuestion = isHighFrequencyQuestion;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Prints every field; the nested beans print through their own toString, and a null bean
        // or list prints as null.
        return "ContentLibraryEntity{" +
                "answer='" + answer + '\'' +
                ", application=" + application +
                ", form=" + form +
                ", candidateKnowledgeList=" + candidateKnowledgeList +
                ", audioUrl='" + audioUrl + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", hyperlinkUrl='" + hyperlinkUrl + '\'' +
                ", id=" + id +
                ", imgUrl='" + imgUrl + '\'' +
                ", isHighFrequencyQuestion='" + isHighFrequencyQuestion + '\'' +
                ", question='" + question + '\'' +
                ", robotId=" + robotId +
                ", scene='" + scene + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", praiseNum=" + praiseNum +
                ", praiseState=" + praiseState +
                ", citeNum=" + citeNum +
                ", robotIcon='" + robotIcon + '\'' +
                ", robotName='" + robotName + '\'' +
                ", auditState='" + auditState + '\'' +
                ", auditTime='" + auditTime + '\'' +
                ", cause='" + cause + '\'' +
                ", shareStatus=" + shareStatus +
                ", shareId=" + shareId +
                ", isExample=" + isExample +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are parceled; every field is a string, number, boolean or
        // bean of the same kind.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel layout; the Parcel constructor must read the same sequence,
        // so a new field has to be added at the same position in both methods.
        dest.writeString(answer);
        // flags are passed on to the nested beans, whose writeToParcel methods do not read them.
        dest.writeParcelable(application, flags);
        dest.writeParcelable(form, flags);
        // writeTypedList marks a null list with a length of -1, which createTypedArrayList turns
        // back into null.
        dest.writeTypedList(candidateKnowledgeList);
        dest.writeString(audioUrl);
        dest.writeString(fileUrl);
        dest.writeString(hyperlinkUrl);
        dest.writeInt(id);
        dest.writeString(imgUrl);
        dest.writeString(isHighFrequencyQuestion);
        dest.writeString(question);
        dest.writeInt(robotId);
        dest.writeString(scene);
        dest.writeString(videoUrl);
        dest.writeInt(praiseNum);
        dest.writeByte((byte) (praiseState ? 1 : 0));
        dest.writeInt(citeNum);
        dest.writeString(robotIcon);
        dest.writeString(robotName);
        dest.writeString(auditState);
        dest.writeString(auditTime);
        dest.writeString(cause);
        // Unboxing null would throw, so null is written as 0: a shareId of 12 writes 12, and null
        // writes 0.
        dest.writeInt(shareId == null ? 0 : shareId);
        dest.writeByte((byte) (shareStatus ? 1 : 0));
        dest.writeByte((byte) (isExample ? 1 : 0));
    }

    /**
     * Application record attached to an entity; its Parcel layout is applicationId, description,
     * identifier, name, price, then mobile, in the same order in both directions.
     */
    public static class ApplicationBean implements Parcelable{
        /**
         * applicationId : 1
         * description : string
         * identifier : string
         * name : string
         * price : string
         */

        private int applicationId;
        private String description;
        private String identifier;
        private String name;
        private String price;
        /**
         * Parceled last, after price, both in writeToParcel and in the Parcel constructor.
         */
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Must mirror writeToParcel field for field; this bean is nested inside the entity's
         * Parcel, so a mismatch here also shifts every read of the outer entity after it.
         */
        protected ApplicationBean(Parcel in) {
            applicationId = in.readInt();
            description = in.readString();
            identifier = in.readString();
            name = in.readString();
            price = in.readString();
            mobile = in.readString();
        }

        /**
         * readParcelable in the outer entity finds this field by reflection through the class name
         * that writeParcelable records, so its name and modifiers must stay as they are.
         */
        public static final Creator<ApplicationBean> CREATOR = new Creator<ApplicationBean>() {
            @Override
            public ApplicationBean createFromParcel(Parcel in) {
                return new ApplicationBean(in);
            }

            @Override
            public ApplicationBean[] newArray(int size) {
                return new ApplicationBean[size];
            }
        };

        public int getApplicationId() {
            return applicationId;
        }

        public void setApplicationId(int applicationId) {
            this.applicationId = applicationId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "ApplicationBean{" +
                    "applicationId=" + applicationId +
                    ", description='" + description + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", name='" + name + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads.
            dest.writeInt(applicationId);
            dest.writeString(description);
            dest.writeString(identifier);
            dest.writeString(name);
            dest.writeString(price);
            dest.writeString(mobile);
        }
    }

    /**
     * Form attached to an entity, parceled as formId, jump, title, remarks, formStatus, formType,
     * in that order both ways.
     */
    public static class FormBean implements Parcelable {

        /**
         * formId : 0   表单id
         * jump : string   跳转路径
         * title : string  表单名称
         * remarks : string   描述
         * formStatus : true
         * formType : 0    表单类型
         */

        private int formId;
        private String jump;
        private String title;
        private String remarks;
        /**
         * Parceled as one byte, 1 for true and 0 for false.
         */
        private boolean formStatus;
        private int formType;

        /**
         * Reads in the order writeToParcel writes; any nonzero byte for formStatus becomes true.
         */
        protected FormBean(Parcel in) {
            formId = in.readInt();
            jump = in.readString();
            title = in.readString();
            remarks = in.readString();
            formStatus = in.readByte() != 0;
            formType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(formId);
            dest.writeString(jump);
            dest.writeString(title);
            dest.writeString(remarks);
            // Written as 1 or 0, matching the != 0 test in the Parcel constructor.
            dest.writeByte((byte) (formStatus ? 1 : 0));
            dest.writeInt(formType);
        }

        /**
         * Looked up by reflection when the outer entity calls readParcelable, so it must remain
         * public static final and named CREATOR.
         */
        public static final Creator<FormBean> CREATOR = new Creator<FormBean>() {
            @Override
            public FormBean createFromParcel(Parcel in) {
                return new FormBean(in);
            }

            @Override
            public FormBean[] newArray(int size) {
                return new FormBean[size];
            }
        };

        public int getFormId() {
            return formId;
        }

        public void setFormId(int formId) {
            this.formId = formId;
        }

        public String getJump() {
            return jump;
        }

        public void setJump(String jump) {
            this.jump = jump;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public boolean isFormStatus() {
            return formStatus;
        }

        public void setFormStatus(boolean formStatus) {
            this.formStatus = formStatus;
        }

        public int getFormType() {
            return formType;
        }

        public void setFormType(int formType) {
            this.formType = formType;
        }

        @Override
        public String toString() {
            return "FormKnowledgeBean{" +
                    "formId=" + formId +
                    ", jump='" + jump + '\'' +
                    ", title='" + title + '\'' +
                    ", remarks=" + remarks +
                    ", formStatus=" + formStatus +
                    ", formType=" + formType +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One candidate in the entity's candidateKnowledgeList; because the list is written with
     * writeTypedList, no class name is stored, and every element is rebuilt as exactly this class
     * by its CREATOR.
     */
    public static class CandidateKnowledgeListBean implements Parcelable {
        /**
         * createdTime : string
         * id : 0
         * knowledgeId : 0
         * name : string
         * sceneId : 0
         * slotId : 0
         * updatedTime : string
         */

        private String createdTime;
        private int id;
        private int knowledgeId;
        private String name;
        private int sceneId;
        private int slotId;
        private String updatedTime;

        /**
         * Reads createdTime, id, knowledgeId, name, sceneId, slotId, updatedTime, the exact order
         * writeToParcel writes them.
         */
        protected CandidateKnowledgeListBean(Parcel in) {
            createdTime = in.readString();
            id = in.readInt();
            knowledgeId = in.readInt();
            name = in.readString();
            sceneId = in.readInt();
            slotId = in.readInt();
            updatedTime = in.readString();
        }

        /**
         * Passed directly to createTypedArrayList by the outer entity's Parcel constructor rather
         * than found by reflection.
         */
        public static final Creator<CandidateKnowledgeListBean> CREATOR = new Creator<CandidateKnowledgeListBean>() {
            @Override
            public CandidateKnowledgeListBean createFromParcel(Parcel in) {
                return new CandidateKnowledgeListBean(in);
            }

            @Override
            public CandidateKnowledgeListBean[] newArray(int size) {
                return new CandidateKnowledgeListBean[size];
            }
        };

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(int knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSceneId() {
            return sceneId;
        }

        public void setSceneId(int sceneId) {
            this.sceneId = sceneId;
        }

        public int getSlotId() {
            return slotId;
        }

        public void setSlotId(int slotId) {
            this.slotId = slotId;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor above; strings and ints alternate, so a swap
            // would misread a string as an int or the other way round.
            dest.writeString(createdTime);
            dest.writeInt(id);
            dest.writeInt(knowledgeId);
            dest.writeString(name);
            dest.writeInt(sceneId);
            dest.writeInt(slotId);
            dest.writeString(updatedTime);
        }
    }
}
