/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaostory.request;

public class PostRequest {
    public enum StoryPermission {
        PUBLIC, FRIEND, ONLY_ME
    }
}
