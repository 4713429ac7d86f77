/*
 * Single-method callback that receives a SwipeMenu to fill.
 */
package com.lorretro.app.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
