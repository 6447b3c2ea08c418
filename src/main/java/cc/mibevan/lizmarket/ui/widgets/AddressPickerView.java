/*
 * Three-step address picker that moves from province to city to district through tabs over one
 * shared RecyclerView. addressList is the single list the adapter shows; tab changes and item
 * clicks clear it and refill it from rootList or from the chosen parent's children. Picking an
 * item in setItem records the selection, resets deeper levels and selects the next tab. The
 * confirm button reports the joined names and the three ids only when all three levels are chosen.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAddressBean;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Top-level entries, loaded from the cache or passed to initData; province picks index into
     * this list.
     */
    private ArrayList<LMAddressBean> rootList;
    /**
     * Backing list of the adapter, replaced in place on each level change so the adapter keeps the
     * same reference.
     */
    private List<LMAddressBean> addressList;

    private RecyclerView recyclerView;
    private LMAddressBean selectedProvince;
    private LMAddressBean selectedCity;
    private LMAddressBean selectedDistrict;
    private TabLayout tabLayout;
    private TextView sureButton;

    private AddressAdapter adapter;

    private int selectedColor=R.color.colorPrimary;
    private int textColor=R.color.black_444444;
    private int disabledColor=R.color.gray_A1A1A1;
    private int sureColor=R.color.colorPrimary;

    private int tabCount=3;
    private String provinceTabText="省份";
    private String cityTabText="城市";
    private String districtTabText="区县";

    /**
     * Last picked row per level, used to scroll back to it when its tab is shown again.
     */
    private int provincePosition=0;
    private int cityPosition=0;
    private int districtPosition=0;

    private OnAddressPickerSureListener sureListener;

    public AddressPickerView(Context context) {
        super(context);
        init(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        addressList=new ArrayList<>();
        View view = inflate(this.context, R.layout.address_picker_view, this);
        sureButton = (TextView) view.findViewById(R.id.tvSure);
         // The confirm button starts in the disabled colour. Only its colour changes; clicks still
         // reach confirmSelection, which checks completeness itself.
         sureButton.setTextColor(ContextCompat.getColor(this.context,disabledColor));
        sureButton.setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tlTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(provinceTabText));
        tabLayout.addTab(tabLayout.newTab().setText(cityTabText));
        tabLayout.addTab(tabLayout.newTab().setText(districtTabText));
        // The listener is registered after the three tabs are added, so the automatic selection of
        // the first added tab does not fire it before the RecyclerView and adapter exist.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter=new AddressAdapter();
        recyclerView.setAdapter(adapter);
        loadCachedAddresses();
    }

    private void loadCachedAddresses() {
        // When the cache returns null, the list stays empty until initData supplies data.
        rootList = LMCacheManager.getLMAddressBeanList(context);
        if (rootList != null) {
            addressList.clear();
            addressList.addAll(rootList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all three selections and shows the given list as provinces; a null list changes
     * nothing.
     */
    public void initData(ArrayList<LMAddressBean> list) {
        if (list != null) {
            selectedCity=null;
            selectedDistrict=null;
            selectedProvince=null;
            rootList =list;
            // If tab 0 is already selected, this does not fire onTabSelected, so the list is
            // refilled below either way.
            tabLayout.getTabAt(0).select();
            addressList.clear();
            addressList.addAll(rootList);
            adapter.notifyDataSetChanged();
        }

    }

     @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSure) {
            confirmSelection();
        }
    }

    private void confirmSelection() {
        // Any missing level shows a centered toast instead of calling the listener.
        if(selectedProvince==null||selectedCity==null||selectedDistrict==null){
            ToastUtil.showCenter(context,"地址还没有选完整哦");
        }else{
            if(sureListener!=null){
                // The address is the three names each followed by a space, for example "P", "C"
                // and "D" give "P C D ".
                sureListener.onSureClick(selectedProvince.getValue()+" "+selectedCity.getValue()+" "+selectedDistrict.getValue()+" ",selectedProvince.getId(),selectedCity.getId(),selectedDistrict.getId());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    TabLayout.OnTabSelectedListener tabSelectedListener=new  TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every tab switch rebuilds the list from scratch; when the level above is not picked
            // yet, the list stays empty and a toast explains why.
            addressList.clear();
            switch (tab.getPosition()) {
                case 0:
                    if(rootList!=null) {
                        addressList.addAll(rootList);
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(provincePosition);
                    break;
                case 1:
                    if(selectedProvince!=null) {
                        addressList.addAll(selectedProvince.getChild());
                    }else{
                        ToastUtil.showCenter(context,"请您先选择省份");
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(cityPosition);
                    break;
                case 2:
                    if(selectedProvince!=null&&selectedCity!=null) {
                        addressList.addAll(selectedCity.getChild());
                    }else{
                        ToastUtil.showCenter(context,"请您先选择省份与城市");
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(districtPosition);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Handles a row pick on the given tab. Selecting the next tab fires onTabSelected, which
     * already fills the list from the new selection; the list is then rebuilt again here before
     * notifying.
     */
    public void setItem(int tab,int position){
        switch (tab) {
            case 0:
                // The province list is restored first because position refers to a row of
                // rootList, while addressList may still hold another level.
                addressList.clear();
                addressList.addAll(rootList);
                selectedProvince=addressList.get(position);
                selectedCity=null;
                selectedDistrict=null;
                // Deeper positions are reset before tab 1 is selected so the scroll it triggers
                // goes to the top of the new city list.
                cityPosition=0;
                districtPosition=0;
                tabLayout.getTabAt(1).setText(cityTabText);
                tabLayout.getTabAt(2).setText(districtTabText);
                tabLayout.getTabAt(0).setText(selectedProvince.getValue());
                // selectedProvince must be set before this select, otherwise the tab listener
                // would find no province and show its toast.
                tabLayout.getTabAt(1).select();
                sureButton.setTextColor(ContextCompat.getColor(context,disabledColor));
                provincePosition=position;
                addressList.clear();
                addressList.addAll(selectedProvince.getChild());
                adapter.notifyDataSetChanged();
                break;
            case 1:
                // Here addressList holds the chosen province's cities, so position picks a city
                // from it.
                selectedCity=addressList.get(position);
                selectedDistrict=null;
                districtPosition=0;
                tabLayout.getTabAt(2).setText(districtTabText);
                tabLayout.getTabAt(1).setText(selectedCity.getValue());
                tabLayout.getTabAt(2).select();
                sureButton.setTextColor(ContextCompat.getColor(context,disabledColor));
                cityPosition=position;
                addressList.clear();
                addressList.addAll(selectedCity.getChild());
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // The last level only records the pick, repaints the rows for the highlight and
                // switches the confirm button to its active colour.
                selectedDistrict=addressList.get(position);
                tabLayout.getTabAt(2).setText(selectedDistrict.getValue());
                adapter.notifyDataSetChanged();
                sureButton.setTextColor(ContextCompat.getColor(context,sureColor));
                districtPosition=position;
                break;
           }
    }

    class AddressAdapter extends RecyclerView.Adapter {
         @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((AddressViewHolder)holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup,i);
        }

        public AddressViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_text, parent, false));
        }

        public void bindItem(AddressViewHolder holder, final int position) {
            // The tab position is read at bind time and captured for the click, so a row always
            // reports the level it was bound for. notifyDataSetChanged after each tab change
            // rebinds rows with the new tab.
            final int tabSelectPosition=tabLayout.getSelectedTabPosition();
            holder.titleView.setText(addressList.get(position).getValue());
            holder.titleView.setTextColor(ContextCompat.getColor(context,textColor));
            switch(tabSelectPosition){
                case 0:
                    // A row is highlighted when its id equals the id of the selection on the
                    // current level.
                    if(addressList.get(position)!=null&&selectedProvince!=null&& addressList.get(position).getId().equals(selectedProvince.getId())){
                        holder.titleView.setTextColor(ContextCompat.getColor(context,selectedColor));
                    }
                    break;
                case 1:
                    if(addressList.get(position)!=null&&selectedCity!=null&& addressList.get(position).getId().equals(selectedCity.getId())){
                        holder.titleView.setTextColor(ContextCompat.getColor(context,selectedColor));
                    }
                    break;
                case 2:
                    if(addressList.get(position)!=null&&selectedDistrict!=null&& addressList.get(position).getId().equals(selectedDistrict.getId())){
                        holder.titleView.setTextColor(ContextCompat.getColor(context,selectedColor));
                    }
                    break;
            }
            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(tabSelectPosition, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }
        class AddressViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            AddressViewHolder(View itemView) {
                super(itemView);
                titleView =(TextView)itemView.findViewById(R.id.itemTvTitle);
            }
        }
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener){
        this.sureListener=listener;
    }

    public interface OnAddressPickerSureListener{
        void onSureClick(String address,String provinceId,String cityId,String districtId);
    }
}
