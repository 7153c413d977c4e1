package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Play Games request (a gift or a wish) kept by the stand-in server; each
 * recipient's status is pending until the request is accepted.
 */
public class GameRequest {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;
    public static final int RECIPIENT_STATUS_PENDING = 0;
    public static final int RECIPIENT_STATUS_ACCEPTED = 1;

    private final String requestId;
    private final int type;
    private final byte[] data;
    private final Player sender;
    private final List<Player> recipients;
    private final long creationTimestamp;
    private final long expirationTimestamp;
    private final Map<String, Integer> recipientStatus = new HashMap<String, Integer>();

    public GameRequest(String requestId, int type, byte[] data, Player sender, List<Player> recipients, long creationTimestamp, long expirationTimestamp) {
        this.requestId = requestId;
        this.type = type;
        this.data = data;
        this.sender = sender;
        this.recipients = recipients;
        this.creationTimestamp = creationTimestamp;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public Player getSender() {
        return sender;
    }

    public List<Player> getRecipients() {
        return recipients;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public int getRecipientStatus(String playerId) {
        Integer status = recipientStatus.get(playerId);
        return status == null ? RECIPIENT_STATUS_PENDING : status;
    }

    public boolean isConsumed(String playerId) {
        return getRecipientStatus(playerId) == RECIPIENT_STATUS_ACCEPTED;
    }

    /** Stand-in requests stay readable after their buffer is closed, so this one serves as its own copy. */
    public GameRequest freeze() {
        return this;
    }

    /**
     * Marks every recipient accepted at once, whereas in Play Games accepting changes only the
     * accepting player's status.
     */
    void accept() {
        for (Player p : recipients) {
            recipientStatus.put(p.getPlayerId(), RECIPIENT_STATUS_ACCEPTED);
        }
    }
}
