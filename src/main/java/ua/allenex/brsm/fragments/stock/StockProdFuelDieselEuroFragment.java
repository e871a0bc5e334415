/*
 * Shows the diesel euro information screen: a header with its icon and texts, up to five property
 * rows, and a footer button that opens PassportFuelActivity with the value 6. The first
 * onCreateView builds everything and stores the root in inflatedView. Later calls skip the build
 * and hand back that view after detaching it from the container. Row content comes from one title
 * array and one description array, matched by position with the icon array.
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

public class StockProdFuelDieselEuroFragment extends Fragment {

    private final static String TAG = "myLogs";

    /**
     * This holds the built root between onCreateView calls; once it is non-null, the whole build
     * is skipped.
     */
    View inflatedView;

    String name[];
    String description[];
    /**
     * These are five icons in row order. The loop indexes this array, name and description with
     * the same i, so name may have at most five entries.
     */
    int imgProduct[] = {
            R.drawable.ic_stock_prod_class,
            R.drawable.ic_stock_prod_temperature,
            R.drawable.ic_stock_prod_sulfur,
            R.drawable.ic_stock_prod_octane,
            R.drawable.ic_stock_prod_manufact
    };

    ProductListAdapter adapter;

    public StockProdFuelDieselEuroFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_dp_euro);
            // Titles and descriptions come from two separate arrays matched only by position, so
            // reordering one without the other misaligns the rows.
            description = getResources().getStringArray(R.array.product_content_fuels_dp_euro_plus);

            ListView list = inflatedView.findViewById(R.id.list);

            View listHeaderView = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = listHeaderView.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = listHeaderView.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = listHeaderView.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_dp_euro);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_dp_euro);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas_diesel_euro_plus);

            View listFooterView = inflater.inflate(R.layout.list_view_footer, null);
            Button btnShowPassport = listFooterView.findViewById(R.id.btnShowPassport);
            btnShowPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                    // The value 6 identifies this screen's fuel to PassportFuelActivity. The other
                    // fuel fragments send 4, 5 and 7 under the same key.
                    intent.putExtra("passport_fuel", 6);
                    startActivity(intent);
                }
            });

            // Both extra views are attached before the adapter is set, the order older ListView
            // versions require.
            list.addHeaderView(listHeaderView);
            list.addFooterView(listFooterView);

            ArrayList<ProductListItem> arrayProductList = new ArrayList<>();

            // With five titles the loop makes rows 0 to 4. Row 1, for example, gets the
            // temperature icon with the second title and description.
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
            // Reached on second and later calls: the cached view is removed from the container,
            // since a view may have only one parent and the framework attaches the returned view
            // again.
            container.removeView(inflatedView);
        }

            return inflatedView;
    }
}
