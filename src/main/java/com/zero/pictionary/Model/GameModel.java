/*
 * Holds one game room's settings and state: room id, player and round limits, round duration,
 * player count, turn, creation time and a first player. getInstance hands out one shared object
 * that other classes read, and MyCanvas takes its room id from it when constructed.
 */
package com.zero.pictionary.Model;

import com.google.firebase.Timestamp;

/*
This is a SINGLETON model class to store the game configurations chosen
*/
public class GameModel {
    private String roomId;

    /**
     * Public and not final, so assigning this field directly changes what getInstance returns.
     */
    public static GameModel instance = null;

    private int maxPlayers;
    private int maxRounds;
    private int roundDuration;
    private PlayerModel player1;
    private int playerCount, turn;
    private Timestamp roomCreatedTime;

    public GameModel() {

    }

    /**
     * Builds a separate object; getInstance does not return it unless it is assigned to instance.
     */
    public GameModel(int maxPlayers, int maxRounds, int roundDuration) {
        this.maxPlayers = maxPlayers;
        this.maxRounds = maxRounds;
        this.roundDuration = roundDuration;
    }

    /*
    To return the Singleton object of the GameModel class

     */
    public static GameModel getInstance(){
        // The first call creates an empty model with numbers at 0 and references null, and later
        // calls return that same object.
        if(instance == null){
            instance = new GameModel();
        }
        return instance;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public Timestamp getRoomCreatedTime() {
        return roomCreatedTime;
    }

    public void setRoomCreatedTime(Timestamp roomCreatedTime) {
        this.roomCreatedTime = roomCreatedTime;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * MyCanvas reads this once, when its fields initialise, so set it before any MyCanvas is
     * built.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getMaxRounds() {
        return maxRounds;
    }

    public void setMaxRounds(int maxRounds) {
        this.maxRounds = maxRounds;
    }

    public int getRoundDuration() {
        return roundDuration;
    }

    public void setRoundDuration(int roundDuration) {
        this.roundDuration = roundDuration;
    }

    public PlayerModel getPlayer1() {
        return player1;
    }

    public void setPlayer1(PlayerModel player1) {
        this.player1 = player1;
    }
}
