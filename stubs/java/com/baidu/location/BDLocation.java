// Stand-in for the Baidu location SDK's BDLocation: one location report, holding only the country,
// province and city names (null when no fix or no address was found).
package com.baidu.location;

public class BDLocation {
    private final String country;
    private final Address address;

    BDLocation(String country, String province, String city) {
        this.country = country;
        this.address = new Address(province, city);
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public Address getAddress() {
        return address;
    }

    /** The address part of a report. */
    public static final class Address {
        public final String province;
        public final String city;

        Address(String province, String city) {
            this.province = province;
            this.city = city;
        }
    }
}
