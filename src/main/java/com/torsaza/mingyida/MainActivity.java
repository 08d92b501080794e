/*
 * Hosts six pages in one ViewPager, but only the first four have a tab view that switches to them.
 * The other two are reached through skip(), which passes the pager to whatever SwitchFragment a
 * page registered with setSwitchFragment. The fragment array is built once with the activity, and
 * the adapter returns those same instances by index. The tab order, the array order and the pager
 * positions must therefore stay aligned.
 */
package com.torsaza.mingyida;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torsaza.mingyida.home.fragment.ArticleListFragment;
import com.torsaza.mingyida.home.fragment.FansListFragment;
import com.torsaza.mingyida.home.fragment.HomeFragment;
import com.torsaza.mingyida.home.fragment.InfluenceFragment;
import com.torsaza.mingyida.home.fragment.ProfileFragment;
import com.torsaza.mingyida.home.fragment.TopListFragment;

/**
 * 主界面：底部四个tab，页面4为影响力，页面5为热门排行（由首页跳转）
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private SwitchFragment mSwitchFragment;
    /**
     * Array order is the page index: entries 0 to 3 match the tab ids in onCreate, and entries 4
     * and 5 have no tab.
     */
    private final Fragment[] mFragments = {new HomeFragment(), FansListFragment.newInstance("粉丝"),
            new ArticleListFragment(), new ProfileFragment(), InfluenceFragment.newInstance("影响力"),
            new TopListFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
        });
        // Tab i switches to page i, so this array must list the tabs in the same order as the
        // first four fragments.
        int[] tabs = {R.id.tab_home, R.id.tab_fans, R.id.tab_article, R.id.tab_profile};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local because the anonymous listener can only capture final
            // values. Passing false switches pages instantly, without smooth scrolling.
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page, false);
                }
            });
        }
    }

    public interface SwitchFragment {
        void goToFragment(ViewPager view);
    }

    public void setSwitchFragment(SwitchFragment switchFragment) {
        mSwitchFragment = switchFragment;
    }

    /**
     * Hands this activity's pager to the registered SwitchFragment, which decides which page to
     * show.
     */
    public void skip() {
        mSwitchFragment.goToFragment(mViewPager);
    }
}
