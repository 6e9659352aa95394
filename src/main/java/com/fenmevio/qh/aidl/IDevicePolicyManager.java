package com.fenmevio.qh.aidl;

/**
 * Device policy service handle. FtWindowUI only holds a field of this type.
 */
public interface IDevicePolicyManager {
}
