/*
 * Getter/setter bean whose property names (playerName, playerId, playerImageUrl, score and the
 * rest) are the keys of a playerN map. Firestore converts between that map and this class by
 * matching these names, so renaming a property changes the stored key.
 */
package com.zero.pictionary.Model;

/*
One player of a room, stored as the map playerN in the room document
*/
public class PlayerModel {
    private int playerNumber;
    private boolean online;
    /**
     * Holds the same value as UserController's userId, which lets a screen tell which slot belongs
     * to the local player.
     */
    private String playerId;
    private String playerName;
    private String playerImageUrl;
    /**
     * The points total; the game over screen ranks slots by it, highest first.
     */
    private int score;

    public int getPlayerNumber() {
        return playerNumber;
    }

    public void setPlayerNumber(int playerNumber) {
        this.playerNumber = playerNumber;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerImageUrl() {
        return playerImageUrl;
    }

    public void setPlayerImageUrl(String playerImageUrl) {
        this.playerImageUrl = playerImageUrl;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
