/*
 * Shows an order form for one project: the title comes from the "title" argument, and the name,
 * phone and email come from the "user" object saved in shared preferences. The consultant is
 * picked on a wheel in a bottom popup. onCreate inflates the view once, fills the fields, starts
 * the consultant download and wires the clicks; onCreateView just returns that view. The download
 * fills two parallel lists, consultingList and consultantName, and the popup turns a wheel
 * position into consultantIndex, which indexes both. submitOrder posts the order with that
 * consultant's Pkid and, on success, replaces the container with MakeSureOrderFragment carrying
 * the returned order ids.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.garvator.app.garvator.entity.Consulting;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.util.WheelUtil;
import com.garvator.app.garvator.widget.wheel.OnWheelChangedListener;
import com.garvator.app.garvator.widget.wheel.OnWheelScrollListener;
import com.garvator.app.garvator.widget.wheel.WheelItemAdapter;
import com.garvator.app.garvator.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderFragment extends Fragment{
    private Context context;
    private View mainView;
    private LinearLayout back_ll;
    private TextView projectName_tv;
    private TextView name_tv;
    private TextView phone_tv;
    private TextView email_tv;
    private LinearLayout consultant_ll;
    private TextView consultant_tv;

    private TextView submit_tv;
    private List<Consulting> consultingList;
    /**
     * Position of the confirmed consultant in both consultingList and consultantName. It stays -1
     * until the popup's confirm button sets it, and submitOrder will not send while it is -1.
     */
    private int consultantIndex=-1;

    /**
     * Real names in the same order as consultingList, so index i of both lists is the same
     * consultant; this list feeds the wheel.
     */
    private List<String> consultantName;

    private Member member;

    /**
     * Kept so closePopup can tell whether a popup is already showing and dismiss it; null until
     * the first popup is built.
     */
    private PopupWindow consultant_pw;

    /**
     * The context stored here is replaced by the activity in onAttach, which runs before onCreate,
     * so views are always inflated with the attached activity.
     */
    public static SubmitOrderFragment newInstance(Context context) {
        SubmitOrderFragment fragment = new SubmitOrderFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * When the transaction supplies an animation resource, the loaded animator gets a listener
     * that sets Constant.isLoadFinish when the animation ends. When nextAnim is 0, the base class
     * result is returned and the flag is left alone.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if(nextAnim!=0){
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // compareAndSet only changes a false flag, so ends of both enter and exit
                    // animations leave it true; submitOrder clears it before starting the next
                    // transaction.
                    Constant.isLoadFinish.compareAndSet(false,true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here with no parent instead of in onCreateView, so the field setup below runs
        // once per fragment instance and onCreateView hands back this same tree.
        mainView= LayoutInflater.from(context).inflate(R.layout.fragment_submit_order,null);
        consultingList=new ArrayList<>();
        consultantName=new ArrayList<>();
        back_ll= (LinearLayout) mainView.findViewById(R.id.submit_order_back_ll);
        projectName_tv= (TextView) mainView.findViewById(R.id.submit_order_project_name_tv);
        name_tv= (TextView) mainView.findViewById(R.id.submit_order_name_tv);
        phone_tv= (TextView) mainView.findViewById(R.id.submit_order_phone_tv);
        email_tv= (TextView) mainView.findViewById(R.id.submit_order_email_tv);
        consultant_ll= (LinearLayout) mainView.findViewById(R.id.submit_order_consultant_ll);
        consultant_tv= (TextView) mainView.findViewById(R.id.submit_order_consultant_tv);
        submit_tv= (TextView) mainView.findViewById(R.id.submit_order_submit_tv);

        // Requires arguments holding a "title" string; getArguments() is read without a null
        // check.
        projectName_tv.setText(getArguments().getString("title"));
        // member is only set when a user object is stored, and submitOrder reads its real name,
        // phone and email, so the form expects a stored user.
        if(SharedPrefsUtil.getObject(context,"user")!=null){
            member= (Member) SharedPrefsUtil.getObject(context,"user");
            name_tv.setText(member.getNickName());
            phone_tv.setText(member.getTel());
            email_tv.setText(member.getEmail());
        }

        // The consultant list arrives asynchronously; until the response is handled both lists are
        // empty and the consultant row shows a toast instead of a popup.
        getSalsList();
        bindListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mainView;
    }

    private void bindListener(){
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        consultant_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultantPop();
            }
        });

        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        });
    }

    /**
     * Posts with no parameters. When "error" is "0", each entry of "salesList" becomes a
     * Consulting in consultingList, and its Realname goes into consultantName in the same pass. A
     * JSONException stops the loop but keeps the entries already read. Realname is read before
     * either add, so both lists always stay the same length. A non-zero code or a network error
     * leaves the lists unchanged.
     */
    private void getSalsList(){
        if(!NetWorkUtil.isNetWorkConnected(context)){
            Toast.makeText(context,"无网络连接！",Toast.LENGTH_SHORT).show();
        }else{
            JSONMapRequest request = new JSONMapRequest(Request.Method.POST, "http://203.0.113.10:8080/AppService.asmx/GetSalsList", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if(jsonObject.getString("error").equals("0")){
                            JSONArray array=jsonObject.getJSONArray("salesList");
                            if(array!=null&&array.length()>0){
                                for(int i=0;i<array.length();i++){
                                    JSONObject object=array.getJSONObject(i);
                                    Consulting consulting=new Consulting();
                                    consulting.setPkid(object.getInt("Pkid"));
                                    consulting.setRealName(object.getString("Realname"));
                                    consulting.setNickName(object.getString("Nickname"));
                                    consulting.setPic(object.getString("Pic"));
                                    consulting.setOccupation(object.getString("Occupation"));
                                    consulting.setiYear(object.getString("Iyear"));
                                    consulting.setUrl(object.getString("Url"));
                                    consulting.setGoodCountry(object.getString("GoodCountry"));
                                    consulting.setSale(object.getBoolean("IsSale"));
                                    consulting.setComment(object.getDouble("Comment"));
                                    consulting.setStype(object.getString("Stype"));
                                    consulting.setCreateTime(object.getString("CreateTime"));

                                    consultingList.add(consulting);
                                    consultantName.add(object.getString("Realname"));
                                }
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
            try {
                NetManager.getNetInstance(context).addToRequestQueue(request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks run in order: connectivity, then that a consultant was confirmed and its name is
     * shown. The body carries the saved token, the "pkid" argument, the member's real name, phone
     * and email, an empty address, the chosen consultant's Pkid and a fixed payway of "2".
     */
    private void submitOrder(){
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        }else if(consultantIndex==-1||TextUtils.isEmpty(consultant_tv.getText().toString())){
            Toast.makeText(context,"请选择顾问！",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String> paramMap=new HashMap<>();
            paramMap.put("token", SharedPrefsUtil.getStringValue(context,"token",""));
            paramMap.put("pid",getArguments().getString("pkid"));
            paramMap.put("Realname",member.getRealName());
            paramMap.put("Tel",member.getTel());
            paramMap.put("Email",member.getEmail());
            paramMap.put("Address","");
            // consultantIndex comes from the wheel over consultantName, whose positions match
            // consultingList, so this is the Pkid of the consultant whose name is displayed.
            paramMap.put("salseId",String.valueOf(consultingList.get(consultantIndex).getPkid()));
            paramMap.put("payway","2");

            JSONMapRequest request=new JSONMapRequest(Request.Method.POST, "https://203.0.113.10:8080/AppService.asmx/SetOrder", paramMap, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // On success, the "success" and "value" fields of "order" are passed on as
                        // order_pkid and orderid. Any other code shows the server's error_messages
                        // text.
                        if(jsonObject.getString("error").equals("0")){
                            JSONObject object=jsonObject.getJSONObject("order");
                            //跳转到确认订单页面
                            Constant.isLoadFinish.compareAndSet(true,false);
                            MakeSureOrderFragment fragment=MakeSureOrderFragment.newInstance(context);
                            Bundle bundle=new Bundle();
                            bundle.putString("order_pkid",object.getString("success"));
                            bundle.putString("orderid",object.getString("value"));
                            fragment.setArguments(bundle);
                            FragmentTransaction tran=getFragmentManager().beginTransaction();
                            // The first pair animates this push and the second pair the pop back
                            // from the back stack.
                            tran.setCustomAnimations(
                                    R.animator.slide_right_to_left_in,R.animator.slide_right_to_left_out,
                                    R.animator.slide_left_to_right_in,R.animator.slide_left_to_right_out
                            );
                            // Adding the replacement to the back stack lets a later pop restore
                            // this form.
                            tran.replace(R.id.welcome_fl,fragment).addToBackStack(LittleClassroomFragment.class.getSimpleName()).commit();
                        }else{
                            String message=jsonObject.getString("error_messages");
                            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every Volley failure, such as a timeout or an HTTP error status, gets the
                    // same generic toast.
                    Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            });

            try {
                NetManager.getNetInstance(context).addToRequestQueue(request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }


    //显示pw-------用来选择顾问
    private void consultantPop(){
        // If a popup is showing, the tap only dismisses it; otherwise a new popup is built.
        if(closePopup()){
            // An empty list means the download has not finished or yielded nothing, so there is
            // nothing to choose from.
            if(consultingList.size()==0){
                Toast.makeText(context,"获取顾问列表失败！",Toast.LENGTH_SHORT).show();
                return;
            }
            View choiceView= ViewGroup.inflate(context,R.layout.pop_submit_order_consultant,null);
            WheelView consultant_wv= (WheelView) choiceView.findViewById(R.id.choice_consultant_content_wv);
            final WheelItemAdapter consultantAdapter=new WheelItemAdapter(context,consultantName, WheelUtil.getItemIndex("",consultantName),20,15);
            consultant_wv.setVisibleItems(5);
            // The wheel starts on the first name, matching the initial 0 in shownIndex.
            consultant_wv.setCurrentItem(0);
            consultant_wv.setViewAdapter(consultantAdapter);
            // The entry the wheel shows; it becomes consultantIndex only when confirmed.
            final int[] shownIndex={0};
            // Both this listener and the scroll-finished one record the wheel position and recolor
            // item text through WheelUtil, so shownIndex stays current during a scroll and after
            // it settles.
            consultant_wv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheelView, int before, int current) {
                    shownIndex[0]=wheelView.getCurrentItem();
                    String currentText = (String) consultantAdapter.getItemText(wheelView.getCurrentItem());
                    WheelUtil.setTextviewColor(currentText, consultantAdapter);
                }
            });
            consultant_wv.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {

                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    shownIndex[0]=wheelView.getCurrentItem();
                    String currentText = (String) consultantAdapter.getItemText(wheelView.getCurrentItem());
                    WheelUtil.setTextviewColor(currentText, consultantAdapter);
                }
            });
            TextView cancel_tv= (TextView) choiceView.findViewById(R.id.choice_consultant_cancel_tv);
            TextView sure_tv= (TextView) choiceView.findViewById(R.id.choice_consultant_sure_tv);

            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePopup();
                }
            });

            sure_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this button copies the shown position into consultantIndex; cancel
                    // keeps the earlier choice. Example: scroll to the third name and confirm, and
                    // consultantIndex becomes 2 while consultant_tv shows consultantName.get(2).
                    // Confirming without scrolling picks index 0.
                    consultantIndex=shownIndex[0];
                    if(consultantIndex==-1){
                        Toast.makeText(context,"请选择顾问！",Toast.LENGTH_SHORT).show();
                    }else{
                        consultant_tv.setText(consultantName.get(consultantIndex));
                        closePopup();
                    }
                }
            });

            // Full width, sized to its content, shown at the bottom of getView(), which is the
            // mainView returned from onCreateView.
            consultant_pw=new PopupWindow(choiceView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            consultant_pw.setAnimationStyle(R.style.AnimBottom);
            consultant_pw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Returns true when no popup exists or it is hidden, meaning the caller may open one, and
     * false after dismissing a visible popup; cancel and confirm use it only to dismiss.
     */
    private boolean closePopup(){
        if(consultant_pw==null||!consultant_pw.isShowing()){
            return true;
        }
        consultant_pw.dismiss();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a visible popup when the fragment pauses, so it does not stay over the next
        // screen.
        closePopup();
    }
}
