/*
 * Hosts three order lists in a ViewPager, with a RadioGroup of tabs kept in step in both
 * directions. onCreate only sets the layout. initUI runs on every onResume: it rebinds the views,
 * renames the tabs, checks the first tab and builds a new MyFragmentPagerAdapter from
 * getChildFragments. Checking a tab moves the pager to that button's child index, and swiping to a
 * page checks the button at the page's index. Subclasses may override getTabNames and
 * getChildFragments, which must each give at least PAGE_COUNT entries in matching order.
 */
package com.quametec.wuwu_driver.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;

import java.util.ArrayList;

/**
 * 我的行程
 */
public class MyOrder extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private ViewPager mVPager;

    //选择项tab按钮
    private RadioGroup rd_group;
    private RadioButton rbTab1, rbTab2;

    private static final int PAGE_COUNT = 3;
    private Button btnLeft;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder);
    }

    @Override
    protected void onResume() {
        // initUI runs before super.onResume on every resume, so each return to this screen checks
        // the first tab again and installs a fresh adapter.
        initUI();
        super.onResume();
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的行程");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        rd_group = (RadioGroup) this.findViewById(R.id.rd_group);
        rbTab1 = (RadioButton) this.findViewById(R.id.rbTab1);
        rbTab2 = (RadioButton) this.findViewById(R.id.rbTab2);

        rd_group.setOnCheckedChangeListener(this);

        mVPager = (ViewPager) this.findViewById(R.id.vpager);
        mVPager.setAnimationCacheEnabled(false);
        setTabs();
        FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mVPager.setAdapter(adapter);

        // Replaces the listener set earlier. Checking a tab selects the page at that button's
        // index in the group; for example, the third child selects page 2.
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.indexOfChild(group.findViewById(checkedId));
                mVPager.setCurrentItem(index);
            }
        });
        mVPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Depends on group children lining up with pages one to one. Checking here fires
                // the tab listener, which targets the page that is already selected.
                rd_group.check(rd_group.getChildAt(arg0).getId());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mVPager.setOffscreenPageLimit(0);
    }

	/*
     * 修改Viewpager的Tabs
	 */

    private void setTabs() {
        String[] names = getTabNames();
        // Requires at least PAGE_COUNT RadioButton children in the group. A missing child, a
        // non-RadioButton child or a shorter names array throws.
        for (int i = 0; i < PAGE_COUNT; i++) {
            RadioButton button = (RadioButton) rd_group.getChildAt(i);
            button.setText(names[i]);
        }
        ((RadioButton) rd_group.getChildAt(0)).setChecked(true);
    }

    protected String[] getTabNames() {
        return new String[]{"进行中订单", "待支付订单", "已完成订单"};
    }

	/*
     * 修改Viewpager的容器
	 */

    protected Fragment[] getChildFragments() {
        // Each call creates new fragment instances in page order: in progress, awaiting payment,
        // completed.
        return new Fragment[]{new MyOrderActivity(), new UnderPayOrderFragment(),
                new HistoryOrderFragment()};
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> frags = new ArrayList<Fragment>();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

            // Keeps only the first PAGE_COUNT fragments; a shorter array throws here.
            Fragment[] children = getChildFragments();
            for (int i = 0; i < PAGE_COUNT; i++) {
                frags.add(children[i]);
            }
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for that position. With a rebuilt adapter, fragments added earlier may be shown
            // instead of these.
            return frags.get(arg0);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbTab1:
                break;
            case R.id.rbTab2:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }

}
