package ua.allenex.brsm.activities.Registration;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ua.allenex.brsm.R;
import ua.allenex.brsm.fragments.registration.RegStep1Fragment;

/**
 * Three-step registration: hosts RegStep1Fragment, and the steps move on through replaceFragment.
 */
public class RegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The first step is not put on the back stack, so back from step 2 returns to it and back
        // from step 1 closes the screen. After recreation the fragment manager restores the steps.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.registration_container, new RegStep1Fragment())
                    .commit();
        }
    }

    /**
     * Shows the next step, kept on the back stack.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.registration_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }
}
