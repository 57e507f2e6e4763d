/*
 * Lists the classroom courses the user recently watched and opens one when it is tapped. onCreate
 * inflates the view once, attaches ContentAdapter to the ListView and calls getPraise. getPraise
 * posts the saved token and appends each entry of the response's "memberInfo" array to
 * historyList, then tells the adapter to redraw. The adapter and the item click both read
 * historyList by position. Tapping row i passes historyList.get(i) to
 * LittleClassroomDetailsFragment with type 1 and swaps it into the container with slide
 * animations.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garvator.app.garvator.entity.WatchHistory;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//ListView显示最近看过的小课堂课程
public class WatchHistoryFragment extends Fragment{
    private Context context;
    private View mainView;
    private LinearLayout back_ll;
    private ListView content_lv;

    /**
     * Filled only by getPraise's response; row i of the list and item click i both use element i.
     */
    private List<WatchHistory> historyList;
    private ContentAdapter contentAdapter;

    /**
     * The context stored here is replaced by the attaching activity in onAttach before onCreate
     * uses it.
     */
    public static WatchHistoryFragment newInstance(Context context) {
        WatchHistoryFragment fragment = new WatchHistoryFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * As in SubmitOrderFragment, a supplied animation resource gets a listener that sets
     * Constant.isLoadFinish when it ends. The item click clears the flag before starting the next
     * transaction.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyList=new ArrayList<>();

        // Inflated once with no parent and returned by onCreateView, so the list, adapter and
        // listeners set up here exist once per fragment instance.
        mainView= ViewGroup.inflate(context,R.layout.fragment_watch_history,null);
        back_ll= (LinearLayout) mainView.findViewById(R.id.watch_history_back_ll);
        content_lv= (ListView) mainView.findViewById(R.id.watch_history_content_lv);

        contentAdapter=new ContentAdapter();
        content_lv.setAdapter(contentAdapter);
        content_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared before the transaction so the incoming fragment's animator can set it
                // again when it finishes.
                Constant.isLoadFinish.compareAndSet(true,false);
                LittleClassroomDetailsFragment fragment=LittleClassroomDetailsFragment.newInstance(context);
                Bundle bundle=new Bundle();
                // The detail fragment receives type 1 and the tapped WatchHistory itself under
                // "classroom".
                bundle.putInt("type",1);
                bundle.putSerializable("classroom",historyList.get(i));
                fragment.setArguments(bundle);
                FragmentTransaction tran=getFragmentManager().beginTransaction();
                tran.setCustomAnimations(
                        R.animator.slide_right_to_left_in,R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in,R.animator.slide_left_to_right_out
                );
                // The back stack entry lets a pop return to this list with the rows it already
                // loaded.
                tran.replace(R.id.welcome_fl,fragment).addToBackStack(WatchHistoryFragment.class.getSimpleName()).commit();
            }
        });

        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        getPraise();
    }

    //观看历史列表的适配器
    private class ContentAdapter extends BaseAdapter{
        /**
         * One loader for all rows; it fetches each entry's Pic into that row's thumbnail.
         */
        private NetworkPicUtil picUtil=new NetworkPicUtil(0);

        // 内部类---列表项控件ViewHolder
        class WatchHistoryViewHolder{
            ImageView thumbnail_iv;
            TextView title_tv;
            TextView name_tv;
            TextView time_tv;
            TextView praise_tv;

        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        /**
         * Returns the position itself, not a WatchHistory; the click listener reads historyList
         * directly instead.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows carry their holder in the view tag, so findViewById runs only when a row
         * is first inflated. Every field, the thumbnail included, is set again on each call so a
         * reused row never shows another entry's data.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WatchHistoryViewHolder historyViewHolder;
            if(view==null){
                view=ViewGroup.inflate(context, R.layout.adapter_little_classroom,null);
                historyViewHolder=new WatchHistoryViewHolder();
                historyViewHolder.thumbnail_iv= (ImageView) view.findViewById(R.id.adapter_little_classroom_thumbnail_iv);
                historyViewHolder.title_tv= (TextView) view.findViewById(R.id.adapter_little_classroom_title_tv);
                historyViewHolder.name_tv= (TextView) view.findViewById(R.id.adapter_little_classroom_name_tv);
                historyViewHolder.time_tv= (TextView) view.findViewById(R.id.adapter_little_classroom_time_tv);
                historyViewHolder.praise_tv= (TextView) view.findViewById(R.id.adapter_little_classroom_praise_tv);
                view.setTag(historyViewHolder);
            }else{
                historyViewHolder= (WatchHistoryViewHolder) view.getTag();
            }

            // Applies 20 pixels of top padding to every row, whether new or recycled.
            view.setPadding(0,20,0,0);
            picUtil.downloadPic(historyList.get(i).getPic(),historyViewHolder.thumbnail_iv);
            historyViewHolder.title_tv.setText(historyList.get(i).getTitle());
            // Cache2 goes into the name view. Cache3 is an int and is passed through
            // String.valueOf, because setText with an int would be taken as a resource id.
            historyViewHolder.name_tv.setText(historyList.get(i).getCache2());
            historyViewHolder.time_tv.setText(historyList.get(i).getCreateTime());
            historyViewHolder.praise_tv.setText(String.valueOf(historyList.get(i).getCache3()));

            return view;
        }
    }

    //获取最近观看的小课堂课程列表
    private void getPraise(){
        // Posts only the saved token, or an empty string when none is stored. When "error" is "0",
        // each element of "memberInfo" becomes a WatchHistory appended to historyList. The adapter
        // is notified only if the array had entries. Nothing is cleared first, so each call
        // appends.
        if(!NetWorkUtil.isNetWorkConnected(context)){
            Toast.makeText(context,"无网络连接！",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String> paramMap=new HashMap<>();
            paramMap.put("token", SharedPrefsUtil.getStringValue(context,"token",""));

            JSONMapRequest request=new JSONMapRequest(Request.Method.POST, "https://203.0.113.10:8080/AppService.asmx/GetPraise", paramMap, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if(jsonObject.getString("error").equals("0")){
                            JSONArray array=jsonObject.getJSONArray("memberInfo");
                            if(array!=null&&array.length()>0){
                                for(int i=0;i<array.length();i++){
                                    WatchHistory history=new WatchHistory();
                                    JSONObject object=array.getJSONObject(i);
                                    history.setPkid(object.getInt("Pkid"));
                                    history.setTitle(object.getString("Title"));
                                    history.setPic(object.getString("Pic"));
                                    history.setUserId(object.getInt("UserId"));
                                    history.setTypeId(object.getInt("TypeId"));
                                    history.setAid(object.getInt("Aid"));
                                    history.setEnabled(object.getBoolean("Enabled"));
                                    history.setCreateTime(object.getString("CreateTime"));
                                    history.setCache1(object.getString("Cache1"));
                                    history.setCache2(object.getString("Cache2"));
                                    history.setCache3(object.getInt("Cache3"));
                                    historyList.add(history);
                                }
                                // Notified once after the loop instead of once per row.
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Entries read before the faulty one are already in the list.
                        contentAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure shows a load-failed toast and leaves the list as it was.
                    Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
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
     * Returns the view built in onCreate; inflater and container are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mainView;
    }
}
