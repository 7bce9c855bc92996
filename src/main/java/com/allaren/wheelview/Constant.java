package com.allaren.wheelview;

import com.easemob.easeui.EaseConstant;

/**
 * 常量类
 */
public class Constant extends EaseConstant {
    // 账号在别处登录
    public static final String ACCOUNT_CONFLICT = "conflict";
    // 账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    // 群组改变
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    // 好友改变
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    // 好友请求
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    // 机器人回话
    public static final String CHAT_ROBOT = "item_robots";
    //机器人消息类型
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}
