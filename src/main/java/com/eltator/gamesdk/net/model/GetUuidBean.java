package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Accounts the server knows for this device and game (getuuid), oldest first.
 */
public class GetUuidBean extends BaseData {
    /**
     * Match entries against saved ones by user name, as LoginInfo.equals does.
     */
    private List<LoginInfo> data;

    public List<LoginInfo> getData() {
        return data;
    }
}
