/*
 * Builds hard-coded sample lists without touching any storage or network. Two methods return a
 * PersonList of sixteen UserEntity objects, and one returns an ActivityList of sixteen
 * ActivityEntity objects. Each call constructs new lists and new entities and keeps no state
 * between calls. Each method wraps its list with setEntityList before returning it, so the methods
 * can be called in any order.
 */
package com.lorretro.app.data;

import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.ActivityList;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can serve any number of calls and no result depends on an earlier
 * one.
 */
public class TestDataGetter
{

    public TestDataGetter()
    {
    }

    // 现在为假数据
    public PersonList getAllNearByPerson()
    {
        // The sixteen entries are four records repeated four times in the same order. Between
        // repeats, only a running number from 1 to 16 changes, along with the string argument from
        // "0" to "15", which differs for every entry.
        PersonList personList = new PersonList();
        List<UserEntity> entities = new ArrayList<UserEntity>();
        // Worked pattern: the first record passes 0, 2, 1, 5, 23 and its repeat below passes 0, 2,
        // 5, 5, 23, so only the seventh argument moves, from 1 to 5.
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                1, 5, 23, "0", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                2, 1, 24, "1", "", 0));
        // In this record the running number goes into the sixth argument and the seventh stays at
        // 2. Across its repeats the sixth argument reads 3, 7, 11, 15, while every other record
        // keeps 2 there.
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 3,
                2, 2, 24, "2", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                4, 3, 24, "3", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                5, 5, 23, "4", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                6, 1, 24, "5", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 7,
                2, 2, 24, "6", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                8, 3, 24, "7", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                9, 5, 23, "8", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                10, 1, 24, "9", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 11,
                2, 2, 24, "10", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                12, 3, 24, "11", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                13, 5, 23, "12", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                14, 1, 24, "13", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 15,
                2, 2, 24, "14", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                16, 3, 24, "15", "", 0));
        // The list is attached only after all sixteen adds, so the PersonList receives it
        // complete.
        personList.setEntityList(entities);
        return personList;
    }

    /**
     * Returns the same sixteen entries, argument for argument, as getAllNearByPerson, but as a
     * separate list holding separate entity objects.
     */
    public PersonList getAllFriend()
    {
        PersonList personList = new PersonList();
        List<UserEntity> entities = new ArrayList<UserEntity>();
        // Neither method builds from the other, so keeping the two lists identical means editing
        // both.
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                1, 5, 23, "0", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                2, 1, 24, "1", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 3,
                2, 2, 24, "2", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                4, 3, 24, "3", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                5, 5, 23, "4", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                6, 1, 24, "5", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 7,
                2, 2, 24, "6", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                8, 3, 24, "7", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                9, 5, 23, "8", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                10, 1, 24, "9", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 11,
                2, 2, 24, "10", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                12, 3, 24, "11", "", 0));
        entities.add(new UserEntity(39.963175, 116.400244, "台球高手", "我为台球痴狂", 0, 2,
                13, 5, 23, "12", "", 0));
        entities.add(new UserEntity(39.942821, 116.369199, "旱冰广场王", "不服你试试", 1, 2,
                14, 1, 24, "13", "", 0));
        entities.add(new UserEntity(39.939723, 116.425541, "跆拳道黑带", "比和我瞎比划", 0, 15,
                2, 2, 24, "14", "", 0));
        entities.add(new UserEntity(39.906965, 116.401394, "樱木花道", "赤木晴子", 0, 2,
                16, 3, 24, "15", "", 0));
        personList.setEntityList(entities);
        return personList;
    }

    /**
     * Builds sixteen activities from four records cycled four times. Every entry shares the same
     * title text and the constant "200", while the string from "0" to "15" and the integer from 1
     * to 16 follow the entry's position.
     */
    public ActivityList getAllActivity()
    {
        ActivityList activityList = new ActivityList();
        List<ActivityEntity> entities = new ArrayList<ActivityEntity>();
        // Both time arguments call System.currentTimeMillis separately, so they can differ
        // slightly and both change on every call. The closing text "还有3天12小时可报名" is fixed and is
        // not derived from them.
        entities.add(new ActivityEntity(39.963175, 116.400244, "一起去刷街", "0",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 1, "200", "未报名", "还有3天12小时可报名"));
        // Status text cycles through not signed up, signed up but not approved, not signed up, and
        // signed up and approved. The unapproved status therefore falls on the entries with
        // strings "1", "5", "9" and "13", which are also the only ones placed at 西单广场.
        entities.add(new ActivityEntity(39.942821, 116.369199, "一起去刷街", "1",
                System.currentTimeMillis(), System.currentTimeMillis(), "西单广场",
                2, 2, "200", "已报名【未批准】", "还有4天11小时可报名"));
        entities.add(new ActivityEntity(39.939723, 116.425541, "一起去刷街", "2",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 3, "200", "未报名", "还有0天10小时可报名"));
        entities.add(new ActivityEntity(39.906965, 116.401394, "一起去刷街", "3",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 4, "200", "已报名【已批准】", "还有3天10小时可报名"));
        entities.add(new ActivityEntity(39.963175, 116.400244, "一起去刷街", "4",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 5, "200", "未报名", "还有3天12小时可报名"));
        entities.add(new ActivityEntity(39.942821, 116.369199, "一起去刷街", "5",
                System.currentTimeMillis(), System.currentTimeMillis(), "西单广场",
                2, 6, "200", "已报名【未批准】", "还有4天11小时可报名"));
        entities.add(new ActivityEntity(39.939723, 116.425541, "一起去刷街", "6",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 7, "200", "未报名", "还有0天10小时可报名"));
        entities.add(new ActivityEntity(39.906965, 116.401394, "一起去刷街", "7",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 8, "200", "已报名【已批准】", "还有3天10小时可报名"));
        entities.add(new ActivityEntity(39.963175, 116.400244, "一起去刷街", "8",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 9, "200", "未报名", "还有3天12小时可报名"));
        entities.add(new ActivityEntity(39.942821, 116.369199, "一起去刷街", "9",
                System.currentTimeMillis(), System.currentTimeMillis(), "西单广场",
                2, 10, "200", "已报名【未批准】", "还有4天11小时可报名"));
        entities.add(new ActivityEntity(39.939723, 116.425541, "一起去刷街", "10",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 11, "200", "未报名", "还有0天10小时可报名"));
        entities.add(new ActivityEntity(39.906965, 116.401394, "一起去刷街", "11",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 12, "200", "已报名【已批准】", "还有3天10小时可报名"));
        entities.add(new ActivityEntity(39.963175, 116.400244, "一起去刷街", "12",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 13, "200", "未报名", "还有3天12小时可报名"));
        entities.add(new ActivityEntity(39.942821, 116.369199, "一起去刷街", "13",
                System.currentTimeMillis(), System.currentTimeMillis(), "西单广场",
                2, 14, "200", "已报名【未批准】", "还有4天11小时可报名"));
        entities.add(new ActivityEntity(39.939723, 116.425541, "一起去刷街", "14",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 15, "200", "未报名", "还有0天10小时可报名"));
        entities.add(new ActivityEntity(39.906965, 116.401394, "一起去刷街", "15",
                System.currentTimeMillis(), System.currentTimeMillis(),
                "石景山万达广场", 2, 16, "200", "已报名【已批准】", "还有3天10小时可报名"));
        // As with the person lists, the list is attached only once it is full.
        activityList.setEntityList(entities);
        return activityList;
    }

}
