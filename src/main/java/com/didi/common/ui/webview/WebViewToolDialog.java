/*
 * Shows a menu that slides up from the bottom, with one grid cell per tool the page configured.
 * Tapping a cell closes the dialog first. onToolClicked then turns the tool's type into one
 * JSBridgeCallBack call: refresh, redirect, close, or share when a share model is present. The
 * adapter draws each cell from the same list the click handler indexes, so positions match.
 */
package com.didi.common.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

/**
 * 网页工具菜单：从底部弹出，按H5配置的按钮执行分享、刷新、跳转、关闭
 */
public class WebViewToolDialog {

    /**
     * Holds the dialog from the latest show call; calling show again replaces the reference, and
     * dismiss acts only on the newest dialog.
     */
    private Dialog mDialog;

    public void show(Activity activity, final List<WebViewToolModel> tools,
            final JSBridgeCallBack callBack) {
        // A finishing activity cannot host a new dialog, so nothing is shown. A null list shows
        // nothing, while an empty list shows an empty grid.
        if (activity == null || activity.isFinishing() || tools == null) {
            return;
        }
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_webview_tool, null);
        GridView grid = (GridView) root.findViewById(R.id.webview_tool_grid);
        grid.setAdapter(new ToolAdapter(activity, tools));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means a close or redirect action does not leave the menu on
                // screen.
                dismiss();
                onToolClicked(tools.get(position), callBack);
            }
        });
        root.findViewById(R.id.webview_tool_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        // A tap outside the menu cancels it without running any tool.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        // Bottom gravity with full width and content height makes the dialog a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.webview_tool_dialog_animation);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void onToolClicked(WebViewToolModel model, JSBridgeCallBack callBack) {
        if (callBack == null || model == null) {
            return;
        }
        // The three fixed types are checked first. Any other type, including a share type, runs
        // only if the tool has a share model; otherwise the tap does nothing.
        String type = model.type;
        if (JavascriptBridge.WEBVIEW_TOOL_TYPE_REFRESH.equals(type)) {
            callBack.refresh();
        } else if (JavascriptBridge.WEBVIEW_TOOL_TYPE_WEBREDIRECT.equals(type)) {
            callBack.webRedirect(model);
        } else if (JavascriptBridge.WEBVIEW_TOOL_TYPE_CLOSE.equals(type)) {
            callBack.close();
        } else if (model.onkKeyShareModel != null) {
            callBack.showShareView(model.onkKeyShareModel);
        }
    }

    /**
     * Grid adapter that shows each tool's name and icon; it keeps the list passed in and does not
     * copy it.
     */
    private static class ToolAdapter extends BaseAdapter {
        private Activity mActivity;
        private List<WebViewToolModel> mTools;

        ToolAdapter(Activity activity, List<WebViewToolModel> tools) {
            mActivity = activity;
            mTools = tools;
        }

        @Override
        public int getCount() {
            return mTools.size();
        }

        @Override
        public Object getItem(int position) {
            return mTools.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the tools have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every field is set again below for the current tool.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.item_layout_webview_tool_gridview, parent, false);
            }
            WebViewToolModel model = mTools.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.webview_tool_item_icon);
            TextView name = (TextView) convertView.findViewById(R.id.webview_tool_item_name);
            name.setText(model.name);
            // A local resource id takes priority over the icon url.
            if (model.resId != 0) {
                icon.setImageResource(model.resId);
            } else {
                // The default image is set first so a recycled cell does not show the previous
                // tool's icon while the url loads.
                icon.setImageResource(R.drawable.icon_webviewtool_default);
                if (!TextUtil.isEmpty(model.icon)) {
                    ImageFetcher.fetch(model.icon, icon);
                }
            }
            return convertView;
        }
    }
}
