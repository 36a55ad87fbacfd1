/*
 * Names the keys under which a search grid request carries its search criteria, sort criteria and
 * search info, and under which the response returns its result, saved searches and criteria.
 */
package com.mellano.uif.common.search;

public class SearchRequestResponseKeys {

    /**
     * Request keys:
     */
    public static final String REQUEST_SEARCH_CRITERIA_TDM = "SearchGridSearchCriteriaTDM";
    public static final String REQUEST_SORT_CRITERIA_TDM = "SearchGridSortCriteriaTDM";
    public static final String REQUEST_SEARCH_INFO_DM = "SearchGridSearchInfoDM";

    /**
     * Response keys:
     */
    public static final String RESPONSE_RESULT = "SearchGridResult";
    public static final String RESPONSE_SAVED_SEARCHES_TDM = "SearchGridSavedSearchesTDM";
    /**
     * These two response keys hold the same strings as the matching request keys, so in a single
     * map the response entry replaces the request entry.
     */
    public static final String RESPONSE_SORT_CRITERIA_TDM = "SearchGridSortCriteriaTDM";
    public static final String RESPONSE_SEARCH_CRITERIA_TDM = "SearchGridSearchCriteriaTDM";

}
