/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaostory;

import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * KakaoStory: a note is posted to the signed-up user's story, kept in memory. Answers at once, on
 * the calling thread.
 */
public class KakaoStoryService {
    private static final List<MyStoryInfo> story = new ArrayList<MyStoryInfo>();

    public static void requestPostNote(StoryResponseCallback<MyStoryInfo> callback, String content,
            PostRequest.StoryPermission permission, boolean sharable, String androidExecParam,
            String iosExecParam, String androidMarketParam, String iosMarketParam) {
        if (UserManagement.answeredClosedOrNotSignedUp(callback)) return;
        if (content == null || content.trim().isEmpty()) {
            callback.onFailure(new ErrorResult(-2, "content is empty"));
            return;
        }
        MyStoryInfo info = new MyStoryInfo("story." + (story.size() + 1), content);
        story.add(info);
        callback.onSuccess(info);
    }
}
