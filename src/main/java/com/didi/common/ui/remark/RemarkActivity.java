/*
 * Lets the user edit the order remark. The text field is capped at 20 characters, and a two-column
 * grid of preset tags appends a tag when tapped. onCreate builds the grid from stored labels
 * chosen by business and order type, then attaches the watcher and length filter and loads the
 * current remark. After every edit the watcher collapses whitespace and restores the cursor, and
 * updateButtons disables each tag whose text already appears in the input. isAddFromTag is shared
 * by the tag click and the watcher so that a tag insertion leaves the cursor at the end. The
 * confirm button saves through finish, while the back button calls super.finish and does not save.
 */
package com.didi.common.ui.remark;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.ui.component.SearchBar;
import com.didi.common.util.Constant;
import com.didi.common.util.InputMethodUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class RemarkActivity extends BaseActivity {

    @ViewInject(id = R.id.remark_search_bar)
    private SearchBar mSearchBar;

    @ViewInject(id = R.id.grid)
    private GridLayout mGridLayout;

    /**
     * Maps each non-empty tag text to its label for updateButtons. If two tags have the same text,
     * the later label replaces the earlier one in the map.
     */
    private HashMap<String, RemarkLabel> tagMap = new HashMap<String, RemarkLabel>();

    private static final int MAX_INPUT_LENGTH = 20;

    /**
     * Set by a tag click just before setInputText and cleared at the end of every afterTextChanged
     * pass.
     */
    private boolean isAddFromTag;

    private TextWatcher mWatcher = new TextWatcher() {

        // Copied from onTextChanged so afterTextChanged can work out where the cursor should go.
        private int start;
        private int count;
        private int before;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtons();
            this.start = start;
            this.count = count;
            this.before = before;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The remaining count uses the untrimmed length; for example, 7 characters shows "13".
            mSearchBar.setCountText(String.valueOf(MAX_INPUT_LENGTH - s.length()));

            // Detaching the watcher keeps the setText below from calling afterTextChanged again
            // recursively; it is reattached at the end.
            mSearchBar.getInput().removeTextChangedListener(this);

            String originContent = s.toString();
            String trimInnerContent = TextUtil.trimInner(s.toString());
            mSearchBar.getInput().setText(trimInnerContent);

            // Typing one character at index 5 (start 5, count 1, before 0) gives 6; deleting one
            // (count 0, before 1) gives 5.
            int selectionStartIndex = start + (count - before > 0 ? count - before : 0); // 默认光标放在新输入内容之后
            // 输入空格，首尾的空格都会被去空格，导致光标错误，这里矫正光标
            if (!TextUtil.isEmpty(originContent) && start == 0 && originContent.startsWith(" ")) {
                selectionStartIndex = 0;
            }

            // 长度统计
            int length;
            length = TextUtil.length(trimInnerContent);

            // An insertion from a tag always puts the cursor at the end of the text.
            if (isAddFromTag) {
                selectionStartIndex = length;
            }

            // 光标纠错
            if (selectionStartIndex < 0) {
                selectionStartIndex = 0;
            }
            if (selectionStartIndex > length) {
                selectionStartIndex = length;
            }
            // setSelection is skipped when the text is empty.
            if (!TextUtil.isEmpty(trimInnerContent)) {
                mSearchBar.getInput().setSelection(selectionStartIndex);
            }

            mSearchBar.getInput().addTextChangedListener(this);
            isAddFromTag = false;
        }
    };

    @SuppressLint("NewApi")
    private void addTag(final String tag) {
        RemarkLabel item = new RemarkLabel(this);
        item.setText(tag);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldContent = mSearchBar.getInputText();
                String newContent = TextUtil.isEmpty(oldContent) ? tag : (new StringBuilder(oldContent)
                        .append(oldContent.endsWith(",") ? "" : ",").append(tag).toString());
                isAddFromTag = true;
                mSearchBar.setInputText(newContent);
            }
        });

        int win_w = Utils.getWindowWidth(this);
        // 每行2个
        int textWidth = win_w / 2;
        item.reLayout(textWidth);

        // An empty tag is only a blank filler cell: its plus icon is hidden and it is left out of
        // tagMap, so updateButtons never changes it.
        if (TextUtil.isEmpty(tag)) {
            item.hidePlusImage();
        } else {
            tagMap.put(tag, item);
        }
        mGridLayout.addView(item);

    }

    private void initGrid() {
        String[] tags = null;// taxi
        String[] preTags = null;// taxi
        // The current business is matched by comparing enum names.
        if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
            tags = Preferences.getInstance().getTaxiLabels();
            TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            // Booking taxi orders use the pre-order labels and fall back to the normal taxi labels
            // when none are stored.
            if (order.getOrderType() == OrderType.Booking) {
                preTags = Preferences.getInstance().getTaxiPreLabels();
                if (preTags == null) {
                    preTags = Preferences.getInstance().getTaxiLabels();
                }
                tags = preTags;
            }
            TraceDebugLog.debugLog("RemarkActivity TAGS:" + tags + " preTags:" + tags + " order:" + order);
        } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
            tags = Preferences.getInstance().getCarLabels();
        }

        if (tags == null || tags.length <= 0) {
        } else {
            int len = tags.length;

            for (int i = 0; i < len; i++) {
                addTag(tags[i]);
            }

            // 数量是单数，补一个空白标签
            if (tags.length % 2 != 0) {
                addTag(null);
            }
        }
        // Runs before initSearchBar loads the saved remark; the setInputText there fires the
        // watcher, which runs updateButtons again.
        updateButtons();
    }

    private void initInputState() {
        if (Constant.isColseRemark) {
            mSearchBar.setEditEnable(false);
        }
    }

    private void initSearchBar() {
        mSearchBar.getInput().addTextChangedListener(mWatcher);
        // The filter limits the field to 20 characters, which matches the count shown in
        // afterTextChanged.
        mSearchBar.getInput().setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(MAX_INPUT_LENGTH)
        });

        mSearchBar.hideClear();
        mSearchBar.showCount();
        mSearchBar.setSearchButtonText(R.string.confirm);
        mSearchBar.setInputHint(R.string.remark_hint);

        mSearchBar.setOnConfirmClickListener(mOnFinishClickListener);

        // Set after the watcher is attached, so the saved remark is also whitespace-collapsed and
        // disables the tags it contains.
        mSearchBar.setInputText(OrderHelper.getRemark());
    }

    private View.OnClickListener mOnFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            finish();
        }
    };

    private View.OnClickListener mOnClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSearchBar.setInputText(null);
        }
    };

    /**
     * RemarkActivity.super.finish skips this class's finish override, so the keyboard is not
     * closed and the remark is not saved by that path.
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            RemarkActivity.super.finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
    };

    private void setListeners() {
        mSearchBar.setOnBackClickListener(mOnBackClickListener);

        mSearchBar.setOnClearClickListener(mOnClearListener);
    }

    private void updateButtons() {
        // contains is a substring match, so tag "quiet" is disabled when the input is "very quiet
        // please".
        String inputStr = mSearchBar.getInputText();
        Set<String> keys = tagMap.keySet();
        for (String key : keys) {
            RemarkLabel item = tagMap.get(key);
            if (item != null) {
                item.setEnabled(inputStr.contains(key) ? false : true);
            }
        }

    }

    @Override
    public void finish() {
        // Closes the keyboard and saves the current text through RemarkHelper before the activity
        // closes; confirm reaches this method.
        InputMethodUtil.closeInputMethod(mSearchBar.getInput());

        String remark = mSearchBar.getInputText();
        RemarkHelper.setRemark(remark);
        super.finish();
        this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        super.setContentView(R.layout.remark_fragment);

        // Runs before the grid and search bar are set up, so a closed remark starts with editing
        // disabled.
        initInputState();

        initGrid();
        initSearchBar();
        setListeners();
        TraceLog.addLog(new StringBuilder(OrderHelper.getBusinessFlierStr()).append("f_remark_click").toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
