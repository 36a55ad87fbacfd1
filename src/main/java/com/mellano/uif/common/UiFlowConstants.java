/*
 * Defines string keys as public constants in a holder that cannot be instantiated, so callers
 * share one spelling of each key instead of repeating the literal. Most literals are the
 * constant's own name in camel case, so editing a literal changes the key for every user of that
 * constant.
 */
package com.mellano.uif.common;

public class UiFlowConstants
{
	public static final String BACKEND_ID = "BackendId";
	public static final String TARGET_PATH = "TargetPath";
	public static final String OPERATION_NAME = "OperationName";
	public static final String OPERATION_TYPE = "OperationType";
	public static final String INPUT_DATAMODEL_NAMES = "InputDataModelNames";
	public static final String KEY_STRING ="KeyString";
	public static final String KEY_INCLUDES_FORM_NAME = "KeyIncludesFormName";
	public static final String DATA = "Data";
	public static final String DESCRIPTOR_TYPE = "DescriptorType";
	public static final String DESCRIPTOR_DATA = "DescriptorData";
	public static final String UI_DESCRIPTOR = "UiDescriptor";
	public static final String KEY_DATAMODEL_NAME = "KeyDataModelName";
	
	public static final String OUTPUT_DATAMODEL_NAMES = "OutputDataModelNames";
	/**
	 * The constant names run PREFILL and FILLINPUT together, while the literals keep camel case,
	 * as in "PreFillOutputDataModelNames".
	 */
	public static final String PREFILLOUTPUT_DATAMODEL_NAMES = "PreFillOutputDataModelNames";
	public static final String FILLINPUT_DATAMODEL_NAMES = "FillInputDataModelNames";
	public static final String LAUNCH_MODE_IF_FOUND = "LaunchModeIfFound";
	public static final String OVERLOAD_MODE = "OverloadMode";
	public static final String ACTION_NAME = "ActionName";
	public static final String FIELD_NAME = "FieldName";
	public static final String COPY_ALL = "CopyAll";
	public static final String LOCATION = "Location";
	public static final String TARGET_PANEL_NAME = "TargetPanelName";
	public static final String REQUEST_MAP_ITEMS = "RequestMapItems";
	public static final String EXISTING_ACTIONS = "ExistingActions";
	public static final String KEY_SCOPE = "KeyScope";
	public static final String SKIP_INITIAL_LOAD = "SkipInitialLoad";
	public static final String SKIP_SHOW = "SkipShow";
	
	/**
	 * These two constants drop their IS_ prefix in the literal, so the keys are "Asynchronous" and
	 * "CancelOnClose".
	 */
	public static final String IS_ASYNCHRONOUS = "Asynchronous";
	public static final String IS_CANCEL_ON_CLOSE = "CancelOnClose";

	/**
	 * Constructor.
	 */
	private UiFlowConstants() {

	}

}
