package com.priviren.aimcore.listener;

/**
 * Three callbacks: response on success, failed with the exception, process for progress.
 */
public interface RequestListener {

    /**
     * The success of the response 成功的响应
     *
     * @param guid
     * @param msg
     */
    void response(boolean guid, Object msg);

    /**
     * A failure to capture response 失败的响应捕获
     *
     * @param msg msg
     */
    void failed(Exception msg);

    /**
     * 进度
     */
    void process(int progress);
}
