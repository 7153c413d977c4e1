package com.google.android.gms.plus;

/**
 * Stand-in for the Google+ services that the game calls: people.
 */
public final class Plus {
    public static final People PeopleApi = new People();
}
