/*
 * Shows a web page in a WebView, described by a WebData extra. Its url is loaded with GET, or
 * POSTed when postData is non-empty. The toolbar first shows the passed title and switches to the
 * page's own title when a page finishes loading. Back presses step through web history before
 * leaving the screen. Link loads are intercepted: platformapi/startApp links become intents for
 * external apps, and everything else loads in the same view.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.orhanobut.logger.Logger;

public class WebViewActivity extends BaseActivity {


    private WebPageView layout;


    public static Intent createIntent(Context context, WebData data) {
        return new Intent(context, WebViewActivity.class)
                .putExtra("intent_data_key", data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        layout = new WebPageView(this);

        // Without a WebData extra there is nothing to load, so the screen closes immediately.
        WebData data = getIntent().getParcelableExtra("intent_data_key");
        if (data == null) {
            finish();
            return;
        }
        assert data != null;
        // Must run before loading, because it creates titleView, which onPageFinished writes to.
        layout.showTitle(data.title);

        Logger.d("web load url-->" + data.url);

        if (TextUtils.isEmpty(data.postData)) {
            layout.webView.loadUrl(data.url);
        } else {
            // postUrl sends postData as the request body, encoded with the platform default
            // charset.
            layout.webView.postUrl(data.url, data.postData.getBytes());
        }

    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView's history first and only leaves the activity when there is no
        // earlier page.
        if (layout.webView.canGoBack()) {
            layout.webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    class WebPageView extends ToolbarHelper {
        private WebView webView;
        private ProgressBar progressBar;
        private TextView titleView;

        WebPageView(Activity activity) {
            super(activity);

            webView = findView(R.id.db_activity_wb);
            progressBar = findView(R.id.activity_wb_pb);

            configureWebView();
        }

        void showTitle(String title) {
            titleView = createTitle(title);
            addView(titleView);
        }

        private void configureWebView() {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The progress bar is hidden once progress reaches 100.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The joined form platformapi/startApp always opens an external app. On SDK
                    // versions above 23, the two parts anywhere in the URL also match, such as
                    // platformapi in the path and startApp in the query.
                    if (url.contains("platformapi/startApp")) {
                        openExternalApp(url);
                    } else {
                        if (Build.VERSION.SDK_INT > 23) {
                            if (url.contains("platformapi") && url.contains("startApp")) {
                                openExternalApp(url);
                            } else {
                                view.loadUrl(url);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    }

                    // Returning true for every URL means this handler alone decides each
                    // navigation, either loading it into the view or handing it off.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    String title = view.getTitle();

                    // An empty page title keeps the current toolbar text.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            });
        }

    }

    private void openExternalApp(String url) {

        try {
            // The URL is parsed as an intent: URI and BROWSABLE is added. Component and selector
            // are cleared, so the system resolves the target from the intent's action and data
            // rather than from a class named in the URI.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page request passed through the intent. The constructor does not set postData, so callers
     * assign it when they want a POST; null or empty means GET.
     */
    public static class WebData implements Parcelable {
        public String title;
        public String url;
        public String postData;

        public WebData(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public static final Creator<WebData> CREATOR = new Creator<WebData>() {
            public WebData createData(Parcel in) {
                return new WebData(in);
            }

            public WebData[] createArray(int size) {
                return new WebData[size];
            }

            @Override
            public WebData createFromParcel(Parcel source) {
                return createData(source);
            }

            @Override
            public WebData[] newArray(int size) {
                return createArray(size);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the order title, url, postData, and the Parcel constructor reads
         * them back in that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.postData);
        }

        protected WebData(Parcel in) {
            this.title = in.readString();
            this.url = in.readString();
            this.postData = in.readString();
        }
    }

}
