/*
 * Lists route points with a name, an arrival time and a leave time, each formatted as yyyy-MM-dd
 * HH:mm. Tapping either time passes TYPE_ARRIVE or TYPE_LEAVE, together with the row position, to
 * dispatchViewClick, which leaves the actual editing to whatever receives that dispatch.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.safenavi.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 航路时间调整
 */
public class ShipTimeAdapter extends AbstractBaseAdapter<RouteDetailInfo> {

    /**
     * These codes tell the dispatchViewClick receiver which of the two times was tapped.
     */
    public static final int TYPE_ARRIVE = 1;
    public static final int TYPE_LEAVE = 2;


    public ShipTimeAdapter(Context context, List<RouteDetailInfo> items) {
        super(context, items);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ship_route_time_setting_item,
                    null);
            mView = convertView;
            holder.tvName = (TextView) findView(R.id.tv_ship_time_setting_name);
            holder.tvArrival = (TextView) findView(R.id.tv_ship_time_setting_arrive);
            holder.tvLeave = (TextView) findView(R.id.tv_ship_time_setting_leave);
            convertView.setTag(holder);
        } else {
            // mView is pointed at the recycled row as well, so it always refers to the row being
            // bound.
            mView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        RouteDetailInfo item = mItems.get(position);
        holder.tvName.setText(item.getName());
        // A new formatter is built on each bind and used for both times.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.tvArrival.setText(format.format(item.getArrivalTime()));
        holder.tvLeave.setText(format.format(item.getLeaveTime()));
        // The listeners are recreated on each bind so that the captured position matches the row's
        // current position after recycling.
        holder.tvArrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchViewClick(TYPE_ARRIVE, position);
            }
        });
        holder.tvLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchViewClick(TYPE_LEAVE, position);
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        public TextView tvName;

        public TextView tvArrival;

        public TextView tvLeave;
    }
}
