/*
 * Describes one search criteria row: its field keys, the operator codes it may carry, and lazily
 * built VoMetaData that types each key as String, Boolean or Integer. getMetadata creates the
 * metadata on its first call, under the class lock, and returns that same instance afterwards.
 * isUnaryOperator reports whether an operator code belongs to the fixed set of four codes listed
 * as taking no operand.
 */
package com.mellano.uif.common.search;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class UifSearchCriteriaTDM {

    /**
     * Each of the twelve key constants from FIELD_NAME to VALUE_DATA_TYPE gets exactly one field
     * def in getMetadata, though in a different order.
     */
    public static final String FIELD_NAME = "fieldName";
    public static final String OPERATOR = "operator";
    public static final String CHANGEABLE = "changeable";
    public static final String LOGICALAND = "logicalAnd";
    public static final String VALUE = "value";
    public static final String OTHER_VALUE = "otherValue";
    public static final String STATIC = "static";
    /**
     * The two paren counts are the only keys typed Integer in the metadata; the others are String
     * or Boolean.
     */
    public static final String OPEN_PAREN_NUMBER = "openParenNumber";
    public static final String CLOSE_PAREN_NUMBER = "closeParenNumber";
    public static final String VALUE_SOURCE_DM_FIELD = "valueSourceDMField";
    public static final String VALUE_SOURCE_DM_PATH = "valueSourceDMPath";

    public static final String VALUE_DATA_TYPE = "valueDataType";

    /**
     * Comparison operators
     */
    public static final String OPERATOR_START_WITH = "startWith";
    public static final String OPERATOR_NOT_START_WITH = "notStartWith";
    public static final String OPERATOR_END_WITH = "endWith";
    public static final String OPERATOR_NOT_END_WITH = "notEndWith";
    public static final String OPERATOR_CONTAIN = "contain";
    public static final String OPERATOR_NOT_CONTAIN = "notContain";
    public static final String OPERATOR_EQUAL = "equal";
    public static final String OPERATOR_NOT_EQUAL = "notEqual";
    public static final String OPERATOR_IN = "in";
    public static final String OPERATOR_NOT_IN = "notIn";
    public static final String OPERATOR_MORE = "more";
    public static final String OPERATOR_MORE_EQUAL = "moreEqual";
    public static final String OPERATOR_LESS = "less";
    public static final String OPERATOR_LESS_EQUAL = "lessEqual";
    public static final String OPERATOR_BETWEEN = "between";
    public static final String OPERATOR_NOT_BETWEEN = "notBetween";
    /**
     * isUnaryOperator also counts today and yesterday as taking no value, but lastDays and
     * lastHours are not in its set.
     */
    public static final String OPERATOR_TODAY = "today";
    public static final String OPERATOR_YESTERDAY = "yesterday";
    public static final String OPERATOR_LAST_DAYS = "lastDays";
    public static final String OPERATOR_LAST_HOURS = "lastHours";
    /**
     * Unary operators
     */
    public static final String OPERATOR_EXISTS = "exists";
    public static final String OPERATOR_NOT_EXISTS = "notExists";

    /**
     * Cached on the first getMetadata call; it is only touched inside that synchronized method.
     */
    private static VoMetaData vmd = null;
    /**
     * getMetadata uses this as both the metadata name and the VO class name.
     */
    public static final String VO_METADATA_NAME = "com.mellano.uif.server.datatype.search.UifSearchCriteriaVo";

    public static synchronized VoMetaData getMetadata() {
        if (vmd == null) {
            // Defs are passed in this order: FIELD_NAME, OPERATOR and VALUE come first, and STATIC
            // and the two value source keys come before OTHER_VALUE.
            VoFieldDef[] vfds = new VoFieldDef[] {
                    new VoFieldDef(FIELD_NAME, "java.lang.String", null, null, "", false, "", "",
                            ""),
                    new VoFieldDef(OPERATOR, "java.lang.String", null, null, "", false, "", "", ""),
                    new VoFieldDef(VALUE, "java.lang.String", null, null, "", false, "", "", ""),
                    new VoFieldDef(STATIC, "java.lang.Boolean", null, null, "", false, "", "", ""),
                    new VoFieldDef(VALUE_SOURCE_DM_FIELD, "java.lang.String", null, null, "", false,
                            "", "", ""),
                    new VoFieldDef(VALUE_SOURCE_DM_PATH, "java.lang.String", null, null, "", false,
                            "", "", ""),
                    new VoFieldDef(OTHER_VALUE, "java.lang.String", null, null, "", false, "", "",
                            ""),
                    new VoFieldDef(CHANGEABLE, "java.lang.Boolean", null, null, "", false, "", "",
                            ""),
                    new VoFieldDef(LOGICALAND, "java.lang.Boolean", null, null, "", false, "", "",
                            ""),
                    new VoFieldDef(OPEN_PAREN_NUMBER, "java.lang.Integer", null, null, "", false,
                            "", "", ""),
                    new VoFieldDef(CLOSE_PAREN_NUMBER, "java.lang.Integer", null, null, "", false,
                            "", "", ""),
                    new VoFieldDef(VALUE_DATA_TYPE, "java.lang.String", null, null, "", false, "",
                            "", ""), };
            // The seventh argument is "uif" here, where UifSavedSearchTDM passes an empty string.
            vmd = new VoMetaData(VO_METADATA_NAME, vfds, null, "", 2, "", "uif", "");
            // Sets the VO class to the same string as the metadata name.
            vmd.setVoClassName(VO_METADATA_NAME);
        }
        return vmd;
    }


    /**
     * Utility methods
     */

    public static boolean isUnaryOperator(String operator) {
        // Each test calls constant.equals(operator), so a null operator yields false rather than
        // throwing. For example, "yesterday" gives true, while "lastDays" and "Today" give false
        // because the match is exact and case-sensitive.
        if (OPERATOR_TODAY.equals(operator) || OPERATOR_YESTERDAY.equals(operator)
                || OPERATOR_EXISTS.equals(operator) || OPERATOR_NOT_EXISTS.equals(operator)) {
            return true;
        }
        // Every other code falls through to here, including between, notBetween and the binary
        // comparisons.
        return false;
    }
}
