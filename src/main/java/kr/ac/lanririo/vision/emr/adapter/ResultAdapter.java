/*
 * Binds ResultIndicator items to rows of a list view, where each row shows a label and a strip of
 * six title/description box pairs. The item's test type picks which string resources fill the
 * boxes and how many of them stay visible, from three to six. The item's grade picks which title
 * box gets the item's icon as its background. Rows are recycled: a ViewHolder stored as the view's
 * tag keeps the looked-up TextViews. Each getView call resets all six boxes before filling and
 * hiding them, so nothing carries over from the row's previous item.
 */
package kr.ac.lanririo.vision.emr.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.ResultIndicator;
import kr.ac.lanririo.vision.emr.urivet.R;

public class ResultAdapter extends BaseAdapter {
    /**
     * Used for string lookups and drawables in getView, and for getting the inflater in the
     * constructor.
     */
    private Context context;
    /**
     * Stored by reference, not copied, so getCount and getView read whatever the caller's list
     * holds at the moment they run.
     */
    private ArrayList<ResultIndicator> items;
    private LayoutInflater inflater;

    public ResultAdapter(Context context, ArrayList<ResultIndicator> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Makes all six pairs visible and gives every title box the default background. A recycled row
     * may still have hidden boxes or another row's icon from its earlier binding, and this reset
     * clears both. It must run before the grade icon is set, or the loop would overwrite the icon.
     */
    private void showBoxes(ArrayList<TextView> tvs, ArrayList<TextView> dtvs) {
        // The bound 6 matches the six title and description views that getView puts into each
        // list, so both lists must hold at least six entries.
        for (int i=0; i<6; i++) {
            tvs.get(i).setVisibility(TextView.VISIBLE);
            dtvs.get(i).setVisibility(TextView.VISIBLE);

            tvs.get(i).setBackground(ContextCompat.getDrawable(context, R.drawable.result_box_s_00));
        }
    }

    /**
     * Hides the pairs from index start through 5, for example start 3 hides indices 3, 4 and 5. A
     * start of 6 or more hides nothing. INVISIBLE keeps the hidden boxes' layout space, so the
     * visible ones keep their positions whatever the count.
     */
    private void hideBoxesFrom(ArrayList<TextView> tvs, ArrayList<TextView> dtvs, int start) {
        for (int i=start; i<6; i++) {
            tvs.get(i).setVisibility(TextView.INVISIBLE);
            dtvs.get(i).setVisibility(TextView.INVISIBLE);
        }
    }

    /**
     * Caches the TextViews of one inflated row so a recycled row needs no repeated findViewById
     * calls. Fields numbered 1 to 6 become indices 0 to 5 in the lists that getView builds.
     */
    class ViewHolder {
        TextView labelView;
        TextView titleView1, titleView2, titleView3, titleView4, titleView5, titleView6;
        TextView descView1, descView2, descView3, descView4, descView5, descView6;
    }

    /**
     * Inflates a fresh row and fills a new ViewHolder with its thirteen TextViews. The holder is
     * attached as the view's tag, which getView relies on when it casts getTag back to ViewHolder.
     */
    private View inflateItemView(int position) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = inflater.inflate(R.layout.elv_item, null);

        viewHolder.titleView1 = (TextView) convertView.findViewById(R.id.elv_item_1);
        viewHolder.titleView2 = (TextView) convertView.findViewById(R.id.elv_item_2);
        viewHolder.titleView3 = (TextView) convertView.findViewById(R.id.elv_item_3);
        viewHolder.titleView4 = (TextView) convertView.findViewById(R.id.elv_item_4);
        viewHolder.titleView5 = (TextView) convertView.findViewById(R.id.elv_item_5);
        viewHolder.titleView6 = (TextView) convertView.findViewById(R.id.elv_item_6);

        viewHolder.descView1 = (TextView) convertView.findViewById(R.id.elv_item_desc_1);
        viewHolder.descView2 = (TextView) convertView.findViewById(R.id.elv_item_desc_2);
        viewHolder.descView3 = (TextView) convertView.findViewById(R.id.elv_item_desc_3);
        viewHolder.descView4 = (TextView) convertView.findViewById(R.id.elv_item_desc_4);
        viewHolder.descView5 = (TextView) convertView.findViewById(R.id.elv_item_desc_5);
        viewHolder.descView6 = (TextView) convertView.findViewById(R.id.elv_item_desc_6);

        viewHolder.labelView = (TextView) convertView.findViewById(R.id.textView);
        // Without this tag, getView's cast would yield null for rows created here.
        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, as ArrayList.get
     * does.
     */
    public ResultIndicator getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The id is the row position itself, so row 3 has id 3.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before any view work, so a bad position fails here, before a row is inflated.
        ResultIndicator currentItem = items.get(position);

        // A null convertView means no recycled row is available. Otherwise the passed view already
        // carries a ViewHolder tag from an earlier inflateItemView call.
        if (convertView == null) {
            convertView = inflateItemView(position);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // The lists are rebuilt on each call so the boxes can be addressed by index, both by grade
        // and by the helper loops. The add order fixes the mapping, for example grade 2 means
        // titleView3.
        ArrayList<TextView> titleViews = new ArrayList<>();
        titleViews.add(viewHolder.titleView1);
        titleViews.add(viewHolder.titleView2);
        titleViews.add(viewHolder.titleView3);
        titleViews.add(viewHolder.titleView4);
        titleViews.add(viewHolder.titleView5);
        titleViews.add(viewHolder.titleView6);

        ArrayList<TextView> descViews = new ArrayList<>();
        descViews.add(viewHolder.descView1);
        descViews.add(viewHolder.descView2);
        descViews.add(viewHolder.descView3);
        descViews.add(viewHolder.descView4);
        descViews.add(viewHolder.descView5);
        descViews.add(viewHolder.descView6);

        viewHolder.labelView.setText(currentItem.getLabel());
        // The reset has to come before the icon line below. Putting it after would wipe the icon
        // back to the default background.
        showBoxes(titleViews, descViews);
        // highlight the box matching the item's grade
        titleViews.get(currentItem.grade).setBackground(currentItem.getIcon());

        // Each case fills the first N pairs and hides the rest. Test types 0 through 9 give 3, 5,
        // 6, 4, 4, 6, 6, 5, 4 and 5 visible pairs. Types 2, 5 and 6 use all six, so they hide
        // nothing and rely on showBoxes having made every box visible.
        switch (currentItem.getTestType()) {
            case 0:
                titleViews.get(0).setText(context.getString(R.string.result_item01_1));
                titleViews.get(1).setText(context.getString(R.string.result_item01_2));
                titleViews.get(2).setText(context.getString(R.string.result_item01_3));

                descViews.get(0).setText(context.getString(R.string.result_item01_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item01_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item01_desc_3));

                // Type 0 uses three pairs, so indices 3 to 5 are hidden.
                hideBoxesFrom(titleViews, descViews, 3);
                break;
            case 1:
                titleViews.get(0).setText(context.getString(R.string.result_item02_1));
                titleViews.get(1).setText(context.getString(R.string.result_item02_2));
                titleViews.get(2).setText(context.getString(R.string.result_item02_3));
                titleViews.get(3).setText(context.getString(R.string.result_item02_4));
                titleViews.get(4).setText(context.getString(R.string.result_item02_5));

                descViews.get(0).setText(context.getString(R.string.result_item02_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item02_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item02_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item02_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item02_desc_5));

                // Type 1 fills five pairs, so only index 5 is hidden.
                hideBoxesFrom(titleViews, descViews, 5);
                break;
            case 2:
                titleViews.get(0).setText(context.getString(R.string.result_item03_1));
                titleViews.get(1).setText(context.getString(R.string.result_item03_2));
                titleViews.get(2).setText(context.getString(R.string.result_item03_3));
                titleViews.get(3).setText(context.getString(R.string.result_item03_4));
                titleViews.get(4).setText(context.getString(R.string.result_item03_5));
                titleViews.get(5).setText(context.getString(R.string.result_item03_6));

                descViews.get(0).setText(context.getString(R.string.result_item03_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item03_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item03_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item03_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item03_desc_5));
                descViews.get(5).setText(context.getString(R.string.result_item03_desc_6));
                // All six pairs are filled, so there is no hide call.
                break;
            case 3:
                titleViews.get(0).setText(context.getString(R.string.result_item04_1));
                titleViews.get(1).setText(context.getString(R.string.result_item04_2));
                titleViews.get(2).setText(context.getString(R.string.result_item04_3));
                titleViews.get(3).setText(context.getString(R.string.result_item04_4));

                descViews.get(0).setText(context.getString(R.string.result_item04_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item04_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item04_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item04_desc_4));

                // Type 3 fills four pairs, and indices 4 and 5 are hidden.
                hideBoxesFrom(titleViews, descViews, 4);
                break;
            case 4:
                titleViews.get(0).setText(context.getString(R.string.result_item05_1));
                titleViews.get(1).setText(context.getString(R.string.result_item05_2));
                titleViews.get(2).setText(context.getString(R.string.result_item05_3));
                titleViews.get(3).setText(context.getString(R.string.result_item05_4));

                descViews.get(0).setText(context.getString(R.string.result_item05_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item05_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item05_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item05_desc_4));

                // Same four-pair layout as type 3, with different strings.
                hideBoxesFrom(titleViews, descViews, 4);
                break;
            case 5:
                titleViews.get(0).setText(context.getString(R.string.result_item06_1));
                titleViews.get(1).setText(context.getString(R.string.result_item06_2));
                titleViews.get(2).setText(context.getString(R.string.result_item06_3));
                titleViews.get(3).setText(context.getString(R.string.result_item06_4));
                titleViews.get(4).setText(context.getString(R.string.result_item06_5));
                titleViews.get(5).setText(context.getString(R.string.result_item06_6));

                descViews.get(0).setText(context.getString(R.string.result_item06_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item06_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item06_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item06_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item06_desc_5));
                descViews.get(5).setText(context.getString(R.string.result_item06_desc_6));

                // Like type 2, type 5 fills all six pairs and hides none.
                break;
            case 6:
                titleViews.get(0).setText(context.getString(R.string.result_item07_1));
                titleViews.get(1).setText(context.getString(R.string.result_item07_2));
                titleViews.get(2).setText(context.getString(R.string.result_item07_3));
                titleViews.get(3).setText(context.getString(R.string.result_item07_4));
                titleViews.get(4).setText(context.getString(R.string.result_item07_5));
                titleViews.get(5).setText(context.getString(R.string.result_item07_6));

                descViews.get(0).setText(context.getString(R.string.result_item07_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item07_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item07_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item07_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item07_desc_5));
                descViews.get(5).setText(context.getString(R.string.result_item07_desc_6));

                // Type 6 also uses all six pairs.
                break;
            case 7:
                titleViews.get(0).setText(context.getString(R.string.result_item08_1));
                titleViews.get(1).setText(context.getString(R.string.result_item08_2));
                titleViews.get(2).setText(context.getString(R.string.result_item08_3));
                titleViews.get(3).setText(context.getString(R.string.result_item08_4));
                titleViews.get(4).setText(context.getString(R.string.result_item08_5));

                descViews.get(0).setText(context.getString(R.string.result_item08_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item08_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item08_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item08_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item08_desc_5));

                // Hiding index 5 inline here has the same effect as calling hideBoxesFrom with
                // start 5.
                titleViews.get(5).setVisibility(TextView.INVISIBLE);
                descViews.get(5).setVisibility(TextView.INVISIBLE);

                break;
            case 8:
                titleViews.get(0).setText(context.getString(R.string.result_item09_1));
                titleViews.get(1).setText(context.getString(R.string.result_item09_2));
                titleViews.get(2).setText(context.getString(R.string.result_item09_3));
                titleViews.get(3).setText(context.getString(R.string.result_item09_4));

                descViews.get(0).setText(context.getString(R.string.result_item09_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item09_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item09_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item09_desc_4));

                // Type 8 shows four pairs, so indices 4 and 5 are hidden.
                hideBoxesFrom(titleViews, descViews, 4);
                break;
            case 9:
                titleViews.get(0).setText(context.getString(R.string.result_item10_1));
                titleViews.get(1).setText(context.getString(R.string.result_item10_2));
                titleViews.get(2).setText(context.getString(R.string.result_item10_3));
                titleViews.get(3).setText(context.getString(R.string.result_item10_4));
                titleViews.get(4).setText(context.getString(R.string.result_item10_5));

                descViews.get(0).setText(context.getString(R.string.result_item10_desc_1));
                descViews.get(1).setText(context.getString(R.string.result_item10_desc_2));
                descViews.get(2).setText(context.getString(R.string.result_item10_desc_3));
                descViews.get(3).setText(context.getString(R.string.result_item10_desc_4));
                descViews.get(4).setText(context.getString(R.string.result_item10_desc_5));

                // Type 9 shows five pairs, so only index 5 is hidden.
                hideBoxesFrom(titleViews, descViews, 5);
                break;
        }

        // The same view object comes back whether it was recycled or newly inflated, now bound to
        // the item at this position.
        return convertView;
    }
}
