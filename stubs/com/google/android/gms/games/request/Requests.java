package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Games requests service (a game's server). Its requests are kept in two
 * plain lists, inbound and outbound, that a test or the example fills; each call answers from them.
 */
public class Requests {
    public static final int REQUEST_DIRECTION_INBOUND = 0;
    public static final int REQUEST_DIRECTION_OUTBOUND = 1;
    public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
    public static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;
    public static final String ACTION_SEND_REQUEST = "com.google.android.gms.games.SEND_REQUEST";

    public final List<GameRequest> inbound = new ArrayList<GameRequest>();
    public final List<GameRequest> outbound = new ArrayList<GameRequest>();

    public int getMaxLifetimeDays(GoogleApiClient client) {
        client.checkConnected();
        // A fixed 14 in this stub; Play Games returns the maximum lifetime set for the game on its
        // server.
        return 14;
    }

    /**
     * The intent of the service's screen that sends a request of this type.
     */
    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
        client.checkConnected();
        return new Intent(ACTION_SEND_REQUEST).putExtra("type", type).putExtra("data", data)
                .putExtra("lifetime", requestLifetimeDays).putExtra("icon", icon).putExtra("description", description);
    }

    /**
     * The requests of one direction whose type is among the types (a bit mask).
     */
    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types, int sortOrder) {
        client.checkConnected();
        List<GameRequest> found = new ArrayList<GameRequest>();
        // sortOrder is ignored, so requests come back in list order, whereas Play Games sorts them
        // as the order asks.
        for (GameRequest r : requestDirection == REQUEST_DIRECTION_INBOUND ? inbound : outbound) {
            if ((r.getType() & types) != 0) {
                found.add(r);
            }
        }
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(found));
    }

    /**
     * Accepts each inbound request with one of the ids; an unknown id fails.
     */
    public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        client.checkConnected();
        Map<String, Integer> outcomes = new LinkedHashMap<String, Integer>();
        for (String id : requestIds) {
            outcomes.put(id, REQUEST_UPDATE_OUTCOME_FAIL);
            for (GameRequest r : inbound) {
                if (r.getRequestId().equals(id)) {
                    r.accept();
                    outcomes.put(id, REQUEST_UPDATE_OUTCOME_SUCCESS);
                }
            }
        }
        return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(outcomes));
    }

    public static class LoadRequestsResult {
        private final List<GameRequest> requests;

        LoadRequestsResult(List<GameRequest> requests) {
            this.requests = requests;
        }

        public Status getStatus() {
            // Always success in this stub; Play Games reports failures, such as a network or
            // sign-in error, in this status.
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> ofType = new ArrayList<GameRequest>();
            for (GameRequest r : requests) {
                if (r.getType() == type) {
                    ofType.add(r);
                }
            }
            return new GameRequestBuffer(ofType);
        }
    }

    public static class UpdateRequestsResult {
        private final Map<String, Integer> outcomes;

        UpdateRequestsResult(Map<String, Integer> outcomes) {
            this.outcomes = outcomes;
        }

        public Set<String> getRequestIds() {
            return outcomes.keySet();
        }

        public int getRequestOutcome(String requestId) {
            return outcomes.get(requestId);
        }
    }
}
