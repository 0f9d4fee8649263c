/*
 * Supplies keyword lookup tables: canonical field names, text-function method names, comparison
 * suffixes, owning class names, date-function names and business-rule conversion calls. Each table
 * is a static HashMap filled by its own init method. Each get or is method is synchronized on the
 * class, rebuilds its table from scratch and then reads it, so callers need no prior init call and
 * never read a half-filled map. Keys match exactly, and apart from the business-rule table they
 * are upper-case keywords or operator symbols.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.util.log.Log;

import java.util.HashMap;

public class Resources {

	/**
	 * This table and the two below share the same 21 keys, "==", "!=" and 19 upper-case
	 * text-function keywords, so one keyword can be looked up in each to get a method name, a
	 * result test and a class name.
	 */
	static HashMap<String, String> functionMap;
	static HashMap<String, String> operatorMap;
	static HashMap<String, String> classMap;
	static HashMap<String, String> bigDecimalMap;
	static HashMap<String, String> dateMap;
	static HashMap<String, String> integerMap;
	/**
	 * Keyed by the upper-cased form of each field name and valued by its mixed-case spelling, so
	 * an upper-cased name can be turned back into the canonical one.
	 */
	static HashMap<String, String> FINALPCDFIELDS;
	/**
	 * Unlike the other tables, its keys are mixed-case names such as "Date" or "GetPCDValue", and
	 * it is the only table a caller can replace through a setter.
	 */
	static HashMap<String, String> buisnessRuleOperatorMap;
	static Log log = LogFactory.getRuntimeLog();
	
	
	/**
	 * Builds a brand-new map on every call and drops the old one, so repeated calls never pile up
	 * entries. Example: key "PAYMENTID" holds "PaymentID".
	 */
	public static void initFinalPCDFieldMap()
	{
		FINALPCDFIELDS= new  HashMap<String, String>();
		FINALPCDFIELDS.put("OfficeCode".toUpperCase(), "OfficeCode");
		FINALPCDFIELDS.put("BranchCode".toUpperCase(), "BranchCode");
		FINALPCDFIELDS.put("DepartmentCode".toUpperCase(), "DepartmentCode");
		FINALPCDFIELDS.put("InstructionID".toUpperCase(), "InstructionID");
		FINALPCDFIELDS.put("BatchID".toUpperCase(), "BatchID");
		FINALPCDFIELDS.put("PaymentID".toUpperCase(), "PaymentID");
		FINALPCDFIELDS.put("PartyServiceAssociationCode".toUpperCase(), "PartyServiceAssociationCode");
		FINALPCDFIELDS.put("InstructionType".toUpperCase(), "InstructionType");
		FINALPCDFIELDS.put("ReceivedDate".toUpperCase(), "ReceivedDate");
		FINALPCDFIELDS.put("MultiPaymentInstruction".toUpperCase(), "MultiPaymentInstruction");
		FINALPCDFIELDS.put("OriginalPaymentReference".toUpperCase(), "OriginalPaymentReference");
		FINALPCDFIELDS.put("OriginalBatchReference".toUpperCase(), "OriginalBatchReference");
		FINALPCDFIELDS.put("OriginalFileReference".toUpperCase(), "OriginalFileReference");
		FINALPCDFIELDS.put("OriginalPaymentFunction".toUpperCase(), "OriginalPaymentFunction");
		FINALPCDFIELDS.put("ExecutionDateTime".toUpperCase(), "ExecutionDateTime");
		FINALPCDFIELDS.put("ScheduledDate".toUpperCase(), "ScheduledDate");
		FINALPCDFIELDS.put("Amount".toUpperCase(), "Amount");
		FINALPCDFIELDS.put("Currency".toUpperCase(), "Currency");
		FINALPCDFIELDS.put("OriginalValueDate".toUpperCase(), "OriginalValueDate");
		FINALPCDFIELDS.put("ValueDate".toUpperCase(), "ValueDate");
		FINALPCDFIELDS.put("ProductSupported".toUpperCase(), "ProductSupported");
		FINALPCDFIELDS.put("DebitPartyRole".toUpperCase(), "DebitPartyRole");
		FINALPCDFIELDS.put("Name".toUpperCase(), "Name");
		FINALPCDFIELDS.put("Address".toUpperCase(), "Address");
		FINALPCDFIELDS.put("EmailID".toUpperCase(), "EmailID");
		FINALPCDFIELDS.put("PhoneNumber".toUpperCase(), "PhoneNumber");
		FINALPCDFIELDS.put("PartyID".toUpperCase(), "PartyID");				
		FINALPCDFIELDS.put("BIC".toUpperCase(), "BIC");
		FINALPCDFIELDS.put("ClearingSchemeID".toUpperCase(), "ClearingSchemeID");
		FINALPCDFIELDS.put("SchemeCode".toUpperCase(), "SchemeCode");				
		FINALPCDFIELDS.put("Account".toUpperCase(), "Account");
		FINALPCDFIELDS.put("AccountType".toUpperCase(), "AccountType");
		FINALPCDFIELDS.put("CreditPartyRole".toUpperCase(), "CreditPartyRole");
		FINALPCDFIELDS.put("DebitAmount".toUpperCase(), "DebitAmount");
		FINALPCDFIELDS.put("DebitCurrency".toUpperCase(), "DebitCurrency");
		FINALPCDFIELDS.put("DebitValueDate".toUpperCase(), "DebitValueDate");
		FINALPCDFIELDS.put("DebitFxRate".toUpperCase(), "DebitFxRate");
		FINALPCDFIELDS.put("DebitFxDealId".toUpperCase(), "DebitFxDealId");
		FINALPCDFIELDS.put("DebitFxTierId".toUpperCase(), "DebitFxTierId");		
		FINALPCDFIELDS.put("CreditAmount".toUpperCase(), "CreditAmount");
		FINALPCDFIELDS.put("CreditCurrency".toUpperCase(), "CreditCurrency");
		FINALPCDFIELDS.put("CreditValueDate".toUpperCase(), "CreditValueDate");
		FINALPCDFIELDS.put("CreditFxRate".toUpperCase(), "CreditFxRate");
		FINALPCDFIELDS.put("CreditFxDealId".toUpperCase(), "CreditFxDealId");
		FINALPCDFIELDS.put("CreditFxTierId".toUpperCase(), "CreditFxTierId");
		FINALPCDFIELDS.put("ChargeCode".toUpperCase(), "ChargeCode");
		FINALPCDFIELDS.put("InstrForNxtAgt".toUpperCase(), "InstrForNxtAgt");
		FINALPCDFIELDS.put("RemittanceInformation".toUpperCase(), "RemittanceInformation");
		FINALPCDFIELDS.put("MethodOfPayment".toUpperCase(), "MethodOfPayment");
		FINALPCDFIELDS.put("DestinationMessageType".toUpperCase(), "DestinationMessageType");
		FINALPCDFIELDS.put("Status".toUpperCase(), "Status");
		FINALPCDFIELDS.put("ErrorFieldIDList".toUpperCase(), "ErrorFieldIDList");
		FINALPCDFIELDS.put("DetailedStatusInfo".toUpperCase(), "DetailedStatusInfo");
		FINALPCDFIELDS.put("Priority".toUpperCase(), "Priority");
		FINALPCDFIELDS.put("Hash".toUpperCase(), "Hash");
		FINALPCDFIELDS.put("RepairID".toUpperCase(), "RepairID");
		FINALPCDFIELDS.put("BatchIndex".toUpperCase(), "BatchIndex");
		FINALPCDFIELDS.put("PaymentIndex".toUpperCase(), "PaymentIndex");
		FINALPCDFIELDS.put("TaskStatus".toUpperCase(), "TaskStatus");
		FINALPCDFIELDS.put("UnstructuredPaymentInfo".toUpperCase(), "UnstructuredPaymentInfo");
	}
	
	/**
	 * Both "==" and "!=" map to "equals", so this table alone does not tell the two operators
	 * apart.
	 */
	public static void initFunctionMap() {
		functionMap = new HashMap<String, String>();
		functionMap.put("==", "equals");
		functionMap.put("!=", "equals");
		functionMap.put("COMPARE", "compare");
		functionMap.put("COMPAREIGNORANCECASE", "compareIgnoreCase"); 
		functionMap.put("FINDFIRST", "findFirst");
		functionMap.put("FINDLAST", "findLast");
		functionMap.put("STARTSWITH", "startsWith");
		functionMap.put("ENDSWITH", "endsWith");
		functionMap.put("ISALPHA", "isAlpha");
		functionMap.put("CONTAINS", "contains");
		functionMap.put("CONTAINSANY", "containsAny");
		functionMap.put("ISNUM", "isNum");
		functionMap.put("ISALPHANUM", "isAlphaNum");
		functionMap.put("STARTSWITHIGNORECASE", "startsWithIgnoreCase");
		functionMap.put("ENDSWITHIGNORECASE", "endsWithIgnoreCase");
		functionMap.put("ISDATE", "isDate");
		functionMap.put("ISDOUBLE", "isDouble");
		functionMap.put("ISFLOAT", "isFloat");
		functionMap.put("ISINT", "isInt");
		functionMap.put("ISLONG", "isLong");
		functionMap.put("MATCHES", "matches");
	}
	
	/**
	 * Values are text: "null" here is the four-letter string, not a Java null, so get returns a
	 * non-null value for every listed key. Only COMPARE and COMPAREIGNORANCECASE (" == 0 ") and
	 * FINDFIRST and FINDLAST (" >= 0 ") carry a real comparison suffix.
	 */
	public static void initOperatortMap() {
		operatorMap = new HashMap<String, String>();
		operatorMap.put("==", "null");
		operatorMap.put("!=", "null");
		operatorMap.put("COMPARE", " == 0 ");
		operatorMap.put("COMPAREIGNORANCECASE", " == 0 "); 
		operatorMap.put("FINDFIRST", " >= 0 ");
		operatorMap.put("FINDLAST", " >= 0 ");
		operatorMap.put("STARTSWITH", "null");
		operatorMap.put("ENDSWITH", "null");
		operatorMap.put("ISALPHA", "null");
		operatorMap.put("CONTAINS", "null");
		operatorMap.put("CONTAINSANY", "null");
		operatorMap.put("ISNUM", "null");
		operatorMap.put("ISALPHANUM", "null");
		operatorMap.put("STARTSWITHIGNORECASE", "null");
		operatorMap.put("ENDSWITHIGNORECASE", "null");
		operatorMap.put("ISDATE", "null");
		operatorMap.put("ISDOUBLE", "null");
		operatorMap.put("ISFLOAT", "null");
		operatorMap.put("ISINT", "null");
		operatorMap.put("ISLONG", "null");
		operatorMap.put("MATCHES", "null");
	}
	
	/**
	 * TextFunctions is named for 13 keywords and StringUtils for ISALPHA and CONTAINSANY, and the
	 * other six ("==", "!=", CONTAINS, STARTSWITH, ENDSWITH, MATCHES) get the string "null" rather
	 * than a missing entry.
	 */
	public static void initClassMap() {
		classMap = new HashMap<String, String>();
		classMap.put("==", "null");
		classMap.put("!=", "null");
		classMap.put("CONTAINS", "null");
		classMap.put("STARTSWITH", "null");
		classMap.put("ENDSWITH", "null");
		classMap.put("COMPARE", "TextFunctions");
		classMap.put("COMPAREIGNORANCECASE", "TextFunctions"); 
		classMap.put("FINDFIRST", "TextFunctions");
		classMap.put("FINDLAST", "TextFunctions");
		classMap.put("ISNUM", "TextFunctions");
		classMap.put("ISALPHANUM", "TextFunctions");
		classMap.put("STARTSWITHIGNORECASE", "TextFunctions");
		classMap.put("ENDSWITHIGNORECASE", "TextFunctions");
		classMap.put("ISDATE", "TextFunctions");
		classMap.put("ISDOUBLE", "TextFunctions");
		classMap.put("ISFLOAT", "TextFunctions");
		classMap.put("ISINT", "TextFunctions");
		classMap.put("ISLONG", "TextFunctions");
		classMap.put("ISALPHA", "StringUtils");
		classMap.put("CONTAINSANY", "StringUtils");
		classMap.put("MATCHES", "null");
	}
	/**
	 * Turns an operator into a test on a three-way result of -1, 0 or 1, as BigDecimal.compareTo
	 * returns. For example "<" gives " == -1 ", so -1 satisfies it and 0 or 1 do not, while "<="
	 * and ">=" use range tests instead.
	 */
	public static void initBigDecimalMap() {
		bigDecimalMap = new HashMap<String, String>();
		bigDecimalMap.put("==", " == 0 ");
		bigDecimalMap.put("!=", " != 0 ");
		bigDecimalMap.put("<", " == -1 ");
		bigDecimalMap.put(">", " == 1 ");
		bigDecimalMap.put("<=", " <= 0 ");
		bigDecimalMap.put(">=", " >= 0 ");		
	}
	/**
	 * Maps each of the six relational operators to itself padded with spaces, e.g. "<=" to " <= ";
	 * any other symbol, such as "=<", has no entry.
	 */
	public static void initIntegerMap() {
		integerMap = new HashMap<String, String>();
		integerMap.put("==", " == ");
		integerMap.put("!=", " != ");
		integerMap.put("<", " < ");
		integerMap.put(">", " > ");
		integerMap.put("<=", " <= ");
		integerMap.put(">=", " >= ");		
	}

	/**
	 * Holds 30 upper-case date keywords. Most map to their camel-case form, but DAYOFYEAR and
	 * TIMEZONEOFFSET map to names with a get prefix.
	 */
	public static void initDateMap() {
		   dateMap = new HashMap<String, String>();
		   dateMap.put("ADDDAYS","addDays");
		   dateMap.put("ADDHOURS","addHours"); 
		   dateMap.put("ADDMINUTES","addMinutes");
		   dateMap.put("ADDMONTHS","addMonths");
		   dateMap.put("ADDSECONDS","addSeconds");
		   dateMap.put("ADDYEARS","addYears");
		    
		   dateMap.put("DATEPART", "datePart");
		   dateMap.put("DAY","day");
		   dateMap.put("DAYOFYEAR","getDayOfYear");
		   dateMap.put("DAYSBETWEEN","daysBetween");
		    
		   dateMap.put("HOUR","hour");
		    
		   dateMap.put("MILLIS","millis");
		   dateMap.put("MINUTE","minute");
		   dateMap.put("MONTH","month");
		   dateMap.put("MONTHSBETWEEN","monthsBetween");
		    
		   dateMap.put("NEXTDAY","nextDay");
		   dateMap.put("NOW","now");
		    
		   dateMap.put("PREVIOUSDAY","previousDay");
		    
		   dateMap.put("SECOND","second");
		   dateMap.put("TIMEPART","timePart");
		   dateMap.put("TIMEZONEOFFSET","getTimeZoneOffset");
		   dateMap.put("TODAY","today");
		   dateMap.put("TOISODATE","toISODate");
		   dateMap.put("TOLOCALTIME","toLocalTime"); 
		   dateMap.put("TOTIMESTAMP","toTimestamp");
		   dateMap.put("TOUTCTIME","toUTCTime");
		    
		   dateMap.put("WEEKDAY","weekDay");
		   dateMap.put("WEEKDAYNAME","weekDayName");
		    
		   dateMap.put("YEAR","year");
		   dateMap.put("YEARSBETWEEN","yearsBetween");
		}			
		
	
	
	/**
	 * Each value is a dotted call name starting with "vpe.", e.g. "Decimal" maps to
	 * "vpe.toBigDecimal" and "IsNullCheck" to "vpe.isNullCheck".
	 */
	public static void initbrRuleOperatorMap() {
		   buisnessRuleOperatorMap = new HashMap<String, String>();
		   buisnessRuleOperatorMap.put("Date","vpe.toDate");
		   buisnessRuleOperatorMap.put("Decimal","vpe.toBigDecimal");
		   buisnessRuleOperatorMap.put("String","vpe.toString");
		   buisnessRuleOperatorMap.put("Time","vpe.toTime");
		   buisnessRuleOperatorMap.put("Object","vpe.toObject");
		   buisnessRuleOperatorMap.put("Boolean","vpe.toBoolean");
		   buisnessRuleOperatorMap.put("Integer","vpe.toInteger");
		   buisnessRuleOperatorMap.put("DateTime","vpe.toDateTime");
		   buisnessRuleOperatorMap.put("GetPCDValue","vpe.getValueOfPCD");
		   buisnessRuleOperatorMap.put("SetPCDValue","vpe.setValueOfPCD");
		   buisnessRuleOperatorMap.put("IsNullCheck","vpe.isNullCheck");
		}			

	
	/**
	 * Like every lookup below, it rebuilds the table under the class lock and then reads it. A key
	 * that is not a String throws ClassCastException, and an unknown key returns null.
	 */
	public static synchronized String getOperator(Object key){
		initOperatortMap();
		return operatorMap.get((String)key);
	}
	/**
	 * Example: "FINDFIRST" gives "findFirst" here, while getOperator on the same key gives " >= 0
	 * ".
	 */
	public static synchronized String getFunction(Object key){
		initFunctionMap();
		return functionMap.get((String)key);
	}
	/**
	 * Example: "ISALPHA" gives "StringUtils", while "==" gives the string "null", which is not a
	 * Java null.
	 */
	public static synchronized String getClassName(Object key){
		initClassMap();
		return classMap.get((String)key);
	}
	/**
	 * Example: "!=" gives " != 0 ", and a symbol missing from the six keys gives null.
	 */
	public static synchronized String getBigDecimalOperator(Object key){
		initBigDecimalMap();
		return bigDecimalMap.get((String)key);
	}
	public static synchronized String getIntegerOperator(Object key){
		initIntegerMap();
		return integerMap.get((String)key);
	}
	
	/**
	 * The match is exact and case-sensitive, so "ADDDAYS" returns true and "addDays" returns
	 * false.
	 */
	public static synchronized boolean isDateFunc(String userValue){
		initDateMap();
		return dateMap.containsKey(userValue);
	}
	
	/**
	 * Example: "TIMEZONEOFFSET" gives "getTimeZoneOffset".
	 */
	public static synchronized String getDateFunc(Object key){
		initDateMap();
		return dateMap.get((String)key);
	}

	/**
	 * The argument must already be upper-cased: "AMOUNT" is found, "Amount" is not.
	 */
	public static synchronized boolean isFinalPCDField(String field){
		initFinalPCDFieldMap();
		return FINALPCDFIELDS.containsKey(field);
	}

	/**
	 * Example: "CURRENCY" gives "Currency", which maps an upper-cased name back to its canonical
	 * spelling.
	 */
	public static synchronized String getFinalPCDField(Object key){
		initFinalPCDFieldMap();
		return FINALPCDFIELDS.get((String)key);
	}
	/**
	 * Returns the map just built, not a copy. A caller's edits to it last only until the next call
	 * here, which builds a fresh map.
	 */
	public static synchronized HashMap<String, String> getBuisnessRuleOperatorMap() {
		initbrRuleOperatorMap();
		return buisnessRuleOperatorMap;
	}
	/**
	 * This setter is not synchronized, and getBuisnessRuleOperatorMap rebuilds the field before it
	 * returns it, so a map stored here is replaced at the next get call.
	 */
	public static void setBuisnessRuleOperatorMap(
			HashMap<String, String> buisnessRuleOperatorMap) {
		Resources.buisnessRuleOperatorMap = buisnessRuleOperatorMap;
	}

}
