/*
 * Groups three address beans, one each for province, city and county, so a selected region can
 * travel as one object and be serialized by Gson under the provinceBean, cityBean and countyBean
 * keys.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMPCCBean {

    @SerializedName("provinceBean")
    private LMAddressBean provinceBean;
    @SerializedName("cityBean")
    private LMAddressBean cityBean;
    @SerializedName("countyBean")
    private LMAddressBean countyBean;

    /**
     * Arguments go in province, city, county order; none is checked, so null levels are stored as
     * given.
     */
    public LMPCCBean(LMAddressBean provinceBean, LMAddressBean cityBean, LMAddressBean countyBean) {
        this.provinceBean = provinceBean;
        this.cityBean = cityBean;
        this.countyBean = countyBean;
    }

    public LMAddressBean getCityBean() {
        return cityBean;
    }

    public void setCityBean(LMAddressBean cityBean) {
        this.cityBean = cityBean;
    }

    public LMAddressBean getCountyBean() {
        return countyBean;
    }

    public void setCountyBean(LMAddressBean countyBean) {
        this.countyBean = countyBean;
    }

    public LMAddressBean getProvinceBean() {
        return provinceBean;
    }

    public void setProvinceBean(LMAddressBean provinceBean) {
        this.provinceBean = provinceBean;
    }
}
