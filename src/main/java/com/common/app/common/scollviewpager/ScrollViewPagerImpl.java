/*
 * Builds an image banner: a ViewPager of ImageViews, one indicator RadioButton per image, and
 * timed auto-scrolling. setData must run before setupViews, because setupViews reads the image
 * list and the radioButtons list that setData creates. setupViews builds the pages, fills the
 * RadioGroup through addPoints, and keeps the checked dot in step with the selected page. It
 * creates the AutoScroller once and starts it. The autoScrolling flag stops startAutoScroll from
 * restarting a timer that is already running.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewPagerImpl {
    public Context context;

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private boolean autoScrolling;

    private List<ImgData> imgDatas;
    private OnImgClickListener onImgClickListener;
    private List<RadioButton> radioButtons;
    private AutoScroller autoScroller;
    private int pointDrawableRes = R.drawable.selector_scoll_point;

    public ScrollViewPagerImpl(Context context, ViewPager viewPager, RadioGroup radioGroup) {
        this.context = context;
        this.viewPager = viewPager;
        this.radioGroup = radioGroup;
    }

    /**
     * Stores the list and makes an empty indicator list sized to it; the dots themselves are made
     * in setupViews. With zero or one image the group is INVISIBLE, so it is hidden but still
     * takes its space.
     */
    public void setData(List<ImgData> imgDatas) {
        this.imgDatas = imgDatas;
        radioButtons = new ArrayList<>(imgDatas.size());

        radioGroup.setVisibility(imgDatas.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPointDrawableRes(int drawableRes) {
        this.pointDrawableRes = drawableRes;
    }

    public void setOnClickImgListener(OnImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    public void setupViews() {
        List<View> views = new ArrayList<>();

        for (final ImgData imgData : imgDatas) {
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A positive resource id is used in place of the URL; otherwise ImageLoader loads
            // imageUrl into the view.
            if (imgData.imageRes > 0) {
                imgView.setImageResource(imgData.imageRes);
            } else {
                ImageLoader.getInstance().load(context, imgData.imageUrl, imgView, ImageOptions.defaultImageOptions());
            }

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImgClickListener != null) {
                        // ImgData does not override equals, so indexOf finds this exact object and
                        // reports where it sits in the list at click time.
                        onImgClickListener.onImgClick(imgDatas.indexOf(imgData), imgData);
                    }
                }
            });
            views.add(imgView);
        }

        BannerAdapter adapter = new BannerAdapter(views);
        viewPager.setAdapter(adapter);

        addPoints(imgDatas.size());

        // Checks the dot for the pager's current item; the size check means an empty list is
        // skipped.
        if (radioButtons.size() > 0) {
            radioButtons.get(viewPager.getCurrentItem()).setChecked(true);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (radioButtons.size() > 0) {
                    radioButtons.get(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The scroller is made only on the first setupViews call, so later calls reuse it and do
        // not start a second timer.
        if (autoScroller == null) {
            autoScroller = new AutoScroller(viewPager);
            startAutoScroll();
        }
    }

    /**
     * Returns imageUrl for every item in order. Items built only from a resource give null here.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImgData imgData : imgDatas) {
            urls.add(imgData.imageUrl);
        }
        return urls;
    }

    /**
     * Rebuilds the dots from scratch by clearing both the group and the list. Each dot is 20×20 px
     * with 10 px side margins. A transparent drawable hides the radio circle, and pointDrawableRes
     * is set as the background, so setPointDrawableRes only takes effect when called before this
     * runs.
     */
    private void addPoints(int count) {
        radioGroup.removeAllViews();
        radioButtons.clear();
        for (int i = 0; i < count; i++) {
            final RadioButton pointView = new RadioButton(context);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 0);
            pointView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            pointView.setBackgroundResource(pointDrawableRes);
            radioButtons.add(pointView);
            // Every touch is consumed, so users cannot check a dot; the checked dot only follows
            // the pager.
            pointView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //屏蔽点切换的点击事件
                    return true;
                }
            });
            radioGroup.addView(pointView, layoutParams);
        }
    }

    /**
     * Does nothing before setupViews has created the scroller, or while the timer is already
     * running.
     */
    public void startAutoScroll() {
        if (autoScroller != null && !autoScrolling) {
            autoScroller.start();
            autoScrolling = true;
        }
    }

    /**
     * Clears the flag so that a later startAutoScroll can start the timer again.
     */
    public void stopAutoScroll() {
        if (autoScroller != null) {
            autoScroller.stop();
            autoScrolling = false;
        }
    }

    public interface OnImgClickListener {
        void onImgClick(int position, ImgData imgData);
    }

    /**
     * Data for one banner item. It is Parcelable so it can travel in a Bundle or an Intent. A
     * positive imageRes is shown instead of imageUrl.
     */
    public static class ImgData implements Parcelable {
        public String title;
        public String description;
        public String imageUrl;
        public String linkUrl;
        public int imageRes;
        public int extra;

        public ImgData(String title, String description, String imageUrl, String linkUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
        }

        public ImgData(String url) {
            this.imageUrl = url;
        }

        public ImgData() {
        }

        /**
         * Reads the fields in the same order that writeToParcel writes them; a change to one
         * method must be made in the other.
         */
        protected ImgData(Parcel in) {
            title = in.readString();
            description = in.readString();
            imageUrl = in.readString();
            linkUrl = in.readString();
            imageRes = in.readInt();
            extra = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(imageUrl);
            dest.writeString(linkUrl);
            dest.writeInt(imageRes);
            dest.writeInt(extra);
        }

        public static final Creator<ImgData> CREATOR = new Creator<ImgData>() {
            @Override
            public ImgData createFromParcel(Parcel in) {
                return new ImgData(in);
            }

            @Override
            public ImgData[] newArray(int size) {
                return new ImgData[size];
            }
        };
    }
}
