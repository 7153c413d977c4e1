package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google+ people service. The people visible to the player are kept in a plain
 * list that a test or the example fills.
 */
public class People {
    public final List<Person> visible = new ArrayList<Person>();

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        client.checkConnected();
        // pageToken is ignored; every visible person comes in one page.
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new PersonBuffer(visible)));
    }

    public static class LoadPeopleResult {
        private final PersonBuffer people;

        LoadPeopleResult(PersonBuffer people) {
            this.people = people;
        }

        public Status getStatus() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public PersonBuffer getPersonBuffer() {
            return people;
        }
    }
}
