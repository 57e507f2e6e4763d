/*
 * Sends two POST requests that need a login: following an item and recording a consultation. Each
 * request carries the stored token in its form map. checkLogin runs first. It stops the call when
 * there is no network, lets it through when a token is stored, and otherwise opens the login
 * fragment and returns false so nothing is sent. post queues the request on the shared network
 * manager and shows the server's success or error text as a toast when the JSON reply arrives.
 */
package com.garvator.app.garvator.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.util.JSONMapRequest;
import com.android.volley.util.MyException;
import com.android.volley.util.NetManager;
import com.android.volley.util.NetWorkUtil;
import com.garvator.app.garvator.R;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.fragment.LoginFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要登录的接口：关注、咨询
 */
public class APIUtils {

    /**
     * 关注
     *
     * @param pkid   关注对象的pkid
     * @param type   类型（8 - 移民项目 ; 357 - 小课堂）
     * @param target 未登录时登录页面的目标Fragment
     */
    public static void addFocus(Context context, String pkid, String type, Fragment target) {
        // Nothing is sent unless checkLogin passes; when it fails, it has already shown a toast or
        // opened the login screen.
        if (checkLogin(context, target)) {
            Map<String, String> paramMap = new HashMap<>();
            // The stored token identifies the user to the server; checkLogin has just confirmed it
            // is non-empty.
            paramMap.put("token", SharedPrefsUtil.getStringValue(context, "token", ""));
            paramMap.put("pkid", pkid);
            paramMap.put("type", type);
            post(context, "https://203.0.113.10:8080/AppService.asmx/AddFocus", paramMap);
        }
    }

    /**
     * 咨询
     *
     * @param salesPkid   顾问的pkid
     * @param url         咨询链接
     * @param fromProject 是否从项目进入
     * @param projectPkid 项目的pkid（不是从项目进入时为""）
     */
    public static void consulting(Context context, String salesPkid, String url, boolean fromProject, String projectPkid) {
        // With no target fragment, the login screen opens in the activity's own fragment manager.
        if (checkLogin(context, null)) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("token", SharedPrefsUtil.getStringValue(context, "token", ""));
            paramMap.put("sid", salesPkid);
            paramMap.put("url", url);
            // String.valueOf sends the flag as the text "true" or "false".
            paramMap.put("isProject", String.valueOf(fromProject));
            paramMap.put("pid", projectPkid);
            post(context, "https://203.0.113.10:8080/AppService.asmx/SetConsulting", paramMap);
        }
    }

    /**
     * 检查网络与登录状态，未登录时进入登录页面
     *
     * @return true - 可以请求
     */
    private static boolean checkLogin(Context context, Fragment target) {
        // The network is checked before the token, so the login screen never opens while offline.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Any non-empty stored token counts as logged in here; whether it is still valid is left
        // to the server's reply.
        if (!TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
            return true;
        }
        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
        // 动画加载未完成
        Constant.isLoadFinish.compareAndSet(true, false);
        // After these two calls isLoadFinish is false and isEnterNext is true, whatever they held;
        // compareAndSet only skips a write that would change nothing.
        Constant.isEnterNext.compareAndSet(false, true);

        LoginFragment loginFragment = LoginFragment.newInstance(context);
        // The context must be a WelcomeActivity, or the cast fails; its fragment manager hosts the
        // login screen unless a target is given.
        FragmentManager manager = ((WelcomeActivity) context).getFragmentManager();
        if (target != null) {
            // 设置目标Fragment
            loginFragment.setTargetFragment(target, 1);
            // With a target, the login fragment is linked to it under request code 1 and added
            // through the target's own fragment manager, so it can reach the target through
            // getTargetFragment.
            manager = target.getFragmentManager();
        }
        FragmentTransaction tran = manager.beginTransaction();
        tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
        // Replacing the welcome_fl container and adding the change to the back stack lets Back
        // return to the previous screen, and the pop animations reverse the slide.
        tran.replace(R.id.welcome_fl, loginFragment).addToBackStack(LoginFragment.class.getSimpleName()).commit();
        // Returns false even after opening login, so the caller drops this request; the user has
        // to repeat the action after logging in.
        return false;
    }

    /**
     * 提交请求，并以Toast提示结果
     */
    private static void post(final Context context, String url, Map<String, String> paramMap) {
        // Volley delivers the parsed JSON reply to this listener on the main thread, so the toast
        // can be shown directly.
        JSONMapRequest request = new JSONMapRequest(Request.Method.POST, url, paramMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // An error value of "0" means success and shows the success text; any
                            // other value shows error_messages. A missing key throws
                            // JSONException, which is printed, and no toast appears.
                            if (jsonObject.getString("error").equals("0")) {
                                Toast.makeText(context, jsonObject.getString("success"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        try {
            // A MyException from the network manager is printed and the request is dropped without
            // any toast.
            NetManager.getNetInstance(context).addToRequestQueue(request);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }
}
