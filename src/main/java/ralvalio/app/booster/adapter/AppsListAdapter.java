/*
 * The adapter holds a list that setItems replaces. It tells registered observers when that happens
 * and builds or reuses one row view for each position.
 */
package ralvalio.app.booster.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralvalio.app.booster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the results list: each app's icon, label and cache size.
 */
public class AppsListAdapter extends BaseAdapter {
    private final Context context;
    private List<AppsListItem> items = new ArrayList<AppsListItem>();

    public AppsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show up on
     * the next redraw. notifyDataSetChanged prompts attached views and observers to redraw.
     */
    public void setItems(List<AppsListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppsListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and each of its three fields is overwritten below, so
        // no stale content remains. Inflating with attachToRoot false takes the parent's layout
        // params without adding the row to the parent, which the list view does itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.apps_list_item, parent, false);
        AppsListItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_label)).setText(item.getLabel());
        ((TextView) convertView.findViewById(R.id.tv_app_cache))
                .setText(Formatter.formatShortFileSize(context, item.getCacheSize()));
        return convertView;
    }
}
