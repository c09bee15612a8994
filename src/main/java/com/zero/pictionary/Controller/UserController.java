package com.zero.pictionary.Controller;

/*
This is a SINGLETON class holding the signed-in player
*/
public class UserController {
    private static UserController instance = null;

    private String username;
    private String imageUrl;
    // id of the player's "Users" document, also their id in every room
    private String userId;

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
