package com.jalvetro.models;

/**
 * Stores only a park's id, name and color as public fields for the database to map.
 */
public class FirebasePark {

    public long id;
    public String name;
    public String color;

    // Any class with Firebase database model class must have a no-argument constructor.
    public FirebasePark() {

    }

    public FirebasePark(Park park) {
        this.id     = park.getId();
        this.name   = park.getName();
        this.color  = park.getColor();
    }

}
