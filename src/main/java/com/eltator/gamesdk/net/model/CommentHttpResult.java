package com.eltator.gamesdk.net.model;

/**
 * Answer of get_login_phone_code: the session the code check must send back.
 */
public class CommentHttpResult extends BaseData {
    /**
     * Lower-case sessionid, unlike BaseDataV2.sessionId, because this is a legacy answer.
     */
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
