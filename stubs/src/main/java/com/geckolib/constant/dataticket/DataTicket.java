// Stand-in for GeckoLib: the key of a piece of render data.
package com.geckolib.constant.dataticket;

public record DataTicket<D>(String id) {
}
