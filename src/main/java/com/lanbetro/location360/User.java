/*
 * Holds one user's database record as public string fields stored under their own names.
 * current_location is "lat,lng" text, the format MainMapFragment splits on the comma.
 */
package com.lanbetro.location360;

/**
 * A user's record under life360/users/<uid>. Each public field is stored under its own name.
 */
public class User {

    public String current_location;
    public String name;
    public String email;
    public String phone;
    public String app_version;
    public String device_token;

    public User(String current_location, String name, String email, String phone, String app_version, String device_token) {
        this.current_location = current_location;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.app_version = app_version;
        this.device_token = device_token;
    }
}
