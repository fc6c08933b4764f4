/*
 * Full-screen image viewer: the URL array from the intent feeds a ViewPager whose adapter creates
 * one ImageView per page, loaded through the inherited ImageLoader. A text indicator shows the
 * current position as "n/total"; the page listener refreshes it, and it is also set once directly
 * for the starting page.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;

/**
 * 查看大图：image_urls为图片地址（SOURCE为SDCARD时是本地路径），image_index为先显示的一张，点击图片关闭
 */
public class ImagePagerActivity extends BaseActivity {

    private String[] urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayExtra("image_urls");
        if ("SDCARD".equals(getIntent().getStringExtra("SOURCE"))) {
            for (int i = 0; i < urls.length; i++) {
                urls[i] = "file://" + urls[i];
            }
        }
        indicator = findview(R.id.indicator);
        ViewPager pager = findview(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so the third of five pages shows "3/5".
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Set directly because moving to page 0, which is already current, reports no page change
        // to the listener.
        indicator.setText((index + 1) + "/" + urls.length);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page, removed again in destroyItem; a tap on it closes the
            // viewer.
            ImageView image = new ImageView(ImagePagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            loader.displayImage(urls[position], image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
