/*
 * Runs the home search screen: a text field, a set of suggested keywords fetched from the server,
 * and a search history kept in shared preferences. onCreate inflates the view, loads the history,
 * binds it to the list view, requests the suggested keywords and wires the listeners; onPause
 * writes the history back. Submitting the field, tapping a suggested keyword and tapping a history
 * entry all end the same way. The keyword goes as the "key" argument to a
 * HomeSearchResultFragment, which replaces the welcome_fl container and is pushed on the back
 * stack. The first two paths also append the keyword to the history when it is not already there.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.garvator.app.garvator.util.ListViewUtils;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.widget.LineBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页搜索
 */

public class HomeSearchFragment extends Fragment {
    /**
     * The context is set by newInstance, replaced by the host activity in onAttach, and used for
     * every inflation, request and preference access.
     */
    private Context context;
    private View mainView;
    private EditText key_et;
    private TextView cancel_tv;
    private LineBreakLayout keyworkd_vg;
    private ListView history_lv;
    private TextView removeHistory_tv;
    /**
     * Holds the last submitted keyword. Both the editor listener and the suggested-keyword chips
     * write it.
     */
    private String keyword = "";
    private List<String> historyList;//本地的历史记录
    private HistoryAdapter adapter;

    /**
     * Holds the layout params shared by every suggested-keyword chip: wrap-content width and a
     * fixed height of 50 pixels. They are recreated on each successful response.
     */
    private ViewGroup.LayoutParams keyParam;

    public static HomeSearchFragment newInstance(Context ctx){
        HomeSearchFragment fragment = new HomeSearchFragment();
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
        Animator animator;
        // Given an animator resource, this loads it and sets Constant.isLoadFinish from false to
        // true when it ends. The search paths below clear that flag before each transaction, so it
        // stays false until this fragment's transition animator has finished.
        if(nextAnim != 0){
            animator= AnimatorInflater.loadAnimator(context,nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    Constant.isLoadFinish.compareAndSet(false, true);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }else
            animator=super.onCreateAnimator(transit, enter,  nextAnim);
        return animator;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the tree built in onCreate rather than inflating a new one.
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = ViewGroup.inflate(context, R.layout.fragment_home_search, null);

        // A null result from preferences is replaced by an empty list, so the rest of the code
        // uses historyList without null checks.
        historyList = SharedPrefsUtil.getList(context, "homeSearchHistory");
        if(historyList==null) historyList = new ArrayList<>();

        key_et = (EditText) mainView.findViewById(R.id.home_search_key_et);
        cancel_tv = (TextView) mainView.findViewById(R.id.home_search_cancel_tv);

        keyworkd_vg = (LineBreakLayout) mainView.findViewById(R.id.home_search_keyword_vg);

        history_lv = (ListView) mainView.findViewById(R.id.home_search_history_lv);
        adapter = new HistoryAdapter();
        history_lv.setAdapter(adapter);
        // The height helper runs once the adapter is bound, and again after every change to
        // historyList below.
        ListViewUtils.setListViewHeightBasedOnChildren(history_lv);

        removeHistory_tv = (TextView) mainView.findViewById(R.id.home_search_remove_history_lv);

        // The suggestions are requested on every onCreate, so a recreated fragment fetches them
        // again.
        getKeyword();

        bindListener();
    }

    private void bindListener() {
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack undoes the transaction that brought this fragment in.
                getFragmentManager().popBackStack();
            }
        });
        key_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor with no declared action also starts the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)key_et.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method reports an active view.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(key_et.getApplicationWindowToken(), 0);
                    }
                    //处理相关数据
                    keyword = key_et.getText().toString();
                    // An exact, case-sensitive linear scan decides whether to append. An existing
                    // keyword keeps its place, and a new one goes at the end, even when the field
                    // holds blank text.
                    boolean isSame = false;
                    for(int i=0;i<historyList.size();i++){
                        if(historyList.get(i).equals(keyword)){
                            isSame = true;
                            break;
                        }
                    }
                    if(!isSame){
                        historyList.add(keyword);
                        adapter.notifyDataSetChanged();
                        ListViewUtils.setListViewHeightBasedOnChildren(history_lv);
                    }
                    // Uses compareAndSet so the flag is cleared only if it is currently true. The
                    // exit animator from onCreateAnimator sets it back when the slide finishes.
                    Constant.isLoadFinish.compareAndSet(true, false);
                    HomeSearchResultFragment hsr = HomeSearchResultFragment.newInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("key",keyword);
                    hsr.setArguments(bundle);
                    // The four animators are enter, exit, pop-enter and pop-exit, so pressing back
                    // plays the reverse slide. The back-stack entry is named after this class.
                    FragmentTransaction tran = getFragmentManager().beginTransaction();
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in,
                            R.animator.slide_right_to_left_out,
                            R.animator.slide_left_to_right_in,
                            R.animator.slide_left_to_right_out);
                    tran.replace(R.id.welcome_fl, hsr)
                            .addToBackStack(HomeSearchFragment.class.getSimpleName()).commit();
                }
                // Returning true consumes every editor action, including ones that did not start a
                // search.
                return true;
            }
        });
        removeHistory_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empties both the list on screen and the stored key. The next onPause still
                // writes the empty list back under the same key.
                historyList.clear();
                adapter.notifyDataSetChanged();
                ListViewUtils.setListViewHeightBasedOnChildren(history_lv);
                SharedPrefsUtil.remove(context, "homeSearchHistory");
            }
        });
        history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap searches without touching historyList. The entry is read from the
                // list by position, because getItem returns only the position.
                Constant.isLoadFinish.compareAndSet(true, false);
                HomeSearchResultFragment hsr = HomeSearchResultFragment.newInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("key",historyList.get(position));
                hsr.setArguments(bundle);
                FragmentTransaction tran = getFragmentManager().beginTransaction();
                tran.setCustomAnimations(R.animator.slide_right_to_left_in,
                        R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in,
                        R.animator.slide_left_to_right_out);
                tran.replace(R.id.welcome_fl, hsr)
                        .addToBackStack(HomeSearchFragment.class.getSimpleName()).commit();
            }
        });
    }

    //获取搜索关键词
    private void getKeyword(){
        // Without a connection, only a toast is shown and no request is sent, so the keyword area
        // keeps whatever the layout holds.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        }else{
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("type","7");
            paramMap.put("page","0");
            paramMap.put("cont","0");
            JSONMapRequest request = new JSONMapRequest(
                    Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/GetFrontWord",
                    paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a response whose error field is the string "0" and whose
                                // banner array is non-empty changes the keyword area. A missing
                                // field throws JSONException, which the catch below handles.
                                if(response.getString("error").equals("0")){
                                    JSONArray array = response.getJSONArray("banner");
                                    if(array != null && array.length()>0){
                                        // Existing chips are removed first so that a repeated
                                        // response does not add duplicates.
                                        keyworkd_vg.removeAllViews();
                                        keyParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,50);
                                        for(int i=0;i<array.length();i++){
                                            JSONObject object = array.getJSONObject(i);
                                            // Each chip shows its entry's Title in 12 sp text,
                                            // with padding of 10 pixels horizontally and 5
                                            // vertically.
                                            final TextView key_tv = new TextView(context);
                                            key_tv.setLayoutParams(keyParam);
                                            key_tv.setPadding(10,5,10,5);
                                            key_tv.setTextSize(12);
                                            key_tv.setTextColor(Color.parseColor("#C0C0C0"));
                                            key_tv.setBackgroundResource(R.drawable.corner_border_gray);
                                            key_tv.setText(object.getString("Title"));
                                            // The listener reads the tapped view's own text, so it
                                            // does not depend on the loop variable. It then
                                            // repeats the history and navigation steps of the
                                            // editor listener.
                                            key_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //处理相关数据
                                                    keyword = ((TextView)v).getText().toString();
                                                    boolean isSame = false;
                                                    for(int i=0;i<historyList.size();i++){
                                                        if(historyList.get(i).equals(keyword)){
                                                            isSame = true;
                                                            break;
                                                        }
                                                    }
                                                    if(!isSame){
                                                        historyList.add(keyword);
                                                        adapter.notifyDataSetChanged();
                                                        ListViewUtils.setListViewHeightBasedOnChildren(history_lv);
                                                    }
                                                    Constant.isLoadFinish.compareAndSet(true, false);
                                                    HomeSearchResultFragment hsr = HomeSearchResultFragment.newInstance(context);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("key",keyword);
                                                    hsr.setArguments(bundle);
                                                    FragmentTransaction tran = getFragmentManager().beginTransaction();
                                                    tran.setCustomAnimations(R.animator.slide_right_to_left_in,
                                                            R.animator.slide_right_to_left_out,
                                                            R.animator.slide_left_to_right_in,
                                                            R.animator.slide_left_to_right_out);
                                                    tran.replace(R.id.welcome_fl, hsr)
                                                            .addToBackStack(HomeSearchFragment.class.getSimpleName()).commit();
                                                }
                                            });
                                            keyworkd_vg.addView(key_tv);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed entry ends the loop, and the chips added before it
                                // stay in place.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            try {
                // Queueing can throw MyException; the exception is only printed, and no retry
                // follows.
                NetManager.getNetInstance(context).addToRequestQueue(request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // historyList is null only if onCreate has not run. Otherwise the whole list is stored
        // under homeSearchHistory each time the fragment pauses.
        if(historyList!=null){
            SharedPrefsUtil.putList(context, "homeSearchHistory", historyList);
        }
    }

    //本地历史记录
    private class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count is read from historyList each time, so notifyDataSetChanged after an add
            // or clear is enough to refresh the rows.
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the string, so callers read entries from historyList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView history_tv;
            // Recycled rows carry their TextView as the tag, so findViewById runs only when a row
            // is first inflated.
            if(convertView == null){
                convertView = ViewGroup.inflate(context, R.layout.adapter_home_search_history, null);
                history_tv = (TextView) convertView.findViewById(R.id.adapter_home_search_history_item_tv);
                convertView.setTag(history_tv);
            }else{
                history_tv = (TextView) convertView.getTag();
            }
            history_tv.setText(historyList.get(position));
            return convertView;
        }
    }
}
