/*
 * Decides what follows a Kakao login by requesting the user's profile. A signed-up user finishes
 * this screen, and a user who is not signed up gets the property form and sign-up button. Errors
 * either show a toast and finish, or send the user back to login. A successful sign-up repeats the
 * profile request, so the same profile callback decides the outcome after signing up too.
 */
package com.talvetix.story;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.base.Activity_Base;
import com.talvetix.utils.CommonUtil;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.ExtraUserPropertyLayout;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.helper.log.Logger;

import java.util.Map;

public class Activity_KakaoSignUp extends Activity_Base
{
    @Override
    protected int setBottomView() {return 0;}

    @Override
    protected int setContentView() {return R.layout.activity_kakao_signup;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sign-up button and typeface are wired only later, in onNotSignedUp, so nothing on
        // screen reacts until the profile request answers.
        requestStory();
    }

    private void initView()
    {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, true);

        //추가 설정 레이아웃과 가입 버튼입니다
        final ExtraUserPropertyLayout layout_property = (ExtraUserPropertyLayout)findViewById(R.id.layout_property);
        final Button mBtn_SignUp = (Button)findViewById(R.id.btn_signup);

        mBtn_SignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 가입버튼에서의 가입요청입니다
                requestSignUp(layout_property.getProperties());
            }
        });

        // FontType Setting
        mApp.setTypeFace(layout_base);
    }

    //사용자 정보를 요청하고 가입 여부에 따라 화면을 닫거나 가입 화면을 보여줍니다
    protected void requestStory() {
        UserManagement.requestMe(new MeResponseCallback() {

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("failed to get user info. msg=" + errorResult);

                // Only the client error code shows a toast and finishes; any other code goes back
                // to login through redirectLoginActivity.
                ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
                if (result == ErrorCode.CLIENT_ERROR_CODE) {
                    CommonUtil.showToast(Activity_KakaoSignUp.this, R.string.sns_error_occurred);
                    finish();
                } else {
                    redirectLoginActivity();
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                redirectLoginActivity();
            }

            // 가입된 사용자면 화면을 닫습니다
            @Override
            public void onSuccess(UserProfile userProfile) {
                Logger.d("UserProfile : " + userProfile);

                redirectMainActivity();
            }

            @Override
            public void onNotSignedUp() {
                initView();
            }
        });
    }

    private void requestSignUp(Map<String, String> properties) {
        // The map is read from ExtraUserPropertyLayout.getProperties at click time. Success loops
        // back to requestStory, where the now signed-up user reaches onSuccess and the screen
        // finishes. Failure shows the error text as a toast and finishes.
        UserManagement.requestSignup(new ApiResponseCallback<Long>() {
            @Override
            public void onNotSignedUp() {}

            @Override
            public void onSuccess(Long userId) {
                requestStory();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {}

            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "UsermgmtResponseCallback : failure : " + errorResult;
                Logger.w(message);
                CommonUtil.showToast(Activity_KakaoSignUp.this, message);
                finish();
            }
        }, properties);
    }

    /**
     * Only finishes this activity, returning to whatever lies below it in the back stack; no new
     * screen is started here.
     */
    private void redirectMainActivity() {
        finish();
    }

}
