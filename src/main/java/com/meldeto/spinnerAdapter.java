package com.meldeto;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner adapter over rows of "_id" and "_value". Every row view, in the closed spinner and in
 * its drop-down, carries the row's "_id" as its tag, which callers read back on selection.
 * purchaseStyle picks the fixed colours of the purchase page; otherwise the text takes the
 * business theme's second colour. The placeholder row (id "0") is greyed in both.
 */
public class spinnerAdapter extends SimpleAdapter {

    private final ArrayList<HashMap<String, String>> rows;
    private final Context context;
    private final boolean purchaseStyle;

    public spinnerAdapter(Context ctx, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to, boolean purchaseStyle) {
        super(ctx, data, resource, from, to);
        this.rows = data;
        this.context = ctx;
        this.purchaseStyle = purchaseStyle;
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return markRow(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return markRow(super.getDropDownView(position, convertView, parent), position);
    }

    private View markRow(View row, int position) {
        String id = rows.get(position).get("_id");
        row.setTag(id);
        TextView text = (TextView) row.findViewById(R.id.text1);
        if (text != null) {
            if ("0".equals(id)) {
                text.setTextColor(ContextCompat.getColor(context, purchaseStyle ? R.color.purchacePlaceHolder : R.color.subMenuGray));
            } else if (purchaseStyle) {
                text.setTextColor(ContextCompat.getColor(context, R.color.purchaceGrayDark));
            } else {
                text.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }
        }
        return row;
    }
}
