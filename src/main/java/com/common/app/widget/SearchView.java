/*
 * Search bar made of a back button, a keyword field and a search button, each reporting through
 * one optional OnSearchChangeListener. initView inflates the layout, and then bindListeners wires
 * the clicks and the keyboard search key. Both search paths hide the keyboard and pass the trimmed
 * keyword to onSearch. As a TextWatcher on its own field, the view also calls onKeywordCleared
 * whenever the text ends up empty.
 */
package com.common.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.util.KeyboardUtils;

public class SearchView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {
	private ImageView backView;
	private ImageView searchButton;
	private AppCompatEditText keywordEdit;

	/**
	 * May stay null; every callback checks it first, so events are simply dropped until a listener
	 * is set.
	 */
	private OnSearchChangeListener searchListener;

	public SearchView(Context context) {
		super(context);
		initView();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires for any edit that leaves the field empty, including setKeyword with an empty
		// string; whitespace-only text is not treated as empty here, although getKeyword would
		// trim it to "".
		if (TextUtils.isEmpty(s.toString())) {
			if (searchListener != null) {
				searchListener.onKeywordCleared();
			}
		}
	}

	public void setOnSearchChangeListener(OnSearchChangeListener searchListener) {
		this.searchListener = searchListener;
	}

	/**
	 * 获取输入的关键词
	 */
	public String getKeyword() {
		// Leading and trailing spaces are trimmed, so "  cat " searches for "cat" and a blank
		// field yields "".
		return keywordEdit.getEditableText().toString().trim();
	}

	/**
	 * 设置输入的关键词
	 */
	public void setKeyword(String keyword) {
		keywordEdit.setText(keyword);
		KeyboardUtils.moveCursorToEnd(keywordEdit);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, false);
		backView = view.findViewById(R.id.iv_back);
		searchButton = view.findViewById(R.id.iv_search);
		keywordEdit = view.findViewById(R.id.et_keyword);
		// Because the watcher is attached during construction, text set later through setKeyword
		// is reported too.
		keywordEdit.addTextChangedListener(this);// 添加文本改变监听
		addView(view);
		bindListeners();
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchListener != null) {
					searchListener.onBack();
				}
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Here the keyboard is hidden before onSearch is called, while the keyboard search
				// key below calls onSearch first.
				KeyboardUtils.hideKeyboard(getContext(), keywordEdit);
				if (searchListener != null) {
					searchListener.onSearch(getKeyword());
				}
			}
		});
		keywordEdit.setOnEditorActionListener(this);//绑定软键盘搜索监听
	}

	/**
	 * 监听事件
	 */
	public interface OnSearchChangeListener {
		void onBack();

		void onSearch(String query);

		void onKeywordCleared();
	}

	/**
	 * 监听键盘的搜索键
	 *
	 * @param v        TextView
	 * @param actionId actionId
	 * @param event    KeyEvent
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action is consumed by returning true; any other action returns
		// false, so the field's default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (searchListener != null) {
				searchListener.onSearch(getKeyword());
			}
			KeyboardUtils.hideKeyboard(getContext(), keywordEdit);
			return true;
		}
		return false;
	}
}
