/*
 * Holds one balance change record as plain strings. When it is filled by
 * AccounBalanceService.JsonToAccount, a missing JSON key becomes an empty string, and every getter
 * returns text rather than a parsed number.
 */
package com.belleren.baoyanghuimerchant.entity;

/**
 * 账户余额的一条变动记录：变动类型("1" 为收入，其余为支出)、变动金额、变动后余额、时间
 */
public class AccountBalanceInfo {

	private String changeType;

	private String amount;

	private String accountBalance;

	private String updatedAt;

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
