package com.ixsafen;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the game's Play Games sign-in helper (from its Unity plugin package): setup builds
 * the API client, once until mSetupDone is cleared; the client is signed out until the plugin signs
 * it in.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;

    private boolean mSetupDone;
    private int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;

    public GameHelper(int clientsToUse) {
        mRequestedClients = clientsToUse;
    }

    public GoogleApiClient.Builder createApiClientBuilder() {
        return new GoogleApiClient.Builder();
    }

    public void setup(PlayGameServicesPlugin listener) {
        if (mSetupDone) {
            throw new IllegalStateException("GameHelper is already set up (requested clients " + mRequestedClients + ")");
        }
        mGoogleApiClient = createApiClientBuilder().build();
        mSetupDone = true;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }
}
