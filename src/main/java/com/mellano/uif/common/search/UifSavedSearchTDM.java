/*
 * Defines the six field keys of a saved search record and builds, once, the VoMetaData that types
 * them as Boolean or String. getMetadata runs under the class lock, fills the cache on its first
 * call and returns that same instance on every later call. Four of the field defs pass a non-empty
 * name such as "is_shared" as their eighth argument; the other two pass an empty string there.
 */
package com.mellano.uif.common.search;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class UifSavedSearchTDM {

    public static final String IS_SHARED = "isShared";
    public static final String SAVED_SEARCH_TYPE = "savedSearchType";
    public static final String IS_PROMPTABLE = "isPromptable";
    public static final String IS_DEFAULT = "isDefault";
    public static final String INTERNAL_KEY = "internalKey";
    public static final String DISPLAY_NAME = "displayName";
    /**
     * Built lazily by getMetadata and then reused; every read and write happens inside that
     * synchronized method, so concurrent first calls build it only once.
     */
    private static VoMetaData vmd = null;

    /**
     * Values for the savedSearchType field, which the metadata types only as a String.
     */
    public static final String SEARCH_TYPE_ADHOC = "searchTypeAdhoc";
    public static final String SEARCH_TYPE_ADVANCED = "searchTypeAdvanced";

    public static synchronized VoMetaData getMetadata() {
        if (vmd == null) {
            // Each def takes its field name from the matching key constant above, so renaming a
            // key also renames the metadata field.
            VoFieldDef[] vfds = new VoFieldDef[] {
                    new VoFieldDef(IS_SHARED, "java.lang.Boolean", null, null, "", false,
                            "table_xfilterset", "is_shared", ""),
                    new VoFieldDef(SAVED_SEARCH_TYPE, "java.lang.String", null, null, "", false,
                            "table_xfilterset", "", ""),

                    new VoFieldDef(IS_PROMPTABLE, "java.lang.Boolean", null, null, "", false,
                            "table_xfilterset", "", ""),
                    new VoFieldDef(IS_DEFAULT, "java.lang.Boolean", null, null, "", false,
                            "table_xfilterset", "is_default", ""),
                    new VoFieldDef(INTERNAL_KEY, "java.lang.String", null, null, "", false,
                            "table_xfilterset", "objid", ""),
                    new VoFieldDef(DISPLAY_NAME, "java.lang.String", null, null, "", false,
                            "table_xfilterset", "name", "") };
            // Unlike the other metadata builders in this package, this one passes
            // "table_xfilterset" as its sixth argument and an empty seventh argument, and it does
            // not call setVoClassName.
            vmd = new VoMetaData("com.mellano.uif.server.datatype.search.UifSavedSearchVo", vfds,
                    null, "", 2, "table_xfilterset", "", "");
        }
        return vmd;
    }
}
