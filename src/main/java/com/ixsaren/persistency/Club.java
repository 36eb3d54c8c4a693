/*
 * Plain holder of a club's data; its getters and setters store and return values unchanged, with
 * no checks.
 */
package com.ixsaren.persistency;

/**
 * A club as searched, stored and selected. distance (metres) is null unless the search was near
 * by; isSubscribed is 1 when the device is registered for the club's push messages.
 */
public class Club {

	private int id;
	private String name;
	private String address;
	private String zipcode;
	private String city;
	/**
	 * Coordinates are floats, which keep about seven significant digits.
	 */
	private float latitude;
	private float longitude;
	private String urlApi;
	private int periodId;
	private String period;
	/**
	 * color1 and color2 are kept as the strings received; nothing here parses them.
	 */
	private String color1;
	private String color2;
	/**
	 * Boxed so that null can stand for no distance.
	 */
	private Float distance;
	private String logoUrl;
	private String urlAddress;
	private String sportRef;
	private String telephone;
	private String sdCardPath;
	/**
	 * Mirrors the database flag that selectClub sets to 1 for the chosen club and to 0 for the
	 * previous one.
	 */
	private int isSelected;
	/**
	 * Public and read directly, unlike the other fields; it has no accessor.
	 */
	public int isSubscribed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getUrlApi() {
		return urlApi;
	}

	public void setUrlApi(String urlApi) {
		this.urlApi = urlApi;
	}

	public int getPeriodId() {
		return periodId;
	}

	public void setPeriodId(int periodId) {
		this.periodId = periodId;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getColor1() {
		return color1;
	}

	public void setColor1(String color1) {
		this.color1 = color1;
	}

	public String getColor2() {
		return color2;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public Float getDistance() {
		return distance;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setUrlAddress(String urlAddress) {
		this.urlAddress = urlAddress;
	}

	public void setSportRef(String sportRef) {
		this.sportRef = sportRef;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}

	public void setSdCardPath(String sdCardPath) {
		this.sdCardPath = sdCardPath;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
}
