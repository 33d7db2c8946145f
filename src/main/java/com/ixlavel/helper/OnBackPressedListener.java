/*
 * Drawer_Activity skips its own back handling entirely for implementers.
 */
package com.ixlavel.helper;

/**
 * Implemented by the fragments that Drawer_Activity shows; the drawer hands its back press to the
 * shown fragment when it is one of these.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}
