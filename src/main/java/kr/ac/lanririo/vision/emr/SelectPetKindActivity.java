/*
 * Shows a list of dog or cat breeds and returns the chosen one to the calling screen as an
 * activity result. onCreate picks the breed string array from the int "pet" extra and hands it to
 * the adapter. A tap either finishes at once with that entry, or, for an entry containing the
 * direct-input label, opens a dialog where the user types a breed. Both paths put the breed under
 * "pet" and a boolean "extra" that is true when the text holds "@", then call setResult and
 * finish.
 */
package kr.ac.lanririo.vision.emr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import kr.ac.lanririo.vision.emr.adapter.PetKindAdapter;
import kr.ac.lanririo.vision.emr.urivet.R;

public class SelectPetKindActivity extends AppCompatActivity implements ListView.OnItemClickListener{
    /**
     * Values a caller passes as the int "pet" extra; onCreate compares only against dogPetType, so
     * any other value selects the cat list.
     */
    public static int dogPetType = 0;
    public static int catPetType = 1;
    private ListView listView;
    private PetKindAdapter kindAdapter;

    /**
     * Builds a non-cancelable dialog for typing a breed; kind is the tapped entry, and its part
     * after the first "@" is carried over to the typed text.
     */
    private void showDirectInputDialog(final String kind) {
        final LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_input, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(textEntryView);
        final EditText input = (EditText) textEntryView.findViewById(R.id.editPetKind);
        dialogBuilder.setCancelable(false).setTitle(getString(R.string.breed))
                .setPositiveButton(getString(R.string.identify),

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                String typedKind = input.getText().toString();
                                // Check whether a user entered in the screen
                                if (typedKind != null && typedKind.length() != 0) {
                                    // For kind "Other@x" and typed "Mix", split gives "x" and the
                                    // result is "Mix@x" with extra true; only the segment up to a
                                    // second "@", if any, is kept.
                                    int index = kind.indexOf("@");
                                    if (index >= 0) {
                                        typedKind += "@" + kind.split("@")[1];
                                    }
                                    Intent result = new Intent();
                                    result.putExtra("pet", typedKind);
                                    result.putExtra("extra", index >= 0);
                                    setResult(RESULT_OK, result);
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    // If not, output message to screen
                                    Toast.makeText(getApplicationContext(), getString(R.string.breed_input), Toast.LENGTH_LONG).show();
                                    // The button closes the dialog, so an empty entry shows a
                                    // fresh dialog with the same kind instead of returning an
                                    // empty breed.
                                    SelectPetKindActivity.this.showDirectInputDialog(kind);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling leaves this screen open with no result set, so the
                                // user can pick another entry.
                                dialog.cancel();
                            }
                        });

        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pet_kind);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView  = (ListView) findViewById(R.id.listPetKind);
        listView.setOnItemClickListener(this);

        String kindArray[];
        // A missing extra defaults to 0, which is the dog list.
        int petType = getIntent().getIntExtra("pet", 0);
        if (petType == dogPetType) {
            kindArray = getResources().getStringArray(R.array.dog_kind);
        } else {
            kindArray = getResources().getStringArray(R.array.cat_kind);
        }

        // Arrays.asList is fixed-size, so the entries are copied into an ArrayList for the
        // adapter.
        kindAdapter = new PetKindAdapter(this, new ArrayList<String>(Arrays.asList(kindArray)));
        listView.setAdapter(kindAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String kind = kindAdapter.getKind(position);
        // Matches when the label appears anywhere in the entry, not only at its start.
        if (kind.indexOf(getString(R.string.direct_input)) >= 0) {
            showDirectInputDialog(kind);
        } else {
            int index = kind.indexOf("@");
            Intent result = new Intent();
            result.putExtra("pet", kind);
            result.putExtra("extra", index >= 0);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                this.finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Home was handled here, so true stops further processing; other items go to the
        // superclass above.
        return true;
    }
}
