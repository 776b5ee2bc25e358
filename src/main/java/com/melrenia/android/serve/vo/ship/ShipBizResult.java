/*
 * Holds one ship search result: the search type and result codes, a single party record and a list
 * of vessel records, each with plain accessors and no checks.
 */
package com.melrenia.android.serve.vo.ship;

import java.util.List;

public class ShipBizResult {
	private String SearchTypeCode;
	private String ResultCode;
	private ShipPartyInformation PartyInformation;
	/**
	 * Stored and returned as the same list object, so changes made through the getter show up in
	 * this result; it is null until set.
	 */
	private List<ShipVesselInformation> VesselInformation;

	public String getSearchTypeCode() {
		return SearchTypeCode;
	}

	public void setSearchTypeCode(String searchTypeCode) {
		this.SearchTypeCode = searchTypeCode;
	}

	public String getResultCode() {
		return ResultCode;
	}

	public void setResultCode(String resultCode) {
		this.ResultCode = resultCode;
	}

	public ShipPartyInformation getPartyInformation() {
		return PartyInformation;
	}

	public void setPartyInformation(ShipPartyInformation partyInformation) {
		this.PartyInformation = partyInformation;
	}

	public List<ShipVesselInformation> getVesselInformation() {
		return VesselInformation;
	}

	public void setVesselInformation(
			List<ShipVesselInformation> vesselInformation) {
		this.VesselInformation = vesselInformation;
	}
}
