/*
 * Shows one page of a help sequence: an illustration plus a main and a sub text chosen by a page
 * number. newInstance stores the number in the arguments Bundle, onCreate reads it into
 * pageNumber, and onCreateView inflates the layout, finds the three views and calls showPage to
 * fill them. The fragment must be built through newInstance, because onCreate reads its arguments
 * with no fallback.
 */
package kr.ac.lanririo.vision.emr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.ac.lanririo.vision.emr.urivet.R;

public class HelpFragment extends Fragment {

    /**
     * These view references are found in onCreateView, and showPage needs them non-null, so it can
     * only run after inflation.
     */
    private ImageView illustration;
    private TextView mainText;
    private TextView subText;
    /**
     * Set once in onCreate from the arguments; showPage has content for the values 1 to 7.
     */
    private int pageNumber;

    /**
     * The page number travels in the arguments Bundle under "page_number". It is read back with
     * that same key in onCreate, so the two keys must stay identical.
     */
    public static HelpFragment newInstance(int page) {
        HelpFragment fragment = new HelpFragment();
        Bundle arguments = new Bundle();

        arguments.putInt("page_number", page);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        illustration = (ImageView) view.findViewById(R.id.imageHelp);
        mainText = (TextView) view.findViewById(R.id.txtDescription1);
        subText = (TextView) view.findViewById(R.id.txtDescription2);

        // pageNumber is already set here because the Fragment lifecycle calls onCreate before
        // onCreateView.
        showPage();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt gives 0 if the key is missing, and showPage has no case for 0.
        pageNumber = getArguments().getInt("page_number");
    }

    private void showPage() {
        // A number outside 1 to 7, such as 0 or 8, matches no case, so the views keep whatever the
        // layout gives them.
        switch (pageNumber) {
            case 1:
                illustration.setImageResource(R.drawable.illu_01);
                mainText.setText(R.string.help_use_main_text_page1);
                subText.setText(R.string.help_use_sub_text_page1);
                break;

            case 2:
                illustration.setImageResource(R.drawable.illu_02);
                mainText.setText(R.string.help_use_main_text_page2);
                subText.setText(R.string.help_use_sub_text_page2);
                break;

            case 3:
                illustration.setImageResource(R.drawable.illu_03);
                mainText.setText(R.string.help_use_main_text_page3);
                // Pages 3, 4, 5 and 7 set the sub text to an empty string instead of a resource,
                // which leaves that line blank.
                subText.setText("");
                break;

            case 4:
                illustration.setImageResource(R.drawable.illu_04);
                mainText.setText(R.string.help_use_main_text_page4);
                subText.setText("");
                break;

            case 5:
                illustration.setImageResource(R.drawable.illu_05);
                mainText.setText(R.string.help_use_main_text_page5);
                subText.setText("");
                break;

            case 6:
                illustration.setImageResource(R.drawable.illu_06);
                mainText.setText(R.string.help_use_main_text_page6);
                subText.setText(R.string.help_use_sub_text_page6);
                break;

            case 7:
                illustration.setImageResource(R.drawable.illu_07);
                mainText.setText(R.string.help_use_main_text_page7);
                subText.setText("");
                break;
        }
    }

}
