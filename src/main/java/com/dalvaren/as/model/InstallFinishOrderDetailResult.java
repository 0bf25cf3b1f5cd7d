/*
 * Aggregates the data for one finished installation order: two detail objects, three lists of
 * DicItemInfo entries and an OrganizationLatLng. Each is held by reference through a plain getter
 * and setter pair, with no validation or copying.
 */
package com.dalvaren.as.model;

import java.util.ArrayList;

public class InstallFinishOrderDetailResult {
	private InstallFinishOrderDetail InstallDetail;
	private InstallFinishOrderDetailApp InstallDetailApp;
    /**
     * The three lists share the DicItemInfo element type, so their entries all have the same
     * shape; any of them stays null until its setter is called.
     */
    private ArrayList<DicItemInfo> HouseSize;
    private ArrayList<DicItemInfo> InstallationSite;
    private ArrayList<DicItemInfo> OldMachineBrand;
    private OrganizationLatLng LatLng;
	public OrganizationLatLng getLatLng() {
		return LatLng;
	}
	public void setLatLng(OrganizationLatLng latLng) {
		LatLng = latLng;
	}
	public ArrayList<DicItemInfo> getOldMachineBrand() {
		return OldMachineBrand;
	}
	public void setOldMachineBrand(ArrayList<DicItemInfo> oldMachineBrand) {
		OldMachineBrand = oldMachineBrand;
	}
	public ArrayList<DicItemInfo> getHouseSize() {
		return HouseSize;
	}
	public void setHouseSize(ArrayList<DicItemInfo> houseSize) {
		HouseSize = houseSize;
	}
	public ArrayList<DicItemInfo> getInstallationSite() {
		return InstallationSite;
	}
	public void setInstallationSite(ArrayList<DicItemInfo> installationSite) {
		InstallationSite = installationSite;
	}
	public InstallFinishOrderDetail getInstallDetail() {
		return InstallDetail;
	}
	public void setInstallDetail(InstallFinishOrderDetail installDetail) {
		InstallDetail = installDetail;
	}
	public InstallFinishOrderDetailApp getInstallDetailApp() {
		return InstallDetailApp;
	}
	public void setInstallDetailApp(InstallFinishOrderDetailApp installDetailApp) {
		InstallDetailApp = installDetailApp;
	}
}
