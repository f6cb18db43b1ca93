/*
 * Callbacks for ItemListDialog; both receive the dialog's UploadResult, and on confirm its new
 * items are already processed.
 */
package com.velronia.ajaxfe.client;

public interface ItemActionListener
{
    void onConfirm (UploadResult result) ;
    void onCancel  (UploadResult result) ;
}
