/*
 * Shows a row of two entries, home and company, each an icon and a label, and passes clicks on
 * either entry to the listener. setHome and setCompany fill each entry from resource ids; with no
 * listener set, clicks do nothing.
 */
package com.didi.frame.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 常用地址栏: the home and company entries at the top of the search suggestions.
 */
public class CommonAddrView extends LinearLayout {

    /**
     * Callbacks for a click on an entry; the view's click handlers call only onHome and onCompany.
     */
    public interface CommonAddrListener {
        void onHome();

        void onCompany();

        void onOther();
    }

    private ImageView mImgHome;
    private TextView mTxtHome;
    private ImageView mImgCompany;
    private TextView mTxtCompany;

    private CommonAddrListener mListener;

    public CommonAddrView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout and keeps the icon and label views so setHome and setCompany
        // can fill them later.
        LayoutInflater.from(context).inflate(R.layout.common_addr_view, this, true);
        mImgHome = (ImageView) findViewById(R.id.common_addr_home_img);
        mTxtHome = (TextView) findViewById(R.id.common_addr_home_txt);
        mImgCompany = (ImageView) findViewById(R.id.common_addr_company_img);
        mTxtCompany = (TextView) findViewById(R.id.common_addr_company_txt);

        findViewById(R.id.common_addr_home_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHome();
                }
            }
        });
        findViewById(R.id.common_addr_company_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCompany();
                }
            }
        });
    }

    public void setListener(CommonAddrListener listener) {
        mListener = listener;
    }

    /**
     * Takes resource ids, so the icon and label come from the app's resources rather than strings.
     */
    public void setHome(int iconResId, int textResId) {
        mImgHome.setImageResource(iconResId);
        mTxtHome.setText(textResId);
    }

    public void setCompany(int iconResId, int textResId) {
        mImgCompany.setImageResource(iconResId);
        mTxtCompany.setText(textResId);
    }
}
