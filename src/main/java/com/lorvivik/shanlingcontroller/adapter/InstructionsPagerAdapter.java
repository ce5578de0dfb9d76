/*
 * Feeds a ViewPager one page per drawable resource id in the list. Each page inflates the
 * fragment_explain layout, shows that image, is attached to the container when created and removed
 * when destroyed. The inflated view itself is the page key, so isViewFromObject compares by
 * identity.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvivik.shanlingcontroller.R;

import java.util.List;

/**
 * 使用说明适配器
 *
 */
public class InstructionsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Integer> list;

    public InstructionsPagerAdapter(Context context, List<Integer> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem, which reads the list without
        // a null check, is not asked for any page.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with a null parent; the container receives it only through addView below.
        View view = View.inflate(context, R.layout.fragment_explain, null);
        ImageView iv_content = view.findViewById(R.id.iv_content);
        iv_content.setImageResource(list.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
