// Stand-in for the vendor account SDK's login-history list adapter: one row per account name.
package com.nd.overseas.mvp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> accounts;

    public LoginHistoryAdapter(Context context, List<String> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /** Row height in pixels, also used by the presenter to size the list. */
    public static int rowHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public String getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight(context)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(rowHeight(context) / 5, 0, 0, 0);
        }
        row.setText(getItem(position));
        return row;
    }
}
