package com.lorsalia.sp.error;

/**
 * Network request exception
 */
public class SpException extends Exception {

    /**
     * These keep -1 and the empty string unless a constructor given a code or message, or
     * setErrorCode, sets them.
     */
    private int errorCode = -1;
    private String desc = "";

    public SpException() {
        super();
    }

    public SpException(int code, String desc) {
        super(desc);
        this.errorCode = code;
        this.desc = desc;
    }

    public SpException(SpError error) {
        super(error.Msg());
        this.errorCode = error.Code();
        this.desc = error.Msg();
    }

    /**
     * This leaves the code at -1 and sets desc to the message, so toString returns the message.
     */
    public SpException(String message, Throwable cause) {
        super(message);
        super.initCause(cause);
        this.desc = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return desc;
    }

}
