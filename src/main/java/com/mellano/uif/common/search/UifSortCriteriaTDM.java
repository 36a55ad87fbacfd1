/*
 * Names the two keys of a sort criterion, a String field name and a Boolean ascending flag, and
 * builds the VoMetaData that types them once, under the class lock.
 */
package com.mellano.uif.common.search;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class UifSortCriteriaTDM {

    public static final String FIELD_NAME = "fieldName";
    public static final String ASCENDING = "ascending";
    private static VoMetaData vmd = null;
    public static final String VO_METADATA_NAME = "com.mellano.uif.server.datatype.search.UifSortCriteriaVo";

    public static synchronized VoMetaData getMetadata() {
        if (vmd == null) {
            // Sort direction is stored here as a Boolean flag, not as the "ASC"/"DESC" tokens
            // defined in AdvancedSearchConsts.
            VoFieldDef[] vfds =
                    new VoFieldDef[] {
                            new VoFieldDef(FIELD_NAME, "java.lang.String", null, null, "", false,
                                    "", "", ""),
                            new VoFieldDef(ASCENDING, "java.lang.Boolean", null, null, "", false,
                                    "", "", ""), };
            vmd = new VoMetaData(VO_METADATA_NAME, vfds, null, "", 2, "", "uif", "");
            vmd.setVoClassName(VO_METADATA_NAME);
        }
        return vmd;
    }
}
