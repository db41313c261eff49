// Stand-in for the MSA OAID SDK (not served): told whether the device gives an OAID.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
