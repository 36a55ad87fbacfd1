/*
 * Lets the core data-path mechanism navigate into Xdo objects read-only. A path step on an Xdo is
 * resolved by asking it for the named field's value, and existence checks ask whether it contains
 * that field. Write and validate requests are refused with a CoreRuntimeException.
 */
package com.mellano.uif.common.datatype;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPathContextHandler;

import com.mellano.uif.common.LStr;

/**
 * Xdo data path context handler.
 */
public class XdoDataPathHandler extends CoreDataPathContextHandler {
     
  /**
   * Compares the exact class, so subclasses of Xdo are not recognized by this handler.
   */
  public boolean isPathRecognized(
      final CoreSession session, final Object pathContext) {
    
    if (pathContext == null)
      return false;
    return (pathContext.getClass() == Xdo.class);
  }

  public boolean isContextSwitchSupported() {
    return true;
  }

  /**
   * Casts without checking, so it relies on isPathRecognized having accepted the context;
   * finalToken is not consulted.
   */
  public Object readItem(final CoreSession session,
      final Object pathContext, final String tokenToEvaluate,
      final boolean finalToken) {
    final Object childNode =
        ((Xdo)pathContext).getFieldValue_(tokenToEvaluate);
    return childNode;
  }
  
  public Object writeItem(final CoreSession session,
      final Object pathContext, final String path, final Object fldValue,
      final int writeFlag, final boolean finalToken) {
    throw new CoreRuntimeException(
        LStr.make("XDO_DP_NO_WRITE_SUPPORT"));
  }

  public Object validatePath(final CoreSession session,
      final Object pathContext, final String path) {
    throw new CoreRuntimeException(
        LStr.make("XDO_DP_NO_VALIDATE_SUPPORT"));
  }
  
  protected boolean validatePathExists(final CoreSession session,
      final Object pathContext, final String tokenToEvaluate) {
    return ((Xdo)pathContext).containsField_(tokenToEvaluate);
  }
}
