package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services client: signed out until connect() (the sign-in stand-in signs
 * in at once); the stand-in services refuse calls on a client that is not signed in.
 */
public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // Connects at once; the real client connects asynchronously.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * Throws, as the services do, when the client is not signed in.
     */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static class Builder {
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
