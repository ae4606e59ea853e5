/*
 * Stand-in for the Baidu search SDK: what every search result carries, its error.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		/** The search found nothing. */
		RESULT_NOT_FOUND,
		/** The search service could not be reached. */
		NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
