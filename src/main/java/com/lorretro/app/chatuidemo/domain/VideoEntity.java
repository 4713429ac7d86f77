/*
 * Public-field record holding a video's duration, file path, ID, size and title, with no behaviour
 * of its own.
 */
package com.lorretro.app.chatuidemo.domain;

public class VideoEntity {
    public int duration;
    public String filePath;
    public int ID;
    public int size;
    public String title;
}
