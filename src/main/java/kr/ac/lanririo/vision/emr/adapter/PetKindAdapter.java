/*
 * Backs a list of plain strings shown in item_pet_kind rows with a name and an optional second
 * line. An entry holding '@' is split into the two lines; any other entry fills only the name. The
 * caller's list is kept by reference, and add and clear change it directly. Rows are recycled, and
 * a PetKindViewHolder tag caches the two text views.
 */
package kr.ac.lanririo.vision.emr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.urivet.R;

public class PetKindAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list; this adapter and the caller then share one
     * list.
     */
    private ArrayList<String> items = new ArrayList<>();

    public PetKindAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.item_pet_kind, items);

        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position) {
        PetKindViewHolder holder = new PetKindViewHolder();

        View view = this.inflater.inflate(R.layout.item_pet_kind, null);
        holder.name = (TextView) view.findViewById(R.id.txtName);
        holder.subName = (TextView) view.findViewById(R.id.txtSubName);

        view.setTag(holder);

        return view;
    }

    public String getKind(int position){
        return items.get(position);
    }

    public void addKind(String item){
        items.add(item);
    }

    @Override
    public void add(Object o) {
        // Only String objects pass the cast; others throw ClassCastException.
        addKind((String) o);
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
        return getKind(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String kind = items.get(position);

        if (convertView == null) {
            convertView = createView(position);
        }

        PetKindViewHolder holder = (PetKindViewHolder) convertView.getTag();

        // "name@subName" entries show the part after '@' as a second line
        if(kind.indexOf("@") >= 0){
            // "A@B" gives ["A", "B"]. "A@B@C" gives three parts, and only the first two are shown.
            // "@B" gives an empty name. The entry needs text after the '@': split drops trailing
            // empty strings, so "A@" yields one element and itemStr[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] itemStr = kind.split("@");

            holder.subName.setVisibility(View.VISIBLE);
            holder.name.setText(itemStr[0]);
            holder.subName.setText(itemStr[1]);
        }
        else{
            // The second line is hidden again here because a recycled row may have shown one for
            // an earlier entry.
            holder.subName.setVisibility(View.GONE);
            holder.name.setText(kind);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    class PetKindViewHolder {
        TextView name;
        TextView subName;
    }
}
