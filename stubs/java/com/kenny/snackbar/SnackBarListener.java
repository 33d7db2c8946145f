// Stand-in for the snackbar library's listener (com.kenny.snackbar.SnackBarListener):
// told when a bar is shown and when it goes.
package com.kenny.snackbar;

public interface SnackBarListener {

    void onSnackBarStarted(Object object);

    void onSnackBarFinished(Object object, boolean actionPressed);
}
