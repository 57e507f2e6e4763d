/*
 * Builds the view for one tab of a country immigration page. It inflates a layout holding a single
 * ListView and fills it from one of two POST requests, chosen by type: type 0 loads immigration
 * categories, each with its own nested list of projects, and any other type loads a flat list of
 * hot projects. Each response is parsed into entity lists that the inner BaseAdapters read, and
 * the adapters are told to redraw. Taps on rows open WebDetailsFragment through one shared
 * listener, or ConsultantFragment, or call APIUtils.addFocus. The caller takes the finished view
 * from getMainView.
 */
package com.garvator.app.garvator.adapter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Immigration;
import com.garvator.app.garvator.entity.RecommendedProject;
import com.garvator.app.garvator.fragment.ConsultantFragment;
import com.garvator.app.garvator.fragment.CountryImmigrationFragment;
import com.garvator.app.garvator.fragment.WebDetailsFragment;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.ListViewUtils;
import com.garvator.app.garvator.util.PicUtil;
import com.garvator.app.garvator.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a list adapter itself: a plain holder that owns the inflated page and whichever adapter its
 * type selects, so only one of the two list/adapter pairs is ever created per instance.
 */
public class ImmigrationTypeAdapter {

    private Context context;

    /**
     * Created and filled only when type is 0; it stays null for every other type.
     */
    private List<Immigration> immigrationList;

    /**
     * Sent as the pkid request parameter by both loaders.
     */
    private String pkid;
    /**
     * 0 selects the category list; any other value selects the hot project list.
     */
    private int type;

    /**
     * Root view handed out by getMainView; it is inflated once, in the constructor, and never
     * replaced.
     */
    private View mainView;

    private ListView immigration_lv;

    /**
     * Exactly one of the two adapters is created, matching the branch taken in initPage.
     */
    private ImmigrationAdapter immigrationAdapter;
    /**
     * Also owns the expand/collapse rotations, which is why both animations are loaded up front
     * even though only this adapter uses them.
     */
    private HotProejctAdapter projectAdapter;

    /**
     * Created and filled only when type is not 0.
     */
    private List<RecommendedProject> projectList;

    private Animation upAnim; //向上旋转的动画
    private Animation donwAnim; //向下旋转的动画

    /**
     * Passed on to APIUtils.addFocus when a focus button is tapped; it is not otherwise used here.
     */
    private Fragment fragment;

    /**
     * The context must be a WelcomeActivity, since every click handler casts it to one to reach
     * its fragment manager.
     */
    public ImmigrationTypeAdapter(Context context, String pkid, int type, Fragment fragment) {
        this.context = context;
        this.pkid = pkid;
        this.type = type;
        this.fragment = fragment;
        // Loaded once and shared by every hot project row rather than loaded per tap.
        upAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        donwAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
        // Inflated with no parent, so the caller must add it to a container itself.
        mainView = ViewGroup.inflate(context, R.layout.adapter_country_immigration, null);
        // Must run after mainView is inflated, because initPage looks the ListView up inside it.
        initPage();
    }

    private void initPage() {
        immigration_lv = (ListView) mainView.findViewById(R.id.adapter_country_immigration_lv);
        // The list and adapter are created before the request is queued, so getCount is safe to
        // call at once and the response handler has a list to append to.
        if (type == 0) {
            immigrationList = new ArrayList<Immigration>();
            immigrationAdapter = new ImmigrationAdapter();
            immigration_lv.setAdapter(immigrationAdapter);
            getImmigrationType();
        } else {
            projectList = new ArrayList<RecommendedProject>();
            projectAdapter = new HotProejctAdapter();
            immigration_lv.setAdapter(projectAdapter);
            getHotProject();
        }
    }

    /**
     * 获取移民类型
     */
    private void getImmigrationType() {
        // When offline this returns without queuing anything or showing a message, so the list
        // stays empty.
        if (NetWorkUtil.isNetWorkConnected(context)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("pkid", pkid);
            paramMap.put("number", "0");
            // Volley delivers the listener callbacks on the main thread, so the list can be
            // changed and the adapter notified directly inside them.
            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.1:8080/AppService.asmx/GetImmigrantListByPkid", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only an error value of "0" is treated as success; any other
                                // value leaves the list untouched, and a missing key throws
                                // JSONException, which is caught below.
                                if (response.getString("error").equals("0")) {
                                    JSONArray array = response.getJSONArray("ym_Classlist");
                                    // getJSONArray throws rather than returning null, so an empty
                                    // array is the only case this check lets through to do
                                    // nothing.
                                    if (array != null && array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            Immigration immigration = new Immigration();
                                            immigration.setPkid(object.getInt("Pkid"));
                                            immigration.setTitle(object.getString("Title"));
                                            immigration.setImages(object.getString("Images"));
                                            // Categories read their description from the key
                                            // Descns, while the nested projects below read Descn.
                                            immigration.setDescn(object.getString("Descns"));
                                            immigration.setUrl(object.getString("Url"));
                                            // A category without a Result array throws here, which
                                            // stops the whole loop; categories added before it
                                            // stay in the list.
                                            JSONArray childArray = object.getJSONArray("Result");
                                            List<RecommendedProject> childList = new ArrayList<RecommendedProject>();
                                            // An empty Result still yields a category, just with
                                            // an empty child list.
                                            if (childArray != null && childArray.length() > 0) {
                                                for (int j = 0; j < childArray.length(); j++) {
                                                    JSONObject childObject = childArray.getJSONObject(j);
                                                    RecommendedProject item = new RecommendedProject();
                                                    item.setPkid(childObject.getInt("Pkid"));
                                                    item.setTitle(childObject.getString("Title"));
                                                    item.setImages(childObject.getString("Images"));
                                                    item.setDescn(childObject.getString("Descn"));
                                                    // org.json accepts either a JSON boolean or the
                                                    // strings true/false here; any other value throws.
                                                    item.setSale(childObject.getBoolean("IsSale"));
                                                    item.setPrice(childObject.getString("Price"));
                                                    item.setContent(childObject.getString("Content"));
                                                    item.setType(childObject.getString("Type"));
                                                    item.setCountry(childObject.getString("Country"));
                                                    item.setUrl(childObject.getString("Url"));
                                                    childList.add(item);
                                                }
                                            }
                                            // The child list is attached before the category is
                                            // added, so a row is never drawn without its projects.
                                            immigration.setImmigrationList(childList);
                                            immigrationList.add(immigration);
                                            // Notified after each category rather than once at the
                                            // end, so categories parsed before a failing entry are
                                            // already shown.
                                            immigrationAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failures are only logged; whatever was appended before the
                                // failure remains.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors only show a toast; the list keeps its previous
                    // contents.
                    Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                }
            });
            try {
                // NetManager can throw MyException when queuing; it is only logged, and no request
                // is sent.
                NetManager.getNetInstance(context).addToRequestQueue(request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request pattern as getImmigrationType, but against the sorted project list and, unlike
     * it, it tells the user when there is no network.
     */
    private void getHotProject() {
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("pkid", pkid);
            paramMap.put("number", "0");
            JSONMapRequest request = new JSONMapRequest(Request.Method.POST, "http://203.0.113.1:8080/AppService.asmx/GetImmigrantProlistIsSort", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // As with the categories, only an error value of "0" counts as
                                // success.
                                if (response.getString("error").equals("0")) {
                                    JSONArray array = response.getJSONArray("ym_Prolist");
                                    if (array != null && array.length() > 0) {
                                        // Each entry maps one-to-one onto a RecommendedProject
                                        // with the same keys the nested category projects use.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            RecommendedProject project = new RecommendedProject();
                                            project.setPkid(object.getInt("Pkid"));
                                            project.setTitle(object.getString("Title"));
                                            project.setImages(object.getString("Images"));
                                            project.setDescn(object.getString("Descn"));
                                            project.setSale(object.getBoolean("IsSale"));
                                            project.setPrice(object.getString("Price"));
                                            project.setContent(object.getString("Content"));
                                            project.setType(object.getString("Type"));
                                            project.setCountry(object.getString("Country"));
                                            project.setUrl(object.getString("Url"));
                                            projectList.add(project);
                                        }
                                        // Here the adapter is notified once, after the whole array
                                        // has been read.
                                        projectAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Entries read before the faulty one are already in the list.
                                projectAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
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
     * One row per immigration category; each row holds a nested ListView of that category's
     * projects.
     */
    private class ImmigrationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return immigrationList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entity; rows read immigrationList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImmigrationTypeViewHolder typeHolder;
            // Standard holder reuse: views are looked up once per inflated row and cached in its
            // tag, and a recycled row reuses them.
            if (convertView == null) {
                typeHolder = new ImmigrationTypeViewHolder();
                convertView = ViewGroup.inflate(context, R.layout.adapter_country_immigration_type, null);
                typeHolder.name_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_name_tv);
                typeHolder.content_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_content_tv);
                typeHolder.profile_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_profile_tv);
                typeHolder.condition_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_condition_tv);
                typeHolder.advantage_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_advantage_tv);
                typeHolder.process_tv = (TextView) convertView.findViewById(R.id.adapter_country_immigration_process_tv);
                typeHolder.childList_lv = (ListView) convertView.findViewById(R.id.adapter_country_immigration_child_list_lv);
                convertView.setTag(typeHolder);
            } else {
                typeHolder = (ImmigrationTypeViewHolder) convertView.getTag();
            }
            typeHolder.name_tv.setText(immigrationList.get(position).getTitle());
            typeHolder.content_tv.setText(immigrationList.get(position).getDescn());
            // A new child adapter is built on every bind, so a recycled row always shows the
            // current category's projects, never the previous one's.
            typeHolder.childList_lv.setAdapter(new ImmigrationChildAdapter(immigrationList.get(position).getImmigrationList()));
            // Called after the new child adapter is set, so the helper works from this category's
            // projects.
            ListViewUtils.setListViewHeightBasedOnChildren(typeHolder.childList_lv);
            // Tag format is url and pkid joined by a comma, the format enterWebDetails splits; for
            // example a url of x and pkid 12 gives x,12.
            typeHolder.profile_tv.setTag(immigrationList.get(position).getUrl() + "," + immigrationList.get(position).getPkid());
            typeHolder.condition_tv.setTag(immigrationList.get(position).getUrl() + "," + immigrationList.get(position).getPkid());
            typeHolder.advantage_tv.setTag(immigrationList.get(position).getUrl() + "," + immigrationList.get(position).getPkid());
            typeHolder.process_tv.setTag(immigrationList.get(position).getUrl() + "," + immigrationList.get(position).getPkid());
            // All four labels open the same category page; they differ only in the view that was
            // tapped, not in the tag.
            typeHolder.profile_tv.setOnClickListener(enterWebDetails);
            typeHolder.condition_tv.setOnClickListener(enterWebDetails);
            typeHolder.advantage_tv.setOnClickListener(enterWebDetails);
            typeHolder.process_tv.setOnClickListener(enterWebDetails);
            return convertView;
        }

        class ImmigrationTypeViewHolder {
            TextView name_tv;

            TextView content_tv;

            TextView profile_tv;

            TextView condition_tv;

            TextView advantage_tv;

            TextView process_tv;

            ListView childList_lv;
        }
    }

    /**
     * Binds one category's projects into the nested list; it keeps the list it is given and does
     * not copy it.
     */
    private class ImmigrationChildAdapter extends BaseAdapter {
        private List<RecommendedProject> itemList;

        /**
         * The list must not be null, since getCount calls size on it.
         */
        public ImmigrationChildAdapter(List<RecommendedProject> itemList) {
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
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
            ImmigrationTypeChildViewHolder childHolder;
            if (convertView == null) {
                childHolder = new ImmigrationTypeChildViewHolder();
                convertView = ViewGroup.inflate(context, R.layout.adapter_country_immigration_type_child, null);
                childHolder.thumbnail_iv = (SelectableRoundedImageView) convertView.findViewById(R.id.adapter_immigration_type_child_thumbnail_iv);
                childHolder.saleState_iv = (ImageView) convertView.findViewById(R.id.adapter_country_immigration_sales_state_iv);
                childHolder.title_tv = (TextView) convertView.findViewById(R.id.adapter_immigration_type_child_title_tv);
                childHolder.content_tv = (TextView) convertView.findViewById(R.id.adapter_immigration_type_child_content_tv);
                childHolder.progress_ll = (LinearLayout) convertView.findViewById(R.id.adapter_immigration_type_child_new_progress_ll);
                childHolder.consulting_ll = (LinearLayout) convertView.findViewById(R.id.adapter_immigration_type_child_consulting_ll);
                childHolder.focus_ll = (LinearLayout) convertView.findViewById(R.id.adapter_immigration_type_child_focus_ll);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ImmigrationTypeChildViewHolder) convertView.getTag();
            }
            // The image is requested on every bind, including for recycled rows, so a row never
            // keeps a previous project's picture.
            PicUtil.getPic(context, childHolder.thumbnail_iv, itemList.get(position).getImages(), 0);
            // Picks one of two status drawables from the sale flag; both branches set a
            // background, so a recycled row never keeps the previous state.
            if (itemList.get(position).isSale()) {
                childHolder.saleState_iv.setBackgroundResource(R.drawable.hot_cakes);
            } else {
                childHolder.saleState_iv.setBackgroundResource(R.drawable.ran_out);
            }
            childHolder.title_tv.setText(itemList.get(position).getTitle());
            childHolder.content_tv.setText(itemList.get(position).getDescn());
            // Thumbnail and progress button share the url,pkid tag and open the same web page.
            childHolder.thumbnail_iv.setTag(itemList.get(position).getUrl() + "," + itemList.get(position).getPkid());
            childHolder.thumbnail_iv.setOnClickListener(enterWebDetails);
            childHolder.progress_ll.setTag(itemList.get(position).getUrl() + "," + itemList.get(position).getPkid());
            childHolder.progress_ll.setOnClickListener(enterWebDetails);
            // Only the pkid goes in this tag, since the consultant page needs no url.
            childHolder.consulting_ll.setTag(itemList.get(position).getPkid());
            childHolder.consulting_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // compareAndSet only changes the shared flag when it is true, so a second tap
                    // leaves it false.
                    Constant.isLoadFinish.compareAndSet(true, false);
                    FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
                    // The four animators cover enter, exit, and the matching reverse pair used
                    // when the back stack pops.
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out, R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                    ConsultantFragment consultantFragment = ConsultantFragment.newInstance(context);
                    Bundle bundle = new Bundle();
                    // The tag holds the integer pkid, so toString gives its decimal digits, for
                    // example 42 becomes "42".
                    bundle.putString("pkid", v.getTag().toString());
                    consultantFragment.setArguments(bundle);
                    // The fragment replaces whatever fills welcome_fl and goes on the back stack,
                    // so Back returns to this page.
                    tran.replace(R.id.welcome_fl, consultantFragment).addToBackStack(CountryImmigrationFragment.class.getSimpleName()).commit();
                }
            });
            childHolder.focus_ll.setTag(itemList.get(position).getPkid());
            childHolder.focus_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literal "8" is the same one enterWebDetails passes as type.
                    APIUtils.addFocus(context, String.valueOf(v.getTag()), "8", fragment);
                }
            });
            return convertView;
        }

        class ImmigrationTypeChildViewHolder {
            SelectableRoundedImageView thumbnail_iv;

            ImageView saleState_iv;

            TextView title_tv;

            TextView content_tv;

            LinearLayout progress_ll;

            LinearLayout consulting_ll;

            LinearLayout focus_ll;
        }
    }

    /**
     * Flat list of hot projects used when type is not 0, with an expandable description on each
     * row.
     */
    private class HotProejctAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Like the other adapters, returns the position rather than the project.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotProjectViewHolder projectHolder;
            if (convertView == null) {
                projectHolder = new HotProjectViewHolder();
                convertView = ViewGroup.inflate(context, R.layout.adapter_immigrant_hot_project, null);
                projectHolder.title_tv = (TextView) convertView.findViewById(R.id.adapter_hot_project_title_tv);
                projectHolder.thumbnail_iv = (ImageView) convertView.findViewById(R.id.adapter_hot_project_thumbnail_iv);
                projectHolder.advantage_tv = (TextView) convertView.findViewById(R.id.adapter_hot_project_advantage_tv);
                projectHolder.advantageMore_ll = (LinearLayout) convertView.findViewById(R.id.adapter_hot_project_advantage_more_ll);
                projectHolder.advantageMore_tv = (TextView) convertView.findViewById(R.id.adapter_hot_project_advantage_more_tv);
                projectHolder.advantageMore_iv = (ImageView) convertView.findViewById(R.id.adapter_hot_project_advantage_more_iv);
                projectHolder.progress_ll = (LinearLayout) convertView.findViewById(R.id.adapter_hot_project_progress_ll);
                projectHolder.consulting_ll = (LinearLayout) convertView.findViewById(R.id.adapter_hot_project_consulting_ll);
                projectHolder.focus_ll = (LinearLayout) convertView.findViewById(R.id.adapter_hot_project_focus_ll);
                convertView.setTag(projectHolder);
            } else {
                projectHolder = (HotProjectViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call, so recycled rows show the project for the
            // current position.
            projectHolder.title_tv.setText(projectList.get(position).getTitle());
            PicUtil.getPic(context, projectHolder.thumbnail_iv, projectList.get(position).getImages(), 0);
            projectHolder.advantage_tv.setText(projectList.get(position).getDescn());
            // Captured as a final local so the anonymous listener can reach this row's views; the
            // listener is replaced on every bind, so it always targets the current holder.
            final HotProjectViewHolder holder = projectHolder;
            projectHolder.advantageMore_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null ellipsize means the text is shown collapsed, so this tap expands
                    // it; null means it is expanded, so it collapses.
                    if (holder.advantage_tv.getEllipsize() != null) {
                        holder.advantage_tv.setEllipsize(null);
                        // In TextView, setSingleLine(false) also lifts the max-lines limit, which
                        // is what lets the full text show here.
                        holder.advantage_tv.setSingleLine(false);
                        holder.advantageMore_iv.startAnimation(donwAnim);
                        holder.advantageMore_tv.setText("简略信息");
                    } else {
                        // setMaxLines(2) comes after setSingleLine(false) because the latter would
                        // otherwise reset the limit, leaving the text uncapped.
                        holder.advantage_tv.setEllipsize(TextUtils.TruncateAt.END);
                        holder.advantage_tv.setSingleLine(false);
                        holder.advantage_tv.setMaxLines(2);
                        // Each branch plays its own rotation on the arrow, so the icon follows the
                        // current state.
                        holder.advantageMore_iv.startAnimation(upAnim);
                        holder.advantageMore_tv.setText("显示全部");
                    }
                }
            });
            // Same url,pkid tag format as the category rows, split again by enterWebDetails.
            projectHolder.thumbnail_iv.setTag(projectList.get(position).getUrl() + "," + projectList.get(position).getPkid());
            projectHolder.thumbnail_iv.setOnClickListener(enterWebDetails);
            projectHolder.progress_ll.setTag(projectList.get(position).getUrl() + "," + projectList.get(position).getPkid());
            projectHolder.progress_ll.setOnClickListener(enterWebDetails);
            // The consulting button carries only the pkid, as in the child adapter.
            projectHolder.consulting_ll.setTag(projectList.get(position).getPkid());
            projectHolder.consulting_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same navigation as the child adapter's consulting button: the flag is
                    // cleared, then ConsultantFragment replaces welcome_fl with the project's
                    // pkid.
                    Constant.isLoadFinish.compareAndSet(true, false);
                    FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out, R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
                    ConsultantFragment consultantFragment = ConsultantFragment.newInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("pkid", v.getTag().toString());
                    consultantFragment.setArguments(bundle);
                    tran.replace(R.id.welcome_fl, consultantFragment).addToBackStack(CountryImmigrationFragment.class.getSimpleName()).commit();
                }
            });
            // The pkid tag is read back with String.valueOf when the button is tapped.
            projectHolder.focus_ll.setTag(projectList.get(position).getPkid());
            projectHolder.focus_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APIUtils.addFocus(context, String.valueOf(v.getTag()), "8", fragment);
                }
            });
            return convertView;
        }

        class HotProjectViewHolder {
            TextView title_tv;

            ImageView thumbnail_iv;

            TextView advantage_tv;

            LinearLayout advantageMore_ll;

            TextView advantageMore_tv;

            ImageView advantageMore_iv;

            LinearLayout progress_ll;

            LinearLayout consulting_ll;

            LinearLayout focus_ll;
        }
    }

    /**
     * One listener instance serves every url,pkid tagged view in all three adapters; it learns
     * which item was tapped only from the view's tag.
     */
    private View.OnClickListener enterWebDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constant.isLoadFinish.compareAndSet(true, false);
            WebDetailsFragment webDetailsFragment = WebDetailsFragment.newInstance(context);
            Bundle bundle = new Bundle();
            // The pkid follows the last comma; the url before it may hold commas itself.
            String[] paramArray = v.getTag().toString().split(",(?=[^,]*$)");
            bundle.putString("url", paramArray[0]);
            // The isShow and type values are fixed for every page opened from here; only url and
            // pkid vary with the tapped item.
            bundle.putBoolean("isShow", true);
            bundle.putString("pkid", paramArray[1]);
            bundle.putString("type", "8");
            webDetailsFragment.setArguments(bundle);
            // The cast fails with ClassCastException unless the constructor's context was a
            // WelcomeActivity.
            FragmentTransaction tran = ((WelcomeActivity) context).getFragmentManager().beginTransaction();
            tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out, R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
            // The back stack entry is named after CountryImmigrationFragment, the same name the
            // consultant transactions use.
            tran.replace(R.id.welcome_fl, webDetailsFragment).addToBackStack(CountryImmigrationFragment.class.getSimpleName()).commit();
        }
    };

    /**
     * Returns the page inflated in the constructor; the list inside it fills in later, when the
     * request's response arrives.
     */
    public View getMainView() {
        return mainView;
    }
}
