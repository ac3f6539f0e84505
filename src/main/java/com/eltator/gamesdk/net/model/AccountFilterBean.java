package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of the account filter: the saved accounts that belong to this game.
 */
public class AccountFilterBean extends BaseDataV2 {
    /**
     * Null when the answer has no data block.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LoginInfo> userList;

        public List<LoginInfo> getUserList() {
            return userList;
        }
    }
}
