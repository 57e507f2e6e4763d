/*
 * Shows a list of classroom entries fetched from a remote service, and opens a details fragment
 * when an entry is tapped. The constructor inflates the layout, attaches the inner BaseAdapter to
 * the ListView, sends one POST request with the given pkid, and registers the click listener;
 * callers then take the view from getContentView. The response callback appends parsed Category
 * objects to categoryList, which both the inner adapter and the click listener read by position.
 * Row layout depends on pkid: "394" gives an image-only first row followed by title/share/follow
 * rows, and any other value gives thumbnail rows with author, time and praise count.
 */
package com.garvator.app.garvator.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.garvator.app.garvator.entity.Category;
import com.garvator.app.garvator.fragment.LittleClassroomDetailsFragment;
import com.garvator.app.garvator.fragment.LittleClassroomFragment;
import com.garvator.app.garvator.util.NetworkPicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LittleClassroomContentAdapter {
	/**
	 * One loader instance serves the image downloads of every row.
	 */
	private NetworkPicUtil picUtil = new NetworkPicUtil(0);

	private View contentView;
	private ListView content_lv;

	private Context context;
	/**
	 * Sent as the request's pkid parameter and compared with "394" in getView, so it must be
	 * non-null; it never changes, so all rows of one list take the same layout path.
	 */
	private String pkid;
	/**
	 * Starts empty and is filled only by the response callback, so the list shows no rows until a
	 * successful response arrives.
	 */
	private List<Category> categoryList;
	private ContentAdapter contentAdapter;

	public LittleClassroomContentAdapter(Context context, final String pkid) {
		this.context = context;
		this.pkid = pkid;
		this.contentView = ViewGroup.inflate(context, R.layout.adapter_country_immigration, null);
		this.content_lv = (ListView) contentView.findViewById(R.id.adapter_country_immigration_lv);
		this.categoryList = new ArrayList<>();
		// The adapter must exist before getContent runs, because the response callback calls
		// contentAdapter.notifyDataSetChanged.
		this.contentAdapter = new ContentAdapter();
		this.content_lv.setAdapter(contentAdapter);
		getContent();
		bindListener();
	}

	private void bindListener() {
		content_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// compareAndSet changes a flag only when it holds the expected value, so after
				// these two calls isEnterNext is true and isLoadFinish is false whatever they held
				// before.
				Constant.isEnterNext.compareAndSet(false, true);
				Constant.isLoadFinish.compareAndSet(true, false);

				LittleClassroomDetailsFragment detailsFragment = LittleClassroomDetailsFragment.newInstance(context);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				// The position indexes categoryList directly; this matches because getCount
				// returns the list size and no header rows are added to this ListView.
				bundle.putSerializable("classroom", categoryList.get(position));
				detailsFragment.setArguments(bundle);

				// The cast requires the constructor's context to be a WelcomeActivity; any other
				// Context throws ClassCastException on the first tap.
				FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
				tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
						R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);

				// The back-stack entry lets back navigation pop the details fragment, playing the
				// last two animations given above.
				tran.replace(R.id.welcome_fl, detailsFragment).addToBackStack(LittleClassroomFragment.class.getSimpleName())
						.commit();
			}
		});
	}

	// 获取内容
	private void getContent() {
		// With no connection nothing is requested and no message is shown, so the list stays
		// empty.
		if (NetWorkUtil.isNetWorkConnected(context)) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("pkid", pkid);
			paramMap.put("number", "0");
			paramMap.put("type", "wkt");

			JSONMapRequest request = new JSONMapRequest(Method.POST,
					"http://203.0.113.10:8080/AppService.asmx/GetCategoryInfoList", paramMap,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// Rows are added only when "error" is the string "0"; any other
								// value leaves the list and the screen unchanged. A missing
								// "error" or "CategoryList" key throws and lands in the catch.
								if (response.getString("error").equals("0")) {
									JSONArray array = response.getJSONArray("CategoryList");
									if (array != null && array.length() > 0) {
										// Every listed key must be present in each object, and
										// Pkid, Forward and Praise must be readable as ints, or
										// JSONException stops the loop at that entry.
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											Category category = new Category();
											category.setPkid(object.getInt("Pkid"));
											category.setTitle(object.getString("Title"));
											category.setImages(object.getString("Images"));
											category.setDescn(object.getString("Descn"));
											category.setCategoruName(object.getString("CategoruName"));
											category.setType(object.getString("Type"));
											category.setMianJi(object.getString("Mianji"));
											category.setHuXing(object.getString("Huxing"));
											category.setPrice(object.getString("Price"));
											category.setCreateTime(object.getString("CreateTime"));
											category.setForward(object.getInt("Forward"));
											category.setFollow(object.getString("Follow"));
											category.setPraise(object.getInt("Praise"));
											category.setUrl(object.getString("Url"));
											category.setAuthor(object.getString("Author"));
											category.setPicUrl(object.getString("PicURL"));
											// Entries are only appended; because each instance
											// sends a single request, the list is not duplicated.
											categoryList.add(category);
										}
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
						public void onErrorResponse(VolleyError error) {
							// Any Volley failure only shows a short toast; rows already shown stay
							// as they were.
							Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
						}
					});

			try {
				// If NetManager throws MyException it is only logged, so no request is sent and no
				// toast appears.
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
	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not a Category; the click listener reads
			// categoryList itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// pkid为394时使用超级课堂布局，第一项为大图
			if (pkid.equals("394") && position == 0) {
				// Both "394" branches inflate a fresh view on every call and never read
				// convertView, so they need no tag.
				convertView = ViewGroup.inflate(context, R.layout.adapter_little_classroom_super_class_first_item, null);
				ImageView firstItemThumbnail_iv = (ImageView) convertView
						.findViewById(R.id.adapter_little_classroom_super_class_first_item_thumbnail_iv);
				picUtil.downloadPic(categoryList.get(position).getImages(), firstItemThumbnail_iv);
			} else if (pkid.equals("394") && position != 0) {
				SuperClassViewHolder superClassViewHolder = null;
				convertView = ViewGroup.inflate(context, R.layout.adapter_little_classroom_super_class, null);
				superClassViewHolder = new SuperClassViewHolder();
				superClassViewHolder.title_tv = (TextView) convertView
						.findViewById(R.id.adapter_little_classroom_super_class_title_tv);
				superClassViewHolder.share_tv = (TextView) convertView
						.findViewById(R.id.adapter_little_classroom_super_class_share_tv);
				superClassViewHolder.collection_tv = (TextView) convertView
						.findViewById(R.id.adapter_little_classroom_super_class_collection_tv);
				
				superClassViewHolder.title_tv.setText(categoryList.get(position).getTitle());
				// Forward is an int, so a value of 12 shows as "12分享"; Follow is a string and is
				// shown as received.
				superClassViewHolder.share_tv.setText(categoryList.get(position).getForward() + "分享");
				superClassViewHolder.collection_tv.setText(categoryList.get(position).getFollow() + "收藏");
			} else {
				LittleClassroomViewHolder littleClassroomViewHolder = null;
				// Only lists whose pkid is not "394" reach this branch, so every recycled view
				// here came from this layout and its tag is a LittleClassroomViewHolder.
				if (convertView == null) {
					convertView = ViewGroup.inflate(context, R.layout.adapter_little_classroom, null);
					littleClassroomViewHolder = new LittleClassroomViewHolder();
					littleClassroomViewHolder.thumbnail_iv = (ImageView) convertView
							.findViewById(R.id.adapter_little_classroom_thumbnail_iv);
					littleClassroomViewHolder.title_tv = (TextView) convertView
							.findViewById(R.id.adapter_little_classroom_title_tv);
					littleClassroomViewHolder.name_tv = (TextView) convertView
							.findViewById(R.id.adapter_little_classroom_name_tv);
					littleClassroomViewHolder.time_tv = (TextView) convertView
							.findViewById(R.id.adapter_little_classroom_time_tv);
					littleClassroomViewHolder.praise_tv = (TextView) convertView
							.findViewById(R.id.adapter_little_classroom_praise_tv);
					convertView.setTag(littleClassroomViewHolder);
				} else {
					littleClassroomViewHolder = (LittleClassroomViewHolder) convertView.getTag();
				}
				
				// The 20 px top padding is set on every bind, so recycled and new rows look the
				// same.
				convertView.setPadding(0, 20, 0, 0);
				picUtil.downloadPic(categoryList.get(position).getImages(), littleClassroomViewHolder.thumbnail_iv);
				littleClassroomViewHolder.title_tv.setText(categoryList.get(position).getTitle());
				littleClassroomViewHolder.name_tv.setText(categoryList.get(position).getAuthor());
				littleClassroomViewHolder.time_tv.setText(categoryList.get(position).getCreateTime());
				// Praise is an int, so String.valueOf turns 7 into "7".
				littleClassroomViewHolder.praise_tv.setText(String.valueOf(categoryList.get(position).getPraise()));
			}
			return convertView;
		}

		/**
		 * Caches the five views found in adapter_little_classroom so recycled rows skip
		 * findViewById.
		 */
		class LittleClassroomViewHolder {
			ImageView thumbnail_iv;
			TextView title_tv;
			TextView name_tv;
			TextView time_tv;
			TextView praise_tv;
		}
		
		/**
		 * Its fields are filled on each call, but the holder is never stored as a tag, so it lasts
		 * only for that call.
		 */
		class SuperClassViewHolder{
			TextView title_tv;
			TextView share_tv;
			TextView collection_tv;
		}
	}
}
