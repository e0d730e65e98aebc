/*
 * Works the dialog that the app showed most recently, from a Robolectric test. Each helper starts
 * from ShadowDialog's latest dialog, casts it, and then reads it or clicks it. The casts assume an
 * AlertDialog, or a DatePickerDialog in pickDate, so a dialog of another type throws
 * ClassCastException.
 */
package br.com.torlavex.measure;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

/** The user's side of the dialog the app showed last. */
final class Dialogs {

    private Dialogs() {
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void answer(int button) {
        latest().getButton(button).performClick();
        // Without this idle, the button's listener and anything it writes to the database would
        // not have run yet when the caller asserts.
        shadowMainLooper().idle();
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May.
        picker.updateDate(year, month, day);
        answer(DatePickerDialog.BUTTON_POSITIVE);
    }

    /** Types into the text box that the dialog holds. */
    static EditText input() {
        // Casts the dialog's custom view itself, so this works only when the EditText is that view
        // and not one nested inside a layout.
        return (EditText) shadowOf(latest()).getView();
    }

    static String message() {
        return shadowOf(latest()).getMessage().toString();
    }

    static String title() {
        return shadowOf(latest()).getTitle().toString();
    }
}
