package com.priviren.aimcore;

import com.priviren.aimcore.model.Friends;

import java.util.ArrayList;

/**
 * Single callback that passes a list of Friends together with a status code.
 */
public interface DTFriendsStateLisener {
    public void updateFriendState(ArrayList<Friends> friends, int statusCode);
}
