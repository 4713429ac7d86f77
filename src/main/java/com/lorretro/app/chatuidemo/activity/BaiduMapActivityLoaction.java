/*
 * Declares an empty class with no fields or methods.
 */
package com.lorretro.app.chatuidemo.activity;

public class BaiduMapActivityLoaction {
}
