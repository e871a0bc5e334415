/*
 * Builds the detail list for one fuel from a title array and a description array paired by index
 * with four fixed icons, with a header above and a footer below. The footer button opens
 * PassportFuelActivity with "passport_fuel" set to 3. The root view is built on the first
 * onCreateView and kept in a field. Later calls detach it from the container and return it, so the
 * ListView is never given a second header or footer.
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

public class StockProdFuel95EuroFragment extends Fragment {

    private static final String TAG = "myLogs";
    /**
     * Cached root view; once set, it causes onCreateView to skip all building.
     */
    View inflatedView;
    String[] name;
    String[] description;
    /**
     * Icons for rows 0 to 3; the loop reads this with the name index, so the title array may have
     * at most four entries.
     */
    int[] imgProduct =
            {R.drawable.ic_stock_prod_class, R.drawable.ic_stock_prod_sulfur, R.drawable.ic_stock_prod_octane, R.drawable.ic_stock_prod_manufact};
    ProductListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs only for the first onCreateView of this instance.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

            name = getResources().getStringArray(R.array.product_title_fuels_a95_euro);
            // Titles and descriptions come from separately named arrays; they pair only by index,
            // so the two must list rows in the same order.
            description = getResources().getStringArray(R.array.product_content_fuels_a95_euro_plus);
            ListView lv = inflatedView.findViewById(R.id.list);

            // getting list header layout
            View header = inflater.inflate(R.layout.list_view_header, null);
            ImageView ivGasType = header.findViewById(R.id.ivGasType);
            TextView tvProductHeaderTitle = header.findViewById(R.id.tvProductHeaderTitle);
            TextView tvProductHeaderContent = header.findViewById(R.id.tvProductHeaderContent);

            tvProductHeaderTitle.setText(R.string.product_header_title_fuels_a95_euro);
            tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_a95_euro_plus);
            ivGasType.setImageResource(R.drawable.ic_stock_prod_gas95euro);

            // Declare a footer layout
            View footer = inflater.inflate(R.layout.list_view_footer, null);
            Button btnShowPassport = footer.findViewById(R.id.btnShowPassport);
            btnShowPassport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                    // 3 selects this fuel's passport in PassportFuelActivity.
                    intent.putExtra("passport_fuel", 3);
                    startActivity(intent);
                }
            });

            // add header and footer layouts to the ListView
            lv.addHeaderView(header);
            // Both are added before setAdapter, the order that older ListView versions require.
            lv.addFooterView(footer);

            // create the list of products
            ArrayList<ProductListItem> productList = new ArrayList<ProductListItem>();

            // extracting values from arrays
            for (int i = 0; i < name.length; i++) {
                // Row i combines imgProduct[i], name[i] and description[i]; for example, three
                // titles give three rows that use the first three drawables.
                ProductListItem productListData = new ProductListItem();
                productListData.setImage(imgProduct[i]);
                productListData.setName(name[i]);
                productListData.setDescription(description[i]);
                productList.add(productListData);
            }

            // The adapter draws productList with row_item_product; the header and footer are not
            // in its data.
            adapter = new ProductListAdapter(getActivity(), R.layout.row_item_product, productList);
            lv.setAdapter(adapter);
        } else container.removeView(inflatedView);

        // For reuse, the same view was detached from container first, because a view that still
        // has a parent cannot be added again.
        return inflatedView;
    }
}
