/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaostory.response.model;

public class MyStoryInfo {
    private final String id;
    private final String content;

    public MyStoryInfo(String id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MyStoryInfo{id=" + id + ", content=" + content + "}";
    }
}
