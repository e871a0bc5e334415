/*
 * Builds the detail list for one fuel. Two resource string arrays supply the row names and
 * descriptions, which are paired by index with four fixed icons, and a header and a footer wrap
 * the rows. The footer button opens PassportFuelActivity with the extra "passport_fuel" set to 0.
 * Unlike the other fuel fragments shown, this one keeps no cached view and builds the whole layout
 * on every onCreateView.
 */
package ua.allenex.brsm.fragments.stock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class StockProdFuel80Fragment extends Fragment{

    final String LOG_TAG = "myLogs";
    ProductListAdapter adapter;
    String[] name;
    String[] description;
    /**
     * Row icons by position; the loop indexes this array with the name index, so the name array
     * may hold at most four entries, and description must be at least as long as name.
     */
    int[] imgProduct = {R.drawable.ic_stock_prod_class,R.drawable.ic_stock_prod_sulfur,R.drawable.ic_stock_prod_octane,R.drawable.ic_stock_prod_manufact};

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View inflatedView = inflater.inflate(R.layout.fragment_stock_product_content, container, false);

        name = getResources().getStringArray(R.array.product_title_fuels_a80);
        description = getResources().getStringArray(R.array.product_content_fuels_a80);
        ListView lv = inflatedView.findViewById(R.id.list);


        // The header is inflated on its own and passed to addHeaderView, so it scrolls with the
        // rows instead of staying fixed.
        View header = inflater.inflate(R.layout.list_view_header, null);
        ImageView ivGasType = header.findViewById(R.id.ivGasType);
        TextView tvProductHeaderTitle = header.findViewById(R.id.tvProductHeaderTitle);
        TextView tvProductHeaderContent = header.findViewById(R.id.tvProductHeaderContent);

        tvProductHeaderTitle.setText(R.string.product_header_title_fuels_a80);
        tvProductHeaderContent.setText(R.string.product_header_cintent_fuels_a80);
        ivGasType.setImageResource(R.drawable.ic_stock_prod_a80);

        // Declare a footer layout
        View footer = inflater.inflate(R.layout.list_view_footer, null);
        Button btnShowPassport = footer.findViewById(R.id.btnShowPassport);
        btnShowPassport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PassportFuelActivity.class);
                // 0 selects this fuel's passport in PassportFuelActivity; the other fuel fragments
                // pass 1, 2 or 3.
                intent.putExtra("passport_fuel", 0);
                startActivity(intent);
            }
        });

        // add header and footer layouts to the ListView
        lv.addHeaderView(header);
        // The header and footer are added before setAdapter, the order that older ListView
        // versions require.
        lv.addFooterView(footer);

        // create the list of products
        ArrayList<ProductListItem> productList = new ArrayList<ProductListItem>();

        // extracting values from arrays
        for (int i = 0; i < name.length; i++) {
            // Row i takes imgProduct[i], name[i] and description[i]; for example, four titles give
            // four rows that use the four drawables in array order.
            ProductListItem productListData = new ProductListItem();
            productListData.setImage(imgProduct[i]);
            productListData.setName(name[i]);
            productListData.setDescription(description[i]);
            productList.add(productListData);
        }

        // The adapter renders only productList with row_item_product; the header and footer stay
        // outside its data.
        adapter = new ProductListAdapter(getActivity(), R.layout.row_item_product, productList);
        lv.setAdapter(adapter);

        return inflatedView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState(Bundle StockProdFuel92Fragment)");
    }
}
