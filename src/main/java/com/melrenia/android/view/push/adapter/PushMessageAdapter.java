/*
 * Binds each push message to a row showing its date, time, title and content. A ViewHolder stored
 * in the row's tag lets recycled rows skip the findViewById lookups. The message list is held by
 * reference and replaced by setMessages. Callers then need notifyDataSetChanged for the list to
 * redraw.
 */
package com.melrenia.android.view.push.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

import java.util.Calendar;
import java.util.List;

public class PushMessageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PushMessage> messages;

    public PushMessageAdapter(Context context, List<PushMessage> messages) {
        this.messages = messages;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setMessages(List<PushMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public PushMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the list is
        // reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent inflates the row without parent layout params. This is why the
            // InflateParams lint check is suppressed.
            convertView = mInflater.inflate(R.layout.adapter_push_message,
                    null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvHour = (TextView) convertView.findViewById(R.id.tv_hour);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PushMessage message = messages.get(position);

        Calendar calendar = Calendar.getInstance();
        // The time is read as epoch milliseconds and shown in the device's default time zone.
        calendar.setTimeInMillis(message.getTime());
        // Calendar.MONTH counts from zero, so March 5 (month 2) displays as 3月5日.
        holder.tvDate
                .setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        // Only minutes are zero-padded: 9 h 5 min shows as "9:05", and the hour is never padded.
        holder.tvHour
                .setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE));

        String title = message.getTitle();
        if (StringUtils.isNullOrEmpty(title)) {
            // Used when the title is null or empty.
            title = "推送消息";
        }
        holder.tvTitle.setText(title);
        holder.tvContent.setText(message.getContent());

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvDate;
        public TextView tvHour;
        public TextView tvTitle;
        public TextView tvContent;
    }

}
