/*
 * Shows the methane fuel screen: a ListView with a header (icon, title, text) and rows built from
 * resource arrays. Unlike the other fuel screens it has no footer and no passport button. The
 * first onCreateView creates the view and adapter and stores the root in inflatedView. Later calls
 * detach that root from the container and return it unchanged.
 */
package ua.allenex.brsm.fragments.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.ProductListAdapter;
import ua.allenex.brsm.models.ProductListItem;

public class StockProdFuelMetanFragment extends Fragment {

    private final static String TAG = "myLogs";

    /**
     * The root view is cached across onCreateView calls so the list is built once per instance.
     */
    View inflatedView;

    String name[];
    String description[];
    /**
     * These are four icons in row order. The title array may hold at most four entries, since the
     * loop indexes this array with the same i.
     */
    int imgProduct[] = {
            R.drawable.ic_stock_prod_class,
            R.drawable.ic_stock_prod_sulfur,
            R.drawable.ic_stock_prod_octane,
            R.drawable.ic_stock_prod_manufact
    };

    ProductListAdapter adapter;

    public StockProdFuelMetanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_metan);
            description = getResources().getStringArray(R.array.product_content_fuels_metan);

            ListView list = inflatedView.findViewById(R.id.list);

            View listHeaderView = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = listHeaderView.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = listHeaderView.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = listHeaderView.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_metan);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_metan);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas_metan);

            // Only a header is attached, before setAdapter, so this list has no footer and offers
            // no way to open a passport screen.
            list.addHeaderView(listHeaderView);

            ArrayList<ProductListItem> arrayProductList = new ArrayList<>();

            // Each iteration makes one row. For example, i = 3 gives the manufact icon with the
            // fourth title and fourth description.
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
            // The cached view is removed from the container because a view can have only one
            // parent and is attached again after being returned.
            container.removeView(inflatedView);
        }

            return inflatedView;
    }
}
