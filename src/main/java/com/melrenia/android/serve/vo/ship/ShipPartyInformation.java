/*
 * Holds one party linked to a ship as three Strings, a function code, an identifier and a name,
 * each stored and returned unchanged; the function code is not checked against the codes listed on
 * its field.
 */
package com.melrenia.android.serve.vo.ship;

/**
 * 船队信息
 * 
 */
public class ShipPartyInformation {
	/**
	 * 功能代码 AD运营公司 BE船员所属 CL船级社
	 */
	private String PartyFunctionCode;

	/**
	 * 境内 名称 境内
	 */
	private String PartyIdentifier;

	/**
	 * 境外 事务所
	 */
	private String PartyName;

	public String getPartyFunctionCode() {
		return PartyFunctionCode;
	}

	public void setPartyFunctionCode(String partyFunctionCode) {
		this.PartyFunctionCode = partyFunctionCode;
	}

	public String getPartyIdentifier() {
		return PartyIdentifier;
	}

	public void setPartyIdentifier(String partyIdentifier) {
		this.PartyIdentifier = partyIdentifier;
	}

	public String getPartyName() {
		return PartyName;
	}

	public void setPartyName(String partyName) {
		this.PartyName = partyName;
	}
}
