/*
 * Full-screen, swipeable viewer for a list of image URLs, with one ImageDetailFragment per page
 * and a "current/total" text indicator. The launch intent supplies the URL list under
 * EXTRA_IMAGE_URLS and the starting page under EXTRA_IMAGE_INDEX. After the activity is recreated,
 * the position saved in onSaveInstanceState replaces the intent's index.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.fragment.ImageDetailFragment;
import cc.mibevan.lizmarket.ui.widgets.HackyViewPager;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager pager;
	private int pageIndex;
	private TextView indicator;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the title removal comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_detail_pager);
		StatusBarUtil.translucentStatusBar(this, true);
		// Defaults to the first page when no index extra is given.
		pageIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

		pager = (HackyViewPager) findViewById(R.id.pager);
		ImageAdapter mAdapter = new ImageAdapter(getSupportFragmentManager(), urls);
		pager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
        // Starts at "1/"; with no URL list the count is 0 and the text reads "1/0".
        indicator.setText("1/" + pager.getAdapter().getCount());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int pos) {
				}

				@Override
				public void onPageScrolled(int pos, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int pos) {
					// pos is zero-based, so selecting the third of five pages shows "3/5".
					indicator.setText((pos + 1) + "/" + pager.getAdapter().getCount());
				}
			});
		// A saved position takes priority over the intent index, so the viewer reopens on the page
		// last shown instead of the starting one.
		if (savedInstanceState != null) {
			pageIndex = savedInstanceState.getInt("STATE_POSITION");
		}

		pager.setCurrentItem(pageIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	/**
	 * The state adapter keeps live fragments only near the current page and rebuilds the others
	 * from their URL when they are swiped back into view.
	 */
	private class ImageAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> imageUrls;

		public ImageAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			imageUrls = fileList;
		}

		@Override
		public int getCount() {
			// A missing URL list is treated as empty, so the pager shows no pages.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Uses the list given at construction; positions run from 0 to getCount() - 1.
			String url = imageUrls.get(position);
			return ImageDetailFragment.newInstance(url);
		}
	}
}
