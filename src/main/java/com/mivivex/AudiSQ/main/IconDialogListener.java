/*
 * The callback interface for IconDialog's buttons. Implementing onCancel is optional, and by
 * default it does nothing.
 */
package com.mivivex.AudiSQ.main;

public interface IconDialogListener {

    void onOK();
    default void onCancel(){};
}
