/*
 * Backs a navigation drawer list whose rows come in three layouts, chosen by each item's integer
 * type. Type 0 is a notification row with heading, title, detail and icon. Type 1 is a plain title
 * row with an icon. Type 2 is a weather row with a fixed background colour and an icon resolved by
 * drawable name. getView inflates the row layout only when no recycled row is passed in, caches
 * the child views in a ViewHolder tag, and then fills in only the fields that the item's type
 * uses.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldanex.lago.R;
import com.meldanex.lago.util.NavigationDrawerItemTemplate;

import java.util.List;

public class NavigationDrawerListAdapter extends ArrayAdapter<NavigationDrawerItemTemplate> {

    /**
     * Caches the child views found at inflation so that recycled rows skip findViewById. All three
     * layouts are searched with the same view ids, so one holder shape serves every type.
     */
    private class ViewHolder {
        private TextView titleTextView;
        private ImageView logoImageView;
        private View backgroundView;
        private TextView upperLineTextView;
        private TextView detailTextView;
    }

    private LayoutInflater mInflater;

    /**
     * Must match the number of distinct values getType can return (0, 1 and 2), because the list
     * recycles rows separately per type.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 3;

    public NavigationDrawerListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public NavigationDrawerListAdapter(Context context, int resource, List<NavigationDrawerItemTemplate> items) {
        super(context, resource, items);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list hands a recycled row only to a position of the same type, so a reused holder always
     * belongs to the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return LIST_ITEM_TYPE_COUNT;
    }

    /**
     * Uses the position itself as the id, so ids are not stable across changes to the data.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int type = getItemViewType(position);
        NavigationDrawerItemTemplate temp = getItem(position);

        // A type outside 0 to 2 falls back to the titles layout and then gets no fields bound
        // below.
        if(convertView == null) {
            int layoutId = R.layout.list_item_navigation_titles; //Default layout
            switch (type) {
                case 1:
                    layoutId = R.layout.list_item_navigation_titles;
                    break;
                case 0:
                    layoutId = R.layout.list_item_navigation_notification;
                    break;
                case 2:
                    layoutId = R.layout.list_item_navigation_weather_info;
                    break;
                default:
                    break;
            }
            convertView = mInflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.textViewNotification1_Title);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.imageViewNotification1);
            holder.backgroundView = convertView.findViewById(R.id.relativeLayoutNotification1);
            holder.upperLineTextView = (TextView) convertView.findViewById(R.id.textViewNotification1_UpperLine);
            holder.detailTextView = (TextView) convertView.findViewById(R.id.textViewNotification1_Detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Each case writes only the views its layout uses; a type 1 row, for example, never
        // touches the heading or detail views.
        switch (type) {
            case 1:
                holder.titleTextView.setText(temp.getTitle());
                holder.logoImageView.setImageDrawable(getContext().getResources().getDrawable(temp.getImageId()));
                break;
            case 0:
                holder.upperLineTextView.setText(temp.getHeading());
                holder.titleTextView.setText(temp.getTitle());
                holder.detailTextView.setText(temp.getDetail());
                holder.logoImageView.setImageDrawable(getContext().getResources().getDrawable(temp.getImageId()));
                break;
            case 2:
                // Reads the colour and the package name through the application context, and looks
                // up the icon in that context's resources.
                Context context = getContext().getApplicationContext();
                int backgroundColor = context.getResources().getColor(R.color.weather_info_color);
                holder.backgroundView.setBackgroundColor(backgroundColor);

                holder.upperLineTextView.setText(temp.getHeading());
                holder.titleTextView.setText(temp.getTitle());
                // The first letter is upper-cased only when the text has at least two characters,
                // so "light rain" becomes "Light rain" while a single letter is left as it is.
                String detail = temp.getDetail();
                //Make first letter capital
                if (detail.length() >= 2)
                    detail = detail.substring(0,1).toUpperCase()+detail.substring(1);
                holder.detailTextView.setText(detail);

                // Builds a drawable name such as "weather_" plus the image value and resolves it
                // at runtime. An id of 0 means there is no such drawable, and the icon is then
                // left unchanged.
                String url = "weather_" + temp.getImageUrl();
                int resID = context.getResources().getIdentifier(url , "drawable", context.getPackageName());
                if(resID != 0)
                    holder.logoImageView.setImageResource(resID);

                break;
            default:
                break;
        }

        return convertView;
    }
}
