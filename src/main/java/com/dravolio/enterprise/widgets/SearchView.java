/*
 * Search box with a clear icon that reports queries to one listener. The keyboard search action
 * sends the text unless it is blank, and the clear icon empties the box and sends an empty query.
 * A text watcher caps the length at charMaxNum and shows the clear icon only while there is text.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;

public class SearchView extends RelativeLayout {
    private Context mContext;
    private EditText et_contents;
    private ImageView iv_close;
    /**
     * Length limit enforced by the watcher; setCharMaxNum can change it at any time, and the new
     * value applies from the next edit.
     */
    private int charMaxNum = 10;//默认最大数为10
    public SearchListener searchListener;

    public SearchView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_search, this, true);
        et_contents = (EditText) findViewById(R.id.et_contents);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        et_contents.addTextChangedListener(new EditChangedListener());
        // Clearing sends the empty string to the listener, so callers receive a reset as a search
        // for "".
        iv_close.setOnClickListener(view -> {
            et_contents.setText("");
            if (et_contents != null) {
                searchListener.search(et_contents.getText().toString());
            }
        });

        // Returning true consumes the search action in both branches; other actions return false
        // and keep their default handling.
        et_contents.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only text only shows a toast built from the hint and sends
                // nothing. Otherwise the untrimmed text is sent and the keyboard hidden.
                if (TextUtils.isEmpty(et_contents.getText().toString().trim())) {
                    ToolUtils.Toast_S("请输入" + et_contents.getHint());
                    return true;
                }
                if (et_contents != null) {
                    searchListener.search(et_contents.getText().toString());
                }
                ToolUtils.hideInput(mContext, v);
                return true;
            }
            return false;
        });
    }

    public void cleanEtFocus(){
        et_contents.clearFocus();
    }

    public void setHintText(int hintText) {
        et_contents.setHint(hintText);
    }

    public void setCharMaxNum(int num) {
        this.charMaxNum = num;
    }

    /**
     * Moves the cursor to the end of the new text. An empty name leaves the clear icon as the
     * watcher set it.
     */
    public void setText(String name) {
        et_contents.setText(name);
        Selection.setSelection(et_contents.getText(), et_contents.length());
        if (!StringUtils.isEmpty(name)) {
            iv_close.setVisibility(VISIBLE);
        }
    }

    public void setHint(String hint) {
        et_contents.setHint(hint);
    }

    public void setHint(int hint) {
        et_contents.setHint(hint);
    }

    public void setHintTextColor(int hint) {
        et_contents.setHintTextColor(hint);
    }



    public void addSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Enforces charMaxNum by deleting the character just before the cursor once the text grows
     * past the limit.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_contents.getSelectionStart();
            editEnd = et_contents.getSelectionEnd();
            // With a limit of 10 and an 11th character typed at the end, the cursor sits at 11, so
            // the range 10 to 11 is deleted and the cursor is put back at 10. setText then re-runs
            // this watcher with the shortened text.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                et_contents.setText(s);
                et_contents.setSelection(tempSelection);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the field doesn't shift when
            // text appears or vanishes.
            if (s.length() > 0) {
                iv_close.setVisibility(VISIBLE);
            } else {
                iv_close.setVisibility(INVISIBLE);
            }
        }
    }

    public interface SearchListener {
        void search(String contents);
    }
}
