// Stand-in for the NiceSpinner library's SpinnerTextFormatter (org.angmarch.views, which no
// registry here serves): turns the text of the chosen entry into what the spinner shows.
package org.angmarch.views;

import android.text.Spannable;

public interface SpinnerTextFormatter {
    Spannable format(String text);
}
