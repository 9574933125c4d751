/*
 * Runs the gold-egg lottery screen: it fetches the draw limits, the price and the rules, then lets
 * the user pick a draw count and tap the egg to draw. onCreate inflates the layout and builds the
 * PoundEggView helper, which looks up the widgets and wires the clicks, before loadData sends the
 * info request. Each request runs on the io scheduler and reports back on the main thread. A draw
 * disables the egg and starts the pounding animation. A successful draw plays the result animation
 * and shows the prizes two seconds later; the egg comes back only on confirm or on a failed
 * request.
 */
package com.common.app.ui.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.widget.LoadingView;
import com.common.app.svga.SvgaLoader;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Lottery;
import com.common.app.network.response.LotteryInfo;
import com.common.app.ui.App;
import com.common.app.widget.lottery.LotteryResultView;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

public class LotteryPoundEggActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LotteryPoundEggActivity.class);
    }

    /**
     * Built in onCreate before any request goes out, because every observer callback reaches
     * widgets through it.
     */
    private PoundEggView view;
    /**
     * The upper and lower draw-count bounds start at 50 and 1 and are replaced from the server in
     * onInfoSuccess; until then changeCount steps against these defaults.
     */
    private int maxCount = 50;
    private int minCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.init(this);
        setContentView(R.layout.activity_pound_egg_lottery);

        // Must come after setContentView, since the helper finds its views in the inflated layout,
        // and before loadData, whose callbacks use view.loadingView.
        view = new PoundEggView(this);

        loadData();
    }

    /**
     * Fetches the lottery info; a failure switches the loading view to its error state and the
     * finish callback hides it.
     */
    private void loadData() {
        RetrofitClient.getInstance().getApi().getLotteryInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LotteryInfo>() {
                    @Override
                    public void onSuccess(LotteryInfo info) {
                        onInfoSuccess(info);
                    }

                    @Override
                    public void onError(int errorCode, String errorString, LotteryInfo info) {
                        super.onError(errorCode, errorString, info);
                        view.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.loadingView.hideAll();
                    }
                });
    }

    private void onInfoSuccess(LotteryInfo info) {
        // The server bounds take over from the defaults; changeCount compares against them with
        // ==, so stepping stops exactly on these values.
        maxCount = info.max;
        minCount = info.min;
        view.showPriceInfo(info);
    }

    private void startLottery() {
        // Disabled until the result dialog is confirmed or the request fails
        view.eggView.setEnabled(false);
        // Starts the pounding animation while the request is in flight; setLoops(0) makes the SVGA
        // player repeat it until another animation is loaded.
        view.showIdleAnimation();

        // The draw count is sent as the raw text of the counter, the same string changeCount
        // parses and rewrites.
        RetrofitClient.getInstance().getApi().drawLottery(view.getCountText())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Lottery>(this) {
                    @Override
                    public void onSuccess(Lottery lottery) {
                        onLotterySuccess(lottery);
                    }

                    @Override
                    public void onError(int errorCode, String errorString, Lottery lottery) {
                        super.onError(errorCode, errorString, lottery);
                        view.eggAnimation.b();
                        // Re-enabling on failure lets the user tap the egg again without leaving
                        // the screen.
                        view.eggView.setEnabled(true);
                    }
                });
    }

    public void onLotterySuccess(Lottery lottery) {
        view.playLotteryResult(lottery);
    }

    /**
     * An inner class, so its listeners can call the activity's startLottery and finish directly.
     */
    private class PoundEggView extends ActivityHelper {
        private View eggView;
        private ImageView reduceButton;
        private ImageView addButton;
        private TextView numText;
        private View closeButton;
        private SVGAImageView eggAnimation;
        private LotteryResultView resultView;
        private TextView priceText;
        private TextView ruleText;
        private LoadingView loadingView;

        PoundEggView(Activity activity) {
            super(activity);
            eggView = findViewAlt(R.id.iv_lottery_egg);
            reduceButton = findViewAlt(R.id.iv_reduce);
            addButton = findViewAlt(R.id.iv_add);
            numText = findViewAlt(R.id.tv_num);
            closeButton = findViewAlt(R.id.iv_close);
            eggAnimation = findViewAlt(R.id.pound_egg_imageView);
            resultView = findViewAlt(R.id.lottery_result_view);
            priceText = findViewAlt(R.id.tv_one_price);
            ruleText = findViewAlt(R.id.tv_rule);
            loadingView = findViewAlt(R.id.loading_view);

            // Runs last, because setOnClickListener on a view that is still null would throw.
            bindClicks();
        }

        void bindClicks() {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LotteryPoundEggActivity.this.finish();
                }
            });
            reduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCount(false);
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCount(true);
                }
            });
            eggView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLottery();
                }
            });
        }

        void showPriceInfo(LotteryInfo info) {
            // The price is turned into a string and formatted into the lottery_one_price_s
            // resource.
            priceText.setText(String.format(LotteryPoundEggActivity.this.getString(R.string.lottery_one_price_s), String.valueOf(info.price)));
            // The counter starts at the server's info.val, not at minCount.
            numText.setText(String.valueOf(info.val));
            ruleText.setText(info.rules);
        }

        void showIdleAnimation() {
            SvgaLoader.loadFromName(eggAnimation, SvgaLoader.goldEggPoundingAnim);
            eggAnimation.setLoops(0);
        }

        /**
         * Swaps in the result animation for a single play, then posts the prize display for 2000
         * ms later so that it follows the animation.
         */
        void playLotteryResult(Lottery lottery) {
            SvgaLoader.loadFromName(eggAnimation, SvgaLoader.goldEggResultAnim);
            eggAnimation.setLoops(1);
            // Show the prizes once the result animation has played
            App.getCommonHelper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null prize list is replaced with an empty one, so the result view is
                    // always shown and its confirm button is always reachable.
                    if (lottery.prizes != null) {
                        resultView.showResult(lottery.prizes);
                    } else {
                        resultView.showResult(new ArrayList<>());
                    }
                    resultView.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a successful draw, this is the only place the egg is re-enabled.
                            eggView.setEnabled(true);
                        }
                    });
                }
            }, 2000L);
        }

        /**
         * Parses the counter text and writes back one more or one less, unless it already sits on
         * the bound. With max 50, a count of 50 stays at 50 and a count of 3 becomes 4.
         * Non-numeric text would make Integer.valueOf throw NumberFormatException.
         */
        void changeCount(boolean add) {
            int count = Integer.valueOf(getCountText());
            if (add) {
                if (count == maxCount) {
                    return;
                }
                numText.setText(String.valueOf(count + 1));
            } else {
                if (count == minCount) {
                    return;
                }
                numText.setText(String.valueOf(count - 1));
            }
        }

        String getCountText() {
            return numText.getText().toString();
        }
    }
}
