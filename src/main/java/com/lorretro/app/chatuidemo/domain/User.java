package com.lorretro.app.chatuidemo.domain;

/**
 * 聊天好友, 在 LorreTroHXSDKHelper 的好友表中以环信用户名为键; 应用只按类型使用它。
 */
public class User {
}
