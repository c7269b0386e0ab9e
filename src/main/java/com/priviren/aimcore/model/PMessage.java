/*
 * A message as stored locally and as sent over the wire. Body and MsgBean mirror the JSON body,
 * and the remaining fields are local bookkeeping. newDTMessage turns a record into the public
 * DTMessage: it fixes chat type and direction, picks the sender and receiver with fallbacks, takes
 * id and time from the record or the body, and builds the body subclass that matches the type
 * string. The static helpers map DTConstant ints to the type strings and back. @-mention detection
 * reads the logged-in user name from SharedUtils.
 */
package com.priviren.aimcore.model;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTFileMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条存储/收发中的消息。body 是消息体 JSON（stanza 的 body、数据库的 message 列）：
 * {"from":"带前缀的发送者","msg":{"msg":"内容","type":"txt","uuid":"...","timestamp":"毫秒",
 * "from_type":"mobile","save":true,"lucency":false, ...}}；其余字段是本地记录（会话对象、收发人、状态）。
 */
public class PMessage {

    /**
     * 消息状态，取值与 DTConstant.MessageState 相同。
     */
    public static class MessageState {
        /**
         * Values run 1 to 9. The field default 0 means no state was recorded.
         */
        public static final int SENT = 1;
        public static final int SENDING = 2;
        public static final int SEND_ERROR = 3;
        public static final int DELIVERY = 4;
        public static final int READ = 5;
        public static final int MYSELF_WITHDRAW = 6;
        public static final int NEITHER_WITHDRAW = 7;
        public static final int ADDED_FRIENDS = 8;
        public static final int ADDED_GROUP = 9;
    }

    /**
     * Row id. For chat rooms with no receivePerson it also becomes the receiver name.
     */
    private int id;
    /**
     * May be null; newDTMessage then uses an empty MsgBean.
     */
    private Body body;
    /**
     * 0 means unknown, and newDTMessage then falls back to the body timestamp.
     */
    private long msgTime;
    private String msgId;
    // 1 自己发的，0 别人发的
    private int isMe;
    // 当前登录的用户名
    private String to;
    // 会话对象：单聊为对方，群聊为群id
    private String from;
    private int messageState;
    private String sendPerson;
    private String receivePerson;
    private String fromNickName;

    /**
     * 消息体，对应 JSON 的最外层。
     */
    public static class Body {
        private String from;
        private MsgBean msg;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        /**
         * msg 对象。前七个字段每条消息都有；其余字段按消息类型出现（图片宽高、语音/视频时长、
         * 视频名称大小封面、位置经纬度、文件名大小、命令属性、扩展字段、@信息），没有时不写入 JSON。
         */
        public static class MsgBean {
            /**
             * Empty-string defaults make an empty bean become a text message with empty content.
             * Gson keeps these initial values when a key is absent because it builds MsgBean with
             * its no-arg constructor.
             */
            private String msg = "";
            private String type = "";
            private String uuid;
            private String timestamp;
            private String from_type;
            /**
             * save defaults to true and lucency to false when the JSON omits them.
             */
            private boolean save = true;
            private boolean lucency;

            /**
             * Boxed so that an absent value stays null instead of 0. newDTMessage turns null into
             * 0 through intOf or inline checks.
             */
            private Integer width;
            private Integer height;
            private Integer length;
            private Long size;
            private String name;
            private String poster;
            private Double latitude;
            private Double longitude;
            private HashMap<String, Object> attributes;
            private HashMap<String, Object> extendmsg;
            private HashMap<String, String> atUsers;
            private Boolean atAll;

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getFrom_type() {
                return from_type;
            }

            public void setFrom_type(String from_type) {
                this.from_type = from_type;
            }

            public boolean isSave() {
                return save;
            }

            public void setSave(boolean save) {
                this.save = save;
            }

            public boolean isLucency() {
                return lucency;
            }

            public void setLucency(boolean lucency) {
                this.lucency = lucency;
            }

            public Integer getWidth() {
                return width;
            }

            public void setWidth(Integer width) {
                this.width = width;
            }

            public Integer getHeight() {
                return height;
            }

            public void setHeight(Integer height) {
                this.height = height;
            }

            public Integer getLength() {
                return length;
            }

            public void setLength(Integer length) {
                this.length = length;
            }

            public Long getSize() {
                return size;
            }

            public void setSize(Long size) {
                this.size = size;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPoster() {
                return poster;
            }

            public void setPoster(String poster) {
                this.poster = poster;
            }

            public Double getLatitude() {
                return latitude;
            }

            public void setLatitude(Double latitude) {
                this.latitude = latitude;
            }

            public Double getLongitude() {
                return longitude;
            }

            public void setLongitude(Double longitude) {
                this.longitude = longitude;
            }

            public HashMap<String, Object> getAttributes() {
                return attributes;
            }

            public void setAttributes(HashMap<String, Object> attributes) {
                this.attributes = attributes;
            }

            public HashMap<String, Object> getExtendmsg() {
                return extendmsg;
            }

            public void setExtendmsg(HashMap<String, Object> extendmsg) {
                this.extendmsg = extendmsg;
            }

            public HashMap<String, String> getAtUsers() {
                return atUsers;
            }

            public void setAtUsers(HashMap<String, String> atUsers) {
                this.atUsers = atUsers;
            }

            public Boolean getAtAll() {
                return atAll;
            }

            public void setAtAll(Boolean atAll) {
                this.atAll = atAll;
            }
        }
    }

    /**
     * DTConstant.ChatType 转为会话类型字符串："SINGLE"、"GROUP"、"CROOM"；其他值按 "SINGLE"。
     */
    public static String _2PMChatType(int chatType) {
        // Example: DTConstant.ChatType.CHAT_ROOM gives "CROOM". Any other value, including an
        // unknown int, gives "SINGLE".
        if (chatType == DTConstant.ChatType.GROUP) {
            return Friends.ChatType.GROUP;
        } else if (chatType == DTConstant.ChatType.CHAT_ROOM) {
            return Friends.ChatType.CROOM;
        }
        return Friends.ChatType.SINGLE;
    }

    /**
     * DTConstant.MessageType 转为消息体里的 type 字符串。
     */
    public static String _2PMMessageType(int messageType) {
        // Must stay the inverse of _2DTMessageType so a type survives a round trip, e.g. DOCUMENT
        // ⇄ "file". Unknown ints become "txt".
        if (messageType == DTConstant.MessageType.IMG) {
            return "img";
        } else if (messageType == DTConstant.MessageType.VOICE) {
            return "voice";
        } else if (messageType == DTConstant.MessageType.DOCUMENT) {
            return "file";
        } else if (messageType == DTConstant.MessageType.VIDEO) {
            return "video";
        } else if (messageType == DTConstant.MessageType.LOCATION) {
            return "location";
        } else if (messageType == DTConstant.MessageType.CMD) {
            return "cmd";
        } else if (messageType == DTConstant.MessageType.NOTICE) {
            return "notice";
        }
        return "txt";
    }

    /**
     * 消息体 type 字符串转为 DTConstant.MessageType，未知类型按文本。
     */
    private static int _2DTMessageType(String type) {
        // Compares against the literal first, so a null type safely falls through to TXT.
        if ("img".equals(type)) {
            return DTConstant.MessageType.IMG;
        } else if ("voice".equals(type)) {
            return DTConstant.MessageType.VOICE;
        } else if ("file".equals(type)) {
            return DTConstant.MessageType.DOCUMENT;
        } else if ("video".equals(type)) {
            return DTConstant.MessageType.VIDEO;
        } else if ("location".equals(type)) {
            return DTConstant.MessageType.LOCATION;
        } else if ("cmd".equals(type)) {
            return DTConstant.MessageType.CMD;
        } else if ("notice".equals(type)) {
            return DTConstant.MessageType.NOTICE;
        }
        return DTConstant.MessageType.TXT;
    }

    public DTMessage newDTMessage(int chatType) {
        // Converts the int first, so an unknown chat type ends up single.
        return newDTMessage(_2PMChatType(chatType));
    }

    /**
     * 转为对外的 DTMessage。chatType 为 "SINGLE"、"GROUP" 或 "CROOM"。发送人取 sendPerson，
     * 接收方取 receivePerson（单聊为对方或自己，群聊为群id）；isMe 为1时方向为发送。
     */
    public DTMessage newDTMessage(String chatType) {
        // A null or unrecognised chatType string is treated as single chat.
        DTMessage message = new DTMessage();
        if (Friends.ChatType.GROUP.equals(chatType)) {
            message.setChatType(DTConstant.ChatType.GROUP);
        } else if (Friends.ChatType.CROOM.equals(chatType)) {
            message.setChatType(DTConstant.ChatType.CHAT_ROOM);
        } else {
            message.setChatType(DTConstant.ChatType.SINGLE);
        }
        message.setDirect(isMe == 1 ? DTConstant.Direct.SEND : DTConstant.Direct.RECEIVE);
        // Copies only a recorded state; 0 keeps the DTMessage default.
        if (messageState != 0) {
            message.setMessageState(messageState);
        }

        // With no sendPerson, the sender falls back to the conversation peer in from.
        String sender = !SDKStringUtil.isEmpty(sendPerson) ? sendPerson : from;
        String receiver = receivePerson;
        if (SDKStringUtil.isEmpty(receiver)) {
            // Fallback order when receivePerson is empty: a chat room with id > 0 uses the id, a
            // sent or group message uses from, and a received single message uses to. Example:
            // received single chat, from "u2", to "u1", empty sendPerson and receivePerson gives
            // sender "u2" and receiver "u1".
            if (message.getChatType() == DTConstant.ChatType.CHAT_ROOM && id > 0) {
                receiver = String.valueOf(id);
            } else if (isMe == 1 || message.getChatType() == DTConstant.ChatType.GROUP) {
                receiver = from;
            } else {
                receiver = to;
            }
        }
        // Both names go through SDKStringUtil.removePrefix before reaching DTMessage.
        message.setFromChatUserName(SDKStringUtil.removePrefix(sender));
        message.setToChatUserName(SDKStringUtil.removePrefix(receiver));

        // body 或 msg 为空时按空消息处理
        Body.MsgBean bean = (body != null && body.getMsg() != null) ? body.getMsg() : new Body.MsgBean();
        // The stored msgId column wins over the body uuid.
        message.setMsgId(!SDKStringUtil.isEmpty(msgId) ? msgId : bean.getUuid());
        long time = msgTime;
        // Used only when msgTime is 0. A numeric string such as "1700000000000" is parsed, while a
        // non-numeric one leaves the timestamp at 0 without throwing.
        if (time == 0 && !SDKStringUtil.isEmpty(bean.getTimestamp())) {
            try {
                time = Long.parseLong(bean.getTimestamp());
            } catch (NumberFormatException ignored) {
            }
        }
        message.setTimestamp(time);
        // Set only when present, so an empty from_type keeps DTMessage's default source.
        if (!SDKStringUtil.isEmpty(bean.getFrom_type())) {
            message.setSource(bean.getFrom_type());
        }
        message.setSaveMessage(bean.isSave());
        message.setLucency(bean.isLucency());

        int type = _2DTMessageType(bean.getType());
        message.setMessageType(type);
        DTMessageBody messageBody;
        // Each type reads its own optional fields and turns missing numbers into 0. Example: an
        // img body with no width or height gets a DTImageMessageBody sized 0×0. The location
        // constructor takes longitude before latitude.
        if (type == DTConstant.MessageType.IMG) {
            messageBody = new DTImageMessageBody(bean.getMsg(), intOf(bean.getWidth()), intOf(bean.getHeight()));
        } else if (type == DTConstant.MessageType.VOICE) {
            messageBody = new DTVoiceMessageBody(bean.getMsg(), intOf(bean.getLength()));
        } else if (type == DTConstant.MessageType.VIDEO) {
            messageBody = new DTVideoMessageBody(bean.getMsg(), intOf(bean.getLength()), bean.getName(),
                    bean.getSize() == null ? 0 : bean.getSize(), bean.getPoster());
        } else if (type == DTConstant.MessageType.LOCATION) {
            messageBody = new DTLocationMessageBody(bean.getLongitude() == null ? 0d : bean.getLongitude(),
                    bean.getLatitude() == null ? 0d : bean.getLatitude(), bean.getMsg());
        } else if (type == DTConstant.MessageType.DOCUMENT) {
            messageBody = new DTFileMessageBody(bean.getMsg(), bean.getSize() == null ? 0 : bean.getSize(), bean.getName());
        } else if (type == DTConstant.MessageType.CMD) {
            // A command body is built from attributes alone, which may be null; the msg text is
            // not used.
            messageBody = new DTCmdMessageBody(bean.getAttributes());
        } else {
            messageBody = new DTTextMessageBody(bean.getMsg());
        }
        // Extension fields are applied after construction, whatever the body type.
        if (bean.getExtendmsg() != null) {
            messageBody.setExtendMsg(bean.getExtendmsg());
        }
        message.setMessageBody(messageBody);

        // @信息：@所有人或@到自己时标记 atCurrent
        boolean atAll = bean.getAtAll() != null && bean.getAtAll();
        // A null atAll counts as false, and @all alone already marks the message as addressed to
        // the current user.
        boolean atCurrent = atAll;
        if (bean.getAtUsers() != null && bean.getAtUsers().size() > 0) {
            message.addAtUsers(bean.getAtUsers());
            // Each key is stripped of its prefix and compared with the stored login name. A null
            // stored name never matches, because equals(null) is false.
            String myself = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
            for (Map.Entry<String, String> entry : bean.getAtUsers().entrySet()) {
                if (SDKStringUtil.removePrefix(entry.getKey()).equals(myself)) {
                    atCurrent = true;
                }
            }
        }
        message.setAtAll(atAll);
        message.setAtCurrent(atCurrent);
        return message;
    }

    /**
     * Unboxes an optional number, mapping null to 0.
     */
    private static int intOf(Integer value) {
        return value == null ? 0 : value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getIsMe() {
        return isMe;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getSendPerson() {
        return sendPerson;
    }

    public void setSendPerson(String sendPerson) {
        this.sendPerson = sendPerson;
    }

    public String getReceivePerson() {
        return receivePerson;
    }

    public void setReceivePerson(String receivePerson) {
        this.receivePerson = receivePerson;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    @Override
    public String toString() {
        return "PMessage{" +
                "id=" + id +
                ", msgTime=" + msgTime +
                ", msgId='" + msgId + '\'' +
                ", isMe=" + isMe +
                ", to='" + to + '\'' +
                ", from='" + from + '\'' +
                ", messageState=" + messageState +
                ", sendPerson='" + sendPerson + '\'' +
                ", receivePerson='" + receivePerson + '\'' +
                '}';
    }
}
