/*
 * Shows the last registration screen, whose button finishes the hosting activity. The view is
 * inflated once and kept in inflatedView, so later onCreateView calls on the same instance return
 * that view with its listener already set.
 */
package ua.allenex.brsm.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ua.allenex.brsm.R;

public class RegStep3Fragment extends Fragment {

    View inflatedView;
    Button btnEnter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_reg_step3, container, false);

            btnEnter = inflatedView.findViewById(R.id.btnEnter);

            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        return inflatedView;
    }

}
