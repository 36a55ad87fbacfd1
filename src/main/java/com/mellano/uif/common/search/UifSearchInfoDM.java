/*
 * Defines the keys of a search info record, the codes for its searchMode field, and a lazily built
 * VoMetaData that covers nine of those keys. getMetadata builds the metadata once, under the class
 * lock, and returns the same instance on later calls. The SEARCH_MODE_* codes and the names in the
 * nested SearchMode class are two separate sets of strings.
 */
package com.mellano.uif.common.search;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class UifSearchInfoDM {

    /**
     * Only METADATA_ID, SEARCH_MODE, the three num-requested keys, SELECTED_SAVED_SEARCH and the
     * three USER_DATA keys get field defs; the metadata does not describe the other keys.
     */
    public static final String METADATA_ID = "metadataID";
    public static final String SEARCH_MODE = "searchMode";
    public static final String MAX_NUM_REQUESTED = "maxNumRequested";
    public static final String NUM_REQUESTED = "numRequested";
    public static final String NUM_REQUESTED_MODIFIABLE = "numRequestedModifiable";
    public static final String SELECTED_SAVED_SEARCH = "selectedSavedSearch";
    public static final String BACKEND_ID = "backendId";
    public static final String USER_DATA_1 = "userData1";
    public static final String USER_DATA_2 = "userData2";
    public static final String USER_DATA_3 = "userData3";
    public static final String RESULT_TRUNCATED = "resultTruncated";

    public static final String RETRIEVE_SAVED_SEARCH = "retrieveSavedSearch";
    public static final String LIST_COUNT = "listCount";
    public static final String MAX_NUM_DISPLAYED = "maxNumDisplayed";
    public static final String NETWORK_THRESHOLD = "networkThreshold";
    public static final String PAGING_ENABLED = "pagingEnabled";
    public static final String PAGING_MODE = "pagingMode";
    public static final String PAGING_NUMBER = "pagingNumber";

    /**
     * Holds the upper-case string "IS_EXPORT", unlike the camel-case values of the other keys.
     */
    public static final String IS_EXPORT = "IS_EXPORT";
    public static final String PERFORMED_QUERY = "performedQuery";
    public static final String IS_SHARED_SEARCH = "isSharedSearch";


    /**
     * These mode codes are digit strings, not numbers, so a mode must be compared with equals
     * against "1" to "4"; the two later codes are words instead.
     */
    public static final String SEARCH_MODE_SEARCH_NOW = "1";
    public static final String SEARCH_MODE_APPLY_SAVED_SEARCH = "2";
    public static final String SEARCH_MODE_SAVE_SEARCH = "3";
    /**
     * Overwrite a saved search. Saved search name will be taken from the field selectedSavedSearch.
     */
    public static final String SEARCH_MODE_OVERWRITE_SAVE_SEARCH = "4";

    /**
     * If result from backend needs to be saved in the DM, but has not to be executed since it has
     * already been executed.
     */
    public static final String SEARCH_MODE_DO_NOT_EXEC_SEARCH = "exec_none";
    public static final String SEARCH_MODE_LIST_SHARED_SEARCH = "shared_search";
    public static final String GRID_NAME = "gridName";

    /**
     * Holds mode names whose values equal their identifiers. None of them equals a code above:
     * SearchMode.SEARCH_NOW is "SEARCH_NOW" while SEARCH_MODE_SEARCH_NOW is "1", so values from
     * the two sets never match each other.
     */
    public static class SearchMode {
        public static final String SEARCH_NOW = "SEARCH_NOW";
        public static final String SEARCH_DEFAULT = "SEARCH_DEFAULT";
        public static final String SEARCH_ALWAYS = "SEARCH_ALWAYS";
        public static final String SEARCH_ONLY_DEFAULT_SAVE = "SEARCH_ONLY_DEFAULT_SAVE";
        public static final String LIST_SHARED_SEARCH = "LIST_SHARED_SEARCH";
        public static final String APPLY_SAVED_SEARCH_WITH_PROMPT = "APPLY_SAVED_SEARCH_WITH_PROMPT";
        public static final String APPLY_SAVED_SEARCH = "APPLY_SAVED_SEARCH";
        public static final String SAVE_SEARCH = "SAVE_SEARCH";
        public static final String OVERWRITE_SAVE_SEARCH = "OVERWRITE_SAVE_SEARCH";
        public static final String DO_NOT_EXEC_SEARCH = "DO_NOT_EXEC_SEARCH";
    }

    /**
     * Cached after the first getMetadata call; every access happens inside that synchronized
     * method.
     */
    private static VoMetaData vmd = null;
    public static final String VO_METADATA_NAME = "com.mellano.uif.server.datatype.search.UifSearchInfoVo";

    public static synchronized VoMetaData getMetadata() {
        if (vmd == null) {
            // NUM_REQUESTED and MAX_NUM_REQUESTED are typed Integer and NUM_REQUESTED_MODIFIABLE
            // Boolean, and the rest are String. SELECTED_SAVED_SEARCH is the only def whose fourth
            // argument is not null; it passes 80.
            VoFieldDef[] vfds =
                    new VoFieldDef[] {
                            new VoFieldDef(METADATA_ID, "java.lang.String", null, null, "", false,
                                    "", "", ""),
                            new VoFieldDef(SEARCH_MODE, "java.lang.String", null, null, "", false,
                                    "", "", ""),
                            new VoFieldDef(NUM_REQUESTED, "java.lang.Integer", null, null, "",
                                    false, "", "", ""),
                            new VoFieldDef(NUM_REQUESTED_MODIFIABLE, "java.lang.Boolean", null,
                                    null, "", false, "", "", ""),

                            new VoFieldDef(MAX_NUM_REQUESTED, "java.lang.Integer", null, null, "",
                                    false, "", "", ""),
                            new VoFieldDef(SELECTED_SAVED_SEARCH, "java.lang.String", null,
                                    new Integer(80), "", false, "", "", ""),

                            new VoFieldDef(USER_DATA_1, "java.lang.String", null, null, "", false,
                                    "", "", ""),
                            new VoFieldDef(USER_DATA_2, "java.lang.String", null, null, "", false,
                                    "", "", ""),
                            new VoFieldDef(USER_DATA_3, "java.lang.String", null, null, "", false,
                                    "", "", ""), };
            // Uses the same argument pattern as the criteria and sort metadata: an empty sixth
            // argument and "uif" as the seventh.
            vmd = new VoMetaData(VO_METADATA_NAME, vfds, null, "", 2, "", "uif", "");
            // Sets the VO class to the same string as the metadata name.
            vmd.setVoClassName(VO_METADATA_NAME);
        }
        return vmd;
    }
}
