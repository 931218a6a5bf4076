package com.selvator.lock.receiver;

/**
 * The push payload MyReceiver parses with Gson: MessageNotifaction's billno, billtype and seqno,
 * plus the message type the listeners read.
 */
public class WorkInfoNotifaction extends MessageNotifaction {
    private String msgtype;

    public String getMsgtype() {
        return msgtype;
    }
}
