/*
 * Presents the plain diesel fuel screen. It is a ListView with a header (diesel icon, title,
 * text), rows built from resource arrays, and a footer button that starts PassportFuelActivity
 * with the value 5. The view tree is created once, on the first onCreateView, and cached in
 * inflatedView. Every later call returns that cached tree after removing it from the container.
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

public class StockProdFuelDieselFragment extends Fragment {

    private final static String TAG = "myLogs";

    /**
     * The root view is cached here so that the list, header, footer and adapter are created only
     * once per instance.
     */
    View inflatedView;

    String name[];
    String description[];
    /**
     * These icons line up with the title and description arrays by index. Because the loop reads
     * all three at index i, the title array may hold at most five entries, and the description
     * array at least as many as the titles.
     */
    int imgProduct[] = {
            R.drawable.ic_stock_prod_class,
            R.drawable.ic_stock_prod_temperature,
            R.drawable.ic_stock_prod_sulfur,
            R.drawable.ic_stock_prod_octane,
            R.drawable.ic_stock_prod_manufact
    };

    ProductListAdapter adapter;

    public StockProdFuelDieselFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflatedView == null) {
            // The view is inflated with attachToRoot false, because the container receives the
            // returned view from the fragment framework.
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_dp);
            description = getResources().getStringArray(R.array.product_content_fuels_dp);

            ListView list = inflatedView.findViewById(R.id.list);

            View listHeaderView = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = listHeaderView.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = listHeaderView.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = listHeaderView.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_dp);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_dp);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas_diesel);

            View listFooterView = inflater.inflate(R.layout.list_view_footer, null);
            Button btnShowPassport = listFooterView.findViewById(R.id.btnShowPassport);
            btnShowPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                    // The value 5 is sent for plain diesel; the other fragments use 4, 6 and 7
                    // under the same key.
                    intent.putExtra("passport_fuel", 5);
                    startActivity(intent);
                }
            });

            // The header goes above all rows and the footer below them. Both are added before
            // setAdapter, as older platform versions require.
            list.addHeaderView(listHeaderView);
            list.addFooterView(listFooterView);

            ArrayList<ProductListItem> arrayProductList = new ArrayList<>();

            // Each pass builds one row. For example, i = 0 pairs the class icon with the first
            // title and description.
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
            // The cached view is detached first because a view that still has a parent cannot be
            // attached again.
            container.removeView(inflatedView);
        }

            return inflatedView;
    }
}
