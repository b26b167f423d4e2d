/*
 * Empty marker interface implemented by the DAO base classes; it declares no methods.
 */
package com.talvirio.xiaoxianshenghuo.impl;

public interface IBasicDao {
}
