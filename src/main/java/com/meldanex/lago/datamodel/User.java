/*
 * Holds a signed-in user's name, email, token and id, plus flags saying whether the login was
 * silent or through a social network. The static builders create instances for three login paths.
 * Each fills only the fields its path provides and turns on at most one of the two flags.
 */
package com.meldanex.lago.datamodel;

public class User {
    private String mName;
    private String mEmail;
    private String mToken;
    private String mUserID;
    private boolean mIsFromSilentLogin;
    private boolean mIsFromSocialNetwork;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public boolean isFromSilentLogin() {
        return mIsFromSilentLogin;
    }

    public boolean isFromSocialNetwork(){
        return mIsFromSocialNetwork;
    }

    public void setIsFromSilentLogin(boolean isFromSilentLogin) {
        mIsFromSilentLogin = isFromSilentLogin;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setIsFromSocialNetwork(boolean isFromSocialNetwork){
        this.mIsFromSocialNetwork = isFromSocialNetwork;
    }


    /**
     * A silent login carries only a token and an id; name and email stay null.
     */
    public static User buildSilentUser(String silentToken, String userId) {
        User user = new User();
        user.setToken(silentToken);
        user.setUserID(userId);
        user.setIsFromSilentLogin(true);
        return user;
    }

    /**
     * mIsFromSilentLogin keeps its default false here.
     */
    public static User buildFromSocialNetwork(String token, String userId){
        User user = new User();
        user.setToken(token);
        user.setUserID(userId);
        user.setIsFromSocialNetwork(true);
        return user;
    }

    /**
     * Sets the silent flag to false explicitly and leaves the social flag at its default false, so
     * neither flag is on.
     */
    public static User buildUser(String userId, String name, String email, String token) {
        User user = new User();
        user.setEmail(email);
        user.setName(name);
        user.setUserID(userId);
        user.setToken(token);
        user.setIsFromSilentLogin(false);
        return user;
    }
}
