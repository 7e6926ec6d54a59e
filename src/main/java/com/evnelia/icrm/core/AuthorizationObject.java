/*
 * Wraps a list of authorizations and answers lookups on it by name or by type. Each lookup scans
 * the list in order, so when names repeat, the first matching entry decides the answer.
 */
package com.evnelia.icrm.core;

import com.evnelia.icrm.models.Authorization;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorizationObject implements Serializable {

    ArrayList<Authorization> authorizations;

    public AuthorizationObject(ArrayList<Authorization> auths){
        authorizations = auths;
    }

    /**
     * Returns false when no entry has this name, so a resource that is not listed is not
     * authorized.
     */
    public boolean authorize(String resource){
        for(Authorization x : authorizations){
            if(x.getName().equals(resource)){
                return x.isAuthorized();
            }
        }
        return false;
    }

    /**
     * Collects the ids of entries typed MENU that are authorized, in list order; the result is
     * empty when none qualify.
     */
    public ArrayList<Integer> getAuthorizedMenus(){
        ArrayList<Integer> returns = new ArrayList<Integer>();

        for(Authorization x : authorizations){
            if(x.getType().equals("MENU") && x.isAuthorized()){
                returns.add(x.getId());
            }
        }
        return returns;
    }

    /**
     * Returns -1 when no entry has this name, so callers must check for it before using the value
     * as an id.
     */
    public int getMenuId(String name){
        for(Authorization x : authorizations){
            if(x.getName().equals(name)){
                return x.getId();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "AuthorizationObject{" +
                "authorizations=" + authorizations +
                '}';
    }
}
