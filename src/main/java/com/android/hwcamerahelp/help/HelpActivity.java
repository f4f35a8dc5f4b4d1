/*
 * Shows help pages in a view pager with a row of navigation icons, one page per layout in the
 * navigate_layout array. onCreate reads the page count, target page and origin from the intent,
 * builds the icon row and then the page map, and finally selects the target page. The adapter
 * inflates pages lazily through resourceToView. Each selected page is recorded in mReadedPages,
 * which is broadcast on every pause. The origin decides the rest: from the camera the pager is
 * fullscreen and has an extra empty end position, from faq or search only one page is shown, and
 * back returns to the matching screen.
 */
package com.android.hwcamerahelp.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.hwcamerahelp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * The used page size. mViewPager will be set as this size.
     */
    private int mPageSize;
    /**
     * Pager adapter.
     */
    private MyPagerAdapter mMyPagerAdapter; 
    /**
     * The page that is shown first by the view pager.
     */
    private int mtargetPage;
    /**
     * Positions the user has selected, each stored once. The whole list goes out in the read
     * broadcast from onPause, and its size is compared with mPageSize in finish.
     */
    private ArrayList<Integer> mReadedPages = new ArrayList<Integer>();
    private boolean mIsFromHwCamera = false;
    private int mCurrentPage = 0;
    private ViewPager mViewPager;

    /**
     * Keyed by page position. A value is either a layout resource id not yet inflated or the View
     * already inflated from it, so each page is inflated at most once.
     */
    private Map<Integer,Object> mPagerList;
    private List<ImageView> mNaviIconViews;
    /**
     * Resource ids from the navigate_icon array, one per icon view. An icon shows its entry when
     * its page is selected and navi_normal otherwise.
     */
    private int[] mNaviIcons;
    private int[] mNavigateLayouts;
    private String mFromActivity;
    private String mQueryString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("TAG", "CameraHelpList->onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Page count sent by the list screen. It is replaced below when the caller is the camera,
        // and set to zero for faq or search in initNavigatePage.
        this.mPageSize = intent.getExtras().getInt(HelpListActivity.PAGE_NUMBER);
        this.mFromActivity = intent.getStringExtra("extra_from_activity");
        this.mQueryString = intent.getStringExtra("query");

        this.mtargetPage = intent.getIntExtra(HelpListActivity.EXTRA_TARGET_PAGE, 0);

        mNavigateLayouts = genArraysByArrayResourceId(R.array.navigate_layout);
        // Clamps the target to the last layout: with 5 layouts, a requested page 7 becomes page 4.
        // A negative value is not adjusted.
        if(this.mtargetPage >= mNavigateLayouts.length) {
            this.mtargetPage = mNavigateLayouts.length -1;
        }

        if (mFromActivity != null && mFromActivity.equalsIgnoreCase("hwcamera")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mIsFromHwCamera = true;
        }

        // From the camera every layout is shown, whatever page count the intent carried.
        if (mIsFromHwCamera) {
            this.mPageSize = mNavigateLayouts.length;
        }

        Log.v("CameraHelpList", " mPageSize==  " + mPageSize + "  mtargetPage== " + mtargetPage
                         + "mFromActivity==  " + mFromActivity + "  mQueryString==  " + mQueryString);
        initActionBar();

        setContentView(R.layout.help);

        // initConfigs must run before initNavigatePage, whose loop hides entries of
        // mNaviIconViews, and both must run before the target icon is highlighted below.
        initConfigs();
        initNavigatePage();
        // Records the starting page as read directly. If onPageSelected later reports the same
        // position, its contains check stops a second entry.
        mReadedPages.add(this.mtargetPage);
        mNaviIconViews.get(this.mtargetPage).setImageResource(mNaviIcons[this.mtargetPage]);
        mViewPager.setCurrentItem(this.mtargetPage);
    }

    private void initConfigs() {
        initNavigateViews();
        initChildViews();
    }

    /**
     * Put the navigation ImageViews into the LinearLayout; views beyond the page size
     * are later set as GONE in {@link #initNavigatePage()}.
     */
    private void initChildViews() {
        LinearLayout root = findViewById(R.id.navigate_icons);
        // The params of the navi_final placeholder are read before removeAllViews drops it. Every
        // generated icon reuses them, so each takes the placeholder's size and spacing.
        ViewGroup.LayoutParams params = root.findViewById(R.id.navi_final).getLayoutParams();
        root.removeAllViews();
        for (ImageView v: mNaviIconViews) {
            root.addView(v, params);
        }
    }

    private void initNavigateViews() {
        mNaviIcons = genArraysByArrayResourceId(R.array.navigate_icon);
        mNaviIconViews = new ArrayList<ImageView>();
        // Creates one icon view per navigate_icon entry, each starting with the unselected image.
        for (int i = 0; i < mNaviIcons.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.navi_normal);
            mNaviIconViews.add(iv);
        }
    }

    /**
     * Reads a typed array resource into the resource ids of its entries. An entry that is not a
     * resource reference becomes -1, and an empty array yields null rather than an empty int[].
     * The TypedArray is recycled in both cases.
     */
    private int[] genArraysByArrayResourceId(int id) {
        TypedArray arrays = getResources().obtainTypedArray(id);
        int[] arrayResourceIds = null;
        if (arrays != null && arrays.length() != 0) {
            arrayResourceIds = new int[arrays.length()];
            for (int i = 0; i < arrays.length(); i++) {
                arrayResourceIds[i] = arrays.getResourceId(i, -1);
            }
        }
        if (arrays != null) {
            arrays.recycle();
        }
        return arrayResourceIds;
    }

    private void initActionBar() {
        Log.v("TAG", "CameraHelpList->setActionBar");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.camera_label);
    }

    /**
     * Inflates the page on first use and caches the view in mPagerList.
     * @param resourceId must be less than the size of mPagerList.
     */
    private View resourceToView(final int resourceId) {
        View view = null;
        // Before initNavigatePage builds the map there is no page to return, so the caller gets
        // null.
        if (mPagerList == null) {
            return view;
        }

        Object resourceObject = mPagerList.get(resourceId);
        // On first use of a page, its layout id is inflated and the View is stored back under the
        // same key. Later calls and the adapter's get then return this same View.
        if (resourceObject instanceof Integer) {
            view = getLayoutInflater().inflate((Integer) resourceObject, null);
            mPagerList.put(resourceId, view);
        } else {
            view = (View) resourceObject;
        }

        // On the last real page of a camera-started session (key 4 when the map has 5 entries),
        // the start button is shown and closes the help through finish.
        if (mIsFromHwCamera && mPagerList.size() - 1 == resourceId) {
            view.findViewById(R.id.camera_help_start).setVisibility(View.VISIBLE);
            view.findViewById(R.id.camera_help_start).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }

        return view;
    }
    private void initNavigatePage() {
        LayoutInflater inflater = this.getLayoutInflater();

        mPagerList = new HashMap<Integer, Object>();
        // From faq or search only the requested layout is shown, stored under key 0. With
        // mPageSize 0, the loop below hides every icon and onPageSelected resets none.
        if (mFromActivity != null && mFromActivity.equals("faq")) {
            mPagerList.put(0, inflater.inflate(mNavigateLayouts[this.mtargetPage], null));
            mPageSize = 0;
        } else if(mFromActivity != null && mFromActivity.equals("search")){
            Log.i("CameraHelpList", "mtargetPage: = " + mtargetPage);
            mPagerList.put(0, inflater.inflate(mNavigateLayouts[this.mtargetPage], null));
            mPageSize = 0;
        } else {

            // In the normal case the target page is inflated now because it is shown first. Every
            // other page keeps its layout id until the adapter asks for it.
            for (int i = 0; i < mPageSize; i++) {
                if(i == mtargetPage) {
                    mPagerList.put(i, inflater.inflate(mNavigateLayouts[i], null));
                }else {
                    mPagerList.put(i,mNavigateLayouts[i]);
                }
            }
        }

        mViewPager = findViewById(R.id.guide_pages);
        mMyPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Hides icons past the page count: with 5 icons and 3 pages, icons 3 and 4 are hidden.
        for (int i = mPageSize; i < this.mNaviIconViews.size(); i++) {
            this.mNaviIconViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Pager positions map directly to keys of mPagerList, and the page objects handed to the pager
     * are the page Views themselves.
     */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // From the camera, one extra position follows the last page. It has no view, and
            // dragging toward it triggers finish in onPageScrolled. For example, 5 pages give a
            // count of 6.
            return mIsFromHwCamera ? mPagerList.size() + 1 : mPagerList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The extra camera position gets no view and a null object.
            if (position >= mPagerList.size()) {
                return null;
            }
            ((ViewPager) container).addView(resourceToView(position));
            // resourceToView has already replaced any layout id with its View, so the returned
            // object is that View and isViewFromObject matches it.
            return mPagerList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removing the view keeps it cached in mPagerList, so going back to that page reuses
            // it without inflating again.
            if (position < mPagerList.size()) {
                ((ViewPager) container).removeView(resourceToView(position));
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own.
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIsFromHwCamera) {
            // position is the leftmost visible page. With 5 icons, dragging past 30% beyond page 4
            // finishes.
            if (position >= mNaviIcons.length - 1 && positionOffset > 0.3) {
                finish();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("CameraHelpList", "hwcamera ->onPageSelected->" + position);
        mCurrentPage = position;
        // Resets only the first mPageSize icons, the visible ones, before the new position is
        // highlighted.
        for (int i = 0; i < mPageSize; i++) {
            this.mNaviIconViews.get(i).setImageResource(R.drawable.navi_normal);
        }

        // The extra camera position has no icon, so nothing is highlighted for it.
        if (position < mNaviIcons.length) {
            this.mNaviIconViews.get(position).setImageResource(mNaviIcons[position]);
        }

        if (!mReadedPages.contains(position)) {
            mReadedPages.add(position);
        }
    }

    protected void onPause() {
        super.onPause();
        // Sent on every pause, not only on exit, so all positions read so far in this instance are
        // reported again each time.
        Intent intent = new Intent("com.huawei.android.HelpCenter.read");
        intent.putExtra("extra_from_package",HelpListActivity.PACKAGE_NAME);
        intent.putIntegerArrayListExtra("extra_read_pages", mReadedPages);
        sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.backEvent();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void backEvent() {
        // Back and Up return to the screen named by extra_from_activity: the local help list, the
        // help center's faq list, or its search results rebuilt from the saved query. Any other
        // origin, including the camera, just finishes.
        if (mFromActivity != null && mFromActivity.equals("help_list")) {
            Intent intent = new Intent(HelpActivity.this, HelpListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
       } else if (mFromActivity != null && mFromActivity.equals("faq")) {
            Intent intent = new Intent("com.huawei.android.HelpCenter.help");
            intent.setClassName("com.huawei.helpcenter", "com.huawei.helpcenter.help.HelpListActivity");
            intent.putExtra("extra_father_key", "faq");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if (mFromActivity != null && mFromActivity.equals("search")) {
            Intent intent = new Intent("android.intent.action.SEARCH");
            intent.setClassName("com.huawei.helpcenter","com.huawei.helpcenter.ShowResult");
            intent.putExtra("query", mQueryString);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * When started from the camera, report the current page and whether help is still needed.
     */
    @Override
    public void finish() {
        if (mIsFromHwCamera) {
            Intent retData = new Intent();
            // Help is reported as no longer needed when the user reached the last page or read
            // every page; otherwise the flag is left out. With 5 pages, current page 4 qualifies,
            // but current page 2 with pages 0, 1 and 2 read does not.
            if (mCurrentPage >= mPageSize - 1 || mReadedPages.size() == mPageSize) {
                retData.putExtra("config_need_to_helpcenter", false);
            }

            retData.putExtra("config_helpcenter_current_page", mCurrentPage);
            // Result code 100 carries the current page back to the camera caller.
            setResult(100, retData);
        }
        super.finish();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
