/*
 * Plain data holder for one server entry: a ref, a base URL and four integer identifiers, each
 * read and written only through its getter and setter. Nothing here checks or parses values, so
 * each field stays null or 0 until a caller sets it.
 */
package com.evnelia.icrm.models;

public class Server {
    private String ref;
    private String base_url;
    private int fk_soc;
    private int fk_project;
    private int host;
    private int host_type;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public int getFk_soc() {
        return fk_soc;
    }

    public void setFk_soc(int fk_soc) {
        this.fk_soc = fk_soc;
    }

    public int getFk_project() {
        return fk_project;
    }

    public void setFk_project(int fk_project) {
        this.fk_project = fk_project;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public int getHost_type() {
        return host_type;
    }

    public void setHost_type(int host_type) {
        this.host_type = host_type;
    }

    @Override
    public String toString() {
        // Builds a debug string of all six fields; a null ref or base_url prints as the text null
        // instead of failing.
        return "Server{" +
                "ref='" + ref + '\'' +
                ", base_url='" + base_url + '\'' +
                ", fk_soc=" + fk_soc +
                ", fk_project=" + fk_project +
                ", host=" + host +
                ", host_type=" + host_type +
                '}';
    }
}
