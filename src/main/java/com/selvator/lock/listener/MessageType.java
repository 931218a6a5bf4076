package com.selvator.lock.listener;

/**
 * Each constant's order matches the code in its comment, 0 to 5, so don't reorder or insert in the
 * middle.
 */
public enum MessageType {
    SYSTEM,     //0:系统消息
    PERSON,     //1:点对点消息
    ORDER,      //2:工单
    GROUP_HIGH, //3:高级用户的组消息
    FRIEND,     //4:好友相关的消息
    GROUP_PERSON//5:普通用户的组消息
}
