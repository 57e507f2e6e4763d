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
import com.garvator.app.garvator.entity.RecommendedProject;
import com.garvator.app.garvator.util.NetworkPicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页搜索结果：标题含关键词的项目
 */
public class HomeSearchResultFragment extends Fragment {
    private Context context;
    private ListView content_lv;
    private List<RecommendedProject> projectList;
    private ResultAdapter resultAdapter;

    public static HomeSearchResultFragment newInstance(Context ctx) {
        HomeSearchResultFragment fragment = new HomeSearchResultFragment();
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
        return inflater.inflate(R.layout.fragment_home_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        projectList = new ArrayList<>();
        String key = getArguments().getString("key");
        ((TextView) view.findViewById(R.id.home_search_result_title_tv)).setText(key);

        content_lv = (ListView) view.findViewById(R.id.home_search_result_content_lv);
        resultAdapter = new ResultAdapter();
        content_lv.setAdapter(resultAdapter);

        view.findViewById(R.id.home_search_result_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // 进入项目详情
        content_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Constant.isLoadFinish.compareAndSet(true, false);
                Bundle bundle = new Bundle();
                bundle.putString("url", projectList.get(position).getUrl());
                bundle.putBoolean("isShow", true);
                bundle.putString("pkid", String.valueOf(projectList.get(position).getPkid()));
                bundle.putString("type", "8");
                WebDetailsFragment webDetailsFragment = WebDetailsFragment.newInstance(context);
                webDetailsFragment.setArguments(bundle);
                FragmentTransaction tran = getFragmentManager().beginTransaction();
                tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                        R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                tran.replace(R.id.welcome_fl, webDetailsFragment)
                        .addToBackStack(HomeSearchResultFragment.class.getSimpleName()).commit();
            }
        });

        search(key);
    }

    // 搜索项目
    private void search(String key) {
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("key", key);
            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/SearchProject", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getString("error").equals("0")) {
                                    JSONArray projectArray = jsonObject.getJSONArray("ym_Prolist");
                                    for (int i = 0; i < projectArray.length(); i++) {
                                        JSONObject item = projectArray.getJSONObject(i);
                                        RecommendedProject rp = new RecommendedProject();
                                        rp.setPkid(item.getInt("Pkid"));
                                        rp.setTitle(item.getString("Title"));
                                        rp.setImages(item.getString("Images"));
                                        rp.setDescn(item.getString("Descn"));
                                        rp.setCountry(item.getString("Country"));
                                        rp.setUrl(item.getString("Url"));
                                        projectList.add(rp);
                                    }
                                    resultAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Entries read before the faulty one are already in the list.
                                resultAdapter.notifyDataSetChanged();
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

    // 搜索结果适配器
    private class ResultAdapter extends BaseAdapter {
        NetworkPicUtil picUtil = new NetworkPicUtil(0);

        @Override
        public int getCount() {
            return projectList.size();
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
                convertView = ViewGroup.inflate(context, R.layout.adapter_home_search_result, null);
            }
            ImageView thumbnail_iv = (ImageView) convertView.findViewById(R.id.adapter_home_search_result_thumbnail_iv);
            TextView title_tv = (TextView) convertView.findViewById(R.id.adapter_home_search_result_title_tv);
            TextView country_tv = (TextView) convertView.findViewById(R.id.adapter_home_search_result_country_tv);
            TextView descn_tv = (TextView) convertView.findViewById(R.id.adapter_home_search_result_descn_tv);
            picUtil.downloadPic(projectList.get(position).getImages(), thumbnail_iv);
            title_tv.setText(projectList.get(position).getTitle());
            country_tv.setText(projectList.get(position).getCountry());
            descn_tv.setText(projectList.get(position).getDescn());
            return convertView;
        }
    }
}
