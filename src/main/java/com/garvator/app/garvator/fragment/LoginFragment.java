package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.util.JSONMapRequest;
import com.android.volley.util.MyException;
import com.android.volley.util.NetManager;
import com.android.volley.util.NetWorkUtil;
import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（微信登录）
 */
public class LoginFragment extends Fragment {
    private Context context;
    private LinearLayout back_ll;
    private TextView wechat_tv;

    /**
     * 接收微信授权结果（WXEntryActivity发出的广播）
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getBooleanExtra("success", false)) {
                getOpenId(intent.getStringExtra("infoUrl"));
            } else {
                Toast.makeText(context, "登录失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static LoginFragment newInstance(Context ctx) {
        LoginFragment fragment = new LoginFragment();
        fragment.context = ctx;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim;
        if (nextAnim != 0) {
            anim = AnimatorInflater.loadAnimator(context, nextAnim);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // 动画加载完成
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back_ll = (LinearLayout) view.findViewById(R.id.login_back_ll);
        wechat_tv = (TextView) view.findViewById(R.id.login_wechat_tv);

        // 页面显示期间接收微信授权结果（微信在前台时本页面仍需接收）
        IntentFilter filter = new IntentFilter(WXEntryActivity.LOGINACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(loginReceiver, filter);
        }

        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回
                getFragmentManager().popBackStack();
            }
        });

        wechat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 微信授权登录
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "garvator_login";
                    api.sendReq(req);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(loginReceiver);
    }

    /**
     * 用授权码换取openid
     */
    private void getOpenId(String infoUrl) {
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        addRequest(new JSONMapRequest(Request.Method.GET, infoUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject.has("openid")) {
                            wxLogin(jsonObject.optString("openid"));
                        } else {
                            Toast.makeText(context, "登录失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, errorListener));
    }

    /**
     * 用openid登录后台，获取token
     */
    private void wxLogin(String openid) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("openid", openid);
        addRequest(new JSONMapRequest(Request.Method.POST, "https://203.0.113.10:8080/AppService.asmx/WxLogin", paramMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("error").equals("0")) {
                                getMemberInfo(jsonObject.getString("token"));
                            } else {
                                Toast.makeText(context, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, errorListener));
    }

    /**
     * 获取用户信息，保存登录状态并返回
     */
    private void getMemberInfo(final String token) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("Token", token);
        addRequest(new JSONMapRequest(Request.Method.POST, "https://203.0.113.1:8080/AppService.asmx/GetmemberByToken", paramMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("error").equals("0")) {
                                JSONObject object = jsonObject.getJSONObject("member");
                                Member member = new Member();
                                member.setPkid(object.getInt("Pkid"));
                                member.setRealName(object.getString("Realname"));
                                member.setNickName(object.getString("Nickname"));
                                member.setTel(object.getString("Tel"));
                                member.setEmail(object.getString("Email"));
                                member.setPic(object.getString("Pic"));
                                member.setOccupation(object.getString("Occupation"));
                                member.setTypeId(object.getInt("TypeId"));
                                member.setIntroduction(object.getString("Introduction"));
                                member.setCache2(object.getString("Cache2"));

                                // 保存登录状态
                                SharedPrefsUtil.putStringValue(context, "token", token);
                                SharedPrefsUtil.putObject(context, "user", member);

                                if (getTargetFragment() != null) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                                }
                                getFragmentManager().popBackStack();
                            } else {
                                Toast.makeText(context, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, errorListener));
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Toast.makeText(context, "登录失败！", Toast.LENGTH_SHORT).show();
        }
    };

    private void addRequest(JSONMapRequest request) {
        try {
            NetManager.getNetInstance(context).addToRequestQueue(request);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }
}
