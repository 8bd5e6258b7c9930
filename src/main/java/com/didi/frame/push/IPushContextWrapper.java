package com.didi.frame.push;

/**
 * 推送连接的包装接口. The app issues its commands through it, and the native push context
 * reports back through onMessageReceived (a message from the server) and onMessageSent (the
 * result of a send). T is the argument holder, a Bundle keyed by the KEY_ARGV_* names.
 */
public interface IPushContextWrapper<T> {

    void config(T data, boolean clear);

    void startLoop(T data, boolean clear);

    void stopLoop(T data, boolean clear);

    void createConnection(T data, boolean clear);

    void closeConnection(T data, boolean clear);

    void setFileChannel(T data, boolean clear);

    void sendMessage(T data, boolean clear);

    void onMessageReceived(T data, boolean clear);

    void onMessageSent(T data, boolean clear);

    void exit(boolean clear);
}
