/*
 * Shows a list of push messages from the activity-scoped OtherViewModel, with a frame animation
 * while waiting and text views for the empty and offline cases. Each onResume either shows the
 * offline notice or calls loadPushes, which observes the LiveData once and rebuilds the list on
 * every emission. The ids of each emission are handed to PushesIdsUnReadUtils, and a tapped item's
 * id goes to addIsReadId before the rows are redrawn. onCreateView must run before onResume,
 * because loading uses the views and the animation it binds.
 */
package ua.allenex.brsm.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.Pushes.PushesActivity;
import ua.allenex.brsm.activities.Pushes.PushesLOpenLinkActivity;
import ua.allenex.brsm.adapters.PushesListAdapter;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.PushesIdsUnReadUtils;
import ua.allenex.brsm.viewmodel.OtherViewModel;

public class PushesFragment extends Fragment {
    final String LOG_TAG = "PushesFragment";

    /**
     * Cached root view, so the widgets and the animation are bound only on the first onCreateView.
     */
    View inflatedView;
    private OtherViewModel otherViewModel;

    private CompositeDisposable compositeDisposable;

    ListView lvPushes;
    ImageView progress;
    TextView tvNotNetwork;
    TextView tvEmpty;
    private LiveData<List<Pushes>> pushesList;
    /**
     * Taken from the progress image's background in onCreateView; startAnimation and stopAnimation
     * depend on it being set.
     */
    private AnimationDrawable mAnimationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_pushes, container, false);
            // Scoped to the host activity, so this fragment gets the same OtherViewModel instance
            // as anything else using that activity's scope.
            otherViewModel = ViewModelProviders.of(getActivity()).get(OtherViewModel.class);

            compositeDisposable = new CompositeDisposable();

            lvPushes = inflatedView.findViewById(R.id.lvPushes);
            tvEmpty = inflatedView.findViewById(R.id.tvEmpty);
            tvNotNetwork = inflatedView.findViewById(R.id.tvNotNetwork);

            progress = inflatedView.findViewById(R.id.progress);
            progress.setBackgroundResource(R.drawable.catanimation);
            mAnimationDrawable = (AnimationDrawable) progress.getBackground();

        } else {
            // Detaches the cached view from the container before returning it again, since a view
            // can have only one parent.
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    /**
     * Starts the progress animation and then subscribes; the first emission stops the animation,
     * and it is stopped at once when no new subscription is made.
     */
    private void loadPushes() {
        startAnimation();

        pushesList = otherViewModel.getPushes();
        // Skipping when an observer already exists keeps repeated onResume calls from stacking
        // duplicate observers, while the existing one keeps receiving updates.
        if (pushesList != null && !pushesList.hasObservers()) {
            pushesList.observe(getViewLifecycleOwner(), pushes -> {
            stopAnimation();
            Log.d(LOG_TAG, "pushes count =" + pushes.size());
            Log.d(LOG_TAG, "pushes=" + pushes);

            if (pushes != null && pushes.size() > 0) {

                tvNotNetwork.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.GONE);

                // A new adapter is built for each emission and replaces the previous list
                // contents.
                PushesListAdapter adapter = new PushesListAdapter(getActivity(), R.layout.row_item_pushes, pushes );
                lvPushes.setAdapter(adapter);
                lvPushes.setVisibility(View.VISIBLE);
                // Reports every id of this emission, e.g. items with ids 5 and 7 become ["5",
                // "7"].
                setIdsFromResponse(pushes);

                lvPushes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Bundle bundle = new Bundle();

                        // Type 1 items that have a link open PushesLOpenLinkActivity with only the
                        // link; every other item, including type 1 without a link, opens
                        // PushesActivity.
                        if (pushes.get(position).getType() == 1 && pushes.get(position).getLink() != null) {
                            Intent intent = new Intent(getContext(), PushesLOpenLinkActivity.class);
                            bundle.putString("Link", pushes.get(position).getLink());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Only non-null fields go into the bundle, so the receiving activity
                            // finds missing keys instead of null values.
                            if (pushes.get(position).getDeliveryAtLocal() != null) {
                                bundle.putString("DeliveryAtLocal", pushes.get(position).getDeliveryAtLocal());
                            }
                            if (pushes.get(position).getTitle() != null) {
                                bundle.putString("Title", pushes.get(position).getTitle());
                            }
                            if (pushes.get(position).getHeader() != null) {
                                bundle.putString("Header", pushes.get(position).getHeader());
                            }
                            if (pushes.get(position).getContent() != null) {
                                bundle.putString("Content", pushes.get(position).getContent());
                            }
                            if (pushes.get(position).getFooter() != null) {
                                bundle.putString("Footer", pushes.get(position).getFooter());
                            }
                            if (pushes.get(position).getImage() != null) {
                                bundle.putString("Image", pushes.get(position).getImage());
                            }
                            Intent intent = new Intent(getContext(), PushesActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // Runs after either activity is started, so the tapped item's id is
                        // recorded whatever its type.
                        PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(getContext());
                        pushesIdsUnReadUtils.addIsReadId(pushes.get(position).getId().toString());



                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Reached for an empty list: hides the list and shows the empty text.
                lvPushes.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
        } else {
            stopAnimation();
        }
    }

    /**
     * Converts each id to a string and passes the whole list to addIdsFromRazdel in a single call.
     */
    private void setIdsFromResponse(List<Pushes> list) {
        ArrayList<String> listIds = new ArrayList<>();
        for(Pushes pushes : list){
            listIds.add(pushes.getId().toString());
        }
        PushesIdsUnReadUtils pushesIdsUnReadUtils = new PushesIdsUnReadUtils(getContext());
        pushesIdsUnReadUtils.addIdsFromRazdel(listIds);

    }

    private void startAnimation() {
        Log.d(LOG_TAG, "startAnimation()->");
        progress.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        Log.d(LOG_TAG, "stopAnimation()->");
        progress.setVisibility(View.GONE);
        mAnimationDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        // Offline, only the notice is shown and no load starts; online, a load runs on every
        // resume, and the notice is hidden only when a non-empty result arrives.
        if(!AppUtils.isNetworkConnected()){
            tvNotNetwork.setVisibility(View.VISIBLE);
        }else{
            loadPushes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any subscriptions held in the composite disposable once the fragment is destroyed.
        compositeDisposable.clear();
    }
}
