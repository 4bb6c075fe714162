/*
 * Shows one related question. initData fills the asker line, time and question text from an EMAsk,
 * plus the reply when there is one.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.StringUtil;
import com.norrilor.lib.logic.classes.EMAsk;

public class RelateAskListCellView extends RelativeLayout {

    public RelateAskListCellView(Context context) {
        super(context);
        View.inflate(context, R.layout.view_relate_ask_list_cell, this);
    }

    public void initData(EMAsk ask) {
        TextView tv_user=(TextView)findViewById(R.id.tv_user);
        tv_user.setText(String.format(getResources().getString(R.string.custom_name), ask.ppt));
        
        TextView tv_date=(TextView)findViewById(R.id.tv_date);
        tv_date.setText(ask.time);
        
        TextView tv_ask=(TextView)findViewById(R.id.tv_ask);
        tv_ask.setText(String.format(getResources().getString(R.string.ask_content_with_value), ask.content));
        
        TextView tv_answer=(TextView)findViewById(R.id.tv_answer);

        // A null reply hides the answer line. A non-null reply sets VISIBLE explicitly, because an
        // earlier call for a null reply may have left it INVISIBLE. The reply goes through ToDBC
        // before formatting.
        if (ask.reply != null) {
            tv_answer.setVisibility(VISIBLE);
            tv_answer.setText(String.format(getResources().getString(R.string.ask_replay), StringUtil.ToDBC(ask.reply)));
        } else {
            // The answer line is hidden but keeps its space, unlike GONE.
            tv_answer.setVisibility(INVISIBLE);
        }
        
    }

}
