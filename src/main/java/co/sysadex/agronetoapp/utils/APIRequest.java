/*
 * Holds one request kind as an int step, normally one of the constants below, paired with a
 * RestClient.RequestMethod; the constructor sets both public fields and nothing else reads or
 * checks them here.
 */
package co.sysadex.agronetoapp.utils;

import java.io.Serializable;

public class APIRequest implements Serializable{

    public static final int LOGIN = 1;
    public static final int REGISTER = 2;
    public static final int FACEBOOK_LOGIN = 3;
    /**
     * Unlike the other constants this one has no public modifier, so only code in the
     * co.sysadex.agronetoapp.utils package can refer to it.
     */
    static final int LIKE_HOME = 4;
    public static final int QUESTIONS_ADAPTER = 5;
    public static final int ASK = 6;
    public static final int NOTICES_ADAPTER = 7;
    public static final int COMMODITIES_ADAPTER = 8;
    public static final int HISTORY_COMMODITY = 9;
    public static final int CONTACT_US = 10;
    public static final int LOAD_NOTIFICATIONS = 11;
    public static final int CONTACT_USER = 12;
    public static final int PAYU_CHECK_STATUS_ADULTS = 13;
    public static final int PAYU_CHECK_STATUS_CHILDREM = 14;
    public static final int ANSWER = 15;
    public static final int UNREAD = 16;
    public static final int UNREAD_CHILDREN = 17;
    public static final int UNREAD_HISTORY = 18;
    public static final int UNREAD_FAVORITES = 19;
    public static final int UNREAD_SETTING = 20;
    public static final int NOTIFICATION_VIEWED = 21;
    public static final int DIAGNOSTICS = 22;
    public static final int PROFILE = 23;
    public static final int INTERESTS = 24;
    public static final int UPDATE_PROFILE = 25;
    public static final int UPDATE_PHOTO = 26;
    public static final int CONFIRM_EMAIL = 27;
    public static final int GET_AD = 28;
    public static final int SEARCH_CITIES_ADAPTER = 29;
    public static final int UNREAD_BY_USER = 30;
    public static final int FACEBOOK_LOGIN_MAIN = 31;
    /**
     * The values skip 32 and then jump to 61 and 151, so compare a step against these names rather
     * than treating the ids as a dense range.
     */
    public static final int FACEBOOK_REGISTER = 33;
    public static final int CATEGORIES_ADAPTER = 34;
    public static final int CONVERSATION_ADAPTER = 35;
    public static final int CONVERSATIONS_ADAPTER = 36;
    public static final int REPORT_REQUEST = 37;
    public static final int QUESTION_REQUEST = 38;
    public static final int READ_NOTIFICATION = 39;
    public static final int READ_ALL_NOTIFICATIONS = 40;
    public static final int LIKE_ASK = 61;
    public static final int LIKE_ANSWER = 151;


    public RestClient.RequestMethod method;
    /**
     * Any int is accepted, including values that match none of the constants above.
     */
    public int step;

    public APIRequest(int step, RestClient.RequestMethod method){
        this.step = step;
        this.method = method;
    }
}
