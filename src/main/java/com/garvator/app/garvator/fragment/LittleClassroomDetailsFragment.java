/*
 * Shows the detail screen for one classroom item: a web view with the video, the praise count,
 * author and time, and a comment list, with actions to praise, comment, collect, log in and share.
 * onViewCreated reads the item from the arguments as a Category when type is 0 or a WatchHistory
 * otherwise, and every later request takes its pkid from whichever of the two was set. Praising,
 * posting comments and loading comments are Volley POST requests whose callbacks update the views
 * when "error" is "0". Actions that need a token open LoginFragment with this fragment as its
 * target, and onActivityResult with request code 1 reloads the avatar afterwards. Sharing shows a
 * dimming popup and a bottom popup, then sends a web page message through the WeChat SDK on a
 * worker thread.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Category;
import com.garvator.app.garvator.entity.Comment;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.entity.WatchHistory;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.ListViewUtils;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.util.PicUtil;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.util.WebViewUtils;
import com.garvator.app.garvator.util.wxpay.Util;
import com.garvator.app.garvator.widget.RoundImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小课堂详情Fragment
 */
public class LittleClassroomDetailsFragment extends Fragment {
    /**
     * Set first by newInstance and replaced by the host activity in onAttach. Every Toast, request
     * and inflation here uses it, and onViewCreated casts it to WelcomeActivity, so the host must
     * be that activity.
     */
    private Context context;
    private LinearLayout back_ll;
    private TextView title_tv;

    private WebView video_wv;
    private LinearLayout praise_ll;
    private TextView praise_tv;
    private LinearLayout share_ll;
    private LinearLayout collect_ll;

    private TextView name_tv;
    private TextView time_tv;
    private TextView login_tv;
    private RelativeLayout addComments_rl;
    private RoundImageView portrait_iv;
    private TextView addComments_tv;
    private EditText comments_et;
    private ListView comments_lv;

    /**
     * Read from the arguments in onViewCreated. Every later branch uses category when this is 0
     * and history otherwise, so only the field matching this value is ever non-null.
     */
    private int type = 0;// 0 - 小课堂进入 ; 1 - 观看历史页面进入
    private Category category;
    private WatchHistory history;

    /**
     * Created in onViewCreated before the adapter is attached, because CommentAdapter.getCount
     * reads its size. getComment refills it in place.
     */
    private List<Comment> commentList;
    private CommentAdapter commentAdapter;

    /**
     * Either restored from preferences or created empty and then filled field by field in
     * getMemberInfo's callback, so the same object is the one saved back under "user".
     */
    private Member member;
    /**
     * One loader shared by the header avatar and by every comment row in CommentAdapter.
     */
    private NetworkPicUtil picUtil = new NetworkPicUtil(0);

    /**
     * Both popups stay null until the first share. They are kept as fields so that closeSharePop,
     * and through it onPause, can dismiss them later.
     */
    private PopupWindow halfBlack_pw;// 遮罩pop
    private PopupWindow share_pw;

    /**
     * Stores the context right away so it is set before onAttach runs. The caller must also supply
     * arguments holding an int "type" and a Serializable "classroom", because onViewCreated reads
     * them without a null check.
     */
    public static LittleClassroomDetailsFragment newInstance(Context ctx) {
        LittleClassroomDetailsFragment littleClassroomDetailsFragment = new LittleClassroomDetailsFragment();
        littleClassroomDetailsFragment.context = ctx;

        return littleClassroomDetailsFragment;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the stored context and no parent; the container argument is not used.
        return View.inflate(context, R.layout.fragment_little_classroom_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast below throws a ClassCastException unless the host is WelcomeActivity. The
        // bottom menu is hidden for as long as this screen is set up.
        super.onViewCreated(view, savedInstanceState);
        // 隐藏底部菜单
        ((WelcomeActivity) context).hideShowBottomMenu(View.GONE);

        // 初始化评论数据
        commentList = new ArrayList<>();

        back_ll = (LinearLayout) view.findViewById(R.id.little_classroom_back_ll);
        title_tv = (TextView) view.findViewById(R.id.little_classroom_title_tv);
        video_wv = (WebView) view.findViewById(R.id.little_classroom_video_wv);
        // 设置WebView
        WebViewUtils.setWebView(context, video_wv);
        praise_ll = (LinearLayout) view.findViewById(R.id.little_classroom_praise_ll);
        praise_tv = (TextView) view.findViewById(R.id.little_classroom_praise_tv);
        share_ll = (LinearLayout) view.findViewById(R.id.little_classroom_share_ll);
        collect_ll = (LinearLayout) view.findViewById(R.id.little_classroom_collect_ll);
        name_tv = (TextView) view.findViewById(R.id.little_classroom_name_tv);
        time_tv = (TextView) view.findViewById(R.id.little_classroom_time_tv);
        login_tv = (TextView) view.findViewById(R.id.little_classroom_login_tv);
        addComments_rl = (RelativeLayout) view.findViewById(R.id.little_classroom_add_comments_rl);
        portrait_iv = (RoundImageView) view.findViewById(R.id.little_classroom_portrait_iv);
        addComments_tv = (TextView) view.findViewById(R.id.little_classroom_add_comments_tv);
        comments_et = (EditText) view.findViewById(R.id.little_classroom_comments_et);
        comments_lv = (ListView) view.findViewById(R.id.little_classroom_comments_lv);

        // The adapter is attached before getComment runs, so the response callback always has an
        // adapter to notify.
        commentAdapter = new CommentAdapter();
        comments_lv.setAdapter(commentAdapter);

        // 获取传入的Bundle数据
        type = getArguments().getInt("type", 0);
        if (type == 0) {
            category = (Category) getArguments().getSerializable("classroom");
            title_tv.setText(category.getTitle());
            video_wv.loadUrl(category.getPicUrl());
            praise_tv.setText(String.valueOf(category.getPraise()));
            name_tv.setText(category.getAuthor());
            time_tv.setText(category.getCreateTime());
        } else {
            history = (WatchHistory) getArguments().getSerializable("classroom");
            title_tv.setText(history.getTitle());
            video_wv.loadUrl(history.getCache1());
            praise_tv.setText(String.valueOf(history.getCache3()));
            name_tv.setText(history.getCache2());
            time_tv.setText(history.getCreateTime());
        }

        // 初始化页面
        if (TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
            // 未登录
            login_tv.setVisibility(View.VISIBLE);
            addComments_rl.setVisibility(View.GONE);
        } else {
            // 已登录
            login_tv.setVisibility(View.GONE);
            addComments_rl.setVisibility(View.VISIBLE);
        }

        // 获取用户信息
        if (SharedPrefsUtil.getObject(context, "user") != null) {
            // 本地获取用户头像
            member = (Member) SharedPrefsUtil.getObject(context, "user");
            picUtil.downloadPic(member.getPic(), portrait_iv);
        } else {
            member = new Member();
            // 从网络获取用户信息
            getMemberInfo();
        }

        // 加载评论数据
        getComment();

        // 绑定监听器
        bindListener();
    }

    /**
     * 绑定监听器
     */
    private void bindListener() {
        // Popping the back stack returns to the screen that added this fragment.
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回
                getFragmentManager().popBackStack();
            }
        });

        praise_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点赞
                praise();
            }
        });

        addComments_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加评论
                addComment();
            }
        });

        // The pkid comes from the Category or the WatchHistory according to type. It is passed
        // with the fixed "357" value and this fragment to APIUtils.addFocus, which does the rest.
        collect_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 收藏
                String pkid = "";
                if (type == 0) {
                    pkid = String.valueOf(category.getPkid());
                } else {
                    pkid = String.valueOf(history.getPkid());
                }
                APIUtils.addFocus(context, pkid, "357", LittleClassroomDetailsFragment.this);
            }
        });

        // This login sequence is repeated in praise and share. It resets the load flag, targets
        // this fragment with request code 1 so the result reaches case 1 of onActivityResult,
        // replaces welcome_fl, and records the transaction under this class name so that going
        // back returns here.
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 登录
                // 动画加载未完成
                Constant.isLoadFinish.compareAndSet(true, false);

                LoginFragment loginFragment = LoginFragment.newInstance(context);
                // 设置目标Fragment
                loginFragment.setTargetFragment(LittleClassroomDetailsFragment.this, 1);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // 设置过渡动画
                fragmentTransaction.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                fragmentTransaction.replace(R.id.welcome_fl, loginFragment).addToBackStack(LittleClassroomDetailsFragment.class.getSimpleName()).commit();
            }
        });

        share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 分享
                share();
            }
        });
    }

    /**
     * 从网络获取用户信息
     */
    private void getMemberInfo() {
        // When offline it shows a toast and sends nothing, which leaves member as the empty object
        // created in onViewCreated.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Token", SharedPrefsUtil.getStringValue(context, "token", ""));

            JSONMapRequest jsonMapRequest = new JSONMapRequest(Request.Method.POST, "https://203.0.113.1:8080/AppService.asmx/GetmemberByToken", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // Only the string "0" counts as success; any other "error" value
                                // is ignored without a message.
                                if (jsonObject.getString("error").equals("0")) {
                                    // 有查询到用户信息
                                    JSONObject object = jsonObject.getJSONObject("member");

                                    if (object != null) {
                                        // Each getInt and getString throws JSONException on a
                                        // missing key. One absent field therefore stops the
                                        // copying, leaves the earlier fields set on member, and
                                        // skips the save and display steps below.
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

                                        // 保存用户数据
                                        SharedPrefsUtil.putObject(context, "user", member);

                                        // 显示姓名
                                        name_tv.setText(member.getRealName());
                                        // 加载头像
                                        picUtil.downloadPic(member.getPic(), portrait_iv);
                                    }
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

            // A MyException from getNetInstance or addToRequestQueue is only printed, so the user
            // gets no feedback in that case.
            try {
                NetManager.getNetInstance(context).addToRequestQueue(jsonMapRequest);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞
     */
    private void praise() {
        // There are three outcomes: offline gives a toast; no token gives a toast and opens login;
        // otherwise a POST is sent carrying only the item's pkid.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
            Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
            // 动画加载未完成
            Constant.isLoadFinish.compareAndSet(true, false);

            LoginFragment loginFragment = LoginFragment.newInstance(context);
            // 设置目标Fragment
            loginFragment.setTargetFragment(LittleClassroomDetailsFragment.this, 1);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // 设置过渡动画
            fragmentTransaction.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                    R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
            fragmentTransaction.replace(R.id.welcome_fl, loginFragment).addToBackStack(LittleClassroomDetailsFragment.class.getSimpleName()).commit();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            if (type == 0) {
                paramMap.put("pkid", String.valueOf(category.getPkid()));
            } else {
                paramMap.put("pkid", String.valueOf(history.getPkid()));
            }

            JSONMapRequest jsonMapRequest = new JSONMapRequest(Request.Method.POST, "http://203.0.113.1:8080/AppService.asmx/SetRefreshPraise", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // On success the new count is worked out from the number currently
                                // shown, not from the server. For example, "12" is parsed to 12,
                                // becomes 13, is stored in category.praise or history.cache3
                                // according to type, and is written back to the view. Any other
                                // "error" value shows the server's error_messages text.
                                if (jsonObject.getString("error").equals("0")) {
                                    // 点赞成功
                                    Toast.makeText(context, "点赞成功！", Toast.LENGTH_SHORT).show();
                                    int i = Integer.parseInt(praise_tv.getText().toString());
                                    i++;
                                    if (type == 0) {
                                        category.setPraise(i);
                                    } else {
                                        history.setCache3(i);
                                    }
                                    praise_tv.setText(String.valueOf(i));
                                } else {
                                    // 提交失败
                                    String error_messages = jsonObject.getString("error_messages");
                                    Toast.makeText(context, error_messages, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Runs on a network or server failure; the count shown is left unchanged.
                    Toast.makeText(context, "点赞失败！", Toast.LENGTH_SHORT).show();
                }
            });

            try {
                NetManager.getNetInstance(context).addToRequestQueue(jsonMapRequest);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加评论
     */
    private void addComment() {
        // No token check is done here, because the button is only visible when onViewCreated found
        // a token. The token is read again for the request.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Token", SharedPrefsUtil.getStringValue(context, "token", ""));
            if (type == 0) {
                paramMap.put("pkid", String.valueOf(category.getPkid()));
            } else {
                paramMap.put("pkid", String.valueOf(history.getPkid()));
            }
            // The item kind "wkt" and the pkid must match what getComment sends, otherwise the new
            // comment would not appear in the reloaded list.
            paramMap.put("type", "wkt");
            // The text is sent exactly as typed, including an empty string; no length or blank
            // check is made here.
            paramMap.put("Content", comments_et.getText().toString());
            paramMap.put("Comment", "0");
            paramMap.put("Comment2", "0");
            paramMap.put("Comment3", "0");
            paramMap.put("Comment4", "0");
            paramMap.put("Enabled", "false");

            JSONMapRequest jsonMapRequest = new JSONMapRequest(Request.Method.POST, "https://203.0.113.1:8080/AppService.asmx/SetCommnet", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // On success the input is cleared and the whole list is fetched
                                // again, so the new comment appears only as the server returns it.
                                if (jsonObject.getString("error").equals("0")) {
                                    Toast.makeText(context, "评论成功！", Toast.LENGTH_SHORT).show();
                                    comments_et.setText("");
                                    // 加载评论数据
                                    getComment();
                                } else {
                                    String error_messages = jsonObject.getString("error_messages");
                                    Toast.makeText(context, error_messages, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(context, "评论失败！", Toast.LENGTH_SHORT).show();
                }
            });

            try {
                NetManager.getNetInstance(context).addToRequestQueue(jsonMapRequest);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载评论数据
     */
    private void getComment() {
        // Unlike the other requests, being offline here does nothing and shows no message.
        if (NetWorkUtil.isNetWorkConnected(context)) {
            Map<String, String> paramMap = new HashMap<>();
            if (type == 0) {
                paramMap.put("pkid", String.valueOf(category.getPkid()));
            } else {
                paramMap.put("pkid", String.valueOf(history.getPkid()));
            }
            paramMap.put("type", "wkt");

            JSONMapRequest jsonMapRequest = new JSONMapRequest(Request.Method.POST, "http://203.0.113.1:8080/AppService.asmx/GetCommomt", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // 判断error
                                if (jsonObject.getString("error").equals("0")) {
                                    // The list is replaced only when the array has entries: it is
                                    // cleared, then one Comment is added per object. For example,
                                    // three objects give three rows, while an empty array leaves
                                    // the comments already shown.
                                    JSONArray jsonArray = jsonObject.getJSONArray("CategoryList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // 清空数据
                                        commentList.clear();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Comment comment = new Comment();

                                            JSONObject object = jsonArray.getJSONObject(i);
                                            comment.setPkid(object.getInt("Pkid"));
                                            comment.setRelation(object.getString("Relation"));
                                            comment.setImages(object.getString("Images"));
                                            comment.setNickName(object.getString("Nickname"));
                                            comment.setContent(object.getString("Content"));
                                            // The rating field is read as a double.
                                            comment.setComment(object.getDouble("Comment"));
                                            comment.setCreateTime(object.getString("CreateTime"));

                                            commentList.add(comment);
                                        }

                                        // The adapter is notified first so the rows exist; then
                                        // the ListView's height is set from its children, which is
                                        // why the resize must come after the notify.
                                        commentAdapter.notifyDataSetChanged();
                                        ListViewUtils.setListViewHeightBasedOnChildren(comments_lv);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Entries read before the faulty one are already in the list.
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            try {
                NetManager.getNetInstance(context).addToRequestQueue(jsonMapRequest);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        // closeSharePop returns false only when the share popup was open, so the share button acts
        // as a toggle. The first tap opens the popups, and a second tap while they show only
        // closes them.
        if (closeSharePop()) {
            if (!NetWorkUtil.isNetWorkConnected(context)) {
                Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
                Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                // 动画加载未完成
                Constant.isLoadFinish.compareAndSet(true, false);

                LoginFragment loginFragment = LoginFragment.newInstance(context);
                // 设置目标Fragment
                loginFragment.setTargetFragment(LittleClassroomDetailsFragment.this, 1);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // 设置过渡动画
                fragmentTransaction.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                fragmentTransaction.replace(R.id.welcome_fl, loginFragment).addToBackStack(LittleClassroomDetailsFragment.class.getSimpleName()).commit();
            } else {
                closeSharePop();

                // 分享
                String description = "";
                String title = "";
                String url = "";
                String pic = "";
                // Entries from the classroom list share their description, title, URL and image.
                // History entries have no description, so an empty one is sent, and their URL is
                // cache1, the same value loaded into the web view.
                if (type == 0) {
                    description = category.getDescn();
                    title = category.getTitle();
                    url = category.getUrl();
                    pic = category.getImages();
                } else {
                    description = "";
                    title = history.getTitle();
                    url = history.getCache1();
                    pic = history.getPic();
                }

                sharePop(title, description, url, pic);
            }
        }
    }

    /**
     * 选择分享界面
     */
    private void sharePop(final String title, final String content, final String url, final String picUrl) {
        // A full-screen view in the half_black color is shown first as a dimming layer at 0,0. The
        // share popup is then shown on top of it. Both are anchored to getView(), so the
        // fragment's view must be attached when this runs.
        View halfBlack_v = new View(context);
        halfBlack_v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        halfBlack_v.setBackgroundColor(context.getResources().getColor(R.color.half_black));
        halfBlack_pw = new PopupWindow(halfBlack_v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        halfBlack_pw.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);

        final View shareView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        LinearLayout wx_ll = (LinearLayout) shareView.findViewById(R.id.pop_share_wx_ll);
        LinearLayout wxFriend_ll = (LinearLayout) shareView.findViewById(R.id.pop_share_wx_friend_ll);
        LinearLayout wxCollection_ll = (LinearLayout) shareView.findViewById(R.id.pop_share_wx_collection_ll);

        // The three entries pass share targets 0, 1 and 2 to shareType, which maps them to chat,
        // timeline and favorites.
        wx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType(0, title, content, url, picUrl);
            }
        });

        wxFriend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType(1, title, content, url, picUrl);
            }
        });

        wxCollection_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType(2, title, content, url, picUrl);
            }
        });

        // The share popup is full width and as tall as its content, is placed at the bottom, and
        // uses the AnimBottom style for its show and hide animation.
        share_pw = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        share_pw.setAnimationStyle(R.style.AnimBottom);
        share_pw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享方式
     *
     * @param type 0 - 微信好友 ; 1 - 微信朋友圈 ; 2 - 微信收藏
     */
    private void shareType(final int type, final String title, final String content, final String url, final String picUrl) {
        // Inside this method the parameter "type" hides the field, so it means the share target
        // here and not how the screen was entered. Neither popup is dismissed after sending; they
        // close on the next share tap or in onPause.
        final IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        if (!mWeixinAPI.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // The thumbnail load and the send run on a new thread, so loading the bitmap does not
            // block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 初始化WXWebpageObject,填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;

                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = content;

                    // 设置缩略图
                    Bitmap bitmap = PicUtil.GetLocalOrNetBitmap(picUrl);
                    if (bitmap != null) {
                        // The thumbnail is scaled to a fixed 150 by 150 size whatever the source's
                        // aspect ratio. If no bitmap is obtained, the message is sent without a
                        // thumbnail.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    }

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // 0 sends to a chat, 1 to the timeline, and any other value to favorites.
                    if (type == 0) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (type == 1) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    // 调用api接口，发送数据到微信
                    mWeixinAPI.registerApp("YOUR_WX_APP_ID");
                    mWeixinAPI.sendReq(req);
                }
            }).start();
        }
    }

    /**
     * 关闭半透明阴影 - pw ; 选择分享界面 - pw
     *
     * @return 是否关闭 true - 关闭 ; false - 未关闭
     */
    private boolean closeSharePop() {
        // Dismisses whichever popups are showing. It returns false only when the share popup was
        // visible. For example, with both popups showing, both are dismissed and false is
        // returned; with neither showing, it returns true and nothing changes.
        boolean isClose = true;

        if (halfBlack_pw != null && halfBlack_pw.isShowing()) {
            halfBlack_pw.dismiss();
        }

        if (share_pw != null && share_pw.isShowing()) {
            share_pw.dismiss();
            isClose = false;
        }

        return isClose;
    }

    @Override
    public void onPause() {
        // Closing the popups here keeps them from staying on screen when this fragment is replaced
        // or the app goes to the background.
        super.onPause();
        closeSharePop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK with request code 1, the code used when login is opened, is handled. It
        // reads "user" from preferences again and reloads the avatar; the token-based visibility
        // of the login prompt and the comment row is not recomputed here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 从登录页面跳转回来
                    // 获取用户头像
                    member = (Member) SharedPrefsUtil.getObject(context, "user");
                    picUtil.downloadPic(member.getPic(), portrait_iv);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 评论Adapter
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentViewHolder commentViewHolder;

            // Rows are inflated only when no recycled view is passed in, and their child views are
            // cached in a holder stored as the tag. Every field is set again below, so a recycled
            // row never shows the previous comment's data.
            if (view == null) {
                view = ViewGroup.inflate(context, R.layout.adapter_little_classroom_comment, null);
                commentViewHolder = new CommentViewHolder();
                commentViewHolder.portrait_iv = (RoundImageView) view.findViewById(R.id.adapter_little_classroom_comment_portrait_iv);
                commentViewHolder.name_tv = (TextView) view.findViewById(R.id.adapter_little_classroom_comment_name_tv);
                commentViewHolder.time_tv = (TextView) view.findViewById(R.id.adapter_little_classroom_comment_time_tv);
                commentViewHolder.content_tv = (TextView) view.findViewById(R.id.adapter_little_classroom_comment_content_tv);
                view.setTag(commentViewHolder);
            } else {
                commentViewHolder = (CommentViewHolder) view.getTag();
            }

            // 加载数据
            picUtil.downloadPic(commentList.get(i).getImages(), commentViewHolder.portrait_iv);
            commentViewHolder.name_tv.setText(commentList.get(i).getNickName());
            commentViewHolder.time_tv.setText(commentList.get(i).getCreateTime());
            commentViewHolder.content_tv.setText(commentList.get(i).getContent());

            return view;
        }

        /**
         * Holds a row's child views so that a recycled row skips the findViewById lookups.
         */
        class CommentViewHolder {
            RoundImageView portrait_iv;// 头像
            TextView name_tv;// 名字
            TextView time_tv;// 时间
            TextView content_tv;// 评论内容
        }
    }
}
