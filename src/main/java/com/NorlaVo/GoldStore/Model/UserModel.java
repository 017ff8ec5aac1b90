package com.NorlaVo.GoldStore.Model;

/**
 * The signed-in user, parsed with Gson from data.user of the login reply and kept by
 * SharedPrefManager.
 */
public class UserModel {

    private int id;
    private String name;
    private String image;
    private String email;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }
}
