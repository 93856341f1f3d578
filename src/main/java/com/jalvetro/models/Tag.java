package com.jalvetro.models;

/**
 * Read-only tag: an id, a name and a category string, set once by the constructor and exposed
 * through getters only.
 */
public class Tag {

    private long id;
    private String name;
    private String category;

    public Tag(long id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

}
