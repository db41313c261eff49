// Stand-in for the MSA OAID SDK (not served): gives the device's advertising id.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
