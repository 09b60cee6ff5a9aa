/*
 * Backs a list of ListItem rows built from list_item, each with a name, an icon and an optional
 * second line. Like the other adapters, it keeps the caller's list by reference, and add and clear
 * work on that list. getView recycles rows through an ItemViewHolder stored as the view tag. It
 * rebinds every field on each call, including whether the sub-name line is visible.
 */
package kr.ac.lanririo.vision.emr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.ListItem;
import kr.ac.lanririo.vision.emr.urivet.R;

public class ItemListAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor, so both sides share one list.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    public ItemListAdapter(Context context, ArrayList<ListItem> items) {
        super(context, R.layout.list_item, items);

        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position) {
        ItemViewHolder holder = new ItemViewHolder();

        View view = this.inflater.inflate(R.layout.list_item, null);
        holder.name = (TextView) view.findViewById(R.id.txtName);
        holder.subName = (TextView) view.findViewById(R.id.txtSubName);
        holder.icon = (ImageView) view.findViewById(R.id.imgIcon);

        // The holder rides on the view as its tag, so a recycled row needs no new lookups of
        // txtName, txtSubName or imgIcon.
        view.setTag(holder);

        return view;
    }

    public ListItem getEntry(int position){
        return items.get(position);
    }

    public void addEntry(ListItem item){
        items.add(item);
    }

    @Override
    public void add(Object o) {
        // Only ListItem objects are accepted; anything else throws ClassCastException at the cast.
        addEntry((ListItem) o);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);

        if (convertView == null) {
            convertView = createView(position);
        }

        // Rows passed back for reuse carry the holder set in createView.
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.name.setText(item.getName());
        holder.icon.setImageResource(item.getIcon());

        // Both branches set visibility because a recycled row may still show an earlier item's
        // sub-name. A null or empty sub-name uses GONE, which also removes the line's space, so a
        // name-only row is not padded.
        if(item.getSubName() != null && item.getSubName().length() > 0) {
            holder.subName.setText(item.getSubName());
            holder.subName.setVisibility(View.VISIBLE);
        }
        else{
            holder.subName.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    class ItemViewHolder {
        TextView name;
        TextView subName;
        ImageView icon;
    }
}
