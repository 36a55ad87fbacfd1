/*
 * Base factory whose createXdo builds an Xdo bound to this factory and the given metadata name.
 */
package com.mellano.uif.common.datatype;

public abstract class XdoFactory {
  public Xdo createXdo(final String strMetaDataName) {
    return new Xdo(this, strMetaDataName);
  }
}
