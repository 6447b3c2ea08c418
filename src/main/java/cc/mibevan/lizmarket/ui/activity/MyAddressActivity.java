/*
 * Shows a form for creating or editing one address: recipient, an 11-character phone, a
 * province/city/district area and a detail line, plus a default flag. initView binds the fields
 * and builds a bottom popup picker once. initData then reads the intent extras and prefills the
 * form from an existing LMUserAddressBean. The three region codes are shared state: the picker,
 * the prefill or a two-step geocoder lookup can set them, and the save paths read them. The
 * toolbar Save button validates the form, then either posts a new customer address or adds or
 * updates a user address, and finishes with RESULT_OK when the server answers "100".
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAddressBean;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCustomerAddressRequest;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.AddressPickerView;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyAddressActivity extends BaseToolbarActivity implements View.OnClickListener {
  /**
   * Intent extra key for an existing LMUserAddressBean. When it is present the form is prefilled,
   * and saveUserAddress updates that record by its id instead of adding a new one.
   */
  public static final String LM_USER_ADDRESS_BEAN = "LM_USER_ADDRESS_BEAN";
  /**
   * Intent extra key for the int address type. CUSTOMER_TYPE selects the customer save path; any
   * other value, including the default 0, selects the user path.
   */
  public static final String KEY_ADDRESS_TYPE = "KEY_ADDRESS_TYPE";
  private LMNetApiManager netApiManager;
  private EditText recipientsEdit;
  private EditText phoneEdit;
  private EditText areaEdit;
  private EditText detailedAddressEdit;
  private View rootView;
  private PopupWindow pickerPopup;
  private Switch primarySwitch;
  private LMUserAddressBean addressBean;
  /**
   * The three region codes can come from the picker, from the prefilled bean or from geocoding,
   * whichever wrote last. Both save paths refuse to submit until all three are non-empty.
   */
  private String provinceCode;
  private String cityCode;
  private String districtCode;
  /**
   * Type of address, 1-customer
   */
  private int addressType;
  /**
   * Read from the intent only when addressType is CUSTOMER_TYPE, and sent as the request id by
   * saveCustomerAddress.
   */
  private String customerId;

  public static final int CUSTOMER_TYPE = 1;
  public static final String KEY_CUSTOMER_ID = "KEY_CUSTOMER_ID";

  @Override protected int getContentViewId() {
    return R.layout.activity_my_address;
  }

  /**
   * Binds the form views and builds the picker popup once, so every later tap on the area field
   * reuses the same popup and picker state.
   */
  @Override protected void initView() {
    rootView = findViewById(R.id.my_address_root_view);
    recipientsEdit = (EditText) findViewById(R.id.my_address_recipients_et);
    phoneEdit = (EditText) findViewById(R.id.my_address_phone_et);
    areaEdit = (EditText) findViewById(R.id.my_address_area_et);
    detailedAddressEdit = (EditText) findViewById(R.id.my_address_detailed_address_et);
    primarySwitch = (Switch) findViewById(R.id.my_address_switch);
    sparseEdit = (EditText) findViewById(R.id.address_sparse_edit);
    findViewById(R.id.address_sparse_txt).setOnClickListener(this);
    areaEdit.setOnClickListener(this);
    initPickerPopup();
  }

  /**
   * 初始化抽屉选择器
   */
  private void initPickerPopup() {
    // A bottom-anchored PopupWindow hosts the AddressPickerView. Confirming a choice is the
    // picker's way of writing the region codes and the readable area text.
    pickerPopup = new PopupWindow(this);

    View view = LayoutInflater.from(this).inflate(R.layout.pop_address_picker, null, false);
    addressPicker = (AddressPickerView) view.findViewById(R.id.apvAddress);
    addressPicker.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
      // A confirmed choice replaces any codes set earlier by the prefill or by geocoding.
      @Override public void onSureClick(String address, String province, String city, String district) {
        provinceCode = province;
        cityCode = city;
        districtCode = district;
        areaEdit.setText(address);
        pickerPopup.dismiss();
      }
    });

    pickerPopup.setAnimationStyle(R.style.AnimPopBottomIn);
    pickerPopup.setContentView(view);
    pickerPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    pickerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    pickerPopup.setFocusable(true);
    // A background drawable is what lets the popup react to outside touches and the back key.
    pickerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    pickerPopup.setOutsideTouchable(true);
    // A touch that reaches the picker's root view closes the popup if it is showing. Returning
    // false leaves the event unconsumed.
    view.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        if (pickerPopup.isShowing()) {
          pickerPopup.dismiss();
        }
        return false;
      }
    });
    // Restores full window alpha, undoing the 0.4 dim from showPickerPopup however the popup
    // closed: by confirm, outside touch or back key.
    pickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
        ViewUtil.setBackgroundAlpha(MyAddressActivity.this, 1f);
      }
    });
  }

  @Override protected void initWindow() {
    setTitle(R.string.title_my_address);
    setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
    StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
    setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
    setNavigationButton(R.drawable.icon_back);
    // addressType is checked when Save is tapped, not when the listener is set, so the value read
    // later in initData decides the path.
    setMenuButtonText(R.string.str_save, new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (addressType == CUSTOMER_TYPE) {
          saveCustomerAddress();
        } else {
          saveUserAddress();
        }
      }
    });
  }

  /**
   * The geocoder and its listener are created here, before the recognize button can start a
   * lookup. The fields filled below must already be bound by initView.
   */
  @Override protected void initData() {
    netApiManager = LMNetApiManager.getManager();
    geoCoder = GeoCoder.newInstance();
    geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
    if (mIntent != null) {
      addressType = mIntent.getIntExtra(KEY_ADDRESS_TYPE, 0);
      if (addressType == CUSTOMER_TYPE) {
        // Replaces the title set in initWindow for the customer flow.
        setTitle(R.string.str_add_customer_address);
        customerId = mIntent.getStringExtra(KEY_CUSTOMER_ID);
      }
      // A non-null bean puts the activity in edit mode for saveUserAddress.
      addressBean = (LMUserAddressBean) mIntent.getSerializableExtra(LM_USER_ADDRESS_BEAN);
      if (addressBean != null) {
        recipientsEdit.setText(addressBean.getContactor());
        phoneEdit.setText(addressBean.getContactTel());
        detailedAddressEdit.setText(addressBean.getDetailAddr());
        provinceCode = addressBean.getProvince();
        cityCode = addressBean.getCity();
        districtCode = addressBean.getCounty();
        // Resolves the stored codes to names from the cache. If the lookup returns null, the area
        // text stays empty while the codes are set, so the area check in both save paths blocks
        // saving until the user picks a region.
        LMPCCBean pccById =
            LMCacheManager.getPCCById(mContext, provinceCode, cityCode, districtCode);
        if (pccById != null) {
          areaEdit.setText(
              pccById.getProvinceBean().getValue() + " " + pccById.getCityBean().getValue() + " " +
              pccById.getCountyBean().getValue());
        }
        primarySwitch.setChecked(addressBean.isPrimaryFlag());
      }
    }
  }

  @Override protected void doAfterInit() {
  }

  /**
   * Checks fields in a fixed order and stops at the first failure with a toast: name, phone
   * present, phone length exactly 11 (a 10-character entry is rejected), area text and all three
   * codes, detail text. It always builds a new entry and never reads the id of a prefilled bean.
   */
  private void saveCustomerAddress() {
    String name = recipientsEdit.getText().toString();
    if (TextUtils.isEmpty(name)) {
      ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_recipients));
    } else {
      String phone = phoneEdit.getText().toString();
      if (TextUtils.isEmpty(phone)) {
        ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_phone));
      } else if (phone.length() != 11) {
        ToastUtil.showCenter(mContext,
            getResources().getString(R.string.please_input_11_correct_phone));
      } else {
        String area = areaEdit.getText().toString();
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(
            cityCode) || TextUtils.isEmpty(districtCode)) {
          ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_area));
        } else {
          String detailsAddress = detailedAddressEdit.getText().toString();
          if (TextUtils.isEmpty(detailsAddress)) {
            ToastUtil.showCenter(mContext,
                getResources().getString(R.string.please_input_detailed_address));
          } else {
            boolean isDefault = primarySwitch.isChecked();
            LMCustomerAddressRequest request = new LMCustomerAddressRequest();
            LMUserAddressBean addressBean = new LMUserAddressBean();
            addressBean.setProvince(provinceCode);
            addressBean.setCity(cityCode);
            addressBean.setCounty(districtCode);
            addressBean.setContactTel(phone);
            addressBean.setContactor(name);
            addressBean.setDetailAddr(detailsAddress);
            addressBean.setPrimaryFlag(isDefault);
            addressBean.setType("2");
            // The request carries a list of addresses; here it always holds exactly one.
            List<LMUserAddressBean> addressBeanList = new ArrayList<>();
            addressBeanList.add(addressBean);
            request.setCustomAddrsProfiles(addressBeanList);
            request.setId(customerId);
            addCustomerAddress(request);
          }
        }
      }
    }
  }

  /**
   * Uses the same validation order as saveCustomerAddress. Whether addressBean arrived through the
   * intent decides between adding a new address and updating an existing one.
   */
  private void saveUserAddress() {
    String name = recipientsEdit.getText().toString();
    if (TextUtils.isEmpty(name)) {
      ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_recipients));
    } else {
      String phone = phoneEdit.getText().toString();
      if (TextUtils.isEmpty(phone)) {
        ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_phone));
      } else if (phone.length() != 11) {
        ToastUtil.showCenter(mContext,
            getResources().getString(R.string.please_input_11_correct_phone));
      } else {
        String area = areaEdit.getText().toString();
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(
            cityCode) || TextUtils.isEmpty(districtCode)) {
          ToastUtil.showCenter(mContext, getResources().getString(R.string.please_input_area));
        } else {
          String detailsAddress = detailedAddressEdit.getText().toString();
          if (TextUtils.isEmpty(detailsAddress)) {
            ToastUtil.showCenter(mContext,
                getResources().getString(R.string.please_input_detailed_address));
          } else {
            boolean isDefault = primarySwitch.isChecked();
            LMUserAddressBean userAddressBean = new LMUserAddressBean();
            userAddressBean.setProvince(provinceCode);
            userAddressBean.setCity(cityCode);
            userAddressBean.setCounty(districtCode);
            userAddressBean.setContactTel(phone);
            userAddressBean.setContactor(name);
            userAddressBean.setDetailAddr(detailsAddress);
            userAddressBean.setPrimaryFlag(isDefault);
            userAddressBean.setType("2");
            if (addressBean == null) {
              addUserAddress(userAddressBean);
            } else {
              // The update targets the record passed in, so its id is copied onto the freshly
              // built bean.
              userAddressBean.setId(addressBean.getId());
              updateUserAddress(userAddressBean);
            }
          }
        }
      }
    }
  }

  /**
   * Shows progress, and each callback path dismisses it. Only a non-null response whose result
   * code equals "100" counts as success. On success it returns RESULT_OK with a boolean extra and
   * closes the screen; otherwise it shows a toast and the form stays open for another try.
   */
  private void addCustomerAddress(LMCustomerAddressRequest request) {
    showProgress();
    LMNetApiManager.getManager().apiAddCustomerAddress(request, new CommonHttpCallback() {
      @Override public void onError(Request request, ApiError exception, Object tag) {
        handleError(request, exception, (LMErrorResponse) tag);
      }

      // The raw response object is cast to LMBaseResponse before the result code is checked.
      @Override public void onResponse(Object lmBaseResponse) {
        handleResponse((LMBaseResponse) lmBaseResponse);
      }

      public void handleResponse(LMBaseResponse lmBaseResponse) {
        dismissProgress();
        if (lmBaseResponse == null || !TextUtils.equals(lmBaseResponse.getResultCode(), "100")) {
          ToastUtil.showCenter(mContext, getString(R.string.message_save_failed));
        } else {
          ToastUtil.showCenter(mContext, getString(R.string.message_save_success));
          Intent intent = new Intent();
          // This extra is set only on the customer path; the user add and update paths return
          // RESULT_OK with no data.
          intent.putExtra("KEY_ADD_CUSTOMER_ADDRESS_RESULT", true);
          setResult(RESULT_OK, intent);
          finish();
        }
      }

      public void handleError(Request request, ApiError exception, LMErrorResponse tag) {
        dismissProgress();
        LMNetApiManager.getManager().handleApiError(mContext, exception, tag);
      }
    });
  }

  /**
   * Handles the response the same way as addCustomerAddress, except that the success result
   * carries no Intent data.
   */
  private void addUserAddress(LMUserAddressBean userAddressBean) {
    showProgress();
    LMNetApiManager.getManager().apiAddUserAddress(userAddressBean, new CommonHttpCallback() {
      @Override public void onError(Request request, ApiError exception, Object tag) {
        handleError(request, exception, (LMErrorResponse) tag);
      }

      @Override public void onResponse(Object lmBaseResponse) {
        handleResponse((LMBaseResponse) lmBaseResponse);
      }

      public void handleResponse(LMBaseResponse lmBaseResponse) {
        dismissProgress();
        if (lmBaseResponse == null || !TextUtils.equals(lmBaseResponse.getResultCode(), "100")) {
          ToastUtil.showCenter(mContext, getString(R.string.message_save_failed));
        } else {
          ToastUtil.showCenter(mContext, getString(R.string.message_save_success));
          setResult(RESULT_OK);
          finish();
        }
      }

      public void handleError(Request request, ApiError exception, LMErrorResponse tag) {
        dismissProgress();
        LMNetApiManager.getManager().handleApiError(mContext, exception, tag);
      }
    });
  }

  /**
   * The id travels twice: as the separate first argument and inside the bean itself.
   */
  private void updateUserAddress(LMUserAddressBean userAddressBean) {
    showProgress();
    LMNetApiManager.getManager().apiUpdateUserAddress(userAddressBean.getId(), userAddressBean,
        new CommonHttpCallback() {
          @Override public void onError(Request request, ApiError exception, Object tag) {
            handleError(request, exception, (LMErrorResponse) tag);
          }

          @Override public void onResponse(Object lmBaseResponse) {
            handleResponse((LMBaseResponse) lmBaseResponse);
          }

          public void handleResponse(LMBaseResponse lmBaseResponse) {
            dismissProgress();
            if (lmBaseResponse == null || !TextUtils.equals(lmBaseResponse.getResultCode(), "100")) {
              ToastUtil.showCenter(mContext, getString(R.string.message_save_failed));
            } else {
              ToastUtil.showCenter(mContext, getString(R.string.message_save_success));
              setResult(RESULT_OK);
              finish();
            }
          }

          public void handleError(Request request, ApiError exception, LMErrorResponse tag) {
            dismissProgress();
            LMNetApiManager.getManager().handleApiError(mContext, exception, tag);
          }
        });
  }

  /**
   * A tap on the area field opens the picker. A tap on the recognize text starts a lookup only for
   * non-empty input. Progress stays visible until the forward lookup fails or the reverse result
   * arrives.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.my_address_area_et:
        showPickerPopup();
        break;
      case R.id.address_sparse_txt:
        String sparse = sparseEdit.getText().toString();
        if (TextUtils.isEmpty(sparse)) {
          ToastUtil.showCenter(mContext, getString(R.string.str_please_input_useful_info));
        } else {
          showProgress();
          // The lookup is asynchronous; its result arrives in geoCodeListener.onGetGeoCodeResult.
          geoCoder.geocode(new GeoCodeOption().address(sparse).city(""));
        }
        break;
      default:
        break;
    }
  }

  /**
   * Matches the reverse-geocoded province, city and district names against the cached region tree.
   * A match needs only one name to contain the other, so "Foo Province" from the geocoder matches
   * a cached "Foo". Within the matched province, a missing city or district match falls back to
   * the first child. Locals shadow the fields, so nothing is written unless all three codes are
   * found.
   */
  private void applyReverseGeoAddress(ReverseGeoCodeResult.AddressComponent address) {
    String provinceCode = "";
    String cityCode = "";
    String districtCode = "";
    String province = "";
    String city = "";
    String district = "";
    // Positions of the matched entries within their parent lists, later handed to picker columns
    // 0, 1 and 2.
    int provinceIdx = 0;
    int cityIdx = 0;
    int districtIdx = 0;
    ArrayList<LMAddressBean> lmAddressBeanList =
        LMCacheManager.getLMAddressBeanList(this.mContext);
    // The loop stops at the first province match, so if several provinces match, the first one
    // wins.
    for (int i = 0; i < lmAddressBeanList.size(); i++) {
      LMAddressBean lmAddressBean = lmAddressBeanList.get(i);
      if (lmAddressBean != null) {
        // The containment test runs both ways, so either the geocoder's name or the cached name
        // may be the longer one.
        if (address.province.contains(lmAddressBean.getValue()) || lmAddressBean.getValue()
            .contains(address.province)) {
          provinceIdx = i;
          provinceCode = lmAddressBean.getId();
          province = lmAddressBean.getValue();
          LMAddressBean cityBean = null;
          if (lmAddressBean.getChild() != null) {
            for (int c = 0; c < lmAddressBean.getChild().size(); c++) {
              cityBean = lmAddressBean.getChild().get(c);
              if (cityBean != null) {
                if (address.city.contains(cityBean.getValue()) || cityBean.getValue()
                    .contains(address.city)) {
                  cityIdx = c;
                  cityCode = cityBean.getId();
                  city = cityBean.getValue();
                  break;
                }
              }
            }
            // If no city matched, cityBean still points at the last child examined, so it is reset
            // to the first city here.
            if (TextUtils.isEmpty(cityCode)) {
              cityIdx = 0;
              cityBean = lmAddressBean.getChild().get(0);
              cityCode = cityBean.getId();
              city = cityBean.getValue();
            }
            // Districts are searched only under the city just chosen, whether it was matched or
            // fell back.
            if (cityBean.getChild() != null) {
              int d;
              int len;
              LMAddressBean districtBean;
              for (d = 0, len = cityBean.getChild().size(); d < len; d++) {
                districtBean = cityBean.getChild().get(d);
                if (districtBean != null) {
                  if (address.district.contains(districtBean.getValue()) || districtBean.getValue()
                      .contains(address.district)) {
                    districtIdx = d;
                    districtCode = districtBean.getId();
                    district = districtBean.getValue();
                    break;
                  }
                }
              }
              // If no district matched, the first district of the chosen city is used.
              if (TextUtils.isEmpty(districtCode)) {
                districtIdx = 0;
                districtBean = cityBean.getChild().get(0);
                districtCode = districtBean.getId();
                district = districtBean.getValue();
              }
            }
          }
          // Stops after the first matching province, whether or not its city and district lists
          // were present.
          break;
        }
      }
    }
    // The codes stay empty when no province matched, or when the matched province or city has no
    // child list. In that case the fields and the picker keep their earlier values.
    if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(
        districtCode)) {
      ToastUtil.showCenter(mContext,
          getString(R.string.str_address_sparse_failed));
    } else {
      // The instance fields are written only once all three codes are known, so save never sees a
      // partial region.
      this.provinceCode = provinceCode;
      this.cityCode = cityCode;
      this.districtCode = districtCode;
      areaEdit.setText(province + " " + city + " " + district);
      // Moves the picker columns to the matched positions, so reopening the popup shows the
      // geocoded region.
      addressPicker.setItem(0, provinceIdx);
      addressPicker.setItem(1, cityIdx);
      addressPicker.setItem(2, districtIdx);
    }
  }

  /**
   * Free text to geocode. On a successful reverse lookup it is also copied into the detail field.
   */
  private EditText sparseEdit;
  private GeoCoder geoCoder;
  AddressPickerView addressPicker;
  /**
   * Chains two lookups: the address text is geocoded to a location, then that location is
   * reverse-geocoded into province, city and district components.
   */
  private OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
    @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
      // A forward failure ends the chain here, so progress is dismissed here. On success, progress
      // stays up through the reverse step.
      if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
        ToastUtil.showCenter(mContext, getString(R.string.str_address_sparse_failed));
        dismissProgress();
      } else {
        geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(geoCodeResult.getLocation()));
      }
    }

    @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
      // Progress is dismissed first, so it closes on both the success and the failure branch.
      dismissProgress();
      if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
        ToastUtil.showCenter(mContext, getString(R.string.str_address_sparse_failed));
      } else {
        ReverseGeoCodeResult.AddressComponent addressDetail =
            reverseGeoCodeResult.getAddressDetail();
        JLog.E(TAG, "onGetReverseGeoCodeResult--->" + "[countryName]:" + addressDetail.countryName +
            " [city]:" + addressDetail.city + " [province]:" + addressDetail.province +
            " [street]:" + addressDetail.street + " [streetNumber]:" + addressDetail.streetNumber +
            " [district]:" + addressDetail.district);
        applyReverseGeoAddress(addressDetail);
        // Runs after applyReverseGeoAddress even when that found no region match, so the detail
        // field always takes the typed text once the reverse lookup succeeds.
        detailedAddressEdit.setText(sparseEdit.getText().toString());
      }
    }
  };

  /**
   * Releases the geocoder created in initData.
   */
  @Override protected void onDestroy() {
    geoCoder.destroy();
    super.onDestroy();
  }

  private void showPickerPopup() {
    // Dims the window to 40% alpha while the picker is up; the popup's dismiss listener restores
    // it.
    ViewUtil.setBackgroundAlpha(this, 0.4f);
    pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
  }

  @Override protected int getCustomToolbarId() {
    return R.id.base_toolbar;
  }

  @Override protected int getCustomTitleRes() {
    return R.id.base_toolbar_title;
  }

  @Override protected int getCustomNavigationLayoutRes() {
    return R.id.base_toolbar_navigation;
  }

  @Override protected int getCustomMenuLayoutRes() {
    return R.id.base_toolbar_menu;
  }

}
