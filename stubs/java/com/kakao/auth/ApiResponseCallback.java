/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

import com.kakao.network.ErrorResult;

/** Answer of a request: exactly one method is called. */
public abstract class ApiResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);
}
