/*
 * Obtains a red-packet token. requestRpToken picks an endpoint from tokenData.authMethod and posts
 * JSON params built from the same TokenData. RpTokenAdapter then passes the token string or the
 * error to the attached RpTokenCallback.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.RPTokenHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

public class RpTokenPresenter extends BasePresenter<RpTokenPresenter.RpTokenCallback> {
   public RpTokenPresenter() {
   }

   public void requestRpToken(TokenData tokenData) {
      RPTokenHelper request = new RPTokenHelper();
      request.setCallback(new RpTokenPresenter.RpTokenAdapter());
      String url = null;
      // authMethod must be non-null, because equals is called on it. The two constants are
      // compared case-sensitively: the first selects the im-primary endpoint and the second the
      // im-secondary one.
      if (tokenData.authMethod.equals("AUTH_METHOD_EASEMOB")) {
         url = "https://rpv2.redpacket.example/token/im-primary";
      } else if (tokenData.authMethod.equals("AUTH_METHOD_YTX")){
         url = "https://rpv2.redpacket.example/token/im-secondary";
      }
      request.sendPostJson(url, RequestUtils.getInstance().buildRpTokenParams(tokenData));
   }

   public interface RpTokenCallback {
      void onRPTokenSuccess(String token);

      void onRPTokenError(String errorCode, String errorMessage);
   }

   /**
    * If the view detached before the response arrived, neither callback runs and the token is not
    * delivered.
    */
   private class RpTokenAdapter implements RPValueCallback<String> {
      private RpTokenAdapter() {
      }

      @Override
      public void onSuccess(String s) {
         if (!RpTokenPresenter.this.isViewDetached()) {
            RpTokenPresenter.this.view.onRPTokenSuccess(s);
         }

      }

      @Override
      public void onError(String errorCode, String errorMessage) {
         if (!RpTokenPresenter.this.isViewDetached()) {
            RpTokenPresenter.this.view.onRPTokenError(errorCode, errorMessage);
         }

      }
   }
}
