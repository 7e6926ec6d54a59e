/*
 * Holds a logged-in user's session: the credentials, the token, the server URL and host type, the
 * ids of the user, company and contact, the name and the group names. The accessors read and write
 * the fields with no checks, and toString builds a text for logs.
 */
package com.evnelia.icrm.models;

import java.util.ArrayList;

/**
 * The logged-in user (or a remote supplier-server user). Stored as Gson JSON in the preferences,
 * so the field names are the stored format.
 */
public class UserModel {
    private String login;
    private String password;
    private String token;
    private String server_logged_in;
    private int host_type;
    private int user_id;
    /**
     * socid and contact_id stay 0 when never set, the same as an unset user_id.
     */
    private int socid;
    private int contact_id;
    private String firstname;
    private String lastname;
    /**
     * Has only a setter; nothing here reads it back, and toString leaves it out.
     */
    private String mobile;
    /**
     * Starts empty, so getGroups returns a list that can be added to at once. The getter hands out
     * this same list, so any change made through it changes the user.
     */
    public ArrayList<String> groups = new ArrayList<>();

    /**
     * A public no-argument constructor, so Gson can create the object and then fill its fields.
     */
    public UserModel() {

    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The base URL of the server this user logged in to.
     */
    public String getServer_logged_in() {
        return server_logged_in;
    }

    public void setServer_logged_in(String server_logged_in) {
        this.server_logged_in = server_logged_in;
    }

    /**
     * 1 when logged in to a test server, 0 otherwise.
     */
    public int getHost_type() {
        return host_type;
    }

    public void setHost_type(int host_type) {
        this.host_type = host_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getSocid() {
        return socid;
    }

    public void setSocid(int socid) {
        this.socid = socid;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        // password and token are left out of this text.
        return "UserModel{" +
                "login='" + login + '\'' +
                ", server_logged_in='" + server_logged_in + '\'' +
                ", host_type=" + host_type +
                ", user_id=" + user_id +
                ", socid=" + socid +
                ", contact_id=" + contact_id +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", groups=" + groups +
                '}';
    }
}
