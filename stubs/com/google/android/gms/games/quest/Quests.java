package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Games quests service (a game's server). Its quests are kept in a plain list
 * that a test or the example fills; a load answers with those whose state is among the selectors.
 */
public class Quests {
    public final List<Quest> quests = new ArrayList<Quest>();

    public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
        client.checkConnected();
        // sortOrder and forceReload are ignored; quests keep list order.
        List<Quest> found = new ArrayList<Quest>();
        for (Quest q : quests) {
            for (int selector : questSelectors) {
                if (q.getState() == selector) {
                    found.add(q);
                    break;
                }
            }
        }
        return new PendingResult<LoadQuestsResult>(new LoadQuestsResult(new QuestBuffer(found)));
    }

    public static class LoadQuestsResult {
        private final QuestBuffer quests;

        LoadQuestsResult(QuestBuffer quests) {
            this.quests = quests;
        }

        public QuestBuffer getQuests() {
            return quests;
        }
    }
}
