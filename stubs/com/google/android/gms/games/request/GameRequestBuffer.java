package com.google.android.gms.games.request;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/**
 * Stand-in for a buffer of Play Games requests.
 */
public class GameRequestBuffer extends AbstractDataBuffer<GameRequest> {
    public GameRequestBuffer(List<GameRequest> requests) {
        super(requests);
    }
}
