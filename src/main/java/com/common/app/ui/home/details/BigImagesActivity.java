/*
 * Shows a full-screen, swipeable gallery of Album photos. newIntent packs the album list, the
 * starting index and a source key into the intent, and onCreate builds a ViewPager whose pages are
 * BigImageFragment instances made from that list. A "n/total" counter is updated on every page
 * change but shown only while the user drags. Each fragment loads the original-size image with a
 * progress indicator and closes the screen when the photo is tapped. When the source key matches
 * the current user, it also offers deletion through the API, then posts an "album_delete" event
 * carrying the album as JSON and goes back.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ImageUrlUtils;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.ProgressView;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Album;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImagesActivity extends BaseActivity {
    private BigImagesViews views;
    private ArrayList<Album> albums;
    private int pageCount;
    private TabPagerAdapter pagerAdapter;

    /**
     * imgtag is the zero-based page to open first. sourceKey is read later by each fragment
     * directly from the activity's intent, since newInstance stores only the album. These extras
     * keys must match the ones read in onCreate and loadImage.
     */
    public static Intent newIntent(Context context, ArrayList<Album> albums, int imgtag, String sourceKey) {
        return new Intent(context, BigImagesActivity.class).putParcelableArrayListExtra("intent_data_key", albums)
                .putExtra("intent_data_key_two", imgtag)
                .putExtra("intent_data_key_three", sourceKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.activity_bigimgs);
        views = new BigImagesViews(this);

        albums = getIntent().getParcelableArrayListExtra("intent_data_key");
        if (albums.isEmpty()) {
            finish();
        }

        int position = getIntent().getIntExtra("intent_data_key_two", 0);
        pageCount = albums.size();
        // The array only fixes the page count and its slots stay null; createFragment is
        // overridden to build each page from albums by position.
        Fragment[] fragments = new Fragment[pageCount];
        // The counter is filled for the starting page before any scroll happens; starting at index
        // 2 of 5 albums gives "3/5".
        views.updatePageNumber(pageCount, position);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public Fragment createFragment(int position) {
                return BigImageFragment.newInstance(albums.get(position));
            }
        };
        views.pager.setAdapter(pagerAdapter);
        // The start page is selected after the adapter is set, because a pager with no adapter has
        // no page to move to.
        views.pager.setCurrentItem(position);

        views.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                views.updatePageNumber(pageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The page counter is shown only while the user drags
                switch (state) {
                    // IDLE hides the counter and DRAGGING shows it. The settling state matches
                    // neither case, so the counter keeps its visibility while the page snaps into
                    // place.
                    case ViewPager.SCROLL_STATE_IDLE:
                        views.setPageNumVisible(false);
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        views.setPageNumVisible(true);
                        break;
                }
            }
        });
    }

    /**
     * Holds the pager and the counter text found in the activity layout, so onCreate and the page
     * listener share one set of views.
     */
    private class BigImagesViews extends ActivityHelper {
        private ViewPager pager;
        private TextView pageNumText;

        BigImagesViews(Activity activity) {
            super(activity);
            pager = activity.findViewById(R.id.x_bigimgs_viewpagere);
            pageNumText = activity.findViewById(R.id.x_bigimgs_tv_num);
        }

        public void updatePageNumber(int count, int position) {
            // With a single photo the text is never set, so no "1/1" appears. The position is
            // zero-based, hence the +1.
            if (count > 1) {
                pageNumText.setText(String.format("%s/%s", position + 1, count));
            }
        }

        void setPageNumVisible(boolean visible) {
            pageNumText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class BigImageFragment extends BaseFragment {
        private PhotoView photoView;
        private ProgressView progressBar;
        private ImageView deleteButton;
        private Album album;
        private String sourceKey;

        public static Fragment newInstance(Album album) {
            BigImageFragment fragment = new BigImageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data_imgurl", album);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_album_big_image;
        }

        @Override
        protected void initView(View root) {
            photoView = root.findViewById(R.id.photoView);
            progressBar = root.findViewById(R.id.progress_bar);
            deleteButton = root.findViewById(R.id.iv_delete);
            loadImage();
        }

        protected void loadImage() {
            if (getArguments() == null) {
                return;
            }
            // The album comes from the arguments set in newInstance, and sourceKey comes from the
            // hosting activity's intent when the fragment is attached.
            album = getArguments().getParcelable("data_imgurl");
            if (getActivity() != null) {
                sourceKey = getActivity().getIntent().getStringExtra("intent_data_key_three");
            }
            assert album != null;
            String url = album.url;
            // Loads the original-size URL derived from album.url, with a tenth-size thumbnail
            // shown first and the options from errorImageOptions applied.
            Glide.with(this).load(ImageUrlUtils.getOriginalUrl(url))
                    .thumbnail(0.1f).apply(ImageOptions.errorImageOptions()).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                public boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target
                        , DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }


                // The raw RequestListener hands the resource over as an Object, and it is cast to
                // Drawable before being passed to handleResourceReady.
                @Override
                public boolean onResourceReady(Object v, Object model, Target target
                        , DataSource dataSource, boolean isFirstResource) {
                    return handleResourceReady((Drawable)v,model,target,dataSource,isFirstResource);
                }

            }).into(photoView);
            // Only the owner of the album may delete the photo
            if (UserPrefs.getInstance().isCurrentUser(sourceKey)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion starts only from the dialog's confirm button; dismissing the
                        // dialog leaves the photo in place.
                        new CommonDialog.Builder(view.getContext())
                                .setMessage(App.getInstance().getString(R.string.confirm_delete_photo))
                                .setConfirmListener(new CommonDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(CommonDialog dialog, View view) {
                                        deleteAlbum(album);
                                    }
                                }).create().show();
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // A single tap on the photo acts like the back key and closes the gallery. The null
            // check skips a tap that arrives after the fragment has left its activity.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        private void deleteAlbum(final Album album) {
            // The loading dialog is shown before the request and handed to BaseObserver together
            // with the activity.
            final LoadingDialog dialog = DialogUtils.showLoadingDialog(getActivity());
            // The request runs on the io scheduler and its result is observed on the main thread,
            // so onSuccess can post the event and go back through the activity.
            RetrofitClient.getInstance().getApi().deleteAlbum(album.id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(getActivity(), dialog) {
                @Override
                public void onSuccess(Object object) {
                    // Gson turns the deleted album into a JSON string carried by the
                    // "album_delete" Label, so EventBus subscribers get the whole album. Going
                    // back afterwards closes the gallery instead of showing a deleted photo.
                    EventBus.getDefault().post(new Label("album_delete", GsonProvider.getGson().toJson(album)));
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }
}
