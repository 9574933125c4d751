/*
 * Collects a six-character code. One EditText receives the typing, and six TextViews show the
 * entries. Each typed input is moved into the codes list and the field is cleared; a delete key
 * press removes the last entry. After every change, refreshCodeViews redraws the six boxes and
 * tells the listener whether the code is complete.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.app.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodeView extends RelativeLayout {
    private List<String> codes = new ArrayList<>();
    private TextView codeView1;
    private TextView codeView2;
    private TextView codeView3;
    private TextView codeView4;
    private TextView codeView5;
    private TextView codeView6;
    public EditText codeInput;

    private OnInputListener inputListener;

    private Context context;
    private InputMethodManager inputMethodManager;

    public PhoneCodeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this view as the root makes the layout's views children of this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_phone_code, this);
        bindViews(rootView);
        addListeners();
    }

    private void bindViews(View rootView) {
        codeView1 = rootView.findViewById(R.id.tv_code1);
        codeView2 = rootView.findViewById(R.id.tv_code2);
        codeView3 = rootView.findViewById(R.id.tv_code3);
        codeView4 = rootView.findViewById(R.id.tv_code4);
        codeView5 = rootView.findViewById(R.id.tv_code5);
        codeView6 = rootView.findViewById(R.id.tv_code6);
        codeInput = rootView.findViewById(R.id.et_code);
    }

    private void addListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field calls afterTextChanged again with empty text, and the length
                // check stops that second pass. Input after six entries is dropped. The whole text
                // becomes one entry, so pasting "1234" adds the single entry "1234": box 1 shows
                // it and the count is 1.
                if (s != null && s.length() > 0) {
                    codeInput.setText("");
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                        refreshCodeViews();
                    }
                }
            }
        });

        codeInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN, so one press removes one entry. It consumes the event
                // only when an entry was removed; otherwise returning false lets the event go on.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (codes.size() > 0) {
                            codes.remove(codes.size() - 1);
                            refreshCodeViews();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * value must not be null. It replaces all entries, one per character, with no cap at six: a
     * 7-character value keeps 7 entries, the boxes show the first six, and the listener gets
     * onCodeIncomplete.
     */
    public void setSmsCode(String value) {
        char[] valueChars = value.toCharArray();
        codes.clear();
        for (char c : valueChars) {
            codes.add(String.valueOf(c));
        }
        refreshCodeViews();
    }

    /**
     * Each box shows the entry at its index, or empty text when the list is shorter; with 3
     * entries, boxes 4 to 6 are blank.
     */
    private void refreshCodeViews() {
        String code1 = codes.size() >= 1 ? codes.get(0) : "";
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";
        String code5 = codes.size() >= 5 ? codes.get(4) : "";
        String code6 = codes.size() >= 6 ? codes.get(5) : "";
        codeView1.setText(code1);
        codeView2.setText(code2);
        codeView3.setText(code3);
        codeView4.setText(code4);
        codeView5.setText(code5);
        codeView6.setText(code6);

        notifyInput();
    }

    /**
     * Runs on every refresh, including deletes and setSmsCode. Complete means exactly six entries;
     * any other count, 0 included, reports incomplete.
     */
    private void notifyInput() {
        if (inputListener == null) {
            return;
        }
        if (codes.size() == 6) {
            inputListener.onCodeComplete(getPhoneCode());
        } else {
            inputListener.onCodeIncomplete();
        }
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Joins the entries in order, whatever their count.
     */
    public String getPhoneCode() {
        StringBuilder phoneCodeBuilder = new StringBuilder();

        for (String child : codes) {
            phoneCodeBuilder.append(child);
        }
        return phoneCodeBuilder.toString();
    }

    /**
     * 回调监听
     */
    public interface OnInputListener {
        void onCodeComplete(String code);

        void onCodeIncomplete();
    }
}
