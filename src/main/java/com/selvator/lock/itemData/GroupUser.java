package com.selvator.lock.itemData;

/**
 * A member of a user group, sorted by PinyinComparator on its sort letter.
 */
public class GroupUser {
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }
}
