/*
 * Lets insurance contract rows be swiped left to request deletion, and draws a trash icon behind
 * the row while it slides. Only rows whose contract is marked manual can be swiped, decided per
 * row from the shared contract list. A finished swipe passes the row's adapter position to the
 * delete listener, which decides what happens to the item.
 */
package ua.allenex.brsm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ua.allenex.brsm.R;
import ua.allenex.brsm.models.insurance.InsContractsView;

public class InsuranceSwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final InsContractDeleteListener listener;
    private final Context mContext;
    private final Drawable icon;
    /**
     * Read by adapter position in getMovementFlags, so it must hold the same items, in the same
     * order, as the adapter.
     */
    private final List<InsContractsView> listContracts;


    public InsuranceSwipeToDeleteCallback(Context context, List<InsContractsView> listContracts,
                                          InsContractDeleteListener listener) {
        // No drag directions; left swipe is the default, but getMovementFlags replaces it for each
        // row.
        super(0, ItemTouchHelper.LEFT);

        mContext = context;
        this.listContracts = listContracts;

        this.listener = listener;
        // Loaded once here and reused for every frame drawn.
        icon = ContextCompat.getDrawable(mContext, R.drawable.ic_trash_insurance);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no item is ever moved, which matches the zero drag flags.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onContractDelete(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION occurs while the adapter is being updated, and checking it first keeps get()
        // from being called with -1. Non-manual contracts get zero flags, so they cannot be
        // swiped.
        if (position != RecyclerView.NO_POSITION && listContracts.get(position).getIsManual()){
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
        return makeMovementFlags(0, 0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // Zero offset with no active touch means the row has settled back, so only the default
        // drawing runs and no icon is shown.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        float dcX = dX;

        // Centres the icon vertically; for a 120 px row and a 48 px icon, top is the row top plus
        // 36.
        int top = itemView.getTop() + ((itemHeight - icon.getIntrinsicHeight()) / 2);
        // A quarter of the spare height, 18 px in the same example, keeps the icon off the row's
        // right edge.
        int pad = ((itemHeight - icon.getIntrinsicHeight()) / 4);
        int left = itemView.getRight() - pad - icon.getIntrinsicWidth();
        int right = itemView.getRight() - pad;
        int bottom = top + icon.getIntrinsicHeight();
        // Integer division happens before the minus sign, so a 1080 px wide screen gives -270.
        float maxLimit = -(Resources.getSystem().getDisplayMetrics().widthPixels / 4);

        // dX is negative for a left swipe, so this stops the row sliding further than a quarter of
        // the screen width.
        if (dcX < maxLimit) {
            dcX = maxLimit;
        }

        // Shift the item, at most a quarter of the screen width
        itemView.setTranslationX(dcX);

        // Set the icon bounds and draw it
        icon.setBounds(left, top, right, bottom);
        icon.draw(c);

        // The clamped offset is passed on so the default drawing matches the translation set
        // above.
        super.onChildDraw(c, recyclerView, viewHolder, dcX, dY, actionState, isCurrentlyActive);
    }

}
