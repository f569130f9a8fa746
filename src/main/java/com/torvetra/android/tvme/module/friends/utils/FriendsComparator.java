/*
 * Orders friends by status, highest first: for statuses 2 and 0 it returns 0 − 2 = −2, so the
 * friend with status 2 sorts first.
 */
package com.torvetra.android.tvme.module.friends.utils;

import com.torvetra.android.tvme.api.bean.Friend;

import java.util.Comparator;

/**
 * @类描述 好友状态排序用的comparator．
 * <p/>
 */
public class FriendsComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend lhs, Friend rhs) {
        int one = lhs.status;
        int two = rhs.status;
        return two - one;
    }
}
