package com.eltator.gamesdk.manager;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TWHttpUtils;

/**
 * How a channel build is configured, from the app meta-data ELTATOR_CHANNEL_CONFIGURED:
 * 0 (or missing) = channel style, 1 = Eltator style (own colours, saved accounts),
 * 2 = channel style without the Eltator person icon.
 */
public class ChannelControlManager {

    public static int getChannelConfigured() {
        // Until the SDK context is set, this returns 0, the channel style.
        if (TwBaseInfo.gContext == null) {
            return 0;
        }
        return TWHttpUtils.getIntFromMetaData(TwBaseInfo.gContext, "ELTATOR_CHANNEL_CONFIGURED");
    }

    /**
     * Only 1 counts; 0, 2 and any other number are not Eltator style.
     */
    public static boolean isEltator() {
        return getChannelConfigured() == 1;
    }
}
