/*
 * Holds one group's database record as public fields that the database client reads and writes by
 * field name; members maps each user id to a Boolean flag.
 */
package com.lanbetro.location360;

import java.util.Map;

/**
 * A group's record under life360/groups/<gid>. Each public field is stored under its own name.
 */
public class Group {

    public String icon;
    public String name;
    public Map<String, Boolean> members;
    public String group_code;

    public Group(String icon, String name, Map<String, Boolean> members, String group_code) {
        this.icon = icon;
        this.name = name;
        this.members = members;
        this.group_code = group_code;
    }

    /**
     * Sets only the name; icon, members and group_code stay null.
     */
    public Group(String name) {
        this.name = name;
    }
}
