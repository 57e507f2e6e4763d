/*
 * Fetches consultants with one form POST when the adapter is built and shows them as list rows.
 * The list stays empty until the reply arrives and notifyDataSetChanged redraws it. Each row shows
 * the avatar, name, years and countries. The consult button calls APIUtils.consulting with the
 * row's pkid and url. Outside details mode, tapping the avatar pushes ConsultingDetailsFragment
 * into WelcomeActivity's container and sets the shared navigation flags in Constant. For that
 * avatar tap, the context must be a WelcomeActivity.
 */
package com.garvator.app.garvator.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.garvator.app.garvator.entity.Consulting;
import com.garvator.app.garvator.fragment.ConsultingDetailsFragment;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询顾问列表（咨询标签页、项目的咨询顾问、顾问详情共用）
 */
public class ConsultantAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until a successful reply fills it.
     */
    private List<Consulting> consultingList = new ArrayList<>();
    /**
     * One image loader is shared by every row.
     */
    private NetworkPicUtil picUtil = new NetworkPicUtil(0);
    // 项目的pkid（不是从项目进入时为""）
    private String projectPkid = "";
    // 是否为顾问详情（详情中头像不再进入详情）
    private boolean isDetails;

    /**
     * @param key  null - 全部顾问 ; "pid" - 项目的顾问 ; "pkid" - 一个顾问
     * @param pkid 项目或顾问的pkid
     */
    public ConsultantAdapter(Context context, String key, String pkid) {
        this.context = context;
        Map<String, String> paramMap = null;
        // A null key leaves paramMap null, so the POST carries no parameters and every consultant
        // is returned.
        if (key != null) {
            paramMap = new HashMap<>();
            paramMap.put(key, pkid);
            // Any key other than "pid", "pkid" included, switches on details mode. Example: key
            // "pid" with pkid "12" sends {pid=12}, sets projectPkid to "12" and keeps avatar taps
            // active.
            if (key.equals("pid")) {
                projectPkid = pkid;
            } else {
                isDetails = true;
            }
        }
        getSalsList(paramMap);
    }

    /**
     * 获取咨询顾问
     */
    private void getSalsList(Map<String, String> paramMap) {
        // When offline, nothing is queued and nothing retries later, so the list stays empty for
        // this adapter.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The host in this URL is swapped by NetManager.rewrite at send time when server.url is
        // set.
        JSONMapRequest request = new JSONMapRequest(Request.Method.POST, "http://203.0.113.10:8080/AppService.asmx/GetSalsList", paramMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Only error "0" replaces the contents; any other value keeps the
                            // current rows. A missing key throws and lands in the catch block.
                            if (jsonObject.getString("error").equals("0")) {
                                JSONArray array = jsonObject.getJSONArray("salesList");
                                // Clearing first means a repeated reply replaces the rows rather
                                // than appending to them.
                                consultingList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Consulting consulting = new Consulting();
                                    // getInt and getBoolean throw JSONException when a key is
                                    // missing or cannot be converted, which ends the loop early.
                                    consulting.setPkid(object.getInt("Pkid"));
                                    consulting.setRealName(object.getString("Realname"));
                                    consulting.setNickName(object.getString("Nickname"));
                                    consulting.setPic(object.getString("Pic"));
                                    consulting.setOccupation(object.getString("Occupation"));
                                    consulting.setiYear(object.getString("Iyear"));
                                    consulting.setUrl(object.getString("Url"));
                                    consulting.setGoodCountry(object.getString("GoodCountry"));
                                    consulting.setSale(object.getBoolean("IsSale"));
                                    consulting.setCreateTime(object.getString("CreateTime"));
                                    consultingList.add(consulting);
                                }
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Entries read before the faulty one are already in the list.
                            notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        try {
            // MyException arises only when no queue exists yet and the context is null; in that
            // case the request is dropped.
            NetManager.getNetInstance(context).addToRequestQueue(request);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return consultingList.size();
    }

    @Override
    public Object getItem(int position) {
        return consultingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the view references stored in its tag, which skips repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = ViewGroup.inflate(context, R.layout.adapter_my_consulting_child_my_consulting, null);
            holder = new ViewHolder();
            holder.portrait_iv = (RoundImageView) convertView.findViewById(R.id.adapter_my_consulting_child_portrait_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.adapter_my_consulting_child_name_tv);
            holder.experience_tv = (TextView) convertView.findViewById(R.id.adapter_my_consulting_child_experience_tv);
            holder.goodCountry_tv = (TextView) convertView.findViewById(R.id.adapter_my_consulting_child_good_country_tv);
            holder.consulting_tv = (TextView) convertView.findViewById(R.id.adapter_my_consulting_child_consulting_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Consulting consulting = consultingList.get(position);
        picUtil.downloadPic(consulting.getPic(), holder.portrait_iv);
        holder.name_tv.setText(consulting.getRealName());
        // Html.fromHtml renders the years in a coloured span. For iYear "5", the text reads:
        // years, 5, years, with only the 5 coloured.
        holder.experience_tv.setText(Html.fromHtml("工作年限：从业\t<font color=\"#33CCCC\">" + consulting.getiYear() + "</font>\t年"));
        holder.goodCountry_tv.setText("擅长国家：" + consulting.getGoodCountry());
        // isDetails is fixed for each adapter, so recycled rows never carry an avatar listener
        // from another mode.
        if (!isDetails) {
            holder.portrait_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入顾问详情
                    Constant.isEnterNext.compareAndSet(false, true);
                    // isEnterNext marks that a pushed page is on the stack. isLoadFinish stays
                    // false until a pushed page's animator end sets it back. compareAndSet leaves
                    // a flag alone when it already holds the target value.
                    Constant.isLoadFinish.compareAndSet(true, false);
                    ConsultingDetailsFragment detailsFragment = ConsultingDetailsFragment.newInstance(context);
                    Bundle bundle = new Bundle();
                    // The int pkid is passed as a string under "pkid" for the details page to
                    // read.
                    bundle.putString("pkid", String.valueOf(consulting.getPkid()));
                    detailsFragment.setArguments(bundle);
                    FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
                    // The four animators are enter, exit, pop-enter and pop-exit, so going back
                    // slides the other way.
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                            R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                    // addToBackStack lets a back press pop the details page and return to this
                    // list.
                    tran.replace(R.id.welcome_fl, detailsFragment).addToBackStack(ConsultantAdapter.class.getSimpleName()).commit();
                }
            });
        }
        // The listener is set again on every bind so a recycled row acts on its current
        // consultant.
        holder.consulting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 咨询
                APIUtils.consulting(context, String.valueOf(consulting.getPkid()), consulting.getUrl(),
                        !projectPkid.equals(""), projectPkid);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views in the convertView tag.
     */
    class ViewHolder {
        RoundImageView portrait_iv;
        TextView name_tv;
        TextView experience_tv;
        TextView goodCountry_tv;
        TextView consulting_tv;
    }
}
