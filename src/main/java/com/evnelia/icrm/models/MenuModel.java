package com.evnelia.icrm.models;

import com.evnelia.icrm.core.AuthorizationObject;

/**
 * One item of the bottom menu: a menu id (R.id.menu_*), an icon (R.drawable.*), a title and the
 * rights given to the screen it opens.
 */
public class MenuModel {
    private int id;
    private int imageId;
    private String title;
    private AuthorizationObject authorizationObject;

    public MenuModel(int id, int imageId, String title) {
        this.id = id;
        this.imageId = imageId;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public AuthorizationObject getAuthorizationObject() {
        return authorizationObject;
    }

    public void setAuthorizationObject(AuthorizationObject authorizationObject) {
        this.authorizationObject = authorizationObject;
    }

    /**
     * Items are told apart by menu id, the value the main screen switches on, so a user in
     * several groups gets each screen once (the first group's item wins).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuModel)) return false;
        return id == ((MenuModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
