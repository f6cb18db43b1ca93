/*
 * Wraps an existing CifsHolder by passing it to the superclass constructor; it adds no state or
 * behaviour of its own.
 */
package com.velronia.wefmanager.model;

import com.velronia.cifs.CifsHolder;

public class ClientWrapper extends CifsHolder {

    public ClientWrapper(CifsHolder cifsHolder) {
        super(cifsHolder);
    }

}
