/*
 * Plain getter/setter holder for one row: a name, a score, a picture URL and a message. Fields
 * that a row never sets keep their defaults, which is null for the strings and 0 for the score.
 */
package com.zero.pictionary.Model;

/*
A row of the score board or of the chat
*/
public class CurrentPlayers {
    private String playersName;
    private int playersScore;
    private String imageUrl;
    /**
     * Text of a chat row, next to the name and picture of the player who sent it.
     */
    private String message;

    public String getPlayersName() {
        return playersName;
    }

    public void setPlayersName(String playersName) {
        this.playersName = playersName;
    }

    public int getPlayersScore() {
        return playersScore;
    }

    public void setPlayersScore(int playersScore) {
        this.playersScore = playersScore;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
