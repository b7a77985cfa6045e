/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.usermgmt.response.model;

import java.util.Map;

public class UserProfile {
    private final long id;
    private final Map<String, String> properties;

    public UserProfile(long id, Map<String, String> properties) {
        this.id = id;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", properties=" + properties + "}";
    }
}
