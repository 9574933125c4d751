/*
 * Lets the user manage automatic greetings: it loads the greeting groups, toggles each group on or
 * off, and adds or deletes text and voice entries. request() fetches the groups into GreetAdapter,
 * and each GreetHolder builds a GreetInfoAdapter for its entries. Text entries go from
 * GreetAddTextDialog straight to submitGreet. Voice entries go from a permission check to the
 * RecordVoiceView, then an OSS upload, then submitGreet. A successful add or delete reloads the
 * whole list with request(), so the server copy is what gets shown.
 */
package com.common.app.ui.wo.union.greet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.common.adapter.BaseAdapter;
import com.common.app.common.adapter.BaseViewHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.gift.GreetPopup;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Greet;
import com.common.app.network.response.GreetData;
import com.common.app.network.response.GreetInfo;
import com.common.app.network.response.ResultData;
import com.common.app.upload.OssUploader;
import com.common.app.widget.greet.GreetAddTextDialog;
import com.common.app.widget.record.RecordVoiceView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.media.imagechoose.model.FileBean;
import com.common.app.upload.UploadCallback;

import java.util.LinkedList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GreetSettingActivity extends BaseActivity {
    /**
     * Holds the Greet groups from the last successful request(); it is cleared and refilled on
     * every reload.
     */
    private GreetAdapter adapter;
    /**
     * Owns the toolbar, the list view and the record panel. Other methods reach those views
     * through it, so it must be built in onCreate before anything else runs.
     */
    private GreetHeader header;

    public static Intent newIntent(Context context) {
        return new Intent(context, GreetSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet);
        header = new GreetHeader(this);
        adapter = new GreetAdapter(this);
        // setAdapterWithProgress shows the list's progress view until the first data arrives or
        // showError is called.
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        // Any touch on the list closes an open record panel. Returning false lets the touch still
        // scroll and click the list.
        header.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                header.recordView.hide();
                return false;
            }
        });
        // The first load runs here. Pull-to-refresh, a delete and a successful add all reload
        // through the same method.
        request();
    }

    /**
     * Replaces the whole list with data.automatic. On failure it shows the list's error view, and
     * in both cases onFinish stops the refresh spinner.
     */
    private void request() {
        RetrofitClient.getInstance().getApi()
                .getGreetList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GreetData>() {
                    @Override
                    public void onSuccess(GreetData data) {
                        // Clearing first stops duplicate groups when this runs again after a
                        // refresh, delete or add.
                        adapter.clear();
                        adapter.addAll(data.automatic);
                    }

                    @Override
                    public void onError(int code, String msg, GreetData data) {
                        super.onError(code, msg, data);
                        header.recyclerView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Sends only the group type to the server and takes the new state from its reply. The switch
     * never flips locally, so the checkbox shows the server's state (sw == 1 is on). The new state
     * is also written into greet so a later rebind of this row shows it too.
     */
    private void setGreetSwitch(final Greet greet, final AppCompatCheckedTextView checkedView) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
            .switchGreet(greet.type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<ResultData>(this, loadingDialog) {
                @Override
                public void onSuccess(ResultData result) {
                    // Storing the state on the model matters because RecyclerView rebinds rows
                    // from greet, not from the view.
                    greet.sw = result.sw;
                    checkedView.setChecked(greet.sw == 1);
                }
            });
    }

    /**
     * Toolbar helper that also looks up the list and the record panel from the activity layout.
     */
    private class GreetHeader extends ToolbarHelper {
        private EasyRecyclerView recyclerView;
        private RecordVoiceView recordView;

        GreetHeader(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.greet_title)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recordView = findViewAlt(R.id.record_voice_view);
        }
    }

    /**
     * Binds Greet groups, one GreetHolder per group row.
     */
    private class GreetAdapter extends RecyclerArrayAdapter<Greet> {
        GreetAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new GreetHolder(parent);
        }
    }

    /**
     * One greeting group: a switchable title, its entries laid out in a LinearLayout, and an add
     * button.
     */
    private class GreetHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Greet> {
        private AppCompatCheckedTextView titleView;
        private LinearLayout itemsLayout;
        private TextView addView;

        GreetHolder(ViewGroup parent) {
            super(parent, R.layout.item_greet);
            titleView = $(R.id.tv_title);
            itemsLayout = $(R.id.ll_greet_view);
            addView = $(R.id.tv_add);
        }

        @Override
        public void setData(final Greet greet) {
            super.setData(greet);
            titleView.setText(greet.name);
            titleView.setChecked(greet.sw == 1);
            // A new GreetInfoAdapter is built on every bind, so the entries shown always match the
            // greet now bound to this row.
            GreetInfoAdapter adapter = new GreetInfoAdapter(itemsLayout);
            adapter.addAll(greet.items);
            adapter.notifyChanged();
            // The add button is hidden only when the count equals max exactly. For example, max 3
            // with 3 items hides it, but 2 items, or more than 3, leave it visible.
            addView.setVisibility(greet.items.size() == greet.max ? View.GONE:View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGreetMenu(view, greet);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setGreetSwitch(greet, titleView);
                }
            });
        }
    }

    /**
     * Adapter that inflates entry views into the group's LinearLayout, not into a RecyclerView.
     */
    private class GreetInfoAdapter extends BaseAdapter<GreetInfo> {
        GreetInfoAdapter(LinearLayout parent) {
            super(parent);
        }

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent) {
            return new GreetInfoHolder(parent);
        }
    }

    /**
     * One entry in a group: text or voice content, its review status and a delete button.
     */
    private class GreetInfoHolder extends BaseViewHolder<GreetInfo> {
        private TextView contentText;
        private TextView timeText;
        private ImageView playIcon;
        private TextView deleteText;
        private View playView;
        /**
         * The play icon's background, cast to an animation. Starting and stopping it shows whether
         * the voice is playing.
         */
        private AnimationDrawable drawable;
        private TextView statusText;

        GreetInfoHolder(ViewGroup parent) {
            super(parent, R.layout.item_greet_info);
            contentText = findView(R.id.tv_content);
            deleteText = findView(R.id.tv_delete);
            playView = findView(R.id.ll_play_view);
            playIcon = findView(R.id.iv_play);
            timeText = findView(R.id.tv_time);
            statusText = findView(R.id.tv_status);
            drawable = (AnimationDrawable) playIcon.getBackground();
        }

        @Override
        public void setData(final GreetInfo info) {
            super.setData(info);
            // content_type 1 is text and 2 is voice. Any other value hides both the text and the
            // player.
            switch (info.content_type) {
                case 1:
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(info.content);
                    playView.setVisibility(View.GONE);
                    break;

                case 2:
                    // INVISIBLE rather than GONE keeps the text's space in the layout, so voice
                    // rows keep the same height as text rows.
                    contentText.setVisibility(View.INVISIBLE);
                    playView.setVisibility(View.VISIBLE);
                    // Duration is in whole seconds here, so 12 shows as "12s".
                    timeText.setText(String.format("%ss", String.valueOf(info.duration)));
                    playView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startPlayAnimation();
                            // The animation stops only through this completion callback. Nothing
                            // else in this class stops it.
                            CallSoundPlayer.playUrl(info.content, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    stopPlayAnimation();
                                }
                            });
                        }
                    });
                    break;

                default:
                    contentText.setVisibility(View.INVISIBLE);
                    playView.setVisibility(View.GONE);
                    break;
            }
            // Maps states 1 and 2 to status strings. Any other state sets null to clear the text.
            switch (info.state) {
                case 1:
                    statusText.setText(R.string.greet_info_status_one);
                    break;

                case 2:
                    statusText.setText(R.string.greet_info_status_two);
                    break;

                default:
                    statusText.setText(null);
                    break;
            }
            // Asks for confirmation in a dialog. Only the confirm button sends the delete.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CommonDialog.Builder(GreetSettingActivity.this.self())
                            .setMessage(getString(R.string.greet_info_delete_msg))
                            .setConfirmListener(new CommonDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(CommonDialog dialog, View v) {
                                    deleteGreetInfo(info);
                                }
                            }).create().show();
                }
            });
        }

        /**
         * Clearing the foreground image lets the animated background show through while the voice
         * plays.
         */
        void startPlayAnimation() {
            if (drawable != null) {
                playIcon.setImageResource(0);
                drawable.start();
            }
        }

        /**
         * Puts back the static play image that startPlayAnimation cleared.
         */
        void stopPlayAnimation() {
            if (drawable != null) {
                drawable.stop();
            }
            playIcon.setImageResource(R.drawable.play_voice_03);
        }
    }

    /**
     * Deletes one entry by id, then reloads the full list on success, so the add button and the
     * entry count update together.
     */
    private void deleteGreetInfo(final GreetInfo info) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
                .deleteGreetInfo(info.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        request();
                    }
                });
    }

    /**
     * Shows the add menu for one group. Adding voice first needs the permission callback to report
     * it granted, and a denial does nothing.
     */
    private void showGreetMenu(View view, final Greet greet) {
        GreetPopup.show(view, greet, new GreetPopup.GreetActionListener() {
            @Override
            public void onAddText(Greet type) {
                editGreetText(type);
            }

            @Override
            public void onAddVoice(final Greet type) {
                PermissionUtils.requestPermissions(self(), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        recordGreetVoice(type);
                    }

                    @Override
                    public void onDenied(String permission, boolean isNeedToSettings) {

                    }
                }, PermissionUtils.permissionsStorageRead);
            }
        });
    }

    /**
     * Text entries need no upload. A null dialog lets submitGreet create its own. The group type
     * is sent as auto_id, with content type 1 and duration 0.
     */
    private void editGreetText(final Greet greet) {
        new GreetAddTextDialog.Builder(this)
                .setOnSubmitListener(new GreetAddTextDialog.OnTextSubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        submitGreet(null, greet.type, 1, content, 0);
                    }
                })
                .build().show();
    }

    /**
     * Opens the record panel and points its callback at this group. Each call replaces the
     * callback, so a recording goes to the last group chosen.
     */
    private void recordGreetVoice(final Greet greet) {
        header.recordView.show();
        header.recordView.setCallback(new RecordVoiceView.RecordCallback() {
            @Override
            public void onRecordFinished(String url, long duration) {
                uploadGreetVoice(greet, url, duration);
            }
        });
    }

    /**
     * Uploads the recorded file, then submits its URL as a voice entry (type 2). The same loading
     * dialog stays up from the upload through the submit call.
     */
    private void uploadGreetVoice(final Greet greet, String path, final long duration) {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        FileBean fileBean = new FileBean(path, "voice", "user_voice");
        final OssUploader uploader = new OssUploader(self(), fileBean);
        uploader.setProgressEnabled(true);
        uploader.setDuration(1000057371L);
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> files) {
                // An empty result means there is no URL to submit. The dialog is closed here
                // because submitGreet will not run.
                if (files == null || files.isEmpty()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    return;
                }
                String url = files.get(0);
                // The recorder reports milliseconds, but the server takes whole seconds. Integer
                // division cuts off the rest, so 4500 ms becomes 4.
                submitGreet(loadingDialog, greet.type, 2, url, (int) (duration / 1000));
            }

            @Override
            public void onProgress(long downloadedSize, long allSize) {
                Logger.d("oss upload progress all:" + downloadedSize + "-->" + allSize);
            }

            @Override
            public void onFailure() {
                assert loadingDialog != null;
                loadingDialog.dismiss();
            }
        });
        uploader.startUpload();
    }

    /**
     * type matches content_type in GreetInfoHolder: 1 is text, 2 is voice. A passed-in dialog is
     * reused so an upload and its submit share one dialog.
     */
    private void submitGreet(LoadingDialog loadingDialog, int auto_id, int type, String content, int duration) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(this);
        }
        RetrofitClient.getInstance().getApi()
                .addGreetInfo(auto_id, type, content, duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        request();
                    }
                });
    }
}
