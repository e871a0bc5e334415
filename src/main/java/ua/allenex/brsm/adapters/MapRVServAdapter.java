/*
 * Shows a station's services as icon-and-label rows in a RecyclerView. The caller's LinkedHashMap
 * is stored by reference. Each key is a service code that selects an icon from iconsServices, and
 * each value is a string resource id for the label. Binding pairs the key and the value at the
 * same position, relying on the map's insertion order.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ua.allenex.brsm.R;

public class MapRVServAdapter extends RecyclerView.Adapter<MapRVServAdapter.ViewHolder> {

    private final LinkedHashMap<String, Integer> listServices;
    private final LayoutInflater inflater;
    /**
     * Service code to icon drawable. Codes not listed here fall back in getDrawableIconService.
     */
    private final Map<String, Integer> iconsServices;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameServ;
        final ImageView iconServ;

        ViewHolder(View view){
            super(view);
            nameServ = view.findViewById(R.id.nameServ);
            iconServ = view.findViewById(R.id.iconServ);
        }
    }

    // конструктор
    public MapRVServAdapter(Context context, LinkedHashMap<String, Integer> list) {
        this.listServices = list;
        this.inflater = LayoutInflater.from(context);

        iconsServices = new HashMap<>();

        iconsServices.put("wc", R.drawable.ic_map_serv_wc);
        iconsServices.put("car_wash", R.drawable.ic_map_serv_carwash);
        iconsServices.put("visa_mastercard", R.drawable.ic_map_serv_visa_mastercard);
        iconsServices.put("speed_tir", R.drawable.ic_map_serv_speed_tir);
        iconsServices.put("tir", R.drawable.ic_map_serv_tir);
        iconsServices.put("shop", R.drawable.ic_map_serv_goodmarket);
        iconsServices.put("coffee", R.drawable.ic_map_serv_coffee);
        iconsServices.put("shower", R.drawable.ic_map_serv_shower);
        iconsServices.put("washer", R.drawable.ic_map_serv_washer);
        iconsServices.put("iron", R.drawable.ic_map_serv_iron);
        iconsServices.put("wi_fi", R.drawable.ic_map_serv_wifi);
        iconsServices.put("np_parcel_machine", R.drawable.ic_map_serv_np);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rv_map_list_services, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // keySet and values of a LinkedHashMap iterate in the same insertion order, so both arrays
        // line up: position 2 reads the third inserted key and its own value. Both collections are
        // copied to arrays on every bind, so each bind costs time proportional to the map size.
        final String nameService = (String)listServices.keySet().toArray()[position];
        final Integer index_nameServ = (Integer)listServices.values().toArray()[position];

        holder.iconServ.setImageResource( getDrawableIconService(nameService));
        // The Integer unboxes to setText(int), so the value is resolved as a string resource. A
        // value that is not a valid resource id makes Resources throw NotFoundException.
        holder.nameServ.setText(index_nameServ);
    }
    @Override
    public int getItemCount() {
        return listServices.size();
    }

    /**
     * An unknown service code shows the grey undefined-fuel icon instead of failing.
     */
    private Integer getDrawableIconService(String serv){
        if (iconsServices.containsKey(serv)){
            return iconsServices.get(serv);
        }else {
            return R.drawable.ic_fuel_undefined_gray;
        }
    }
}
