package co.sysadex.agronetoapp.objects;

/**
 * One chat row: a Message and its row type (0 = own message, 1 = the other user's). Not built
 * from JSON.
 */
public class ModelChat {

    // The second argument is null at every caller and is not kept.
    public ModelChat(Message message, Object extra, int type) {
        this.message = message;
        // type is stored as given; nothing here rejects values other than 0 or 1.
        this.type = type;
    }

    Message message;
    public int type;

    public Message getMessage() {
        return message;
    }
}
