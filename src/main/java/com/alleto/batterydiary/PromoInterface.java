/*
 * Callbacks Promo's worker thread calls on fetch failure or success.
 */
package com.alleto.batterydiary;

public interface PromoInterface {
    public void promoInterfaceConnectionError();
    public void promoInterfaceDataDownloaded();
}
