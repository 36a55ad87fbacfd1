package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.XdoFactory;

/**
 * Create instance of data exchange object for a given object name
 */
public final class ClientXdoFactory extends XdoFactory
{
}
