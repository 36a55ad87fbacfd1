package com.mellano.uif.common;

/**
 * Attempt to get data after request has been cancelled
 *
 */
public final class RequestCancelledException extends UifDisplayableException
{
	private static final long serialVersionUID = 6829831147678475339L;
	/**
	 * Both flags default to false, and only the two-argument constructor sets hideErrorDialog.
	 */
	private boolean hideErrorDialog = false;
	/**
	 * This flag changes only through its setter after construction.
	 */
	private boolean hideSessionTimeOutErrorPopup = false;
	private String requestId;

	/**
	 * The request ID is both the message parameter and the value returned by getRequestId.
	 */
	public RequestCancelledException(String requestId)
  {
    super(LStr.make("UIF_REQUEST_CANCELLED", requestId));
    this.requestId = requestId;
  }

  /**
   * Constructor that also tells whether the calling side should show
   * an error dialog for this cancellation.
   * @param requestId
   * @param hideErrorDialog
   */
  public RequestCancelledException( String requestId, boolean hideErrorDialog )
  {
  	super(LStr.make("UIF_REQUEST_CANCELLED", requestId));
  	this.requestId = requestId;
  	this.hideErrorDialog = hideErrorDialog;
  }

  public String getRequestId(){
	  return requestId;
  }

  /**
   * Check if the error dialog has to be hidden or not
   * @return true if the dialog should be hidden false otherwise
   */
	public boolean hideErrorDialog() {
		return hideErrorDialog;
	}

	public boolean isHideSessionTimeOutErrorPopup() {
		return hideSessionTimeOutErrorPopup;
	}

	public void setHideSessionTimeOutErrorPopup(
			boolean hideSessionTimeOutErrorPopup) {
		this.hideSessionTimeOutErrorPopup = hideSessionTimeOutErrorPopup;
	}

}
