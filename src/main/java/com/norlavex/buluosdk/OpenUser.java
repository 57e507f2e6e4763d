/*
 * Immutable pair of strings, id and networkId, fixed in the constructor and returned unchanged by
 * the two getters.
 */
package com.norlavex.buluosdk;

/**
 * 进入社区的宿主应用用户
 */
public class OpenUser {

    /** 宿主应用中的用户编号 */
    private final String id;
    /** 用户在社区中显示的名字 */
    private final String networkId;

    public OpenUser(String id, String networkId) {
        this.id = id;
        this.networkId = networkId;
    }

    public String getId() {
        return id;
    }

    public String getNetworkId() {
        return networkId;
    }
}
