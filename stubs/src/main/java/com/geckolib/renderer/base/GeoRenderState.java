// Stand-in for GeckoLib: a render state that carries data by ticket.
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    <D> D getGeckolibData(DataTicket<D> ticket);

    <D> void addGeckolibData(DataTicket<D> ticket, D value);
}
