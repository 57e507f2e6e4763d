/*
 * Shows a list of recommended projects fetched from a web service, and lets the user open a
 * project's detail page, follow it, order it or contact a consultant. onViewCreated creates an
 * empty projectList, binds ProjectAdapter to the ListView and then calls getRecommendedProject,
 * whose Volley callback fills projectList and notifies the adapter, so rows appear only after the
 * response arrives. Each row's click handlers replace the fragment in the welcome_fl container,
 * and each first clears the shared Constant.isLoadFinish flag, which the animator listener from
 * onCreateAnimator sets back to true when a custom transition ends. Ordering needs a stored token;
 * without one the user is sent to the login fragment with this fragment as its target.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvator.app.garvator.entity.RecommendedProject;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*@description(推荐项目界面)*/
public class RecommendedProjectFragment extends Fragment {

    /**
     * Set by newInstance and replaced by the host activity in onAttach; every method here reads
     * it.
     */
    private Context context;
    /*@description(项目类表)*/
    private List<RecommendedProject> projectList;
    /**
     * Shows one row per entry in projectList; it is looked up and bound in onViewCreated.
     */
    private ListView recommendedProject_lv;
    /**
     * Reads projectList directly rather than holding a copy, so it must be notified after every
     * change to that list.
     */
    private ProjectAdapter projectAdapter;

    /**
     * Use this instead of the constructor so the context is set before onCreateAnimator and
     * onViewCreated run.
     */
    public static RecommendedProjectFragment newInstance(Context ct) {
        RecommendedProjectFragment fragment = new RecommendedProjectFragment();
        fragment.context = ct;
        return fragment;
    }

    /**
     * Replacing the context with the attaching activity gives a fragment that the system
     * re-created through the empty constructor a context before its views or animators are built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Public no-argument constructor that the framework uses when it re-creates the fragment; on
     * that path context stays unset until onAttach.
     */
    public RecommendedProjectFragment() {
    }


    /*@description(切换页面时产生的animator动画)*/
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // A zero nextAnim means the transaction gave no custom animation, so the default is used
        // and no listener sets the load flag.
        if (nextAnim != 0) {
            animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // compareAndSet only moves the flag from false to true, so a flag that is
                    // already true stays as it is; the click handlers below set it to false before
                    // each transition.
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
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recommended_project, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list is made each time the view is built, so coming back from the back stack
        // starts empty and fetches the projects again.
        projectList = new ArrayList<>();

        recommendedProject_lv = (ListView) view.findViewById(R.id.recommended_project_content_lv);
        projectAdapter = new ProjectAdapter();
        recommendedProject_lv.setAdapter(projectAdapter);
        // The request is sent only after the adapter is set, so the response callback always has
        // an adapter to notify.
        getRecommendedProject();
    }

    /*@description(获取项目数据)*/
    private void getRecommendedProject() {

        // Without a connection only a toast is shown; the list stays empty and nothing here
        // retries.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            // Fixed POST form values; the same "8" is also passed as the type in the detail bundle
            // and to addFocus below.
            paramMap.put("pkid", "8");
            paramMap.put("number", "0");

            JSONMapRequest request = new JSONMapRequest(Request.Method.POST,
                    "http://203.0.113.10:8080/AppService.asmx/GetImmigrantProlistIsSort", paramMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            try {
                                // Items are read only when "error" is the string "0"; any other
                                // value leaves the list unchanged with no message, and a missing
                                // "error" key throws into the catch below.
                                if (jsonObject.getString("error").equals("0")) {
                                    JSONArray projectArray = jsonObject.getJSONArray
                                            ("ym_Prolist");
                                    // An empty array leaves both the list and the adapter
                                    // untouched.
                                    if (projectArray != null && projectArray.length() > 0) {
                                        // A missing or mistyped field throws JSONException and
                                        // ends the loop. Items added before it stay in
                                        // projectList, and the catch below notifies the list.
                                        for (int i = 0; i < projectArray.length(); i++) {
                                            JSONObject item = projectArray.getJSONObject(i);

                                            RecommendedProject rp = new RecommendedProject();
                                            // Each field uses a strict getter, so a missing key
                                            // throws JSONException for that item and stops the
                                            // loop at that point.
                                            rp.setPkid(item.getInt("Pkid"));
                                            rp.setTitle(item.getString("Title"));
                                            rp.setImages(item.getString("Images"));
                                            rp.setDescn(item.getString("Descn"));
                                            rp.setSale(item.getBoolean("IsSale"));
                                            rp.setPrice(item.getString("Price"));
                                            rp.setContent(item.getString("Content"));
                                            rp.setType(item.getString("Type"));
                                            rp.setCountry(item.getString("Country"));
                                            rp.setUrl(item.getString("Url"));

                                            // Entries are appended, not replaced; because the list
                                            // is recreated with the view, one successful response
                                            // fills it once.
                                            projectList.add(rp);
                                        }
                                        // A single notification after the loop redraws every new
                                        // row at once instead of once per item.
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
                // Network and server errors show a toast, and the list stays as it was.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                }
            });

            try {
                // If getting the queue throws MyException, the request is never queued, so neither
                // listener runs and the list stays empty with no message.
                NetManager.getNetInstance(context).addToRequestQueue(request);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds projectList to recycled row views, caching each row's child views in a
     * ProjectViewHolder and loading every image through one shared NetworkPicUtil.
     */
    private class ProjectAdapter extends BaseAdapter {
        /**
         * One instance serves every row, so all image loads from this list go through it.
         */
        NetworkPicUtil picUtil = new NetworkPicUtil(0);

        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the project; callers needing the project
            // index projectList with it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*@description(adapter)*/
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProjectViewHolder holder;

            // A new row is inflated only when no recycled view is passed in; its holder is stored
            // as the view tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ProjectViewHolder();
                // Inflated with no parent, so the ListView supplies the row's layout params when
                // it adds it.
                convertView = ViewGroup.inflate(context, R.layout.adapter_rcommended_project, null);
                holder.project_iv = (ImageView) convertView.findViewById(R.id
                        .adapter_rcommended_project_iv);
                holder.identity_tv = (TextView) convertView.findViewById(R.id
                        .adapter_rcommended_project_identity_tv);
                holder.project_tv = (TextView) convertView.findViewById(R.id
                        .adapter_rcommended_project_project_tv);
                holder.title_tv = (TextView) convertView.findViewById(R.id
                        .adapter_rcommended_project_title_tv);
                holder.price_tv = (TextView) convertView.findViewById(R.id
                        .adapter_rcommended_project_price_tv);
                holder.country_tv = (TextView) convertView
                        .findViewById(R.id.adapter_rcommended_project_country_tv);
                holder.content_tv = (TextView) convertView.findViewById(R.id
                        .adapter_rcommended_project_content_tv);
                holder.consulting_ll = (LinearLayout) convertView.findViewById(R.id
                        .adapter_rcommended_project_consulting_ll);
                holder.focus_ll = (LinearLayout) convertView.findViewById(R.id
                        .adapter_rcommended_project_focus_ll);
                holder.order_ll = (LinearLayout) convertView.findViewById(R.id
                        .adapter_rcommended_project_order_ll);
                convertView.setTag(holder);

            } else {
                holder = (ProjectViewHolder) convertView.getTag();
            }

            // The image is requested on every bind because a recycled row may still show the
            // previous project's picture.
            picUtil.downloadPic(projectList.get(position).getImages(), holder.project_iv);
            holder.project_iv.setTag(projectList.get(position).getUrl());
            // Listeners are rebuilt on each bind and capture the final position, so a recycled row
            // opens the project it now shows.
            holder.project_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the transition; the animator listener of the incoming
                    // fragment is expected to set it again when its slide ends.
                    Constant.isLoadFinish.compareAndSet(true, false);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", projectList.get(position).getUrl());
                    bundle.putBoolean("isShow", true);
                    // The numeric pkid is passed as text, for example 42 becomes "42".
                    bundle.putString("pkid", String.valueOf(projectList.get(position).getPkid()));
                    bundle.putString("type", "8");
                    WebDetailsFragment webDetailsFragment = WebDetailsFragment.newInstance
                            (context);
                    webDetailsFragment.setArguments(bundle);

                    FragmentTransaction tran = getFragmentManager().beginTransaction();
                    // The four animators are the enter and exit slides for this change, plus the
                    // pair used when the back stack is popped.
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator
                                    .slide_right_to_left_out, R.animator.slide_left_to_right_in,
                            R.animator.slide_left_to_right_out);
                    // replace removes this fragment's view; pressing back pops the entry and
                    // rebuilds this view, which fetches the list again.
                    tran.replace(R.id.welcome_fl, webDetailsFragment).addToBackStack(
                            OverseasLifeFragment.class.getSimpleName()).commit();
                }
            });
            holder.title_tv.setText(projectList.get(position).getTitle());
            // The price gets the yuan sign and a tab in front, so "199" shows as "￥\t199".
            holder.price_tv.setText("￥\t" + projectList.get(position).getPrice());
            holder.country_tv.setText(projectList.get(position).getCountry());
            holder.content_tv.setText(projectList.get(position).getContent());
            // The pkid rides on the view tag so the handler reads it from the clicked view;
            // String.valueOf turns an Integer tag of 42 into "42".
            holder.focus_ll.setTag(projectList.get(position).getPkid());
            holder.focus_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APIUtils.addFocus(context, String.valueOf(v.getTag()), "8",
                            RecommendedProjectFragment.this);
                }
            });

            // The whole project is the tag, so the order handler can take both its title and pkid
            // from the clicked view.
            holder.order_ll.setTag(projectList.get(position));
            holder.order_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty token, or none at all since the default is "", counts as logged
                    // out.
                    if (TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        Constant.isLoadFinish.compareAndSet(true, false);
                        LoginFragment loginFragment = LoginFragment.newInstance(context);
                        // Setting this fragment and request code 1 as the target lets the login
                        // fragment reach this fragment through getTargetFragment.
                        loginFragment.setTargetFragment
                                (RecommendedProjectFragment.this, 1);
                        FragmentTransaction tran = getFragmentManager()
                                .beginTransaction();
                        tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator
                                        .slide_right_to_left_out, R.animator
                                        .slide_left_to_right_in,
                                R.animator.slide_left_to_right_out);
                        tran.replace(R.id.welcome_fl, loginFragment).addToBackStack
                                (RecommendedProjectFragment.class.getSimpleName()).commit();

                    } else {
                        Constant.isLoadFinish.compareAndSet(true, false);
                        // The tag was set to this row's project during binding, so the cast always
                        // matches.
                        RecommendedProject rp = (RecommendedProject) v.getTag();

                        SubmitOrderFragment orderFragment = SubmitOrderFragment.newInstance
                                (context);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("title", rp.getTitle());
                        bundle.putSerializable("pkid", String.valueOf(rp.getPkid()));
                        orderFragment.setArguments(bundle);
                        FragmentTransaction tran = getFragmentManager()
                                .beginTransaction();
                        tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator
                                        .slide_right_to_left_out, R.animator
                                        .slide_left_to_right_in,
                                R.animator.slide_left_to_right_out);
                        tran.replace(R.id.welcome_fl, orderFragment).addToBackStack
                                (RecommendedProjectFragment.class.getSimpleName()).commit();
                    }

                }
            });
            // Read back in the handler with toString, which turns an Integer tag of 42 into "42".
            holder.consulting_ll.setTag(projectList.get(position).getPkid());
            holder.consulting_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.isLoadFinish.compareAndSet(true, false);

                    FragmentTransaction tran = getFragmentManager()
                            .beginTransaction();
                    tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator
                                    .slide_right_to_left_out, R.animator.slide_left_to_right_in,
                            R.animator.slide_left_to_right_out);
                    ConsultantFragment consultantFragment = ConsultantFragment.newInstance
                            (context);
                    Bundle bundle = new Bundle();
                    bundle.putString("pkid", v.getTag().toString());
                    consultantFragment.setArguments(bundle);
                    tran.replace(R.id.welcome_fl, consultantFragment).addToBackStack
                            (NewTimeZoneFragment.class.getSimpleName()).commit();
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so a recycled row is rebound without searching its layout
         * again.
         */
        class ProjectViewHolder {
            ImageView project_iv;
            TextView identity_tv;
            TextView project_tv;
            TextView title_tv;
            TextView price_tv;
            TextView country_tv;
            TextView content_tv;
            LinearLayout consulting_ll;
            LinearLayout focus_ll;
            LinearLayout order_ll;

        }
    }

}
