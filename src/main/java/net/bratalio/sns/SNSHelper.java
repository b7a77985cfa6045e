/*
 * Front end for social sharing. It fetches the Twitter, Facebook and Instagram controllers and a
 * KakaoLink instance for one activity. It reports login state from the process-wide flags in
 * SNSInfo and builds and sends KakaoTalk link messages. Which message parts are included is chosen
 * by comparing caller strings with the app's string resources.
 */
package net.bratalio.sns;

import android.app.Activity;
import android.app.AlertDialog;

import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import net.bratalio.sns.facebook.FacebookController;
import net.bratalio.sns.instagram.InstagramController;
import net.bratalio.sns.twitter.TwitterController;

public class SNSHelper {
	
	// Twitter
	private TwitterController Twitter; 
	
	// Facebook
	private FacebookController Facebook;
	
	// Instagram
	private InstagramController Instagram;
	
	//KakaoTalk
	private KakaoLink mKakaoLink;
	private KakaoTalkLinkMessageBuilder mKakaoTalkLinkMessageBuilder;

	/**
	 * Image attached when a KakaoTalk message includes an image, sized 300 by 200 in addMage's
	 * arguments.
	 */
	private final String imageSrc = "http://dn.api1.kage.kakao.co.kr/14/dn/btqaWmFftyx/tBbQPH764Maw2R6IBhXd6K/o.jpg";
	private final String weblink = "http://www.naver.com";
	private Activity mActivity;
	
	public SNSHelper(Activity activity) {
		mActivity = activity;
		Twitter = TwitterController.getTwitter(activity);
		Facebook = FacebookController.getFacebook(activity);
		Instagram = InstagramController.getInstagram(activity);
		
		try {
			mKakaoLink = KakaoLink.getKakaoLink(activity);
		} catch (KakaoParameterException e) {
			// When KakaoLink cannot be obtained the field stays null, and getKakaoTalk returns
			// null.
			mKakaoLink = null;
		}
	}
	
	public static SNSHelper newInstance(Activity activity) {
		return new SNSHelper(activity);
	}
	
	/**
	 * One listener is registered on all three controllers; KakaoTalk has no login state here.
	 */
	public void setLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		Twitter.setLoginStateUpdateListener(listener);
		Facebook.setLoginStateUpdateListener(listener);
		Instagram.setLoginStateUpdateListener(listener);
	}
	
	public TwitterController getTwitter() {
		return Twitter;
	}
	
	public FacebookController getFacebook() {
		return Facebook;
	}

	public InstagramController getInstagram() {
		return Instagram;
	}
	
	public KakaoLink getKakaoTalk(){
		return mKakaoLink;
	}
	
	public boolean isLoginTwitter(){
		// Reads static state shared across the process, so every SNSHelper reports the same value.
		return SNSInfo.isLoginTwitter;
	}
	
	public boolean isLoginFacebook(){
		return SNSInfo.isLoginFacebook;
	}
	
	public boolean isLoginInstagram(){
		return SNSInfo.isLoginInstagram;
	}

	/**
	 * Each *Use argument is compared with a string resource and must be non-null, since equals is
	 * called on it. A match adds the text, image, link or button, with the app link and app button
	 * winning over their web forms.
	 */
	public void sendKakaoTalkLink(String textUse, String appLinkUse, String imageUse, String buttonUse, String text) {
		
		mKakaoTalkLinkMessageBuilder = mKakaoLink.createKakaoTalkLinkMessageBuilder();
		
		try {
			// 텍스트 추가.
			if (textUse.equals(mActivity.getString(R.string.use_text))) {
				mKakaoTalkLinkMessageBuilder.addText(text);
			}
			
			// 이미지 추가.
			if (imageUse.equals(mActivity.getString(R.string.use_image))) {
				mKakaoTalkLinkMessageBuilder.addImage(imageSrc, 300, 200);
			}
			
			// 앱 또는 웹 링크 추가.
			if (appLinkUse.equals(mActivity.getString(R.string.use_applink))) {
				// The app link carries Android action info with an execute and a market parameter,
				// and iOS phone action info with the same execute parameter.
				mKakaoTalkLinkMessageBuilder.addAppLink(mActivity.getString(R.string.kakaolink_applink), new AppActionBuilder()
				.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
				.setExecuteParam("execparamkey1=1111")
				.setMarketParam("referrer=kakaotalklink").build())
				.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
				.setExecuteParam("execparamkey1=1111").build()).build());
			} else if (appLinkUse.equals(mActivity.getString(R.string.use_weblink))) {
				mKakaoTalkLinkMessageBuilder.addWebLink(mActivity.getString(R.string.kakaolink_weblink), weblink);
			}
			
			// 버튼 추가.
			if (buttonUse.equals(mActivity.getString(R.string.use_appbutton))) {
				mKakaoTalkLinkMessageBuilder.addAppButton(mActivity.getString(R.string.kakaolink_appbutton));
			} else if (buttonUse.equals(mActivity.getString(R.string.use_webbutton))) {
				// The web button is given a null URL argument.
				mKakaoTalkLinkMessageBuilder.addWebButton(mActivity.getString(R.string.kakaolink_webbutton), null);
			}
			
			if (mKakaoLink != null) {
				mKakaoLink.sendMessage(mKakaoTalkLinkMessageBuilder, mActivity);
			}
		} catch (KakaoParameterException e) {
			// A parameter error from any builder step lands here before sendMessage, so nothing is
			// sent and the message is shown in an alert.
			alertKaKao(e.getMessage());
		}
	}
	
	/**
	 * KAKAO Error
	 */
	private void alertKaKao(String message) {
		// The OK button has no listener, so pressing it only closes the alert.
		new AlertDialog.Builder(mActivity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("kakao")
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.create().show();
	}
	
}
