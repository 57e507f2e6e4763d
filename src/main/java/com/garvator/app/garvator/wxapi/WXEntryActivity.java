/*
 * Handles the SDK's callback Intents: onCreate and onNewIntent both pass the current Intent to the
 * API object, which calls onResp on this activity. onResp branches first on the error code and
 * then on whether the response answers an auth request, so each outcome either broadcasts a result
 * to the app's own receivers or shows a toast. The activity finishes after every response.
 */
package com.garvator.app.garvator.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the results of login and share requests made through the SDK. Login outcomes are
 * broadcast under LOGINACTION to this app only, and share outcomes are shown as a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate, which runs before onNewIntent, so onNewIntent can use it.
	 */
	private IWXAPI api;
	
	/**
	 * Receivers filter on this action and read the boolean "success" extra, plus "infoUrl" when it
	 * is true.
	 */
	public static final String LOGINACTION = "com.garvator.app.loginresult";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// The app is registered before the Intent is handled, so the result can be delivered to
		// this handler.
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored Intent so that later getIntent calls return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests from the SDK are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				// Only the auth code from the response varies; the full token-exchange URL is
				// passed as infoUrl rather than the code alone.
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WECHAT_APP_ID"
						+ "&secret="
						+ "YOUR_WECHAT_APP_SECRET"
						+ "&code="
						+ ((SendAuth.Resp) resp).code
						+ "&grant_type="
						+ "authorization_code";
				Intent intent = new Intent();
				intent.setAction(LOGINACTION);
				// Limiting the broadcast to this package keeps the login result inside the app.
				intent.setPackage(getPackageName());
				intent.putExtra("success", true);
				intent.putExtra("infoUrl", url);
				sendBroadcast(intent);
			} else {
				Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Cancel, deny and every other code send success=false with no infoUrl for auth; for
		// shares only the toast text differs.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				Intent intent = new Intent();
				intent.setAction(LOGINACTION);
				intent.setPackage(getPackageName());
				intent.putExtra("success", false);
				sendBroadcast(intent);
			} else {
				Toast.makeText(this, "取消分享！", Toast.LENGTH_SHORT).show();
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				Intent intent = new Intent();
				intent.setAction(LOGINACTION);
				intent.setPackage(getPackageName());
				intent.putExtra("success", false);
				sendBroadcast(intent);
			} else {
				Toast.makeText(this, "分享被拒绝！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				Intent intent = new Intent();
				intent.setAction(LOGINACTION);
				intent.setPackage(getPackageName());
				intent.putExtra("success", false);
				sendBroadcast(intent);
			} else {
				Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		// Runs after every branch, so the activity never stays on screen after a response.
		finish();
	}
}
