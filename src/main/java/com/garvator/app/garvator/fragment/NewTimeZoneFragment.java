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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.garvator.app.garvator.entity.Type;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：搜索、推荐项目、海外房产和移民国家
 */
public class NewTimeZoneFragment extends BaseFragment {
    private Context context;
    private WrapHeightGridView country_gv;// 移民国家
    private List<Type> countryList;
    private CountryAdapter countryAdapter;

    public static NewTimeZoneFragment newInstance(Context ctx) {
        NewTimeZoneFragment fragment = new NewTimeZoneFragment();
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
        if (nextAnim != 0) {
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_time_zone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countryList = new ArrayList<>();
        country_gv = (WrapHeightGridView) view.findViewById(R.id.new_time_zone_country_gv);
        countryAdapter = new CountryAdapter();
        country_gv.setAdapter(countryAdapter);

        // 搜索
        view.findViewById(R.id.new_time_zone_search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNext(HomeSearchFragment.newInstance(context));
            }
        });
        // 推荐项目
        view.findViewById(R.id.new_time_zone_recommended_project_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNext(RecommendedProjectFragment.newInstance(context));
            }
        });
        // 海外房产
        view.findViewById(R.id.new_time_zone_overseas_estate_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNext(OverseasEstateFragment.newInstance(context));
            }
        });
        // 国家移民
        country_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryImmigrationFragment fragment = CountryImmigrationFragment.newInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("pkid", String.valueOf(countryList.get(position).getPkid()));
                bundle.putString("country", countryList.get(position).getTitle());
                fragment.setArguments(bundle);
                enterNext(fragment);
            }
        });

        getCountry();
    }

    // 进入下一页
    private void enterNext(Fragment fragment) {
        Constant.isEnterNext.compareAndSet(false, true);
        Constant.isLoadFinish.compareAndSet(true, false);
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
        tran.replace(R.id.welcome_fl, fragment).addToBackStack(NewTimeZoneFragment.class.getSimpleName()).commit();
    }

    // 获取移民国家
    private void getCountry() {
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("pkid", "8");
            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/GetCategoryList", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getString("error").equals("0")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("CategoryList");
                                    countryList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Type country = new Type();
                                        country.setPkid(object.getInt("Pkid"));
                                        country.setTitle(object.getString("Title"));
                                        country.setImages(object.getString("Images"));
                                        countryList.add(country);
                                    }
                                    countryAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Entries read before the faulty one are already in the list.
                                countryAdapter.notifyDataSetChanged();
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

    @Override
    public boolean onBackPressed() {
        return true;
    }

    // 移民国家适配器
    private class CountryAdapter extends BaseAdapter {
        NetworkPicUtil picUtil = new NetworkPicUtil(0);

        @Override
        public int getCount() {
            return countryList.size();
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
            if (convertView == null) {
                convertView = ViewGroup.inflate(context, R.layout.adapter_new_time_zone_country, null);
            }
            ImageView flag_iv = (ImageView) convertView.findViewById(R.id.adapter_new_time_zone_country_iv);
            TextView name_tv = (TextView) convertView.findViewById(R.id.adapter_new_time_zone_country_tv);
            picUtil.downloadPic(countryList.get(position).getImages(), flag_iv);
            name_tv.setText(countryList.get(position).getTitle());
            return convertView;
        }
    }
}
