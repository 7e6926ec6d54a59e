package com.evnelia.icrm.models;

import java.io.Serializable;

/**
 * One granted right: a feature right by name only, or a popup menu item (id = menu item id,
 * type "MENU"). Every right built here is granted.
 */
public class Authorization implements Serializable {
    private String name;
    private int id;
    private String type;
    private boolean authorized = true;

    /**
     * A feature right with no menu item: id -1 and an empty type, so it is never listed among
     * the authorized menus.
     */
    public Authorization(String name) {
        this(name, -1, "");
    }

    public Authorization(String name, int id, String type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public String toString() {
        return "Authorization{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", type='" + type + '\'' +
                ", authorized=" + authorized +
                '}';
    }
}
