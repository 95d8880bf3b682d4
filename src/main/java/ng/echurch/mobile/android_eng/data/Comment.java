package ng.echurch.mobile.android_eng.data;

/**
 * A comment under an item: who wrote it and what. Travels as JSON (Gson) to the video player.
 */
public class Comment {
    private String userName, message;

    public Comment(String userName, String message) {
        this.userName = userName;
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }
}
