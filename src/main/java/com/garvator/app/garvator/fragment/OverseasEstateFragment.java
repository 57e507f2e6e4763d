/*
 * Shows a grid of overseas properties loaded from a web service, plus a filter panel of six
 * condition grids whose choices are sent with the next search. The choices live in shared fields.
 * index holds the highlighted position of each grid, and CategoryId and Cid to Cid4 hold the
 * server ids that getOverseasEstate posts. onViewCreated resets that state, loads the unfiltered
 * listing and requests the five fixed condition lists. Picking a country requests that country's
 * areas, and the search button hides the panel and reloads. Tapping a property pushes
 * WebDetailsFragment onto the back stack.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Category;
import com.garvator.app.garvator.entity.Type;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.widget.RoundImageView;
import com.garvator.app.garvator.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The condition grids differ only by the type number given to ConditionAdapter: 0 country, 1 area,
 * 2 type, 3 price, 4 bedrooms, 5 floor area. The same number is the grid's slot in index.
 */
public class OverseasEstateFragment extends Fragment {
    private Context context;// 上下文
    private WrapHeightGridView country_gv;// 国家
    private ConditionAdapter countryAdapter;
    private WrapHeightGridView area_gv;// 区域
    private ConditionAdapter areaAdapter;
    private WrapHeightGridView type_gv;// 类型
    private ConditionAdapter typeAdapter;
    private WrapHeightGridView price_gv;// 价格
    private ConditionAdapter priceAdapter;
    private WrapHeightGridView bedroomNum_gv;// 卧室数量
    private ConditionAdapter bedroomNumAdapter;
    private WrapHeightGridView constructionArea_gv;// 建筑面积
    private ConditionAdapter constructionAreaAdapter;
    private LinearLayout choiceCountry_ll, choiceArea_ll;// 国家,区域
    private TextView country_tv, area_tv;// 国家,区域
    private List<Type> countryList;// 国家条件集合
    private List<Type> areaList;// 区域条件集合
    private List<Type> typeList;// 类型条件集合
    private List<Type> priceList;// 价格条件集合
    private List<Type> bedroomNumList;// 卧室数量条件集合
    private List<Type> constructionAreaList;// 建筑面积条件集合
    private GridView content_gv;// 产品数据
    private TextView moreCondition_tv;// 更多条件
    private RelativeLayout condition_rl;
    private TextView search_tv;// 搜索按钮
    private List<Category> categoryList;// 产品集合
    private EstateCountryAdapter estateCountryAdapter;
    private String CategoryId = "0";// 国家或区域id
    private String Cid2 = "0";// 价格id
    private String Cid = "0";// 类型id
    private String Cid3 = "0";// 卧室id
    private String Cid4 = "0";// 建筑面积id
    /**
     * Sent with every house-list request; nothing in this class changes it from "0".
     */
    private String number = "0";
    /**
     * One slot per condition grid, read and written through the adapter's type. Position 0 is the
     * "全部" entry in every list that has entries.
     */
    private int[] index = new int[6];// 记录点击位置

    // 创建实例
    public static OverseasEstateFragment newInstance(Context con) {
        // Stored in the instance for the adapters, toasts and requests; onAttach replaces it with
        // the host activity.
        OverseasEstateFragment fragment = new OverseasEstateFragment();
        fragment.context = con;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the context given to newInstance, so resources, toasts and requests use the
        // attached activity.
        context = activity;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        final Animator anim;
        // nextAnim is 0 when the transaction set no custom animation for this fragment. The
        // default animator is then used and the load flag is left alone.
        if (nextAnim != 0) {
            anim = AnimatorInflater.loadAnimator(context, nextAnim);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only flips the flag from false to true, so an animation that ends while the
                    // flag is already true changes nothing. The item click below sets it back to
                    // false before the detail page slides in.
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overseas_estate,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs again whenever the view is rebuilt, for example when back is pressed on the detail
        // page. So every list, adapter and filter id is rebuilt from scratch here.
        categoryList = new ArrayList<>();

        choiceCountry_ll = (LinearLayout) view
                .findViewById(R.id.overseas_estate_choice_country_ll);
        country_tv = (TextView) view
                .findViewById(R.id.overseas_estate_choice_country_tv);
        choiceArea_ll = (LinearLayout) view
                .findViewById(R.id.overseas_estate_choice_area_ll);
        area_tv = (TextView) view
                .findViewById(R.id.overseas_estate_choice_area_tv);
        moreCondition_tv = (TextView) view
                .findViewById(R.id.overseas_estate_more_condition_tv);

        content_gv = (GridView) view.findViewById(R.id.overseas_estate_content_gv);

        // Reads categoryList directly, so the list must be created before this adapter is set.
        estateCountryAdapter = new EstateCountryAdapter();
        content_gv.setAdapter(estateCountryAdapter);

        // The condition grids start again at "全部" (index is reset below), so their ids do too.
        CategoryId = "0";
        Cid = "0";
        Cid2 = "0";
        Cid3 = "0";
        Cid4 = "0";
        // Starts the unfiltered listing before the condition lists exist. That is allowed because
        // this call only uses categoryList and the result adapter, both ready above.
        getOverseasEstate();

        // One shared instance goes to position 0 of five lists. The area list gets a fresh "全部" of
        // its own each time a country's areas arrive.
        Type all = new Type();
        all.setPkid(0);
        all.setTitle("全部");

        // 初始化集合
        countryList = new ArrayList<>();
        areaList = new ArrayList<>();
        typeList = new ArrayList<>();
        priceList = new ArrayList<>();
        bedroomNumList = new ArrayList<>();
        constructionAreaList = new ArrayList<>();

        // areaList gets nothing here, so the area grid stays empty until a country other than "全部"
        // is picked.
        countryList.add(all);
        typeList.add(all);
        priceList.add(all);
        bedroomNumList.add(all);
        constructionAreaList.add(all);

        condition_rl = (RelativeLayout) view
                .findViewById(R.id.overseas_estate_condition_rl);
        // 搜索
        search_tv = (TextView) view
                .findViewById(R.id.overseas_estate_search_tv);

        country_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_country_gv);
        // The second argument is the grid's type number, which chooses its slot in index and its
        // branch in the click handler.
        countryAdapter = new ConditionAdapter(countryList, 0);// 国家
        country_gv.setAdapter(countryAdapter);
        area_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_area_gv);
        areaAdapter = new ConditionAdapter(areaList, 1);// 区域
        area_gv.setAdapter(areaAdapter);
        type_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_type_gv);
        typeAdapter = new ConditionAdapter(typeList, 2);// 类型
        type_gv.setAdapter(typeAdapter);
        price_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_price_gv);
        priceAdapter = new ConditionAdapter(priceList, 3);// 价格
        price_gv.setAdapter(priceAdapter);
        bedroomNum_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_bedroom_num_gv);
        bedroomNumAdapter = new ConditionAdapter(bedroomNumList,4);// 卧室数量
        bedroomNum_gv.setAdapter(bedroomNumAdapter);
        constructionArea_gv = (WrapHeightGridView) view
                .findViewById(R.id.overseas_estate_construction_area_gv);
        constructionAreaAdapter = new ConditionAdapter(constructionAreaList,5);// 建筑面积
        constructionArea_gv.setAdapter(constructionAreaAdapter);

        //初始化为数组所有元素为0
        for (int i = 0; i< index.length; i++){
            // Clears selections kept from an earlier view, so each grid highlights its first entry
            // again.
            index[i] = 0;
        }

        // 获取条件
        getCondition("6");// 国家
        // These calls must come after areaAdapter is created, because every getCondition call
        // clears areaList and notifies areaAdapter before sending. Replies may arrive in any
        // order, and each is routed to its list by the pkid it was sent with.
        getCondition("66");// 类型
        getCondition("67");// 价格
        getCondition("80");// 卧室数量
        getCondition("79");// 建筑面积

        // Must be called after the views above are found, since each listener is set on one of
        // them.
        bindListener();//监听
    }

    // 绑定监听
    private void bindListener() {
        // 点击图片跳转到预览
        content_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Marks a transition as in progress. It only changes the flag if it is currently
                // true.
                Constant.isLoadFinish.compareAndSet(true, false);// 入栈:false,出栈:true

                Bundle bundle = new Bundle();
                // position indexes categoryList directly, because the adapter's getItem only
                // echoes the position back.
                bundle.putString("url", categoryList.get(position).getUrl());// 预览地址
                bundle.putBoolean("isShow", true);// 是否显示底部条
                bundle.putString("pkid", String.valueOf(categoryList
                        .get(position).getPkid()));// 新闻/产品id
                bundle.putString("type", "6"); // 判断是新闻还是产品

                // 创建实例
                WebDetailsFragment webDetailsFragment = WebDetailsFragment
                        .newInstance(context);
                webDetailsFragment.setArguments(bundle);

                // 管理Fragment
                FragmentTransaction tran = getFragmentManager()
                        .beginTransaction();
                // Enter, exit, pop-enter and pop-exit animators. This fragment's exit on the push
                // and its pop-enter on back both pass through onCreateAnimator above, which sets
                // the load flag when they end.
                tran.setCustomAnimations(R.animator.slide_right_to_left_in,
                        R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in,
                        R.animator.slide_left_to_right_out);
                // replace removes this fragment's view, and popping the back-stack entry rebuilds
                // it through onViewCreated, which resets every filter.
                tran.replace(R.id.welcome_fl, webDetailsFragment).addToBackStack(
                        OverseasEstateFragment.class.getSimpleName()).commit();
            }
        });

        // 更多条件
        moreCondition_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results and this button stay hidden while the panel is open; the search button
                // reverses all three changes.
                content_gv.setVisibility(View.GONE);
                moreCondition_tv.setVisibility(View.GONE);
                condition_rl.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.anim_condition);
                condition_rl.startAnimation(anim);
            }
        });

        // 搜索
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever ids the condition grids last set. Tapping a chip alone never
                // reloads the listing.
                content_gv.setVisibility(View.VISIBLE);
                moreCondition_tv.setVisibility(View.VISIBLE);
                condition_rl.setVisibility(View.GONE);

                getOverseasEstate();
            }
        });
    }

    // 获取房产列表
    private void getOverseasEstate() {
        // With no connection, only a toast is shown and the current results stay on screen.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            // Holds the area's pkid when a real area is chosen, otherwise the country's. Example:
            // country pkid 12 with area "全部" sends "12", and then picking area pkid 30 sends "30".
            paramMap.put("CategoryId", CategoryId);
            paramMap.put("Cid", Cid);
            paramMap.put("Cid2", Cid2);
            paramMap.put("Cid3", Cid3);
            paramMap.put("Cid4", Cid4);
            paramMap.put("number", number);

            //清理数据
            categoryList.clear();
            // Emptying first leaves the grid blank until the reply arrives. It stays blank if the
            // request fails.
            estateCountryAdapter.notifyDataSetChanged();

            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/GetHouseList", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // 错误为0正确获取信息
                                if (jsonObject.getString("error").equals("0")) {
                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("CategoryList");
                                    // An empty array adds nothing, so the grid stays empty after
                                    // the clear above.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray
                                                    .getJSONObject(i);
                                            Category category = new Category();
                                            // Every key must be present. org.json's getInt and
                                            // getString throw JSONException on a missing key,
                                            // which ends the loop at that entry.
                                            category.setPkid(object.getInt("Pkid"));
                                            category.setTitle(object
                                                    .getString("Title"));
                                            category.setImages(object
                                                    .getString("Images"));
                                            category.setDescn(object
                                                    .getString("Descn"));
                                            category.setType(object.getString("Type"));
                                            category.setMianJi(object
                                                    .getString("Mianji"));
                                            category.setHuXing(object
                                                    .getString("Huxing"));
                                            category.setPrice(object.getString("Price"));
                                            category.setCreateTime(object
                                                    .getString("CreateTime"));
                                            category.setUrl(object.getString("Url"));
                                            // CountryPic is stored as picUrl and drawn in the
                                            // round country image of each row.
                                            category.setPicUrl(object.getString("CountryPic"));

                                            categoryList.add(category);
                                        }
                                        // One notify after the whole array is parsed, instead of
                                        // one per entry.
                                        estateCountryAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Entries read before the faulty one are already in the list.
                                estateCountryAdapter.notifyDataSetChanged();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only a toast is shown; the grid stays empty from the clear before sending.
                    Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                }
            });

            try {
                // If addToRequestQueue throws MyException, it is only printed. No request goes out
                // and the grid stays empty.
                NetManager.getNetInstance(context).addToRequestQueue(
                        request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取条件
    private void getCondition(final String pkid) {
        // With no connection, no list is changed and areaList is not cleared.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            //清理数据
            areaList.clear();
            // Runs on every call, including the five fixed lists requested at start. So any
            // condition request empties the area grid until an area reply refills it.
            areaAdapter.notifyDataSetChanged();

            Map<String, String> paramMap = new HashMap<>();
            // The same pkid is checked again in the reply to choose which list receives the
            // entries.
            paramMap.put("pkid", pkid);

            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/GetCategoryList", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // 错误为0正确获取信息
                                if (jsonObject.getString("error").equals("0")) {
                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("CategoryList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // The five fixed pkids each fill their own list. Any other
                                        // pkid is taken as a country whose areas were requested.
                                        if (pkid.equals("6")) {
                                            // analyticalData appends, so the "全部" entry added in
                                            // onViewCreated stays at position 0.
                                            analyticalData(jsonArray, countryList);
                                            countryAdapter.notifyDataSetChanged();
                                        } else if (pkid.equals("66")) {
                                            analyticalData(jsonArray, typeList);
                                            typeAdapter.notifyDataSetChanged();
                                        } else if (pkid.equals("67")) {
                                            analyticalData(jsonArray, priceList);
                                            priceAdapter.notifyDataSetChanged();
                                        } else if (pkid.equals("80")) {
                                            analyticalData(jsonArray, bedroomNumList);
                                            bedroomNumAdapter.notifyDataSetChanged();
                                        }else if (pkid.equals("79")) {
                                            analyticalData(jsonArray, constructionAreaList);
                                            constructionAreaAdapter.notifyDataSetChanged();
                                        } else {
                                            Type all = new Type();
                                            all.setPkid(0);
                                            all.setTitle("全部");
                                            // Only the latest reply fills the area grid.
                                            areaList.clear();
                                            areaList.add(0, all);// 添加“全部”条目到第一位
                                            // Appends after the "全部" entry just added, so areas
                                            // start at position 1.
                                            analyticalData(jsonArray, areaList);
                                            areaAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Entries appended before the faulty one stay in the list.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // Failures are silent here. An area grid that was cleared before sending stays
                // empty.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            try {
                NetManager.getNetInstance(context).addToRequestQueue(
                        request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    // 解析数据
    private void analyticalData(JSONArray jsonArray, List<Type> list)
            throws JSONException {
        // Appends one Type per array element and never clears the list, so callers decide what
        // stays in front. The first missing key throws JSONException to the caller, leaving the
        // earlier elements appended.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Type condition = new Type();
            condition.setPkid(object.getInt("Pkid"));
            condition.setTitle(object.getString("Title"));
            condition.setImages(object.getString("Images"));
            condition.setFjImages(object.getString("fj_Images"));
            condition.setUrl(object.getString("Url"));
            condition.setAddress(object.getString("Address"));
            condition.setContent(object.getString("Content"));
            condition.setCreateTime(object.getString("CreateTime"));
            list.add(condition);
        }
    }

    // 条件适配器
    private class ConditionAdapter extends BaseAdapter {
        /**
         * The same list object the fragment fills. Responses change it in place and then call
         * notifyDataSetChanged on this adapter.
         */
        private List<Type> conditionList;
        /**
         * Slot in index and branch in the click handler; see the values passed in onViewCreated.
         */
        private int type;

        public ConditionAdapter(List<Type> conditionList, int type) {
            this.conditionList = conditionList;
            this.type = type;
        }

        @Override
        public int getCount() {
            return conditionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Type; callers read conditionList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView condition_tv;
            // New rows store their TextView as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = ViewGroup.inflate(context, R.layout.adapter_search_condition, null);

                condition_tv = (TextView) convertView.findViewById(R.id.adapter_search_condtion_tv);
                convertView.setTag(condition_tv);
            } else {
                condition_tv = (TextView) convertView.getTag();
            }

            condition_tv.setText(conditionList.get(position).getTitle());
            // Exactly one chip per grid is highlighted: the one whose position matches this grid's
            // slot in index.
            if (position == index[type]) {
                condition_tv.setTextColor(context.getResources().getColor(
                        R.color.title_bg));
                condition_tv.setBackgroundResource(R.drawable.border_title_bg);
            } else {
                condition_tv.setTextColor(context.getResources().getColor(
                        R.color.text_color));
                condition_tv.setBackgroundResource(R.drawable.border_dark_gray);
            }

            condition_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is recorded before the ids change, so the notify below
                    // highlights the new chip.
                    index[type] = position;

                    if (type == 0) {
                        // 如果不是全部就更新
                        if (conditionList.get(position).getPkid() != 0) {
                            // getCondition clears areaList at once. It refills the list with "全部"
                            // plus this country's areas when the reply arrives.
                            getCondition(String.valueOf(conditionList.get(position).getPkid()));
                        }
                        // For "全部" this is "0", so the listing is not limited by country.
                        CategoryId = String.valueOf(conditionList.get(position).getPkid());
                        country_tv.setText(conditionList.get(position).getTitle());
                        // A new country starts its areas at "全部".
                        index[1] = 0;
                        area_tv.setText("全部");
                    } else if (type == 1) {
                        // A real area narrows CategoryId to that area. "全部" falls back to the
                        // selected country.
                        if (conditionList.get(position).getPkid() != 0){
                            CategoryId = String.valueOf(conditionList.get(position).getPkid());
                        } else {
                            // Example: the country at index[0] = 3 has pkid 12, so choosing area
                            // "全部" sets CategoryId to "12".
                            CategoryId = String.valueOf(countryList.get(index[0]).getPkid());
                        }
                        area_tv.setText(conditionList.get(position).getTitle());
                    } else if (type == 2) {
                        // Type maps to Cid, price to Cid2, bedrooms to Cid3 and floor area to
                        // Cid4. Choosing "全部" in any of them sends "0".
                        Cid = String.valueOf(conditionList.get(position).getPkid());
                    } else if (type == 3){
                        Cid2 = String.valueOf(conditionList.get(position).getPkid());
                    }else if (type == 4){
                        Cid3 = String.valueOf(conditionList.get(position).getPkid());
                    }else if (type == 5){
                        Cid4 = String.valueOf(conditionList.get(position).getPkid());
                    }

                    // Redraws only this grid to move its highlight; other grids are not redrawn
                    // here.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    // 房产适配器
    private class EstateCountryAdapter extends BaseAdapter {
        /**
         * One loader is shared by every row of the result grid.
         */
        NetworkPicUtil picUtil = new NetworkPicUtil(0);

        @Override
        public int getCount() {
            // Reads the fragment's categoryList, which getOverseasEstate clears and refills in
            // place.
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EstateCountryViewHolder estateHolder;
            // New rows keep their views in a holder stored as the tag, so recycled rows reuse
            // them.
            if (convertView == null) {
                estateHolder = new EstateCountryViewHolder();
                convertView = ViewGroup.inflate(context,
                        R.layout.adapter_overseas_estate, null);

                estateHolder.thumbnail_iv = (ImageView) convertView
                        .findViewById(R.id.adapter_overseas_estate_thumbnail_iv);
                estateHolder.price_tv = (TextView) convertView
                        .findViewById(R.id.adapter_overseas_estate_price_tv);
                estateHolder.name_tv = (TextView) convertView
                        .findViewById(R.id.adapter_overseas_estate_name_tv);
                estateHolder.doorModel_tv = (TextView) convertView
                        .findViewById(R.id.adapter_overseas_estate_door_model_tv);
                estateHolder.propertyArea_tv = (TextView) convertView
                        .findViewById(R.id.adapter_overseas_estate_property_area_tv);
                estateHolder.countryPic_iv = (RoundImageView) convertView
                        .findViewById(R.id.adapter_overseas_estate_country_pic_iv);

                convertView.setTag(estateHolder);
            } else {
                estateHolder = (EstateCountryViewHolder) convertView.getTag();
            }

            // A recycled row gets both images from the current entry's URLs on every bind.
            picUtil.downloadPic(categoryList.get(position).getImages(), estateHolder.thumbnail_iv);
            picUtil.downloadPic(categoryList.get(position).getPicUrl(), estateHolder.countryPic_iv);
            // Price is shown as sent, with "$" put in front.
            estateHolder.price_tv.setText("$" + categoryList.get(position).getPrice());
            estateHolder.name_tv.setText(categoryList.get(position).getTitle());
            estateHolder.doorModel_tv.setText(categoryList.get(position).getHuXing());
            estateHolder.propertyArea_tv.setText(categoryList.get(position).getMianJi());

            return convertView;
        }

        /**
         * Caches the six child views of one result row.
         */
        class EstateCountryViewHolder {
            ImageView thumbnail_iv;// 缩略图
            TextView price_tv;// 价格
            TextView name_tv;// 产品名字
            TextView doorModel_tv;// 户型
            TextView propertyArea_tv;// 物业面积
            RoundImageView countryPic_iv;// 国家图片
        }
    }
}
