/*
 * Builds the information screen for one fuel as a ListView: a header with the fuel icon and texts,
 * one row per property, and a footer button that opens PassportFuelActivity. onCreateView fills
 * the view only on its first call and keeps it in inflatedView. Later calls detach that same view
 * and return it, so resources are read and the adapter is made once per fragment instance. Each
 * row pairs the i-th icon in imgProduct with the i-th entries of two string arrays.
 */
package ua.allenex.brsm.fragments.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.PassportFuelActivity;
import ua.allenex.brsm.adapters.ProductListAdapter;
import ua.allenex.brsm.models.ProductListItem;

public class StockProdFuel95PremiumFragment extends Fragment {

    private final static String TAG = "myLogs";

    View inflatedView;

    String name[];
    String description[];
    /**
     * These are the row icons, used in order. The title array may hold at most four entries, and
     * the description array at least as many as the titles, because the loop reads all three at
     * index i.
     */
    int imgProduct[] = {
            R.drawable.ic_stock_prod_class,
            R.drawable.ic_stock_prod_sulfur,
            R.drawable.ic_stock_prod_octane,
            R.drawable.ic_stock_prod_manufact
    };

    ProductListAdapter adapter;

    public StockProdFuel95PremiumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflatedView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_a95_premium);
            description = getResources().getStringArray(R.array.product_content_fuels_a95_premium);

            ListView list = inflatedView.findViewById(R.id.list);

            View listHeaderView = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = listHeaderView.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = listHeaderView.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = listHeaderView.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_a95_premium);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_a95_premium);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas95premium);

            View listFooterView = inflater.inflate(R.layout.list_view_footer, null);
            Button btnShowPassport = listFooterView.findViewById(R.id.btnShowPassport);
            btnShowPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                    // This integer is the only extra passed, so it alone marks which fuel the
                    // request is for: 4 here, while the sibling fragments send 5, 6 and 7.
                    intent.putExtra("passport_fuel", 4);
                    startActivity(intent);
                }
            });

            // The header and footer are added before setAdapter, which is the order older platform
            // versions require.
            list.addHeaderView(listHeaderView);
            list.addFooterView(listFooterView);

            ArrayList<ProductListItem> arrayProductList = new ArrayList<>();

            // The row count follows the title array. For example, i = 2 gives a row with the
            // octane icon, the third title and the third description.
            for (int i = 0; i < name.length; i++) {
                ProductListItem productList = new ProductListItem();
                productList.setImage(imgProduct[i]);
                productList.setName(name[i]);
                productList.setDescription(description[i]);
                arrayProductList.add(productList);
            }

            adapter = new ProductListAdapter(getActivity(), R.layout.row_item_product, arrayProductList);

            list.setAdapter(adapter);
        } else {
            // On later calls the cached view may still be a child of the container from the
            // previous view creation. A view can have only one parent, so it is detached before
            // being returned again.
            container.removeView(inflatedView);
        }

            return inflatedView;
    }
}
