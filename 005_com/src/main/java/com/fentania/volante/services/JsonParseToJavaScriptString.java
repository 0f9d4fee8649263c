/*
 * Turns a JSON rule definition into JavaScript source of the form "if ( conditions ) { actions }",
 * preceded by a "var X = Java.type(...)" line for each Java class the generated text calls.
 * jsonParser resets the per-call state through init, then walks the condition tree:
 * javaScriptBusinessRuleConstruction joins sibling items with the group operator, and
 * subJsonParser recurses into nested groups. Each leaf goes to
 * SubJavaScriptBusinessRuleConstruction, which emits a setter call when the builder already holds
 * the opening brace or a ";" (actions), and a typed comparison otherwise (conditions). The
 * construct* helpers build those comparisons from getter and setter call names looked up in
 * Resources. classNameMap, finalConstructRule and sectionList are instance fields shared by all
 * these methods during one call.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.formula.FormatFunctions;
import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.util.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonParseToJavaScriptString {

	Log log = LogFactory.getRuntimeLog();

	Map<String,String> hashMap = new HashMap<String,String>();


	private boolean appendFalseStatement=false;

	private final String ISNOTNULL="ISNOTNULL";
	private final String ISNULL="ISNULL";
	private final String FINALISNOTNULL="isNull";
	private final String FINALISNULL="isNull";
	private final String FINALNOT="!";
	/**
	 * One-shot flag read by constructStringFunctions: when true, the next call passes
	 * "pcd.<value>" unquoted and then clears the flag.
	 */
	private boolean useThisStatement=false;

	// These are the class which are used in the business rule
	HashMap<String,String> classNameMap;

	// Business rule is saved in this variable
	StringBuilder finalConstructRule;
	/**
	 * Second path segments found in this list are treated as section names; anything else is
	 * treated as a field directly under the root. Filled by init, and matched case-sensitively by
	 * contains.
	 */
	private ArrayList sectionList;

//	Entry point for parsing a JSON string with java script business rule as output.
//  @return  A String which contains the java script business rule as output.

	public String jsonParser(String strJSON,Map<String,String> mapToReplace){
		// A new parser is created for each call, so no parser state carries over between rules.
		JSONParser parser = new JSONParser();

		// Must run first: it rebuilds classNameMap, finalConstructRule and sectionList, so
		// declarations and text from an earlier call are dropped.
		init();

		StringBuilder sbJavaScriptBusinessRule=null;

		StringBuilder constructClassName=null;
		try {

			// The input is expected to look like
			// {"Rule":{"group":{"operator":..,"rules":[..]}},"Action":{"group":{"actions":[..]}}};
			// a missing key yields null and then a NullPointerException, and a wrong JSON type
			// yields a ClassCastException, neither of which is caught below.
			sbJavaScriptBusinessRule = new StringBuilder();

			// Create an object for a JSONObject class for the given (output)JSONString
			JSONObject jsonObject = getJSONObject(parser.parse(strJSON));

			// Create an object for a JSONObject class for the 'Rule' in the given (output)JSONString
			JSONObject jsonRulesgroupObject = getJSONObject(getJSONObject(jsonObject.get("Rule")).get("group"));

			// Create an object of type Object which contains all the rules 
			Object[] rulesObjectArray = getJSONArray(jsonRulesgroupObject.get("rules")).toArray();

			// Java Script business rule construction starts here

			sbJavaScriptBusinessRule.append("if ( ");

			// This method construct the java scriptBusiness rule and throw exception if user value not match with  data type which is provided by user.
			javaScriptBusinessRuleConstruction(rulesObjectArray,sbJavaScriptBusinessRule,mapToReplace,jsonRulesgroupObject);


			// An empty rules array appends nothing, so "true" is inserted to keep the test valid,
			// giving "if ( true ) {".
			if(sbJavaScriptBusinessRule.toString().equals("if ( ")){
				sbJavaScriptBusinessRule.append("true");
			}
			// After this brace the builder ends with "{", which is what switches
			// SubJavaScriptBusinessRuleConstruction into setter mode for the first action.
			sbJavaScriptBusinessRule.append(" ) {");

			// Actions are read from Action.group.actions and use the same leaf handler as the
			// conditions.
			Object[] actionObjectArray = getJSONArray(getJSONObject(getJSONObject(jsonObject.get("Action")).get("group")).get("actions")).toArray();

			for(int i = 0; i < actionObjectArray.length; i++){
				JSONObject actionJsonObject = getJSONObject(actionObjectArray[i]);
				SubJavaScriptBusinessRuleConstruction(actionJsonObject,sbJavaScriptBusinessRule,mapToReplace);
				// Actions are separated by " ; " and the last one also closes the block; with two
				// actions the tail reads "{A1 ; A2 ; } ". The " ; " written after the first action
				// keeps later actions in setter mode, because the builder now contains ";".
				if((i+1)==actionObjectArray.length){
					sbJavaScriptBusinessRule.append(" ; } ");
				}else{
					sbJavaScriptBusinessRule.append(" ; ");
				}
			}
			// With no actions the loop writes nothing, so the block is closed here as "if ( c ) {
			// } ".
			if(actionObjectArray.length == 0){
				sbJavaScriptBusinessRule.append(" } ");
			}
			// Declare the Java classes referenced by the rule, if any.
			if(!classNameMap.isEmpty()){

				// Iterate through the map and get the key(Class name or short name) and value(Class name with package) {key=value}. 
				for(Map.Entry<String,String> className:classNameMap.entrySet()){
					// Each entry becomes one line such as var TextFunctions =
					// Java.type("com.tplus.transform.runtime.formula.TextFunctions"); HashMap
					// iteration order decides the order of these lines.
					finalConstructRule.append("var ").append(className.getKey()).append(" = ").append("Java.type(").append("\"").append(className.getValue()).append("\"").append(");\n");
				}
				finalConstructRule.append(sbJavaScriptBusinessRule);
			}else{
				finalConstructRule.append(sbJavaScriptBusinessRule);
			}

		} catch (ParseException e) {
			// Both JSON syntax errors and value validation errors from the builders reach the
			// caller as IllegalArgumentException, with the original exception as the cause.
			throw new IllegalArgumentException(e);
		} catch (TransformException e) {
			throw new IllegalArgumentException(e);
		}
		// The result is the declaration lines, if any, followed by the whole if-block.
		return finalConstructRule.toString();
	}

//	This method construct the java scriptBusiness rule.
//  @return  none.
//	@exception TransformException if user value is not correct according to its data type given by the user.
	
	private void javaScriptBusinessRuleConstruction(Object[] rulesObjectArray, StringBuilder sbSubJavaScriptBusinessRule,Map<String,String> mapToReplace,JSONObject jsongroupObject) throws TransformException {

		// Items without a "field" key are nested groups, rendered in parentheses by subJsonParser,
		// which calls back into this method. Recursion therefore goes as deep as the JSON nesting.
		for(int i = 0; i < rulesObjectArray.length; i++){
			JSONObject rulesJsonObject = getJSONObject(rulesObjectArray[i]);

			if(rulesJsonObject.get("field") == null){
				sbSubJavaScriptBusinessRule.append(subJsonParser(rulesJsonObject,mapToReplace));
			}else{
				SubJavaScriptBusinessRuleConstruction(rulesJsonObject,sbSubJavaScriptBusinessRule,mapToReplace);
			}

			// The operator goes only between items, never after the last one: three rules under
			// "AND" give "r1 && r2 && r3". The group's "operator" must be present, because
			// getOperator dereferences it.
			if((i+1) != rulesObjectArray.length){
				sbSubJavaScriptBusinessRule.append(" ").append(getOperator((String)jsongroupObject.get("operator"))).append(" ");;
			}
		}
	}


//	Appends a single condition (before the opening brace) or action (after it) to the business rule.
//	@exception TransformException if user value is not correct according to its data type given by the user.

	private void SubJavaScriptBusinessRuleConstruction(JSONObject jsonObject,StringBuilder sbSubJavaScriptBusinessRule,Map<String,String> mapToReplace) throws TransformException{
		// mapToReplace must hold an entry for every field key used. An unmapped key gives null
		// here, and pcdField.split below then throws a NullPointerException.
		String pcdField = mapToReplace.get(jsonObject.get("field"));

		log.debug("pcdField "+pcdField);
		System.out.println("pcdField "+pcdField);
		String userCondition = (String) jsonObject.get("condition");

		log.debug("userCondition "+userCondition);

		String dataType = (String) jsonObject.get("type");

		String userValue = (String) jsonObject.get("data");

		log.debug("userValue "+userValue);

		boolean continueToConstructRule = false;

		// A dotted path is split into up to three parts, e.g. "pcd.Debtor.Name" gives pcd, Debtor,
		// Name. splitPcdField always has three slots, and any slot not filled stays null.
		String[] tempArr = pcdField.split("\\.");
		String[] splitPcdField = new String[3];

		// A path without a dot leaves section and field null. Only two- and three-part paths are
		// resolved here.
		if( tempArr.length > 1){
			splitPcdField[0] = tempArr[0];
			splitPcdField[1] = tempArr[1];

			if( tempArr.length == 3){
				splitPcdField[2] = tempArr[2];
			}
			// If the second part is not a known section, it is taken as a top-level field:
			// "pcd.Amount" becomes section "" and field getFinalPCDField("AMOUNT"). A known
			// section such as "pcd.Debtor.Name" keeps "Debtor" and resolves "NAME", so a known
			// section must be followed by a third part.
			if(!sectionList.contains(splitPcdField[1])){
				String temp = splitPcdField[1];
				splitPcdField[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField[1]="";
			}else{
				splitPcdField[2] = Resources.getFinalPCDField(splitPcdField[2].toUpperCase());
			}
		}
		// This is the mode switch. The builder ends with "{" only before the first action and
		// contains ";" only after one, so condition text built before the brace, or inside a fresh
		// subJsonParser builder, takes the comparison branches below.
		if(sbSubJavaScriptBusinessRule.toString().endsWith("{") || sbSubJavaScriptBusinessRule.toString().contains(";")){

			// Date values in actions must be yyyy-MM-dd or TODAY(). TODAY() is replaced by the
			// date at generation time, so the script keeps a fixed date rather than reading the
			// clock when it runs.
			if(dataType.startsWith("Date")){
				if(FormatFunctions.isDate(userValue, "yyyy-MM-dd")){
					// The value is passed as a parse expression, and setConstructForParentSection
					// inserts it unquoted because the type starts with "Date".
					sbSubJavaScriptBusinessRule.append(setConstructForParentSection(splitPcdField[1],splitPcdField[2],dataType,"new java.text.SimpleDateFormat(\"yyyy-MM-dd\").parse(\""+userValue+"\""+")"));											
				}else if(userValue.equalsIgnoreCase("TODAY()")){
					Date date=new Date();
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
					sbSubJavaScriptBusinessRule.append(setConstructForParentSection(splitPcdField[1],splitPcdField[2],dataType,"new java.text.SimpleDateFormat(\"yyyy-MM-dd\").parse(\""+simpleDateFormat.format(date)+"\""+")"));
				}else{
					throw new TransformException("User value is not an acceptable date format. Date format must be in yyyy-MM-dd");									
				}
			}else if(dataType.equalsIgnoreCase("decimal")){
				// The type is passed as "Decimal" so the setter receives a raw new
				// java.math.BigDecimal("...") expression instead of a quoted string.
				if(FormatFunctions.isBigDecimal(userValue)){
					sbSubJavaScriptBusinessRule.append(setConstructForParentSection(splitPcdField[1],splitPcdField[2],"Decimal","new java.math.BigDecimal(\""+userValue+"\")"));											
				}else{
					throw new TransformException("User value is not a big decimal value");		
				}
			}else if(dataType.equalsIgnoreCase("boolean")){
				// Only true or false, in any case, are accepted. The value is wrapped in a
				// java.lang.Boolean constructor call.
				if(userValue.equalsIgnoreCase("True")||userValue.equalsIgnoreCase("False")){
					sbSubJavaScriptBusinessRule.append(setConstructForParentSection(splitPcdField[1],splitPcdField[2],"Boolean","new java.lang.Boolean(\""+userValue+"\")"));											
				}else{
					throw new TransformException("User value is not boolean value");		
				}
			}else if(pcdField.startsWith("alert") || pcdField.startsWith("incidence")){
				sbSubJavaScriptBusinessRule.append(pcdField).append(userCondition).append("\"").append(userValue).append("\"");
			}else{
				// Any other type is stored as a quoted string through the setter call.
				userValue=setConstructForParentSection(splitPcdField[1],splitPcdField[2],"String",userValue);
				sbSubJavaScriptBusinessRule.append(userValue);
			}

		}		
		else if(pcdField.equals("pcd") && userCondition.equals("formula")){
			sbSubJavaScriptBusinessRule.append(constructFormulaStatement(userValue,pcdField));
		}else if(userValue.equalsIgnoreCase("null")){
			if(userCondition.equals("!=")){
				sbSubJavaScriptBusinessRule.append("!");
			}
			sbSubJavaScriptBusinessRule.append(getValueFromMap("IsNullCheck")).append("(").append("\"").append(splitPcdField[1]).append("\" ").append(",").append("\"").append(splitPcdField[2]).append("\"").append(")");
		}		
		else if(!userValue.equalsIgnoreCase("null")){

			// For formulas on pcd paths, every "!" is removed from the value and a single "!" is
			// placed before the whole expression. The emitted text is "( T(get(...))).value",
			// where T is the function mapped for the data type.
			if(userCondition.equalsIgnoreCase("formula") && pcdField.startsWith("pcd")){
				if(userValue.startsWith("!")){
					userValue = userValue.replace("!","");
					log.debug("Final user value---------->"+userValue);
					sbSubJavaScriptBusinessRule.append("!");
				}	
				sbSubJavaScriptBusinessRule.append("( ").append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(")).").append(userValue);
			}else if(userCondition.equalsIgnoreCase("formula") && pcdField.startsWith("pcd")==false){
				sbSubJavaScriptBusinessRule.append(pcdField).append(".").append(userValue);
			}else if(dataType.equalsIgnoreCase("String")){
				sbSubJavaScriptBusinessRule.append(constructStringCondition(splitPcdField,userCondition,userValue,dataType));
			}else if(dataType.equalsIgnoreCase("Integer")){
				sbSubJavaScriptBusinessRule.append(constructIntegerCondition(splitPcdField,userCondition,userValue,dataType));
			}else if(dataType.equalsIgnoreCase("Decimal")){
				sbSubJavaScriptBusinessRule.append(constructBigDecimalCondition(splitPcdField,userCondition,userValue,dataType));
			}else if(dataType.startsWith("Date")){
				sbSubJavaScriptBusinessRule.append(constructDateCondition(splitPcdField,userCondition,userValue,dataType));
			}else if(dataType.equalsIgnoreCase("Boolean")){
				sbSubJavaScriptBusinessRule.append(constructBooleanCondition(splitPcdField,userCondition,userValue,dataType));
			}


			if(!userValue.equalsIgnoreCase("NULL") && !(pcdField.equals("pcd")) && splitPcdField.length !=3){
				continueToConstructRule = true;
			}
		}
	}

	/**
	 * Renders a nested group as one parenthesised expression using that group's own operator:
	 * {"group":{"operator":"OR","rules":[a,b]}} gives "(a || b)". It uses its own builder starting
	 * with "(", so its leaves stay in comparison mode.
	 */
	private String subJsonParser(JSONObject rulesJsonObject,Map<String,String> mapToReplace) throws TransformException {

		StringBuilder sbSubRules=new StringBuilder();
		sbSubRules.append("(");

		JSONObject jsongroupObject = getJSONObject(rulesJsonObject.get("group"));

		Object[] rulesObjectArray = getJSONArray(jsongroupObject.get("rules")).toArray();

		javaScriptBusinessRuleConstruction(rulesObjectArray,sbSubRules,mapToReplace,jsongroupObject);

		return sbSubRules.append(")").toString();
	}

	/**
	 * Only "OR", in any case, maps to "||"; every other value, including an empty string, maps to
	 * "&&".
	 */
	private String getOperator(String strOperator){

		if(strOperator.equalsIgnoreCase("OR")){
			return "||";
		}else{
			return "&&";
		}
	}

	/**
	 * Returns " " only for a NULL value with "==" (spaces trimmed), and "!" in every other case.
	 */
	public String addNot(String userCondition,String userValue){
		if(userValue.equalsIgnoreCase("NULL") && userCondition.trim().equals("==")){
			return " ";
		}else if(userCondition.trim().equalsIgnoreCase("formula")){
			return FINALNOT;
		}else{
			return FINALNOT;
		}
	}

	/**
	 * The ISNOTNULL test runs on the raw value before formulaCorrection rewrites it to "isNull".
	 * The prepended "!" therefore supplies the negation: "isNotNull(\"Amount\")" on "pcd" becomes
	 * "!pcd.isNull('...')".
	 */
	public String constructFormulaStatement(String userValue,String pcdField) throws TransformException{
		StringBuilder sb = new StringBuilder(); 
		String formulaData = userValue;

		if(formulaData.toUpperCase().startsWith(ISNOTNULL)){
			sb.append(FINALNOT);
		}
		sb.append(pcdField).append(".").append(formulaCorrection(formulaData));
		return sb.toString();
	}

	/**
	 * Returns the text between the first "(" and the last ")", e.g. "addDays(5)" gives "5".
	 * Without a ")" the end index is -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public String getValue(String userValue){
		int startPosofBracket = userValue.indexOf("(") + 1;
		int	endPosofBracket = userValue.lastIndexOf(")");
		return userValue.substring(startPosofBracket, endPosofBracket);
	}

	/**
	 * The function name is first mapped through Resources.getDateFunc, and the value must pass the
	 * yyyy-MM-dd check or a TransformException is thrown. A mapped name that matches none of the
	 * branches yields an empty string.
	 */
	public String constructDateFunctions(String pcdField,String userValue,String funcName) throws TransformException{
		StringBuilder dateFunctionBuilder = new StringBuilder();
		funcName=Resources.getDateFunc(funcName);
		if(FormatFunctions.isDate(userValue,"yyyy-MM-dd")){
			if(funcName.startsWith("add")){			    
				// FormatFunctions is registered so jsonParser declares it before the generated
				// script calls it.
				if(!classNameMap.containsKey("FormatFunctions")){
					classNameMap.put("FormatFunctions","com.tplus.transform.runtime.formula.FormatFunctions");
				}
				dateFunctionBuilder.append(pcdField).append("=");
				// Builds an assignment: the field is formatted with yyyy-MM-dd, parsed back, and
				// passed with the bracketed argument from getValue to the DateFunctions method.
				dateFunctionBuilder.append("DateFunctions").append(".").append(funcName).append("(").append("FormatFunctions.parseDate(FormatFunctions.formatDate(");
				dateFunctionBuilder.append(pcdField).append(",").append("\"").append("yyyy-MM-dd").append("\"").append("),").append("\"").append("yyyy-MM-dd").append("\"").append(")");
				dateFunctionBuilder.append(",").append(getValue(userValue)).append(")");
			}else if(funcName.equals("previousDay")){
				if(!classNameMap.containsKey("FormatFunctions")){
					classNameMap.put("FormatFunctions","com.tplus.transform.runtime.formula.FormatFunctions");
				}
				dateFunctionBuilder.append(pcdField).append("=");
				dateFunctionBuilder.append("DateFunctions").append(".").append(funcName).append("(").append("FormatFunctions.parseDate(FormatFunctions.formatDate(");
				dateFunctionBuilder.append(pcdField).append(",").append("\"").append("yyyy-MM-dd").append("\"").append("),").append("\"").append("yyyy-MM-dd").append("\"").append(")");
			}else if(funcName.equals("now")){
				dateFunctionBuilder.append(pcdField).append("=");
				dateFunctionBuilder.append("DateFunctions.").append(funcName).append("()");
			}else if(funcName.equals("today")){
				dateFunctionBuilder.append(pcdField).append("=");
				dateFunctionBuilder.append("DateFunctions.").append(funcName).append("()");
			}
		}else{
			throw new TransformException("is not in date format");
		}

		return dateFunctionBuilder.toString();
	}


	/**
	 * Resources.getClassName decides the form of the call. The string "null" means a method called
	 * on the field itself; TextFunctions and StringUtils mean a static call, and the class is
	 * registered for declaration. Any other class name yields an empty string.
	 */
	public String constructStringFunctions(String pcdField,String logicalOperator,String userValue){
		logicalOperator=logicalOperator.toUpperCase();

		StringBuilder stringFunctionBuilder = new StringBuilder();
		if(Resources.getClassName(logicalOperator).equals("null")){

			if(useThisStatement){
				useThisStatement = false;
				stringFunctionBuilder.append(pcdField).append(".").append(Resources.getFunction(logicalOperator)).append("(").append("pcd.").append(userValue).append(")");

			}else if(Resources.isFinalPCDField(userValue.toUpperCase())){
				userValue=Character.toUpperCase(userValue.charAt(0))+userValue.substring(1);
				stringFunctionBuilder.append(pcdField).append(".").append(Resources.getFunction(logicalOperator)).append("(").append("\"").append(userValue).append("\"").append(")");
			}else{

				stringFunctionBuilder.append(pcdField).append(".").append(Resources.getFunction(logicalOperator)).append("(").append("\"").append(userValue).append("\"").append(")");
			}

		}else if(Resources.getClassName(logicalOperator).equals("TextFunctions")){

			// The key checked is the operator, not "TextFunctions", so the put runs on most calls.
			// It only rewrites the same key with the same value.
			if(!classNameMap.containsKey(logicalOperator) || classNameMap.isEmpty()){
				classNameMap.put("TextFunctions","com.tplus.transform.runtime.formula.TextFunctions");
			}
			if(logicalOperator.startsWith("IS")){
				stringFunctionBuilder.append(Resources.getClassName(logicalOperator)).append(".").append(Resources.getFunction(logicalOperator)).append("(").append("\"").append(userValue).append("\"").append(")");
			}else if(logicalOperator.startsWith("STARTS") || logicalOperator.startsWith("ENDS")){
				stringFunctionBuilder.append(Resources.getClassName(logicalOperator)).append(".").append(Resources.getFunction(logicalOperator)).append("(").append(pcdField).append(",").append("\"").append(userValue).append("\"").append(")");
			}else{
				stringFunctionBuilder.append(Resources.getClassName(logicalOperator)).append(".").append(Resources.getFunction(logicalOperator)).append("(").append(pcdField).append(",").append("\"").append(userValue).append("\"").append(")").append(Resources.getOperator(logicalOperator));
			}
		}else if(Resources.getClassName(logicalOperator).equals("StringUtils")){

			if(!classNameMap.containsKey(logicalOperator) || classNameMap.isEmpty()){
				classNameMap.put("StringUtils","org.apache.commons.lang.StringUtils");
			}
			// For StringUtils, IS, STARTS and ENDS operators take only the quoted value. The rest
			// pass the value as a char array through ".toCharArray()".
			if(logicalOperator.startsWith("IS") || logicalOperator.startsWith("STARTS") || logicalOperator.startsWith("ENDS")){
				stringFunctionBuilder.append(Resources.getClassName(logicalOperator)).append(".").append(Resources.getFunction(logicalOperator)).append("(").append("\"").append(userValue).append("\"").append(")");
			}else{
				stringFunctionBuilder.append(Resources.getClassName(logicalOperator)).append(".").append(Resources.getFunction(logicalOperator)).append("(").append(pcdField).append(",").append("\"").append(userValue).append("\"").append(".toCharArray()").append(")");
			}
		}
		return stringFunctionBuilder.toString();		
	}

	/**
	 * Looks up a call name in the Resources operator map. A missing key gives "", so the emitted
	 * call loses its name: getConstructForParentSection would then produce ("s" ,"f").
	 */
	public String getValueFromMap(String dataType){
		HashMap<String,String> brRuleMap=Resources.getBuisnessRuleOperatorMap();
		if(brRuleMap.containsKey(dataType)){
			return brRuleMap.get(dataType);
		}
		return "";		

	}

	/**
	 * Builds "(" + S + "(" + get("Debtor" ,"Name") + ")." + F + "(\"ABC\"))", where S is the
	 * String entry from the operator map and F is Resources.getFunction of the upper-cased
	 * condition. A "!=" condition adds "!" right after the first "(".
	 */
	public String constructStringCondition(String splitPcdField[],String userCondition,String userValue,String dataType){
		StringBuilder stringConditionBuilder = new StringBuilder();
		stringConditionBuilder.append("(");

		if(userCondition.equals("!=")){
			stringConditionBuilder.append("!");
		}
		stringConditionBuilder.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(").").append(Resources.getFunction(userCondition.toUpperCase())).append("(");

		// If the value names a PCD field, either whole or by its last dotted part, the comparison
		// is made against that field's value rather than a literal. The value is prefixed with
		// "pcd." and split the same way as the left-hand path.
		if(Resources.isFinalPCDField(userValue.toUpperCase()) || (userValue.indexOf(".") > 0 && Resources.isFinalPCDField(userValue.substring(userValue.lastIndexOf(".")+1,userValue.length()).toUpperCase()))){

			userValue = "pcd"+"."+userValue;						
			String[] tempArr2 = userValue.split("\\.");
			String[] splitPcdField2 = new String[3];
			splitPcdField2[0] = tempArr2[0];
			splitPcdField2[1] = tempArr2[1];
			if( tempArr2.length == 3){
				splitPcdField2[2] = tempArr2[2];
			}
			// On this side the second part is treated as a top-level field only if it is also a
			// known final field. Otherwise it is kept as a section and the third part is resolved,
			// so "Creditor.Name" reads section "Creditor", field getFinalPCDField("NAME").
			if(!sectionList.contains(splitPcdField2[1]) && Resources.isFinalPCDField(splitPcdField2[1].toUpperCase())){
				String temp = splitPcdField2[1];
				splitPcdField2[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField2[1]="";			}else{
					splitPcdField2[2] = Resources.getFinalPCDField(splitPcdField2[2].toUpperCase());
				}
			stringConditionBuilder.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField2[1],splitPcdField2[2])).append(")").append(")").append(")");

		}	else{						
			// A literal value is quoted, and both the function call and the outer parenthesis are
			// closed.
			stringConditionBuilder.append("\"").append(userValue).append("\")").append(")");
		}
		return stringConditionBuilder.toString();

	}

	/**
	 * Produces the same shape as constructStringCondition, only with the Integer entry from the
	 * operator map; a literal value is still passed as a quoted string.
	 */
	public String constructIntegerCondition(String splitPcdField[],String userCondition, String userValue,String dataType){

		StringBuilder integerConditionBuidler = new StringBuilder();

		integerConditionBuidler.append("(");

		if(userCondition.equals("!=")){
			integerConditionBuidler.append("!");
		}

		integerConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(").").append(Resources.getFunction(userCondition.toUpperCase())).append("(");

		if(Resources.isFinalPCDField(userValue.toUpperCase()) || (userValue.indexOf(".") > 0 && Resources.isFinalPCDField(userValue.substring(userValue.lastIndexOf(".")+1,userValue.length()).toUpperCase()))){
			userValue = "pcd"+"."+userValue;						
			String[] tempArr2 = userValue.split("\\.");
			String[] splitPcdField2 = new String[3];
			splitPcdField2[0] = tempArr2[0];
			splitPcdField2[1] = tempArr2[1];
			if( tempArr2.length == 3){
				splitPcdField2[2] = tempArr2[2];
			}
			if(!sectionList.contains(splitPcdField2[1]) && Resources.isFinalPCDField(splitPcdField2[1].toUpperCase())){
				String temp = splitPcdField2[1];
				splitPcdField2[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField2[1]="";			}else{
					splitPcdField2[2] = Resources.getFinalPCDField(splitPcdField2[2].toUpperCase());
				}
			integerConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField2[1],splitPcdField2[2])).append(")").append(")").append(")");

		}	else{						
			integerConditionBuidler.append("\"").append(userValue).append("\")").append(")");
		}

		return integerConditionBuidler.toString();
	}

	/**
	 * Compares through compareTo against new java.math.BigDecimal(...) and then appends
	 * Resources.getBigDecimalOperator(userCondition) to the result. "!=" gets no "!" prefix here;
	 * the whole condition is expressed by that suffix.
	 */
	public String constructBigDecimalCondition(String splitPcdField[],String userCondition, String userValue,String dataType){
		StringBuilder bigDecimalConditionBuidler = new StringBuilder();
		bigDecimalConditionBuidler.append("(");

		bigDecimalConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(").").append("compareTo").append("(").append(" new java.math.BigDecimal(");

		if(Resources.isFinalPCDField(userValue.toUpperCase()) || (userValue.indexOf(".") > 0 && Resources.isFinalPCDField(userValue.substring(userValue.lastIndexOf(".")+1,userValue.length()).toUpperCase()))){
			userValue = "pcd"+"."+userValue;						
			String[] tempArr2 = userValue.split("\\.");
			String[] splitPcdField2 = new String[3];
			splitPcdField2[0] = tempArr2[0];
			splitPcdField2[1] = tempArr2[1];
			if( tempArr2.length == 3){
				splitPcdField2[2] = tempArr2[2];
			}
			if(!sectionList.contains(splitPcdField2[1]) && Resources.isFinalPCDField(splitPcdField2[1].toUpperCase())){
				String temp = splitPcdField2[1];
				splitPcdField2[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField2[1]="";			}else{
					splitPcdField2[2] = Resources.getFinalPCDField(splitPcdField2[2].toUpperCase());
				}
			// In the field-to-field form, the other field's value is itself wrapped in new
			// java.math.BigDecimal(...) before compareTo.
			bigDecimalConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField2[1],splitPcdField2[2])).append(")").append(")").append(")").append(Resources.getBigDecimalOperator(userCondition)).append(")");

		}	else{						
			bigDecimalConditionBuidler.append("\"").append(userValue).append("\"").append(")").append(")").append(Resources.getBigDecimalOperator(userCondition)).append(")");
		}

		return bigDecimalConditionBuidler.toString();
	}


	/**
	 * The date is compared with compareTo against either another field's value or a yyyy-MM-dd
	 * parse of the literal. Unlike setter mode, the literal format is not checked here.
	 */
	public String constructDateCondition(String splitPcdField[],String userCondition, String userValue,String dataType){
		StringBuilder dateConditionBuidler = new StringBuilder();
		dateConditionBuidler.append("(");
		dateConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(").").append("compareTo").append("(");
		if(Resources.isFinalPCDField(userValue.toUpperCase()) || (userValue.indexOf(".") > 0 && Resources.isFinalPCDField(userValue.substring(userValue.lastIndexOf(".")+1,userValue.length()).toUpperCase()))){
			userValue = "pcd"+"."+userValue;						
			String[] tempArr2 = userValue.split("\\.");
			String[] splitPcdField2 = new String[3];
			splitPcdField2[0] = tempArr2[0];
			splitPcdField2[1] = tempArr2[1];
			if( tempArr2.length == 3){
				splitPcdField2[2] = tempArr2[2];
			}
			if(!sectionList.contains(splitPcdField2[1]) && Resources.isFinalPCDField(splitPcdField2[1].toUpperCase())){
				String temp = splitPcdField2[1];
				splitPcdField2[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField2[1]="";			}else{
					splitPcdField2[2] = Resources.getFinalPCDField(splitPcdField2[2].toUpperCase());
				}
			dateConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField2[1],splitPcdField2[2])).append(")").append(")").append(Resources.getBigDecimalOperator(userCondition)).append(")");

		}	else{						
			// The literal is parsed when the script runs, so a malformed date fails at that point
			// rather than during generation.
			dateConditionBuidler.append(" new java.text.SimpleDateFormat(\"").append("yyyy-MM-dd").append("\")").append(".parse(\"").append(userValue).append("\"").append(")").append(")").append(Resources.getBigDecimalOperator(userCondition)).append(")");
		}		

		return dateConditionBuidler.toString();
	}

	/**
	 * The literal is appended unquoted, so it must already be a script expression such as true.
	 * The condition is passed to getFunction without upper-casing, unlike the String and Integer
	 * forms.
	 */
	public String constructBooleanCondition(String splitPcdField[],String userCondition, String userValue,String dataType){
		StringBuilder booleanConditionBuidler = new StringBuilder();
		booleanConditionBuidler.append("(");

		if(userCondition.equals("!=")){
			booleanConditionBuidler.append("!");
		}
		booleanConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField[1],splitPcdField[2])).append(").").append(Resources.getFunction(userCondition)).append("(");

		if(Resources.isFinalPCDField(userValue.toUpperCase()) || (userValue.indexOf(".") > 0 && Resources.isFinalPCDField(userValue.substring(userValue.lastIndexOf(".")+1,userValue.length()).toUpperCase()))){
			userValue = "pcd"+"."+userValue;						
			String[] tempArr2 = userValue.split("\\.");
			String[] splitPcdField2 = new String[3];
			splitPcdField2[0] = tempArr2[0];
			splitPcdField2[1] = tempArr2[1];
			if( tempArr2.length == 3){
				splitPcdField2[2] = tempArr2[2];
			}
			if(!sectionList.contains(splitPcdField2[1]) && Resources.isFinalPCDField(splitPcdField2[1].toUpperCase())){
				String temp = splitPcdField2[1];
				splitPcdField2[2] = Resources.getFinalPCDField(temp.toUpperCase());
				splitPcdField2[1]="";			}else{
					splitPcdField2[2] = Resources.getFinalPCDField(splitPcdField2[2].toUpperCase());
				}
			booleanConditionBuidler.append(getValueFromMap(dataType)).append("(").append(getConstructForParentSection(splitPcdField2[1],splitPcdField2[2])).append(")").append(")").append(")");

		}	else{					
			booleanConditionBuidler.append(userValue).append(")").append(")");
		}


		return booleanConditionBuidler.toString();
	}


	/**
	 * Emits a getter call such as G("" ,"Amt") for a top-level field, where G is the GetPCDValue
	 * entry from the operator map.
	 */
	public String getConstructForParentSection(String sectionName,String fieldName){
		StringBuilder cpdbuisnessRuleForParentSection=new StringBuilder();
		cpdbuisnessRuleForParentSection.append(getValueFromMap("GetPCDValue")).append("(").append("\"").append(sectionName).append("\" ").append(",").append("\"").append(fieldName).append("\"").append(")");

		return cpdbuisnessRuleForParentSection.toString();
	}


	/**
	 * Date*, Boolean and Decimal values arrive as ready-made constructor expressions and are
	 * inserted raw; every other value is quoted. A String value "ABC" gives S("Debtor"
	 * ,"Name","ABC").
	 */
	public String setConstructForParentSection(String sectionName,String fieldName,String dataType,String value ){
		StringBuilder pcdBuisnessRuleForParentSection=new StringBuilder();
		if(dataType.startsWith("Date") || dataType.equalsIgnoreCase("Boolean") || dataType.equalsIgnoreCase("Decimal")){
			pcdBuisnessRuleForParentSection.append(getValueFromMap("SetPCDValue")).append("(").append("\"").append(sectionName).append("\" ").append(",").append("\"").append(fieldName).append("\"").append(",").append(value).append(")");

		}else{
			pcdBuisnessRuleForParentSection.append(getValueFromMap("SetPCDValue")).append("(").append("\"").append(sectionName).append("\" ").append(",").append("\"").append(fieldName).append("\"").append(",").append("\"").append(value).append("\"").append(")");
		}
		return pcdBuisnessRuleForParentSection.toString();
	}



	/**
	 * Unchecked cast: null passes through as null, and a non-object throws ClassCastException.
	 */
	private JSONObject getJSONObject(Object obj){
		return (JSONObject)obj;
	}

	private JSONArray getJSONArray(Object obj){
		return (JSONArray)obj;
	}


	/**
	 * Gives each call fresh state. The section names listed here are the only second-path parts
	 * treated as sections.
	 */
	public void init(){

		classNameMap =  new HashMap<String,String>();
		finalConstructRule = new StringBuilder();
		sectionList = new ArrayList();
		sectionList.add("InstructionData");
		sectionList.add("Debtor");
		sectionList.add("DebtorAgent");
		sectionList.add("InstructingReimbursementAgent");
		sectionList.add("Sender");
		sectionList.add("Creditor");
		sectionList.add("CreditorAgent");
		sectionList.add("IntermediaryAgent1");
		sectionList.add("IntermediaryAgent2");
		sectionList.add("ThirdReimbursementAgent");
		sectionList.add("ReceiversCorrespondent");
		sectionList.add("DebitSideDetails");
		sectionList.add("CreditSideDetails");
		sectionList.add("DebitParty");
		sectionList.add("CreditParty");

	}

	// Normalises a leading isNull/isNotNull, turns double quotes into single quotes
	// and maps each quoted field name to its final PCD field name.
	private String formulaCorrection(String formalaData) throws TransformException {
		// Example trace: "isNotNull(\"Amount\") == \"ABC\"" becomes "isNull('Amount') == 'ABC'",
		// after which each quoted name that Resources recognises is replaced by its final PCD
		// field name. Any exception along the way is reported as a TransformException with a fixed
		// message.
		try{
			int posOfDoubleQuote ;
			StringBuilder formalaStringData = new StringBuilder(formalaData);
			// An upper-cased copy is used for case-insensitive matching, while edits go into
			// formalaStringData.
			StringBuilder formalaStringDataToCheck = new StringBuilder (formalaData.toUpperCase());
			// Only a prefix at position 0 is replaced; the first nine characters become "isNull".
			if(formalaStringDataToCheck.indexOf (ISNOTNULL) == 0){
				formalaStringData.replace(0, (formalaStringDataToCheck.indexOf(ISNOTNULL)+ISNOTNULL.length()), FINALISNOTNULL);

			}

			// The copy is rebuilt because the replacement changed the length, so old offsets no
			// longer line up.
			formalaStringDataToCheck = new StringBuilder (formalaStringData.toString().toUpperCase());

			// An ISNULL prefix in any case is rewritten to "isNull"; this also reaches a result
			// just produced by the ISNOTNULL step.
			if(formalaStringDataToCheck.indexOf (ISNULL) == 0){

				formalaStringData.replace(0, (formalaStringDataToCheck.indexOf(ISNULL)+ISNULL.length()), FINALISNULL);
			}
			// Every double quote is turned into a single quote, so the pairing scan below handles
			// both quoting styles.
			while((posOfDoubleQuote = formalaStringData.indexOf("\""))> -1){
				formalaStringData.replace(posOfDoubleQuote, posOfDoubleQuote+1, "'");
			}
			formalaStringDataToCheck = new StringBuilder (formalaStringData.toString().toUpperCase());

			int currentIndex = formalaStringDataToCheck.indexOf ("'");
			int startPosOfSingleQuote;
			int endPosOfSingleQuote;
			while (currentIndex != -1){

				// Quotes are read in pairs, and the substring between them is the name to look up.
				// For 'Amount' == 'ABC' the scan visits Amount and then ABC. An unpaired quote
				// makes the end index -1, substring throws, and the catch below reports it.
				startPosOfSingleQuote = formalaStringDataToCheck.indexOf ("'", currentIndex);
				endPosOfSingleQuote = formalaStringDataToCheck.indexOf ("'", ++startPosOfSingleQuote);

				String toLookUp = formalaStringDataToCheck.substring (startPosOfSingleQuote, endPosOfSingleQuote).toUpperCase();

				if (startPosOfSingleQuote > -1 && Resources.isFinalPCDField(toLookUp)){						  
					formalaStringData.replace(startPosOfSingleQuote, endPosOfSingleQuote, Resources.getFinalPCDField(toLookUp));				

				}
				// The next search starts after the closing quote, so the following opening quote
				// starts the next pair.
				currentIndex = formalaStringDataToCheck.indexOf ("'", endPosOfSingleQuote+1);
			}
			String toRet = formalaStringData.toString ();


			return toRet;
		}catch(Exception ex){
			throw new TransformException("Invalid operation performed in formula function");
		}

	}
	/**
	 * Runs the sample formulas in toTest and prints each corrected string to standard output.
	 */
	public static void main(String args[]) throws TransformException {
		JsonParseToJavaScriptString jsonParseToJavaScriptString = new JsonParseToJavaScriptString();
		jsonParseToJavaScriptString.toTest();

	}

	/**
	 * Each line prints the corrected form of one sample formula. The samples mix quote styles,
	 * letter case and both null prefixes.
	 */
	private void toTest() throws TransformException {
		System.out.println(formulaCorrection("creditorBIC.isNotNULL('CURREnCy')"));
		System.out.println(formulaCorrection("isNotNull(\"Amount\") == \"ABC\""));
		System.out.println(formulaCorrection("isNull(\"CurrenCy\") == \"ABC   \""));
		System.out.println(formulaCorrection("isNotNull(\"kajhsd\") == \"True\""));
		System.out.println(formulaCorrection("isNull(\"kajhsd\") == \"NULL\""));
		System.out.println(formulaCorrection("isNotNull(\"kajhsd\") == \"23\""));
		System.out.println(formulaCorrection("isNull(\"kajhsd\") == \"23.0\""));
		System.out.println(formulaCorrection("isNotNULL('CURREnCy')"));
	}



}
