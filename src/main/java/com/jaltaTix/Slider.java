/*
 * Pages through an array of image addresses passed in the intent, one full-size image per page.
 * The adapter creates an ImageView only when the ViewPager asks for a page. myImageLoader fills it
 * in, and destroyItem removes pages the pager drops.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnonor.R;

import devTools.myImageLoader;

/**
 * Full-screen gallery viewer started by Gallery_Fragment: one swipeable page per image of the
 * "galleryImages" extra, opened on the page of "galleryPosition". Back closes it.
 */
public class Slider extends Activity {

    String[] galleryImages;
    ViewPager pager;
    myImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider);

        galleryImages = getIntent().getStringArrayExtra("galleryImages");
        // A missing extra becomes an empty array, which gives a pager with zero pages.
        if (galleryImages == null)
            galleryImages = new String[0];
        imageLoader = new myImageLoader(this);

        pager = (ViewPager) findViewById(R.id.sliderPager);
        pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps a position past the last page; the default is the first page.
        pager.setCurrentItem(getIntent().getIntExtra("galleryPosition", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return galleryImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is made for each page the pager asks for; pages it drops are removed
            // in destroyItem.
            ImageView imageView = new ImageView(Slider.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.DisplayLiveFullImage(galleryImages[position], Slider.this, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
