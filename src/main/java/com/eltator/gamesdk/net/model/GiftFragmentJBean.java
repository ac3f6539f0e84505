/*
 * Wraps a legacy answer whose data is the user's list of gift codes.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

public class GiftFragmentJBean extends BaseData {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
