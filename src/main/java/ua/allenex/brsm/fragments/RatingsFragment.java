/*
 * Shows a fixed ratings layout, with no data loading or interaction.
 */
package ua.allenex.brsm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ua.allenex.brsm.R;

public class RatingsFragment extends Fragment {

    private static final String TAG = "myLogs";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_ratings, container, false);
    }
}
