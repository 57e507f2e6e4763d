package com.garvator.app.garvator.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.adapter.ConsultantAdapter;

/**
 * 顾问详情（pkid - 顾问的pkid）
 */
public class ConsultingDetailsFragment extends ConsultantFragment {

    public static ConsultingDetailsFragment newInstance(Context ctx) {
        ConsultingDetailsFragment fragment = new ConsultingDetailsFragment();
        fragment.context = ctx;
        return fragment;
    }

    @Override
    protected ConsultantAdapter createAdapter(View view) {
        ((TextView) view.findViewById(R.id.consultant_title_tv)).setText("顾问详情");
        return new ConsultantAdapter(context, "pkid", getArguments().getString("pkid"));
    }
}
