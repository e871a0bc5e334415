/*
 * Displays the gas fuel screen. It is a header with the fuel icon and texts, up to six property
 * rows, and a footer button that opens PassportFuelActivity with the value 7. Building happens
 * only when inflatedView is null, so the first onCreateView creates the list and adapter.
 * Subsequent calls reuse that view after detaching it from the container. Rows pair the i-th icon
 * with the i-th entries of the title and description arrays.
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

public class StockProdFuelGasFragment extends Fragment {

    private final static String TAG = "myLogs";

    /**
     * This keeps the built root view; a non-null value makes onCreateView skip reconstruction.
     */
    View inflatedView;

    String name[];
    String description[];
    /**
     * This is the longest icon list of these fuel screens, with six entries. The title array may
     * have at most six items, because the loop indexes this array by the same i.
     */
    int imgProduct[] = {
            R.drawable.ic_stock_prod_class,
            R.drawable.ic_stock_prod_cuprum,
            R.drawable.ic_stock_prod_sulfur,
            R.drawable.ic_stock_prod_octane,
            R.drawable.ic_stock_prod_mass_part,
            R.drawable.ic_stock_prod_manufact
    };

    ProductListAdapter adapter;

    public StockProdFuelGasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflatedView == null) {
            // attachToRoot is false, because the fragment framework inserts the returned view into
            // the container.
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_gas);
            description = getResources().getStringArray(R.array.product_content_fuels_gas);

            ListView list = inflatedView.findViewById(R.id.list);

            View listHeaderView = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = listHeaderView.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = listHeaderView.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = listHeaderView.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_gas);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_gas);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas_plus);

            View listFooterView = inflater.inflate(R.layout.list_view_footer, null);
            Button btnShowPassport = listFooterView.findViewById(R.id.btnShowPassport);
            btnShowPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                    // The value 7 marks the gas screen; the diesel and petrol fragments send 4, 5
                    // and 6.
                    intent.putExtra("passport_fuel", 7);
                    startActivity(intent);
                }
            });

            // The header and footer must be in place before setAdapter on older platform versions.
            list.addHeaderView(listHeaderView);
            list.addFooterView(listFooterView);

            ArrayList<ProductListItem> arrayProductList = new ArrayList<>();

            // One row is made per title. For example, i = 4 gives the mass_part icon with the
            // fifth title and fifth description.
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
            // On repeat calls the cached view is removed from its container so it can be attached
            // again, since a view accepts only one parent.
            container.removeView(inflatedView);
        }

            return inflatedView;
    }
}
