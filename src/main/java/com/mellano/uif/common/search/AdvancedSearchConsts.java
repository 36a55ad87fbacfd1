/*
 * Holds string constants shared by the advanced search code: control and data type names, operator
 * and TDM list names, sort order tokens, and the property keys under which search settings are
 * stored. Each is a public static final String set from a literal, so it is a compile-time
 * constant that javac copies into every class that uses it. A changed value therefore takes effect
 * in those classes only after they are recompiled. The class has no methods and no mutable state.
 */
package com.mellano.uif.common.search;

/**
 * <h1><b>AdvancedSearchConsts</b></h1> Internal constants for Advanced Search
 * 
 */
public class AdvancedSearchConsts {

    /**
     * Control Types.
     */
    public static final String CONTROL_TEXT_FIELD = "ControlTextField";
    /**
     * Values are case-sensitive literals, so any other spelling, such as "controlDateTime", equals
     * none of these constants.
     */
    public static final String CONTROL_DATE_TIME = "ControlDateTime";
    public static final String CONTROL_ELAPSED_TIME = "ControlElapsedTime";
    public static final String CONTROL_COMBO_BOX = "ControlComboBox";
    public static final String CONTROL_CHECK_BOX = "ControlCheckBox";
    public static final String CONTROL_CURRENCY = "ControlCurrency";

    /**
     * Data Types.
     */
    public static final String DATA_NUMERIC = "DataNumeric";
    public static final String DATA_STRING = "DataString";
    public static final String DATA_DATE_TIME = "DataDateTime";
    public static final String DATA_CURRENCY = "DataCurrency";
    public static final String DATA_BOOLEAN = "DataBoolean";


    /**
     * Operator Names.
     */
    public static final String AS_OP_TDM_NAME_STRING = "AS_OP_TDM_NAME_STRING";
    /**
     * Each operator name value is spelled exactly like its identifier; for example,
     * AS_OP_TDM_NAME_STRING holds "AS_OP_TDM_NAME_STRING".
     */
    public static final String AS_OP_TDM_NAME_NUMERIC = "AS_OP_TDM_NAME_NUMERIC";
    public static final String AS_OP_TDM_NAME_CURRENCY = "AS_OP_TDM_NAME_CURRENCY";
    public static final String AS_OP_TDM_NAME_ELAPSEDTIME = "AS_OP_TDM_NAME_ELAPSEDTIME";
    public static final String AS_OP_TDM_NAME_DATETIME = "AS_OP_TDM_NAME_DATETIME";
    public static final String AS_OP_TDM_NAME_BOOLEAN = "AS_OP_TDM_NAME_BOOLEAN";
    public static final String AS_OP_TDM_NAME_ALLOW_TEXT_ENTRY_FALSE = "AS_OP_TDM_NAME_ALLOW_TEXT_ENTRY_FALSE";
    
    /**
     * FormElements Names.
     */
    public static final String AS_SORT_ORDER_ASC = "ASC";
    /**
     * The sort tokens are the bare upper-case words "ASC" and "DESC", unlike the prefixed AS_TDM_*
     * keys that follow.
     */
    public static final String AS_SORT_ORDER_DESC = "DESC";
    public static final String AS_TDM_DISPLAY_TEXT = "AS_TDM_DISPLAY_TEXT";
    public static final String AS_TDM_VALUE = "AS_TDM_VALUE";
    
    /**
     * Properties Names.
     */
    public static final String PROP_NAME = "Name";
    public static final String PROP_DISPLAY_NAME = "DisplayName";
    public static final String PROP_DATA_TYPE = "DataType";
    public static final String PROP_CONTROL_TYPE = "ControlType";
    public static final String PROP_CHOICE_ID = "ChoiceId";
    public static final String PROP_VALUE_MAP_VO_ARRAY = "ValueMapVoArray";
    public static final String PROP_ALLOW_TEXT_ENTRY = "AllowTextEntry";
    
    /**
     * A second value and its text have their own keys, Value2 and ValueText2, so they can be kept
     * apart from Value and ValueText.
     */
    public static final String PROP_OPERATOR_NAME = "OperatorName";
    public static final String PROP_OPERATOR_VALUE = "OperatorValue";
    public static final String PROP_VALUE = "Value";
    public static final String PROP_VALUE_TEXT = "ValueText";
    public static final String PROP_VALUE2 = "Value2";
    public static final String PROP_VALUE_TEXT2 = "ValueText2";
    
    public static final String PROP_CHANGEABLE = "Changeable";
    public static final String PROP_ANDOR = "AndOr";
    public static final String PROP_GROUP = "Group";
    public static final String PROP_CARD="Gard";
    public static final String PROP_CARD2="Gard2";
    public static final String PROP_TDM = "PropertyTDM";
    public static final String PROP_TEMP_VALUE = "TempValue";
    public static final String PROP_TEMP_VALUE2 = "TempValue2";
    public static final String PROP_SELECTED_VISIBLE = "SelectedVisible";
    
    /**
     * The visibility keys are separate strings from the keys they relate to. PROP_ANDOR_VISIBLE is
     * "AndorVisible" with a lower-case o, while PROP_ANDOR is "AndOr", so the two differ in case.
     */
    public static final String PROP_PROPERTY_VISIBLE = "PropertyVisible";
    public static final String PROP_OPERATOR_VISIBLE = "OperatorVisible";
    
    public static final String PROP_VALUE_VISIBLE = "ValueVisible";
    public static final String PROP_VALUE2_VISIBLE = "Value2Visible";
    public static final String PROP_CHANGEABLE_VISIBLE = "ChangeableVisible";
    public static final String PROP_ANDOR_VISIBLE = "AndorVisible";
    public static final String PROP_GROUP_VISIBLE = "GroupVisible";
    
    public static final String PLEASE_SELECT_VALUE = "PleaseSelectValue";

   
    /**
     * TDM Names.
     */
    public static final String AS_TDM_NAME_AND_OR = "AS_TDM_NAME_AND_OR";
    /**
     * Like the operator names, each TDM name value matches its own identifier.
     */
    public static final String AS_TDM_NAME_SORT_ORDER = "AS_TDM_NAME_SORT_ORDER";
    public static final String AS_TDM_STATUS = "AS_TDM_STATUS";
    public static final String AS_TDM_YES_NO = "AS_TDM_YES_NO";
    public static final String AS_TDM_SITE_TYPE = "AS_TDM_SITE_TYPE";
    public static final String AS_TDM_INTERACTION_DIRECTION = "AS_TDM_INTERACTION_DIRECTION";
    public static final String AS_TDM_USER_DEFINED = "AS_TDM_USER_DEFINED";

    /**
     * Search Names.
     */
    public static final String AS_OPERATOR_FORM_NAME = "AdvancedSearchOperatorForm";
    /**
     * The concatenation is folded at compile time, so this is still an inlined constant. Its value
     * is "com.mellano.uif.widgets.search.AdvancedSearchOperators".
     */
    public static final String AS_OPERATOR_LOGICAL_FORM_NAME = "com.mellano.uif.widgets.search."
            + "AdvancedSearchOperators";
    /**
     * These two hold the same strings as PROP_NAME ("Name") and PROP_VALUE ("Value"), so equals
     * treats each pair as one key.
     */
    public static final String AS_VALUE_MAP_FIELD_NAME = "Name";
    public static final String AS_VALUE_MAP_FIELD_VALUE = "Value";
    
    /**
     * Include Field Names.
     */
    public static final String AS_CARD_CHOICE="cardChoice";

}
