/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

/** The parts of one KakaoTalk message, as the query of a kakaolink://send URI. */
public class KakaoTalkLinkMessageBuilder {
    private final Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send");
    private boolean hasContent;

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) throw new KakaoParameterException("text is empty");
        return add("text", text);
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        if (src == null || width <= 0 || height <= 0) throw new KakaoParameterException("invalid image");
        return add("image", src).add("image_size", width + "x" + height);
    }

    public KakaoTalkLinkMessageBuilder addAppLink(String text, AppActionBuilder.AppAction action) throws KakaoParameterException {
        add("applink", text);
        for (AppActionInfoBuilder.AppActionInfo info : action.infos) {
            add(info.os + "_exec", info.executeParam);
            if (info.marketParam != null) add(info.os + "_market", info.marketParam);
        }
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        return add("weblink", text).add("weblink_url", url);
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) throws KakaoParameterException {
        return add("appbutton", text);
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) throws KakaoParameterException {
        return url == null ? add("webbutton", text) : add("webbutton", text).add("webbutton_url", url);
    }

    private KakaoTalkLinkMessageBuilder add(String key, String value) throws KakaoParameterException {
        if (value == null) throw new KakaoParameterException(key + " is missing");
        uri.appendQueryParameter(key, value);
        hasContent = true;
        return this;
    }

    Uri build() throws KakaoParameterException {
        if (!hasContent) throw new KakaoParameterException("the message is empty");
        return uri.build();
    }
}
