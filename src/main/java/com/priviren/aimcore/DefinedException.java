/*
 * Checked exception that carries an integer error code, which defaults to -1, and a description,
 * which defaults to an empty string. The code-plus-text and Err constructors set both fields and
 * log through LogUtil.fatalLog. The no-argument and cause constructors keep the defaults and log
 * nothing.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.utils.LogUtil;

public class DefinedException extends Exception {

    protected int errorCode = -1;
    private String desc = "";

    public DefinedException() {
    }

    public DefinedException(int code, String description) {
        super(description);
        LogUtil.fatalLog(code + "：" + description);
        this.errorCode = code;
        this.desc = description;
    }

    public DefinedException(Err err) {
        super(err.Msg());
        LogUtil.fatalLog(err.Msg());
        this.errorCode = err.Code();
        this.desc = err.Msg();
    }

    /**
     * getDescription still returns an empty string here, even though getMessage returns the
     * message.
     */
    public DefinedException(String message, Throwable cause) {
        super(message);
        super.initCause(cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getDescription() {
        return this.desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Example: code 7 with the description "timeout" prints 7:timeout.
        return errorCode + ":" + desc ;
    }

}
