package com.ixsafen;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game's Play Games Unity plugin: one for each Unity activity, holding a helper
 * that is set up but signed out until attemptSilentAuthentication signs it in (a sign-in stand-in).
 */
public class PlayGameServicesPlugin {
    private static PlayGameServicesPlugin instance;

    private Activity activity;
    public GameHelper helper;

    public static PlayGameServicesPlugin instance() {
        if (instance == null || instance.activity != UnityPlayer.currentActivity) {
            instance = new PlayGameServicesPlugin();
            instance.activity = UnityPlayer.currentActivity;
            instance.helper = new GameHelper(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS);
            instance.helper.setup(instance);
        }
        return instance;
    }

    public void attemptSilentAuthentication() {
        helper.getApiClient().connect();
    }
}
