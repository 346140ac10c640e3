/*
 * Requests a signed token. requestAuthToken posts JSON built from TokenData by RequestUtils to the
 * token-sign endpoint, and AuthTokenAdapter passes the returned string, or the error code and
 * message, to the attached AuthTokenCallback; the reply is dropped if the view has detached.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.RPAuthTokenHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

public class AuthTokenPresenter extends BasePresenter<AuthTokenPresenter.AuthTokenCallback> {
   public AuthTokenPresenter() {
   }

   public void requestAuthToken(TokenData tokenData) {
      RPAuthTokenHelper request = new RPAuthTokenHelper();
      request.setCallback(new AuthTokenPresenter.AuthTokenAdapter());
      // Only the fields that buildSignTokenParams takes from tokenData are sent, as a JSON body to
      // a fixed endpoint.
      request.sendPostJson("https://rpv2.redpacket.example/token/sign", RequestUtils.getInstance().buildSignTokenParams(tokenData));
   }

   public interface AuthTokenCallback {
      void onAuthTokenSuccess(String token);

      void onAuthTokenError(String errorCode, String errorMessage);
   }

   /**
    * A new adapter is made for each request, so overlapping requests each report back separately
    * to the same view.
    */
   private class AuthTokenAdapter implements RPValueCallback<String> {
      private AuthTokenAdapter() {
      }

      @Override
      public void onSuccess(String s) {
         if (!AuthTokenPresenter.this.isViewDetached()) {
            AuthTokenPresenter.this.view.onAuthTokenSuccess(s);
         }

      }

      @Override
      public void onError(String errorCode, String errorMessage) {
         if (!AuthTokenPresenter.this.isViewDetached()) {
            AuthTokenPresenter.this.view.onAuthTokenError(errorCode, errorMessage);
         }

      }
   }
}
