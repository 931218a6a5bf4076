package com.selvator.lock.utils;

import com.selvator.lock.itemData.GroupUser;

import java.util.Comparator;

public class PinyinComparator implements Comparator<GroupUser> {

    @Override
    public int compare(GroupUser o1, GroupUser o2) {

        // '@' always sorts first and '#' always sorts last; equal sort letters, '@' or '#' too,
        // compare equal. Other sort letters compare as plain strings.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
