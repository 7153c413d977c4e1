package com.google.android.gms.games;

import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

/**
 * Stand-in for the Play Games services that the game calls: requests (gifts and wishes) and quests.
 */
public final class Games {
    public static final Requests Requests = new Requests();
    public static final Quests Quests = new Quests();
}
