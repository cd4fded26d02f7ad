package com.motorola.wappushsl;

/**
 * SL message contains a URL and an action. This is a container class for these
 * two data. Since this class does not contain any application logic, access is
 * not controlled.
 */
public class SlElement {
    /**
     * This parameter specifies how the URL shall be opened.
     * 
     * <pre>
     * 5 (default), 6 or 7, as parsed from the SL message.
     * </pre>
     */
    protected byte mAction;

    /**
     * URL for this SL message.
     */
    protected String mUrl;

    /**
     * Constructor.
     * 
     * @param action Action byte.
     * @param url String constructed from the URL.
     */
    public SlElement(byte action, String url) {
        // Both values are stored as given, with no checks. The parser can produce an empty URL,
        // and the receiver drops those before they reach the activity.
        this.mAction = action;
        this.mUrl = url;
    }

    /**
     * Get the URL from the SL element.
     * 
     * @return String object with URL.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Get the action from the SL element.
     * 
     * @return Action byte.
     */
    public byte getAction() {
        return mAction;
    }
}
