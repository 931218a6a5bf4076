package com.selvator.lock.receiver;

/**
 * The push payload MyReceiver parses with Gson: MessageNotification's billno, billtype and seqno,
 * plus the message type the listeners read.
 */
public class WorkInfoNotification extends MessageNotification {
    private String msgtype;

    public String getMsgtype() {
        return msgtype;
    }
}
