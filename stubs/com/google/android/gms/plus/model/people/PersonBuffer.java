package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/**
 * Stand-in for a buffer of Google+ people.
 */
public class PersonBuffer extends AbstractDataBuffer<Person> {
    /**
     * The Play services class takes a DataHolder, not a list.
     */
    public PersonBuffer(List<Person> people) {
        super(people);
    }
}
