/*
 * Displayable exception whose localized message names the backend ID and the service that was not
 * found.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/**
 * Service was not found / registered at Dispatcher
 *
 */
public final class ServiceNotFoundException extends UifDisplayableException
{
  private static final long serialVersionUID = -8850001825888698192L;

  public ServiceNotFoundException(String backendId,
                                  String serviceName)
  {
    super(LStr.make("UIF_SERVICE_NOTFOUND", backendId, serviceName));
  }

  /**
   * Package-private constructor that lets same-package code supply any localizable message.
   */
  ServiceNotFoundException(LocalizableString lstr)
  {
    super(lstr);
  }
}
