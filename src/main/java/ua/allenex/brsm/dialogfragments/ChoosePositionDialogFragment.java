/*
 * Shows a dialog that lists three location choices, each with an icon and a text, and reports the
 * picked choice to the fragment set as its target. onCreateDialog fills a list from two parallel
 * resource arrays and binds it through DialogMapAdapter. A tap passes an Intent to the target's
 * onActivityResult with RESULT_OK, then dismisses the dialog. The target fragment must be set
 * before the dialog is shown, since every tap calls getTargetFragment directly.
 */
package ua.allenex.brsm.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.DialogMapAdapter;
import ua.allenex.brsm.models.DialogFragmentListItem;

public class ChoosePositionDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {

    public static final String TAG_CHOOSE_POSITION = "choose_position";
    /**
     * Rebuilt on every onCreateDialog; the click handler reads descriptions back from it by the
     * tapped position.
     */
    ArrayList<DialogFragmentListItem> dialogList;

    /**
     * Parallel arrays: index i of imgPosition pairs with index i of descriptionPosition, so both
     * must keep the same order.
     */
    int[] imgPosition = {R.drawable.ic_my_location, R.drawable.ic_search_location, R.drawable.ic_search_point};
    int[] descriptionPosition = {R.string.alertMapD_current_position, R.string.alertMapD_search_position, R.string.alertMapD_set_marker_position};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cancel handler does nothing, so the dialog closes and the target receives no result.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setNegativeButton(R.string.alertMapD_button_cancel, this);

        ListView dialogListView = new ListView(getActivity());

        dialogList = new ArrayList<>();

        // The loop runs over descriptionPosition's length, so a description without a matching
        // icon would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < descriptionPosition.length; i++) {
            DialogFragmentListItem item = new DialogFragmentListItem();
            item.setImage(imgPosition[i]);
            item.setDescription(descriptionPosition[i]);

            dialogList.add(item);
        }



        DialogMapAdapter dialogAdapter = new DialogMapAdapter(getActivity(),R.layout.row_item_map_dialog, dialogList);
        dialogListView.setAdapter(dialogAdapter);

        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the array order above. Positions 0 and 2 return the chosen
                // string resource ID under TAG_CHOOSE_POSITION, while position 1 returns the int
                // 0, so the extra's value, not the request code, tells the target which choice was
                // made.
                switch (position){
                    case 0:
                        /*current location*/
                        Intent intent0 = new Intent();
                        intent0.putExtra(TAG_CHOOSE_POSITION, dialogList.get(position).getDescription());
                        // Calls the target directly with its own request code; without a target,
                        // getTargetFragment returns null and this line throws.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent0);
                        dismiss();
                        break;

                    case 1:
                        /*search location*/
                        Intent intent = new Intent();
                        intent.putExtra(TAG_CHOOSE_POSITION, 0);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        dismiss();
                        break;

                    case 2:
                        /*set marker*/
                        Intent i = new Intent();
                        i.putExtra(TAG_CHOOSE_POSITION, dialogList.get(position).getDescription());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                        dismiss();
                        break;

                    case 3:
                        Intent i2 = new Intent();
                        i2.putExtra(TAG_CHOOSE_POSITION, dialogList.get(position).getDescription());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i2);
                        dismiss();
                        break;
                }
            }
        });
        dialog.setView(dialogListView);
        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onClick(DialogInterface dialog, int which) { }
}
