/*
 * Drives a Kakao login screen. On creation it registers a session callback on the SDK's current
 * session and calls checkAndImplicitOpen. An opened session hands off to redirectSignupActivity,
 * while a failed open only logs the exception. Activity results go to the session first, and the
 * callback is removed in onDestroy because the session object outlives this activity.
 */
package com.talvetix.story;

import android.content.Intent;
import android.os.Bundle;

import com.talvetix.story.base.Activity_Base;
import com.talvetix.utils.logger.WitchesLog;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

public class Activity_KakaoLogIn extends Activity_Base
{
    private SessionCallback mSessionCallback;

    @Override
    protected int setBottomView() {return 0;}

    @Override
    protected int setContentView() {return R.layout.activity_kakao_login;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView()
    {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, true);

        /** 카카오톡에서 세션을 열거나 닫을때에 호출되는 콜백 */
        mSessionCallback = new SessionCallback();
        Session.getCurrentSession().addCallback(mSessionCallback);
        Session.getCurrentSession().checkAndImplicitOpen();

        // FontType Setting
        mApp.setTypeFace(layout_base);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // When the session consumes the result, super is skipped so the base class does not handle
        // it a second time.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getCurrentSession().removeCallback(mSessionCallback);
    }

    //세션을 추적하는 녀석입니다 각종 세션 열림,닫힘,에러를 처리합니다
    private class SessionCallback implements ISessionCallback {
        //로그인에 성공하면 가입 페이지로
        @Override
        public void onSessionOpened() {
            redirectSignupActivity();
        }
        //실패하면 에러를 찍습니다
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A null exception is simply ignored, and the screen stays open in both cases.
            if(exception != null) {
                WitchesLog.Exception(exception);
            }
        }
    }
}
