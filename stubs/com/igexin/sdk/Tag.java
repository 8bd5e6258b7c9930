/*
 * Stand-in for the Getui push tag (com.igexin.sdk.Tag): a name that pushes can be addressed to.
 */
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
