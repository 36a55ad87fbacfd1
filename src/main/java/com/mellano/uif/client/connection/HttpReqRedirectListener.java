/*
 * Abstract redirect callback that also carries a separate listener, given at construction and
 * returned unchanged by getPublishedListener; subclasses choose an action for each redirect.
 */
package com.mellano.uif.client.connection;

import java.util.EventListener;

public abstract class HttpReqRedirectListener implements EventListener
{
	public enum ReqRedirAction
	{
		ALLOW_REDIRECT, CANCEL_REQUEST
	};

	private EventListener redirectListener = null;

	public HttpReqRedirectListener(EventListener listener)
	{
		this.redirectListener = listener;
	}

	public abstract ReqRedirAction requestRedirected(String location,
			int redirects);

	public EventListener getPublishedListener()
	{
		return redirectListener;
	}
}
