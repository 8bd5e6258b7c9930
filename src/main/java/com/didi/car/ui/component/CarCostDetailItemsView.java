/*
 * Shows a label→amount map as one HTML text block, one row per entry. White dots fill each row, so
 * the amounts line up at a common right edge. The text is rebuilt in full on every setItems call,
 * using the view's paint and the width from its layout params.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class CarCostDetailItemsView extends TextView {

    private static final String sPace = ".";
    private int fixedDistanceValue = 5;
    private Map<String, String> mItems;

    public CarCostDetailItemsView(Context context) {
        super(context);
    }

    public CarCostDetailItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarCostDetailItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void deleteLastSpace(String spaceStr, StringBuilder valueB) {
        if (spaceStr != null && valueB != null && valueB.length() > 0) {
            int start = valueB.lastIndexOf(spaceStr);
            if (start == (valueB.length() - spaceStr.length())) {
                valueB.delete(start, valueB.length());
            }
        }
    }

    /**
     * Needs getLayoutParams() to hold a pixel width; a negative width such as match_parent's -1
     * makes the limit negative, so every row is skipped. Example: width 300 and fixedDistanceValue
     * 50 give a limit of 250. With key and value measuring 200 and a dot measuring 10, the loop
     * appends 4 dots, stopping at 240 since 250 < 250 fails.
     */
    private void fillItems() {
        TextPaint textPaint = getPaint();

        int dotWidth = (int) textPaint.measureText(sPace);
        int largestMeasureValue = getLayoutParams().width - fixedDistanceValue;
        Map<String, String> items = mItems;
        StringBuilder valueB = new StringBuilder();

        for (Map.Entry<String, String> item : items.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            int itemMeasureValue = 0;
            itemMeasureValue += (int) textPaint.measureText(key);
            itemMeasureValue += (int) textPaint.measureText(value);
            // A row whose label and amount together exceed the limit is dropped entirely rather
            // than wrapped.
            if (itemMeasureValue > largestMeasureValue) {
                continue;
            }
            // 用白色的点填充标签与金额之间的空白
            valueB.append(key).append("<font color='#ffffff'>");

            while (itemMeasureValue + dotWidth < largestMeasureValue) {
                valueB.append(sPace);
                itemMeasureValue += dotWidth;
            }
            valueB.append("</font>").append(value);

            valueB.append("<br/>");
        }

        // Strips only a trailing <br/>, so the block has no empty last line.
        deleteLastSpace("<br/>", valueB);
        setText(Html.fromHtml(valueB.toString()));
        setIncludeFontPadding(false);

        setGravity(Gravity.TOP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setItems(Map<String, String> items) {
        mItems = items;

        fillItems();
    }

    /*
     * 使用较大的 fixedDistanceValue 预留右侧余量后填充条目。
     * */
    public void setItemsByBigFixedDistance(Map<String, String> items) {
        // The value persists, so later plain setItems calls also use the 50-pixel margin.
        fixedDistanceValue = 50;
        setItems(items);
    }

}
