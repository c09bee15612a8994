/*
 * Getter/setter bean for one entry in the waiting room list. It holds the room's display name, its
 * capacity, how many players are in it now, and the id of its room document.
 */
package com.zero.pictionary.Model;

/*
A room listed in "Waiting Rooms"
*/
public class QuickMatch {
    private String roomName;
    private int maxPlayers;
    /**
     * Compared with maxPlayers to show how full the room is; the bean itself does not enforce any
     * bound.
     */
    private int currentPlayers;
    private String roomId;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getCurrentPlayers() {
        return currentPlayers;
    }

    public void setCurrentPlayers(int currentPlayers) {
        this.currentPlayers = currentPlayers;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
