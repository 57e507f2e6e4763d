/*
 * Fetches the user's consulting entries for a given type and shows them in a ListView with one of
 * two row layouts. The constructor inflates the layout, attaches the inner adapter and sends one
 * POST request carrying the stored token and the type; the response callback parses entries into
 * consultingList and refreshes the adapter. Type "wdkh" shows only a portrait and real name, and
 * any other type adds years of experience, good country and a consult button. Tapping a portrait
 * opens ConsultingDetailsFragment with that entry's pkid, and the consult button hands the entry
 * to APIUtils.consulting.
 */
package com.garvator.app.garvator.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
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
import com.garvator.app.garvator.fragment.MyConsultingFragment;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的咨询
 *
 */
public class MyConsultingContentAdapter {
	private MyConsultingChildAdapter adapter;

	private View contentView;
	private ListView content_lv;

	private Context context;
	/**
	 * Filled only by the response callback and read by the adapter, so it stays empty until a
	 * successful response arrives.
	 */
	private List<Consulting> consultingList;

	/**
	 * The type is both sent with the request and used by getView to choose layouts, so it must be
	 * non-null.
	 */
	public MyConsultingContentAdapter(Context context, String type) {
		this.context = context;
		this.consultingList = new ArrayList<>();
		this.contentView = ViewGroup.inflate(context, R.layout.adapter_list_top_margin, null);
		this.content_lv = (ListView) contentView.findViewById(R.id.adapter_list_lv);
		// The adapter is created before the request, because the response callback calls
		// adapter.notifyDataSetChanged.
		this.adapter = new MyConsultingChildAdapter(type);
		this.content_lv.setAdapter(adapter);
		getConsultingInfo(type);
	}

	/**
	 * 获取我的咨询的信息
	 * 
	 * @param type
	 */
	private void getConsultingInfo(String type) {
		// With no connection nothing is requested and no message is shown.
		if (NetWorkUtil.isNetWorkConnected(context)) {
			Map<String, String> paramMap = new HashMap<String, String>();
			// When no token is stored, the default value is sent and the request still goes out.
			paramMap.put("token", SharedPrefsUtil.getStringValue(context, "token", ""));
			paramMap.put("type", type);

			JSONMapRequest request = new JSONMapRequest(Method.POST,
					"https://203.0.113.10:8080/AppService.asmx/GetmySalsList", paramMap,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// Entries are read only when "error" is "0"; a missing "error" or
								// "followstate" key throws and reaches the catch.
								if (response.getString("error").equals("0")) {
									JSONArray array = response.getJSONArray("followstate");
									if (array != null && array.length() > 0) {
										// Each object needs every listed key, with Pkid readable
										// as an int and IsSale as a boolean, or the loop stops at
										// that entry.
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											Consulting consulting = new Consulting();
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
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Entries read before the faulty one are already in the list.
								adapter.notifyDataSetChanged();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley failure only shows a short toast, and the list keeps
							// whatever it showed before.
							Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
						}
					});
			try {
				// A MyException from NetManager is only logged, so no request is sent and no toast
				// appears.
				NetManager.getNetInstance(context).addToRequestQueue(request);
			} catch (MyException e) {
				e.printStackTrace();
			}
		}
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * 绑定Adapter的适配器
	 *
	 */
	private class MyConsultingChildAdapter extends BaseAdapter {
		private NetworkPicUtil picUtil = new NetworkPicUtil(0);

		/**
		 * Fixed at construction, so every row of one list uses the same layout and holder class,
		 * and a recycled view's tag always matches the branch.
		 */
		private String type;

		public MyConsultingChildAdapter(String type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			return consultingList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a Consulting; the click handlers read their data from view
			// tags instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 我的客户
			if (type.equals("wdkh")) {
				MyConsultingChildMyCustomerViewHolder myCustomerViewHolder = null;
				if (convertView == null) {
					convertView = ViewGroup.inflate(context, R.layout.adapter_my_consulting_child_my_customer, null);
					myCustomerViewHolder = new MyConsultingChildMyCustomerViewHolder();
					myCustomerViewHolder.portrait_iv = (RoundImageView) convertView
							.findViewById(R.id.adapter_my_consulting_child_portrait_iv);
					myCustomerViewHolder.name_tv = (TextView) convertView
							.findViewById(R.id.adapter_my_consulting_child_name_tv);
					convertView.setTag(myCustomerViewHolder);
				} else {
					myCustomerViewHolder = (MyConsultingChildMyCustomerViewHolder) convertView.getTag();
				}
				
				picUtil.downloadPic(consultingList.get(position).getPic(), myCustomerViewHolder.portrait_iv);
				myCustomerViewHolder.name_tv.setText(consultingList.get(position).getRealName());
				// The pkid is stored on the portrait and overwritten on every bind, so a click on
				// a recycled row uses the entry currently shown.
				myCustomerViewHolder.portrait_iv.setTag(consultingList.get(position).getPkid());
				// A new listener is set on each bind and replaces the previous one on the same
				// view.
				myCustomerViewHolder.portrait_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Constant.isLoadFinish.compareAndSet(true, false);
						// The cast requires the context to be a WelcomeActivity; any other Context
						// throws ClassCastException on click.
						FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
						tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
								R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
						ConsultingDetailsFragment detailsFragment = ConsultingDetailsFragment.newInstance(context);
						Bundle bundle = new Bundle();
						// The Integer tag becomes a String, so a pkid of 58 reaches the fragment
						// as "58".
						bundle.putString("pkid", v.getTag().toString());
						detailsFragment.setArguments(bundle);
						tran.replace(R.id.welcome_fl, detailsFragment).addToBackStack(MyConsultingFragment.class.getSimpleName()).commit();
					}
				});
			} else {
				MyConsultingChildMyConsultingViewHolder myConsultingViewHolder = null;
				if (convertView == null) {
					convertView = ViewGroup.inflate(context, R.layout.adapter_my_consulting_child_my_consulting, null);
					myConsultingViewHolder = new MyConsultingChildMyConsultingViewHolder();
					myConsultingViewHolder.portrait_iv = (RoundImageView) convertView
							.findViewById(R.id.adapter_my_consulting_child_portrait_iv);
					myConsultingViewHolder.name_tv = (TextView) convertView
							.findViewById(R.id.adapter_my_consulting_child_name_tv);
					myConsultingViewHolder.experience_tv = (TextView) convertView
							.findViewById(R.id.adapter_my_consulting_child_experience_tv);
					myConsultingViewHolder.goodCountry_tv = (TextView) convertView
							.findViewById(R.id.adapter_my_consulting_child_good_country_tv);
					myConsultingViewHolder.consulting_tv = (TextView) convertView
							.findViewById(R.id.adapter_my_consulting_child_consulting_tv);
					convertView.setTag(myConsultingViewHolder);
				} else {
					myConsultingViewHolder = (MyConsultingChildMyConsultingViewHolder) convertView.getTag();
				}
				
				// This layout gets 20 px of bottom padding on every bind; the "wdkh" rows get
				// none.
				convertView.setPadding(0, 0, 0, 20);
				picUtil.downloadPic(consultingList.get(position).getPic(), myConsultingViewHolder.portrait_iv);
				myConsultingViewHolder.name_tv.setText(consultingList.get(position).getRealName());
				// For iYear "5" the text becomes 工作年限：从业, a tab, then 5 inside a teal font tag, a
				// tab and 年; Html.fromHtml renders only the number in that color.
				String experience = "工作年限：从业\t<font color=\"#33CCCC\">" + consultingList.get(position).getiYear()
						+ "</font>\t年";
				myConsultingViewHolder.experience_tv.setText(Html.fromHtml(experience));
				myConsultingViewHolder.goodCountry_tv
						.setText("擅长国家：" + consultingList.get(position).getGoodCountry());
				myConsultingViewHolder.portrait_iv.setTag(consultingList.get(position).getPkid());
				myConsultingViewHolder.portrait_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Constant.isLoadFinish.compareAndSet(true, false);

						FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
						tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
								R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
						ConsultingDetailsFragment detailsFragment = ConsultingDetailsFragment.newInstance(context);
						Bundle bundle = new Bundle();
						bundle.putString("pkid", v.getTag().toString());
						detailsFragment.setArguments(bundle);
						tran.replace(R.id.welcome_fl, detailsFragment).addToBackStack(MyConsultingFragment.class.getSimpleName()).commit();
					}
				});
				// The whole Consulting is stored as the tag so the click handler gets both its
				// pkid and its url.
				myConsultingViewHolder.consulting_tv.setTag(consultingList.get(position));
				myConsultingViewHolder.consulting_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Consulting consulting = (Consulting) v.getTag();
						// The int pkid is turned into a String before the call, so 58 becomes
						// "58".
						APIUtils.consulting(context, String.valueOf(consulting.getPkid()), consulting.getUrl(), false, "");
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches the portrait and name views of the "wdkh" layout for recycled rows.
		 */
		class MyConsultingChildMyCustomerViewHolder{
			RoundImageView portrait_iv;
			TextView name_tv;
		}
		
		/**
		 * Caches the five views of the non-"wdkh" layout; it is stored as the view tag and read
		 * back when a row is reused.
		 */
		class MyConsultingChildMyConsultingViewHolder{
			RoundImageView portrait_iv;
			TextView name_tv;
			TextView experience_tv;
			TextView goodCountry_tv;
			TextView consulting_tv;
		}
	}
}
