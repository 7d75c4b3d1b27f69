/*
 * Copies three keys from the pay SDK's raw map; a missing key leaves its field null, and a value
 * that is not a String throws ClassCastException.
 */
package com.alvobex;

import java.util.Map;

/**
 * The pay SDK's result map: resultStatus ("9000" paid), result and memo.
 */
class PayResult
{
	private String resultStatus;
	private String result;
	private String memo;

	PayResult(Map rawResult)
	{
		resultStatus = (String) rawResult.get("resultStatus");
		result = (String) rawResult.get("result");
		memo = (String) rawResult.get("memo");
	}

	String getResultStatus()
	{
		return resultStatus;
	}

	@Override
	public String toString()
	{
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
