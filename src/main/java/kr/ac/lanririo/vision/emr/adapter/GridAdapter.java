/*
 * Backs a grid of ListItem cells, each built from item_gridview with a name and an icon. The
 * caller's list is kept by reference; getCount, getItem and getView read it, and add and clear
 * change it directly. getView reuses a recycled cell when one is passed in. Otherwise createView
 * inflates a new cell and caches its two child views in a GridViewHolder tag, so each call only
 * rebinds the text and the image.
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

public class GridAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The default list is replaced in the constructor by the caller's list, so adapter and caller
     * share one list and changes by either are seen by both.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    public GridAdapter(Context context, ArrayList<ListItem> items) {
        super(context, R.layout.item_gridview, items);

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position) {
        GridViewHolder holder = new GridViewHolder();

        View view = inflater.inflate(R.layout.item_gridview, null);
        holder.name = (TextView) view.findViewById(R.id.txtName);
        holder.icon = (ImageView) view.findViewById(R.id.imgIcon);

        // Storing the holder as the tag lets getView reach the child views of a recycled cell
        // without calling findViewById again.
        view.setTag(holder);

        return view;
    }

    public ListItem getEntry(int position){
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);
    }

    public void addEntry(ListItem item){
        items.add(item);
    }

    @Override
    public void add(Object o) {
        // An object that is not a ListItem fails the cast with a ClassCastException.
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

        // The tag was set in createView, so a recycled cell gives back its cached name and icon
        // views.
        GridViewHolder holder = (GridViewHolder) convertView.getTag();
        holder.name.setText(item.getName());
        holder.icon.setImageResource(item.getIcon());

        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    class GridViewHolder {
        TextView name;
        ImageView icon;
    }
}
