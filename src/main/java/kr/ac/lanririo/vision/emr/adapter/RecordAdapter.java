/*
 * Binds ExamResult records to item_list rows. Each row shows a descending number, the record's
 * formatted date, four fixed icons and four tallies. Rows count down from records.size() to 1, so
 * the first position carries the highest number. The tallies come from grading the first ten
 * digits of the record's result string, each position on its own scale, into nullCount,
 * doubtCount, abnormalCount and normalCount, shown in text1 to text4. Views are recycled through a
 * RecordViewHolder tag set once in createView.
 */
package kr.ac.lanririo.vision.emr.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.urivet.R;

public class RecordAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class RecordViewHolder {
        TextView number;
        TextView date;

        ImageView icon1, icon2, icon3, icon4;
        TextView text1, text2, text3, text4;
    }

    private Context context;
    /**
     * Held by reference and read on every call, so getCount and the row numbers follow the
     * caller's current list.
     */
    private ArrayList<ExamResult> records;
    private LayoutInflater inflater;

    public RecordAdapter(ArrayList<ExamResult> records, Context context) {
        this.records = records;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position) {
        RecordViewHolder holder = new RecordViewHolder();
        View view = inflater.inflate(R.layout.item_list, null);

        holder.number = (TextView) view.findViewById(R.id.list_tv_number);
        holder.date = (TextView) view.findViewById(R.id.list_date);
        holder.icon1 = (ImageView) view.findViewById(R.id.list_iv_1);
        holder.icon2 = (ImageView) view.findViewById(R.id.list_iv_2);
        holder.icon3 = (ImageView) view.findViewById(R.id.list_iv_3);
        holder.icon4 = (ImageView) view.findViewById(R.id.list_iv_4);
        holder.text1 = (TextView) view.findViewById(R.id.list_tv_1);
        holder.text2 = (TextView) view.findViewById(R.id.list_tv_2);
        holder.text3 = (TextView) view.findViewById(R.id.list_tv_3);
        holder.text4 = (TextView) view.findViewById(R.id.list_tv_4);

        view.setTag(holder);

        return view;
    }

    public ExamResult getRecord(int position) {
        return this.records.get(position);
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position);
        }

        RecordViewHolder holder = (RecordViewHolder) convertView.getTag();
        ExamResult record = records.get(position);

        String numberSuffix = context.getResources().getText(R.string.number).toString();

        // Position 0 gets the highest number: with 5 records, positions 0 to 4 show 5 down to 1.
        int number = this.records.size() - position;
        // Numbers ending in 1, 2 and 3, but not in 11 to 13, give "1st", "22nd" and "23rd". Every
        // other number keeps the resource text, so 5 and 12 give "5th" and "12th".
        if(numberSuffix.equals("th")){
            String suffix = "";
            // The tens digit decides first: for 112, 112 % 100 / 10 is 1, so the switch gets 0 and
            // takes the default. For 23 it is 2, so the switch gets 23 % 10 = 3, which gives "rd".
            switch (number % 100 / 10 == 1 ? 0 : number % 10){
                case 1 : suffix = "st"; break;
                case 2 : suffix = "nd"; break;
                case 3 : suffix = "rd"; break;
                // Inside this branch the resource text is "th", so the default keeps "th".
                default: suffix = context.getResources().getText(R.string.number).toString();
            }
            numberSuffix = suffix;
        }

        holder.number.setText(Integer.toString(number) + numberSuffix);
        holder.date.setText(record.getFormattedDate());

        // The four icons are the same for every row; only the counts beside them change per
        // record.
        holder.icon1.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.text_box_01));
        holder.icon2.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.text_box_02));
        holder.icon3.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.text_box_03));
        holder.icon4.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.text_box_04));

        // Each of the first ten digits is graded by its position-specific scale
        char[] result = record.getResult().toCharArray();
        // The four tallies start at zero on every call, because a recycled row carries no state
        // from its last record.
        int normalCount = 0;
        int doubtCount = 0;
        int abnormalCount = 0;
        int nullCount = 0;

        // The result string needs at least ten characters, or result[i] throws
        // ArrayIndexOutOfBoundsException; characters past the tenth are ignored.
        for (int i = 0; i < 10; i++) {
            // Subtracting '0' turns a digit character into its value. A non-digit falls outside
            // every case and adds to no tally, and so does a digit that a position does not list,
            // such as 3 at position 0; the four counts can then sum to less than ten.
            int cValue = result[i] - '0';

            switch (i) {
                // Position 0 has no normal value: 0 counts as null, 1 as doubt and 2 as abnormal.
                case 0:
                    switch (cValue) {
                        case 0:
                            nullCount++;
                            break;
                        case 1:
                            doubtCount++;
                            break;
                        case 2:
                            abnormalCount++;
                            break;
                    }
                    break;
                // Position 1: 0 and 1 count as null, 2 as doubt, 3 as abnormal and 4 as normal.
                case 1:
                    switch (cValue) {
                        case 0:
                        case 1:
                            nullCount++;
                            break;
                        case 2:
                            doubtCount++;
                            break;
                        case 3:
                            abnormalCount++;
                            break;
                        case 4:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 2 runs the other way: 0 is abnormal, 1 and 2 are doubt, 3 to 5 are
                // null, and no value is normal. The last case has no break, but it ends the switch
                // anyway.
                case 2:
                    switch (cValue) {
                        case 0:
                            abnormalCount++;
                            break;
                        case 1:
                        case 2:
                            doubtCount++;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            nullCount++;
                    }
                    break;
                // Position 3 has no doubt value: 0 and 1 are null, 2 is abnormal and 3 is normal.
                // Position 8 uses the same scale.
                case 3:
                    switch (cValue) {
                        case 0:
                        case 1:
                            nullCount++;
                            break;
                        case 2:
                            abnormalCount++;
                            break;
                        case 3:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 4: 0 is null, 1 doubt, 2 abnormal, 3 normal.
                case 4:
                    switch (cValue) {
                        case 0:
                            nullCount++;
                            break;
                        case 1:
                            doubtCount++;
                            break;
                        case 2:
                            abnormalCount++;
                            break;
                        case 3:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 5: 0 is null, 1 to 3 doubt, 4 abnormal, 5 normal.
                case 5:
                    switch (cValue) {
                        case 0:
                            nullCount++;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            doubtCount++;
                            break;
                        case 4:
                            abnormalCount++;
                            break;
                        case 5:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 6: 0 to 2 are null, 3 doubt, 4 abnormal, 5 normal.
                case 6:
                    switch (cValue) {
                        case 0:
                        case 1:
                        case 2:
                            nullCount++;
                            break;
                        case 3:
                            doubtCount++;
                            break;
                        case 4:
                            abnormalCount++;
                            break;
                        case 5:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 7 matches position 6 except that 5 is not listed, so it never counts as
                // normal.
                case 7:
                    switch (cValue) {
                        case 0:
                        case 1:
                        case 2:
                            nullCount++;
                            break;
                        case 3:
                            doubtCount++;
                            break;
                        case 4:
                            abnormalCount++;
                            break;
                    }
                    break;
                case 8:
                    switch (cValue) {
                        case 0:
                        case 1:
                            nullCount++;
                            break;
                        case 2:
                            abnormalCount++;
                            break;
                        case 3:
                            normalCount++;
                            break;
                    }
                    break;
                // Position 9: 0 is null, 1 and 2 doubt, 3 abnormal, 4 normal.
                case 9:
                    switch (cValue) {
                        case 0:
                            nullCount++;
                            break;
                        case 1:
                        case 2:
                            doubtCount++;
                            break;
                        case 3:
                            abnormalCount++;
                            break;
                        case 4:
                            normalCount++;
                            break;
                    }
                    break;
            }
        }

        // For "1432355432", positions 0 and 9 give doubt, 2 gives null, 3 and 7 give abnormal, and
        // the rest give normal, so text1 to text4 read 1, 2, 2 and 5.
        holder.text1.setText(Integer.toString(nullCount));
        holder.text2.setText(Integer.toString(doubtCount));
        holder.text3.setText(Integer.toString(abnormalCount));
        holder.text4.setText(Integer.toString(normalCount));

        return convertView;
    }
}
